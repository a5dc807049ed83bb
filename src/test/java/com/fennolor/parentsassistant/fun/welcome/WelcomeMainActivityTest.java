/*
 * Drives WelcomeMainActivity under Robolectric through each start route and checks which activity
 * it starts next. setUp resets the stub servers, gives the telephony manager a device id and opens
 * the "first_pref" preferences. Each test writes the flags that pick a route, isGuide and
 * isfiturelock, before route() builds the activity. route() then polls the main looper until
 * another activity is started. The last test takes the network away instead and works the dialog's
 * two buttons, one button on each of two activities.
 */
package com.fennolor.parentsassistant.fun.welcome;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.guide.GuideMainActivity;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's routes, each through WelcomeMainActivity as App sets it up. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeMainActivityTest {
    /**
     * The "first_pref" file that the tests write their route flags to; each write has to happen
     * before route() builds the activity.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        // Clears port states left by other tests, so every stub port is up unless the test downs
        // it.
        StubServers.reset();
        Context app = RuntimeEnvironment.getApplication();
        // A fixed device id for any code that asks the telephony manager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone-1");
        pref = app.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
    }

    /**
     * Polls up to 300 times, sleeping 30 ms and then running queued main-looper tasks, which is
     * about 9 s at most. The sleep lets background threads post their work and idle() runs it. The
     * loop stops at the first started activity; if none appears, next stays null.
     */
    private Intent route() throws InterruptedException {
        WelcomeMainActivity welcome = Robolectric.buildActivity(WelcomeMainActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        // Each route must also finish the welcome screen, and this is checked only after the loop
        // ends.
        assertTrue(welcome.isFinishing());
        return next;
    }

    @Test
    public void firstRunGoesToTheGuide() throws Exception {
        // No flag is written here, so this is the route expected for empty preferences.
        assertEquals(GuideMainActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void lockOnGoesToTheUnlockScreen() throws Exception {
        // Only isGuide is written and isfiturelock is left unset; the lock screen is expected
        // along with the string extra "activity" equal to "1".
        pref.edit().putBoolean("isGuide", false).commit();
        Intent next = route();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("activity"));
    }

    @Test
    public void lockOffGoesHomeEvenWhenNoServerAnswers() throws Exception {
        pref.edit().putBoolean("isGuide", false).putBoolean("isfiturelock", false).commit();
        // Downs every API port so that no server answers; home must still be reached, so failed
        // server detection must not hold back the route.
        for (int port : StubServers.API_PORTS) {
            StubServers.setPortUp(port, false);
        }
        assertEquals(HomeActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsTheDialogWhoseButtonsCloseOrOpenWifiSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so setup shows the dialog instead
        // of routing.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<WelcomeMainActivity> first = Robolectric.buildActivity(WelcomeMainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The quit_qlert button must dismiss the dialog, finish the activity and start nothing.
        dialog.findViewById(R.id.quit_qlert).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(first.get().isFinishing());
        assertNull(shadowOf(first.get()).getNextStartedActivity());

        // A second activity is needed because the first one is finished; getLatestDialog now
        // returns its dialog, and quit_ok must open Wi-Fi settings and finish.
        WelcomeMainActivity second = Robolectric.buildActivity(WelcomeMainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(second).getNextStartedActivity().getAction());
        assertTrue(second.isFinishing());
    }
}
