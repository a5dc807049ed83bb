package com.fennolor.parentsassistant.fun.devicemanage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.NetWorkHandle;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.frame.H;
import com.frame.ip.ServerCallback;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.StubServers;

/** What the device tests share: the stubs, this phone's device id, the found server, home and device management. */
public abstract class DeviceTestBase {
    protected static final String ME = "client-device", A = "TV-0001-A", B = "TV-0002-B";

    protected Application app;
    protected ActivityController<DeviceManageActivity> manage;

    @Before
    public void setUpDevice() throws Exception {
        StubServers.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(ME);
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("homefragment", "first")
                .putBoolean("isfiturelock", false).commit();
        // a fresh process: NetWorkHandle keeps the first handler it is given
        Field f = NetWorkHandle.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // the welcome screen finds the server first
        H.getIPManger().serverDetection(new ServerCallback() {
            public void onSuccess(String ip) {
            }

            public void onFailure(int code) {
            }
        });
        waitFor(() -> !"".equals(H.getIPManger().getBestIP()));
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Home, then device management from its side menu, once the list has loaded. */
    protected DeviceManageActivity openDeviceManage(int tvs) throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        manage = Robolectric.buildActivity(DeviceManageActivity.class).setup();
        waitFor(() -> names().size() == tvs && String.valueOf(tvs).equals(pref("device_count")));
        return manage.get();
    }

    protected String pref(String key) {
        return app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The TV names the device list shows. */
    protected List<String> names() {
        List<String> l = new ArrayList<String>();
        SwipeMenuListView list = manage.get().mListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            l.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return l;
    }

    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
    }
}
