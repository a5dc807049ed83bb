package com.fennolor.parentsassistant.fun.aboutour;

import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.idle;
import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.detectServer;
import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.frame.H;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** Job 22: about shows the version, shares the server's icon url, and opens the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class BasicAboutOurActivityTest {
    private Application app;
    private BasicAboutOurActivity about;

    @Before
    public void setUp() throws Exception {
        StubServers.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("client-about");
        detectServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.onIHomeBtnClick(5, "df");
        Intent intent;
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
        waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("电视宝贝", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("王小明很帅！ http://homepage.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(about.geturl, about.geturl.startsWith(H.getIPManger().getBestIP() + "files/"));
        assertNotNull(StubServers.api().file(about.geturl));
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
