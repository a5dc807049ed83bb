/*
 * Tests the settings screen: the marker that shows when the server offers a newer version, the
 * update dialog with its download and install, and clearing the IM voice cache. Each test starts
 * from setUp, which resets the stub servers and the static update state, grants permissions, waits
 * for server detection and then builds HomeActivity, from whose side menu openSettings reaches
 * SettingActivity. Network work runs off the main thread, so the checks poll with waitFor or
 * started, each of which sleeps, runs the main looper and tests again. The update state in
 * UpdateConfig is static and is set back to free after each test.
 */
package com.fennolor.parentsassistant.fun.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.alibaba.wxlib.config.StorageConstant;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.frame.H;
import com.frame.ip.ServerCallback;
import com.frame.update.SCBCUpdateDialogActivity;
import com.frame.update.SCBCUpdateDownloadService;
import com.frame.update.UpdateConfig;
import com.frame.update.utils.Res;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.StubServers;

/** The update marker, the update dialog and the apk download, and the IM cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        StubServers.reset();
        // The update state is static; it is forced to free before and after every test so a
        // download state cannot carry over.
        UpdateConfig.setState(UpdateConfig.STATE_FREE);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("client-setting");
        // Home is built only after detection has found a server, so its requests have an address
        // to go to.
        detectServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        UpdateConfig.setState(UpdateConfig.STATE_FREE);
    }

    /** The welcome screen's server detection, waited for. */
    public static void detectServer() throws InterruptedException {
        // The callbacks are left empty; completion is found by polling for a best IP instead.
        H.getIPManger().serverDetection(new ServerCallback() {
            @Override
            public void onSuccess(String bestIp) {
            }

            @Override
            public void onFailure(int errCode) {
            }
        });
        // Waits until getBestIP returns something other than the empty string.
        waitFor(() -> !"".equals(H.getIPManger().getBestIP()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Tests once at once, then up to 300 more times at 30 ms intervals (about 9 seconds), running
     * the main looper between tests; the assertion fails if the condition never holds.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 300 && !ok; i++) {
            Thread.sleep(30);
            idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** The next started activity for the class (or action), waiting for it; null if none comes. */
    private Intent started(String what) throws InterruptedException {
        return started(what, 300);
    }

    private Intent started(String what, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            Intent next;
            // Pending starts are taken off the queue one by one; those that match neither the
            // action nor the class are dropped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // An implicit intent such as the install view has no component, hence the null
                // check before reading its class name.
                if (what.equals(next.getAction()) || next.getComponent() != null
                        && what.equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            // 300 tries wait about 9 seconds; callers expecting nothing pass a smaller count.
            Thread.sleep(30);
            idle();
        }
        return null;
    }

    /** Settings from the side menu's row. */
    private ActivityController<SettingActivity> openSettings() throws InterruptedException {
        home.findViewById(R.id.re_setting).performClick();
        // started returns null if the row opened nothing, and building the activity from that
        // would fail here.
        return Robolectric.buildActivity(SettingActivity.class, started(SettingActivity.class.getName())).setup();
    }

    private static int marker(SettingActivity s) {
        return s.findViewById(R.id.text_update).getVisibility();
    }

    public static String toast() {
        // Toasts use a custom layout, so the text is read from its text view, not from the toast
        // itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toasttext)).getText().toString();
    }

    @Test
    public void olderLocalVersionShowsTheMarkerAndOkDownloadsTheApk() throws Exception {
        // The server offers 1.1 while the installed version is 1.0, as the dialog text below
        // shows.
        StubServers.api().setAppVersion("1.1", 2, "修复问题");
        SettingActivity settings = openSettings().get();
        waitFor(() -> marker(settings) == View.VISIBLE);

        settings.findViewById(R.id.re_setting_update).performClick();
        Intent dialogIntent = started(SCBCUpdateDialogActivity.class.getName());
        SCBCUpdateDialogActivity dialog = Robolectric.buildActivity(SCBCUpdateDialogActivity.class, dialogIntent)
                .setup().get();
        // a permission request that ends with no answer closes the dialog
        SCBCUpdateDialogActivity interrupted = Robolectric.buildActivity(SCBCUpdateDialogActivity.class, dialogIntent)
                .setup().get();
        // Empty permission and result arrays are the answer to a request that was interrupted.
        interrupted.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());
        String text = ((TextView) dialog.findViewById(Res.id(dialog, "scbc_update_content"))).getText().toString();
        // The content lists current and latest versions first and ends with the server's release
        // notes.
        assertTrue(text, text.startsWith("当前版本：1.0\n最新版本：1.1") && text.endsWith("修复问题"));

        // OK closes the dialog and starts the download service, which is then run by hand because
        // Robolectric does not run started services.
        dialog.findViewById(Res.id(dialog, "scbc_update_id_ok")).performClick();
        assertTrue(dialog.isFinishing());
        Intent service = shadowOf(dialog).getNextStartedService();
        Robolectric.buildService(SCBCUpdateDownloadService.class, service).create().startCommand(0, 1);
        // Right after the start command the state reads as downloading.
        assertEquals(UpdateConfig.STATE_DOWNLOAD, UpdateConfig.getState());

        // The finished download starts an install view; it is an implicit intent, found by its
        // action.
        Intent install = started(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = StubServers.api().file(service.getStringExtra(SCBCUpdateDialogActivity.APK_URL));
        // The saved file holds exactly the bytes the stub serves at the dialog's apk URL.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals(UpdateConfig.STATE_UPDATE, UpdateConfig.getState());
    }

    @Test
    public void sameVersionHidesTheMarkerAndOffersNoUpdate() throws Exception {
        StubServers.api().setAppVersion("1.1", 2, "");
        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity settings = controller.get();
        // With the server at 1.1 the marker shows first.
        waitFor(() -> marker(settings) == View.VISIBLE);

        // an older server version hides the marker too: versions compare part by part as numbers
        StubServers.api().setAppVersion("0.9", 1, "");
        // Pausing and resuming the screen makes it ask the server again.
        controller.pause().resume();
        waitFor(() -> marker(settings) == View.INVISIBLE);
        // compare is called directly with "1.10" and "1.9", whose second parts order one way as
        // numbers (10 against 9) and the other way as text; isupdate is read after the idle and
        // stays false.
        settings.compare("1.10", "1.9");
        idle();
        assertFalse(settings.isupdate);

        StubServers.api().setAppVersion("1.0", 1, "");
        controller.pause().resume();
        // Equal versions (1.0 on both sides) also hide the marker.
        waitFor(() -> marker(settings) == View.INVISIBLE);
        assertFalse(settings.isupdate);

        settings.findViewById(R.id.re_setting_update).performClick();
        // With no update flagged, the row only shows a toast.
        assertEquals("当前软件版本已经是最新版本！", toast());
        // A short wait of 30 tries, since no dialog is expected.
        assertNull(started(SCBCUpdateDialogActivity.class.getName(), 30));
    }

    @Test
    public void clearingTheImCacheLeavesZero() throws Exception {
        // A file in the IM voice folder makes the cache size non-zero.
        File cached = new File(StorageConstant.getFilePath(), "voice/1.amr");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1024 * 1024]);
        SettingActivity settings = openSettings().get();
        TextView size = (TextView) settings.findViewById(R.id.text_cache);
        // 1024 * 1024 bytes read as 1.00 M with two decimals.
        waitFor(() -> "1.00M".equals(size.getText().toString()));

        settings.findViewById(R.id.re_clear_cache).performClick();
        idle();
        assertEquals("0.00M", size.getText().toString());
        assertEquals("清除缓存成功！", toast());
        // Clearing deletes the files, not just resets the size shown.
        assertFalse(cached.exists());
    }
}
