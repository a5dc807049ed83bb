package com.fennolor.parentsassistant;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fennolor.parentsassistant.common.net.NetWorkHandle;
import com.frame.H;
import com.frame.ip.IPManger;
import com.frame.ip.ServerCallback;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the app as the start leaves it for home (guide done, lock off, a server found). */
public final class TestApp {

    public static Application start(String deviceId) throws Exception {
        StubServers.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("homefragment", "first")
                .putBoolean("isfiturelock", false).commit();
        // a fresh process: NetWorkHandle keeps the first handler it is given
        Field f = NetWorkHandle.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // the welcome screen finds the server before home opens
        H.getIPManger().serverDetection(new ServerCallback() {
            public void onSuccess(String ip) {
            }

            public void onFailure(int code) {
            }
        });
        waitFor(() -> !"".equals(H.getIPManger().getBestIP()));
        return app;
    }

    /** Online, but no server has answered yet: the IP manager's best IP is still "". */
    public static void noBestIP() throws Exception {
        Field f = IPManger.class.getDeclaredField("mBestIP");
        f.setAccessible(true);
        f.set(H.getIPManger(), "");
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }
}
