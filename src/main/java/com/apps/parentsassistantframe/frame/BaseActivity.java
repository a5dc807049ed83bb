/*
 * Base activity that picks the startup route from a stored gesture-lock flag, switches screens by
 * starting one activity and finishing itself, reads the installed version name, and checks whether
 * this app's process is in the foreground. isFiturelockInit only chooses between goGuide and
 * goHome, which do nothing here until a subclass overrides them.
 */
package com.apps.parentsassistantframe.frame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * 所有界面的基类：保存偏好、版本号、前后台判断和启动时的跳转
 */
public class BaseActivity extends Activity {

    public SharedPreferences preferences;

    /**
     * 启动时判断手势锁：开启时走引导/解锁，关闭时直接进入首页
     */
    public void isFiturelockInit() {
        SharedPreferences pref = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
        // The flag defaults to true, so on a fresh install with no stored value the guide path is
        // taken.
        if (pref.getBoolean("isfiturelock", true)) {
            goGuide();
        } else {
            goHome();
        }
    }

    public void goHome() {
    }

    public void goGuide() {
    }

    /**
     * 跳转到指定界面并关闭当前界面
     */
    public void setIntentClass(Class<?> cls) {
        startActivity(new Intent(this, cls));
        // finish() after starting keeps the current screen off the back stack, so Back from the
        // new screen does not return here.
        finish();
    }

    // 获取本地版本号
    public String getVersion() {
        try {
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty string rather than null, so callers can
            // concatenate the result without a null check.
            return "";
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isAppOnFreground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            // A process counts only if its name equals the package name exactly and it is marked
            // foreground; a visible but not foreground process gives false.
            if (appProcess.processName.equals(getPackageName())
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
