/*
 * Shared setup for device tests: TestApp starts the stubs and the app with this phone's id. The
 * base then supplies helpers to open device management after home and to wait until its list and
 * stored device count agree. It also reads first_pref values, shown TV names and the latest toast
 * text. manage is set by openDeviceManage, so names() works only after that call.
 */
package com.fennolor.parentsassistant.fun.devicemanage;


import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import com.fennolor.parentsassistant.TestApp;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.home.HomeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/** What the device tests share: the stubs, this phone's device id, the found server, home and device management. */
public abstract class DeviceTestBase {
    /**
     * ME is this phone's id; A and B are the TV ids the tests bind.
     */
    protected static final String ME = "client-device", A = "TV-0001-A", B = "TV-0002-B";

    protected Application app;
    protected ActivityController<DeviceManageActivity> manage;

    @Before
    public void setUpDevice() throws Exception {
        app = TestApp.start(ME);
    }

    /**
     * Delegates to TestApp.waitFor, so subclasses can call it without a class prefix.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        TestApp.waitFor(done);
    }

    /** Home, then device management from its side menu, once the list has loaded. */
    protected DeviceManageActivity openDeviceManage(int tvs) throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        manage = Robolectric.buildActivity(DeviceManageActivity.class).setup();
        // Done only when the shown rows and the device_count preference both equal tvs.
        waitFor(() -> names().size() == tvs && String.valueOf(tvs).equals(pref("device_count")));
        return manage.get();
    }

    protected String pref(String key) {
        // Returns null when the key has never been written.
        return app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString(key, null);
    }

    /** The TV names the device list shows. */
    protected List<String> names() {
        List<String> l = new ArrayList<String>();
        // Reads only the row views the list has laid out.
        SwipeMenuListView list = manage.get().mListView;
        for (int i = 0; i < list.getChildCount(); i++) {
            l.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return l;
    }

    /**
     * Returns null before any toast; otherwise the text of the custom toast view's toasttext.
     */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
    }
}
