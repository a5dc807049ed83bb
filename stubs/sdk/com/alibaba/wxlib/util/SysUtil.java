// Stands in for the Alibaba IM SDK: the application the IM runs in and which process this is.
package com.alibaba.wxlib.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import java.util.List;

public class SysUtil {
    /** The IM's background service runs in a process of this suffix. */
    private static final String TCMS_PROCESS_SUFFIX = ":TcmsService";
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        String name = getProcessName(context);
        return name != null && name.endsWith(TCMS_PROCESS_SUFFIX);
    }

    public static boolean isMainProcess() {
        return sApplication != null && sApplication.getPackageName().equals(getProcessName(sApplication));
    }

    public static boolean isDebug() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }
}
