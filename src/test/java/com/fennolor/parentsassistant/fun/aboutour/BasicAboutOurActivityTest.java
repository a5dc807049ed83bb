/*
 * Opens About from home's menu against the stub servers and checks four things: the version text,
 * the share chooser's contents with the icon url the server holds, when the gesture lock asks
 * again after a share, and the user-agreement page. setUp first gives the app a known phone id and
 * finds the server through SettingActivityTest's detectServer. It then clicks home's menu entry
 * and builds About from the intent home started, so About gets the same extras it gets in use.
 */
package com.fennolor.parentsassistant.fun.aboutour;

import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.idle;
import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.detectServer;
import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.frame.H;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubs.StubServers;

/** About shows the version, shares the server's icon url, and opens the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class BasicAboutOurActivityTest {
    private Application app;
    private BasicAboutOurActivity about;

    @Before
    public void setUp() throws Exception {
        StubServers.reset();
        app = RuntimeEnvironment.getApplication();
        // The app reads the phone's device id, which needs this permission; the id is then fixed
        // to a known value.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("client-about");
        detectServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.onIHomeBtnClick(5, "df");
        Intent intent;
        // Reads started intents in order, discarding each one until an intent targets
        // BasicAboutOurActivity.
        while (!BasicAboutOurActivity.class.getName().equals((intent = shadowOf(app).getNextStartedActivity())
                .getComponent().getClassName())) {
        }
        about = Robolectric.buildActivity(BasicAboutOurActivity.class, intent).setup().get();
    }

    @Test
    public void shareHandsTheServersIconUrlToTheChooser() throws Exception {
        assertEquals("1.0", ((TextView) about.findViewById(R.id.aboutour_version)).getText().toString());

        about.findViewById(R.id.imagebutton_share).performClick();
        Intent[] chooser = new Intent[1];
        // Polled, because the chooser may start some time after the click.
        waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        // A chooser intent carries the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("电视宝贝", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("王小明很帅！ http://homepage.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        // The shared url must sit under the best server's "files/" path, and the stub must hold a
        // file at that url.
        assertTrue(about.geturl, about.geturl.startsWith(H.getIPManger().getBestIP() + "files/"));
        assertNotNull(StubServers.api().file(about.geturl));
    }

    @Test
    public void afterASharedVisitTheLockAsksAgain() throws Exception {
        // Turns on the lock flag in first_pref, so a return from the background should start the
        // unlock screen.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isfiturelock", true).commit();
        // Built without home's intent; the share click alone sets up the first return.
        ActivityController<BasicAboutOurActivity> controller = Robolectric.buildActivity(BasicAboutOurActivity.class).setup();
        controller.get().findViewById(R.id.imagebutton_share).performClick();
        // back from the share sheet: no unlock
        assertNull(toBackgroundAndBack(controller));
        // a later return from the background asks for the pattern
        assertEquals(UnlockGesturePasswordActivity.class.getName(), toBackgroundAndBack(controller).getComponent().getClassName());
        // Static fields outlive a single test in the same class loader, so the flag is set back to
        // true here.
        BasicAboutOurActivity.isActive = true;
    }

    /** The unlock screen started on coming back from the background, or null. */
    private Intent toBackgroundAndBack(ActivityController<?> controller) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A process entry for the app, reported as cached while the activity stops and as
        // foreground when it comes back, so code reading ActivityManager's process list sees a
        // trip to the background.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[] {app.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(info));
        controller.pause().stop();
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Drops intents started earlier, so only screens started by this return are searched.
        shadowOf(app).clearNextStartedActivities();
        controller.restart().start().resume();
        idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            // Some started intents have no component, the chooser for example; they compare as
            // null and are skipped.
            if (UnlockGesturePasswordActivity.class.getName().equals(next.getComponent() == null ? null
                    : next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void theUserAgreementLoadsTheDealUrl() {
        about.findViewById(R.id.re_deal).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        UserDealActivity deal = Robolectric.buildActivity(UserDealActivity.class, intent).setup().get();
        WebView web = (WebView) deal.findViewById(R.id.webView);
        assertEquals(URL_HOST_PROPERTIES.deal_url, shadowOf(web).getLastLoadedUrl());
    }
}
