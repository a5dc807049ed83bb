/*
 * Drives NetWorkHandle against the stub API the way screens do, and checks the text or code each
 * outcome posts to a main-looper Handler. setUp clears the singleton by reflection, so each test
 * builds a new instance tied to the recording handler. send posts a tv_update request and pumps
 * the main looper until the recorder holds a copy of the message. Worker threads are counted from
 * stack frames of NetWorkHandle's nested classes, which shows whether request threads end. A last
 * test checks that the network dialog's button opens Wi‑Fi settings.
 */
package com.fennolor.parentsassistant.common.net;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.fennolor.parentsassistant.R;

import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** NetWorkHandle as the screens call it: each result code of NetUtils reaches its handler message. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkHandleTest {
    /**
     * Port 9001 stays up throughout; the request-failure case below switches to port 9002 instead.
     */
    private static final String IP = "http://api-one.example:9001/iPA/";
    /**
     * Set to null by send before each request, so a message from an earlier request cannot end the
     * wait.
     */
    private Message received;
    private NetWorkHandle handle;
    /**
     * Threads alive once setUp is done; workers() skips them, so only threads started later count.
     */
    private Set<Thread> earlier;

    @Before
    public void setUp() throws Exception {
        StubServers.reset();
        // Nulls the private static instance, so the getInstance call below cannot hand back an
        // object built with another test's handler.
        Field instance = NetWorkHandle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // recorder is declared further down, but field initializers run before @Before methods, so
        // it is already set here.
        handle = NetWorkHandle.getInstance(RuntimeEnvironment.getApplication(), recorder);
        StubServers.api().bind("phone-1", "TV-0001-A");
        earlier = Thread.getAllStackTraces().keySet();
    }

    private final Handler recorder = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied because Looper recycles the original message once handleMessage returns.
            received = Message.obtain(msg);
        }
    };

    /** The live threads NetWorkHandle started since this test began. */
    private int workers() {
        int n = 0;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                // A thread counts when any frame belongs to a nested or anonymous class of
                // NetWorkHandle (the "$" suffix) and it was not alive at setUp; break stops a
                // thread with several such frames from counting twice.
                if (e.getClassName().startsWith(NetWorkHandle.class.getName() + "$") && !earlier.contains(t.getKey())) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private Message send(String ip, String path, String tv) throws InterruptedException {
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_device_id", "phone-1");
        map.put("tv_device_id", tv);
        map.put("tv_status", "off");
        received = null;
        handle.NetWorkReturn(ip, path, map, "tv_update");
        // Up to 200 rounds of 50 ms, about 10 seconds; each round idles the main looper so the
        // posted message can reach handleMessage. If nothing arrives, null is returned.
        for (int i = 0; i < 200 && received == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return received;
    }

    @Test
    public void eachResultCodeReachesItsMessage() throws Exception {
        // Success must also change the stub's stored status to "off", the tv_status value that
        // send puts in the map.
        Message ok = send(IP, URL_HOST_PROPERTIES.updatetv_url, "TV-0001-A");
        assertEquals("修改电视状态成功！", ok.obj);
        assertEquals("off", StubServers.api().tv("TV-0001-A").status);

        assertEquals("修改电视状态失败！", send(IP, URL_HOST_PROPERTIES.updatetv_url, "TV-0002-B").obj);

        // This case is told apart by its what code of 10 as well as by its text.
        Message missing = send(IP, URL_HOST_PROPERTIES.updatetv_url, "TV-9999-Z");
        assertEquals(10, missing.what);
        assertEquals("TV不存在,请重新进入此页面刷新！", missing.obj);

        // An unknown path on a reachable server gives the response-error text rather than the
        // request-error one.
        assertEquals("网络响应发生错误！", send(IP, "api/nothing.json", "TV-0001-A").obj);

        // With port 9002 down the request itself fails; the port is brought back up right after
        // the assertion.
        StubServers.setPortUp(9002, false);
        assertEquals("网络请求过程发生错误！", send("http://api-one.example:9002/iPA/", URL_HOST_PROPERTIES.updatetv_url, "TV-0001-A").obj);
        StubServers.setPortUp(9002, true);

        // each request's thread ends once its message is handed on
        received = null;
        // An empty map and a null last argument; the loop below waits for both a message and the
        // end of every worker thread.
        handle.NetWorkReturnrForResult(IP, URL_HOST_PROPERTIES.updatetv_url, new HashMap<String, String>(), "tv_update", null);
        // At most 100 rounds of 50 ms, about 5 seconds.
        for (int i = 0; i < 100 && (received == null || workers() > 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, workers());
    }

    @Test
    public void aHandlerGivenAfterTheContextOnlyInstanceGetsTheMessages() throws Exception {
        Field instance = NetWorkHandle.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The static handler is cleared as well, so the context-only getInstance below starts with
        // no handler at all.
        Field handler = NetWorkHandle.class.getDeclaredField("handler");
        handler.setAccessible(true);
        handler.set(null, null);
        NetWorkHandle.getInstance(RuntimeEnvironment.getApplication());
        // A second getInstance that names a handler must route later messages to it, even though
        // an instance already exists.
        handle = NetWorkHandle.getInstance(RuntimeEnvironment.getApplication(), recorder);
        assertEquals("修改电视状态成功！", send(IP, URL_HOST_PROPERTIES.updatetv_url, "TV-0001-A").obj);
    }

    @Test
    public void theNetworkDialogOpensWifiSettingsFromTheActivity() {
        // setup() runs create, start and resume, so the dialog has a live activity to show in and
        // start from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = handle.showDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.quit_ok).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
