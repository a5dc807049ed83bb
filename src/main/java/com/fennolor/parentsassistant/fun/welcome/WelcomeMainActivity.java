/*
 * Runs the launch screen: it turns on the Umeng analytics settings, clears the saved device
 * selection, and then checks the network. With a connection, it asks the H IP manager to probe the
 * servers. On success it starts an update check against the best IP, fires a GetClinetInfo request
 * and calls isFiturelockInit. On failure it only calls isFiturelockInit. With no connection, it
 * shows a modal dialog that either quits or opens Wi-Fi settings. The goHome and goGuide overrides
 * pick the next screen, and goGuide uses the "isGuide" flag in the "first_pref" preferences.
 */
package com.fennolor.parentsassistant.fun.welcome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.asynictask.GetClinetInfo;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.guide.GuideMainActivity;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.frame.H;
import com.frame.ip.ServerCallback;
import com.umeng.analytics.MobclickAgent;

public class WelcomeMainActivity extends BaseActivity {

    public String app_name;
    public boolean isGuide = false;
    private static final int COMPLETED = 0;

    /**
     * Main-thread handler: a message whose what equals COMPLETED shows msg.obj as a custom toast,
     * trimmed of surrounding whitespace; other message codes are ignored. msg.obj must be non-null
     * for COMPLETED, since toString() is called on it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                MyToast.makeCustomToast(getApplicationContext(), msg.obj.toString().trim()).show();

                return;
            }
        }
    };

    @Override
    public void goHome() {
        super.goHome();
        setIntentClass(HomeActivity.class);
    }

    @Override
    public void goGuide() {
        super.goGuide();
        // The flag defaults to true when it has never been written, so a first run goes to the
        // guide screen; only a stored false sends the user to gesture unlock.
        isGuide = getSharedPreferences("first_pref", Context.MODE_PRIVATE).getBoolean("isGuide", true);
        if (!isGuide) {
            Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
            // The unlock screen gets the string extra "activity" = "1"; the string type matters,
            // since a reader must use getStringExtra.
            intent.putExtra("activity", "1");
            startActivity(intent);
            // Both branches finish this activity, so Back from the next screen does not return to
            // the welcome screen.
            finish();
        } else {
            Intent intent = new Intent(this, GuideMainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_main);
        MobclickAgent.enableEncrypt(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(true);

        preferences = getSharedPreferences("first_pref",
                Context.MODE_PRIVATE);
        // 重置已保存的设备选择
        SharedPreferences.Editor edit = preferences.edit();
        // Clears the stored device id and spinner selection on every launch, and commits
        // synchronously before any server work starts.
        edit.putString("tv_device_id", "");
        edit.putInt("spinner_item_id", 0);
        edit.putString("spinner_item_id", "");
        edit.commit();

        if (NetUtils.GetNetWorkStatus(this)) {
            H.getIPManger().serverDetection(new ServerCallback() {
                @Override
                public void onSuccess(String beseIp) {
                    // The update check uses getBestIP() from the IP manager, not the beseIp
                    // argument; the GetClinetInfo request below uses beseIp.
                    H.getUpdateManger().update(H.getIPManger().getBestIP());

                    DIYDebug.out("welcomemain_ip" + beseIp);
                    // Here this is the ServerCallback instance, not the activity, so the task gets
                    // the callback as its last argument and the application context as its third.
                    new GetClinetInfo().execute(beseIp, URL_HOST_PROPERTIES.getclientinfo_url, WelcomeMainActivity.this.getApplicationContext(), "", this);
                    isFiturelockInit();
                }

                @Override
                public void onFailure(int errCode) {
                    // Server detection failing still moves on to isFiturelockInit, so a probe
                    // failure does not block startup; only the no-network branch stops here.
                    isFiturelockInit();
                }
            });
        } else {
            showDialog();
        }
    }

    @Override
    protected void onResume() {
        // Portrait is forced before super.onResume(), so the screen never resumes in another
        // orientation.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        MobclickAgent.onResume(this.getApplicationContext());
        MobclickAgent.onPageStart("首页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.getApplicationContext());
        MobclickAgent.onPageEnd("首页");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.welcome_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showDialog() {
        // The dialog is not cancelable, so the user must tap one of the two buttons; each button
        // dismisses the dialog and finishes this activity.
        final Dialog dialog = new Dialog(WelcomeMainActivity.this, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.errornetwork, null);
        Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert);
        Button quit_ok = (Button) view.findViewById(R.id.quit_ok);
        quit_qlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();// 关闭对话框
                finish();
            }
        });
        quit_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();// 关闭对话框
                // Opens the system Wi-Fi settings, then finishes, so the app does not retry the
                // check; the user must relaunch after connecting.
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);// 点击对话框以外区域，对话框不消失
        dialog.show();
    }
}
