/*
 * Runs the app's request tasks against the stub API and checks where each result lands: the
 * IImageListener callbacks recorded in calls, the shared first_pref preferences, the stub's own
 * records, or the Handler messages. IP points at a port the stub serves and DOWN at one that setUp
 * turns off, so each test pairs a good reply with the failure path. The tasks finish on other
 * threads and report on the main looper, so each step polls with await before asserting.
 */
package com.fennolor.parentsassistant.common.asynictask;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.feedback.AsynicSaveFeedBack;
import com.fennolor.parentsassistant.fun.feedback.UploadImageFeedBack;
import com.fennolor.parentsassistant.fun.setting.AsynicUpdateClient;
import com.fennolor.parentsassistant.fun.setting.BarcodeUploadFileUtil;
import com.fennolor.parentsassistant.fun.setting.IImageListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request tasks against the API stub: good replies reach listener or preferences, bad ones the error path. */
@RunWith(RobolectricTestRunner.class)
public class RequestTasksTest {
    private static final String IP = "http://api-one.example:9001/iPA/";
    private static final String DOWN = "http://api-one.example:9003/iPA/";
    private final List<String> calls = new ArrayList<String>();
    /**
     * Holds copies of handled messages; the Looper recycles a Message after handleMessage returns,
     * so the original cannot be read later.
     */
    private final List<Message> messages = new ArrayList<Message>();
    private Application app;
    private SharedPreferences pref;

    /**
     * Each callback appends one fixed tag, so assertions check both which callback ran and in what
     * order.
     */
    private final IImageListener listener = new IImageListener() {
        public void onIImageListener() { calls.add("image"); }
        public void onIImageListenerUpload() { calls.add("upload"); }
        public void onIImageListenerUpdateclient() { calls.add("updateclient"); }
        public void onIImageListenerError() { calls.add("error"); }
        public void onIImageListenerForResult() { calls.add("result"); }
    };
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() {
        StubServers.reset();
        // Turns off the stub on 9003, the port DOWN uses, before each test.
        StubServers.setPortUp(9003, false);
        app = RuntimeEnvironment.getApplication();
        // Matches the client_device_id in the forms and the client the first test registers.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("phone-7");
        pref = app.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times at 30 ms, about 9 s, running main-looper work each time; it never
        // fails by itself, so the asserts after it report a timeout.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Pairs alternate keys and values, e.g. form("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private Map<String, String> form(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void clientInfoIsStoredOnlyOnAGoodReply() throws Exception {
        StubServers.api().client("phone-7");
        new AsynicUpdateClient().execute(URL_HOST_PROPERTIES.updateclient_url,
                form("client_device_id", "phone-7", "client_name", "小明"), app, listener, IP);
        await(() -> !calls.isEmpty());
        assertEquals("updateclient", calls.get(0));
        assertEquals("ok", pref.getString("is_updateclient", ""));

        new GetClinetInfo().execute(IP, URL_HOST_PROPERTIES.getclientinfo_url, app, "");
        await(() -> pref.contains("personagemessage"));
        assertEquals("小明", pref.getString("personagemessage", null));
        // A good reply also stores the host it came from.
        assertEquals(IP, pref.getString("host_url", null));

        pref.edit().clear().commit();
        new GetClinetInfo().execute(DOWN, URL_HOST_PROPERTIES.getclientinfo_url, app, "");
        // A down host leaves nothing to wait for, so a fixed pause plus one idle is allowed before
        // checking that nothing was stored.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!pref.contains("personagemessage"));

        // a phone without a device id still asks, and is refused
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        // Counts the earlier getclientinfo calls first, so the assert proves exactly one more
        // request went out even without a device id.
        int asked = Collections.frequency(StubServers.api().calls(), "api/getclientinfo.json");
        new GetClinetInfo().execute(IP, URL_HOST_PROPERTIES.getclientinfo_url, app, "");
        await(() -> Collections.frequency(StubServers.api().calls(), "api/getclientinfo.json") > asked);
        assertEquals(asked + 1, Collections.frequency(StubServers.api().calls(), "api/getclientinfo.json"));
        assertTrue(!pref.contains("personagemessage"));

        calls.clear();
        // The form has no client_device_id, and the request must end in onIImageListenerError.
        new AsynicUpdateClient().execute(URL_HOST_PROPERTIES.updateclient_url, form("client_name", "x"), app, listener, IP);
        await(() -> !calls.isEmpty());
        assertEquals("error", calls.get(0));
    }

    @Test
    public void feedbackReachesTheServerOrTheErrorPath() throws Exception {
        new AsynicSaveFeedBack().execute(URL_HOST_PROPERTIES.feedback_rul,
                form("client_device_id", "phone-7", "feedback_content", "太好用了"), app, listener, IP);
        await(() -> !calls.isEmpty());
        // A saved feedback is reported through onIImageListenerUpdateclient, and the stub keeps
        // the posted form for inspection.
        assertEquals("updateclient", calls.get(0));
        assertEquals("太好用了", StubServers.api().feedback().get(0).get("feedback_content"));

        calls.clear();
        new AsynicSaveFeedBack().execute(URL_HOST_PROPERTIES.feedback_rul, form("feedback_content", "x"), app, listener, DOWN);
        await(() -> !calls.isEmpty());
        assertEquals("error", calls.get(0));
    }

    @Test
    public void uploadsStoreThePathOrTellTheHandler() throws Exception {
        File picture = new File(app.getFilesDir(), "p.jpg");
        // Eight bytes written as the picture and compared byte for byte with what the stub stored
        // under the saved path.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, 0, (byte) 0xff, (byte) 0xd9};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        Map<String, String> map = form("fileInfo", picture.getPath(), "InterfaceAddress", IP + URL_HOST_PROPERTIES.post_url);
        new BarcodeUploadFileUtil().execute(map, "jpg", app, listener, IP, null, handler);
        await(() -> !calls.isEmpty());
        assertEquals("upload", calls.get(0));
        // The task stores the server's path for the upload in imagepath, and the stub resolves
        // that path back to the bytes.
        assertArrayEquals(bytes, StubServers.api().file(pref.getString("imagepath", "")));

        // Gets its own copy of the map, so the fileInfo change below cannot affect this upload.
        new UploadImageFeedBack().execute(new HashMap<String, String>(map), "jpg", app, listener, IP, null, handler);
        // Waits for a second callback, the one from this feedback upload.
        await(() -> calls.size() > 1);
        assertArrayEquals(bytes, StubServers.api().file(pref.getString("feedback_imagepath", "")));

        map.put("fileInfo", new File(app.getFilesDir(), "missing.jpg").getPath());
        new UploadImageFeedBack().execute(map, "jpg", app, listener, IP, null, handler);
        await(() -> !messages.isEmpty());
        // A missing file reaches the Handler as message 5 with the upload-failure text.
        assertEquals(5, messages.get(messages.size() - 1).what);
        assertEquals("图片上传失败！", messages.get(messages.size() - 1).obj);
    }
}
