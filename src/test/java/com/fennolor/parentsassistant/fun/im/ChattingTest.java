/*
 * Robolectric tests, with native graphics, of the IM chat reached from home. loginFromHome sets
 * the phone id, binds one TV and stores it as the selected TV. It then builds HomeActivity,
 * triggers the side-menu IM entry and scans the started intents for WxChattingActvity. openChat
 * builds that activity from the intent and idles the main looper. The tests cover sending typed
 * text, an at-message extra reaching the chat fragment, and the failure toast for an empty id.
 * They also record a short video through IMRecordVideoActivity with fake camera frames, hand it
 * back as an activity result, and open it in a player.
 */
package com.fennolor.parentsassistant.fun.im;

import static com.fennolor.parentsassistant.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.im.IMRecordVideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServers;

/** IM login from home, the chat with the selected TV, a short video recorded, sent and played through the chat advice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChattingTest {
    private static final String TV = "TV-0002-B";

    private Application app;

    @Before
    public void setUp() {
        // The servers are started and then reset, so each test begins with empty stub data.
        StubServers.start();
        StubServers.reset();
        app = RuntimeEnvironment.getApplication();
        // Storage read permission is granted too, because the video test reads back the files the
        // recorder wrote.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Home with that phone id and the TV selected, then the side menu's IM row (code 14); the chat intent or null. */
    private Intent loginFromHome(String clientId) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(clientId);
        StubServers.api().bind(clientId, TV);
        // The stored TV id is the selection home restores, so the chat opens with this TV.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("tv_device_id", TV).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs home's queued main-thread start-up work before the IM entry is triggered.
        shadowOf(Looper.getMainLooper()).idle();
        home.onIHomeBtnClick(14, "im");
        Intent started;
        // Drains every started intent, skipping others, and returns the first chat intent. It
        // returns null when none was started, which the empty-id test relies on.
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            if (WxChattingActvity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private WxChattingActvity openChat(Intent intent) {
        WxChattingActvity chat = Robolectric.buildActivity(WxChattingActvity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    @Test
    public void loginOpensTheChatWithTheSelectedTvAndATypedTextShows() {
        Intent intent = loginFromHome("client-1");
        assertNotNull(intent);
        // extraUserId carries the selected TV's id as the chat peer.
        assertEquals(TV, intent.getStringExtra("extraUserId"));

        WxChattingActvity chat = openChat(intent);
        assertFalse(chat.isFinishing());
        assertEquals(View.GONE, chat.findViewById(R.id.progress).getVisibility());
        // the title comes from HomeActivity's contact profile callback
        assertEquals(TV, ((TextView) chat.findViewById(R.id.title_text)).getText().toString());

        EditText input = (EditText) chat.findViewById(R.id.edit_text);
        input.setText("该睡觉了");
        chat.findViewById(R.id.send).performClick();
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        // The adapter's last item is the text just sent, and the input is cleared afterwards.
        assertEquals("该睡觉了", messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void anAtMessageInTheIntentReachesTheChat() {
        Intent intent = loginFromHome("client-2");
        intent.putExtra(WxChattingActvity.AT_MSG, YWMessageChannel.createTextMessage("@家长"));
        WxChattingActvity chat = openChat(intent);
        // The message put under AT_MSG must reach the chat fragment's arguments under
        // UNREAD_AT_MSG.
        assertNotNull(chat.getSupportFragmentManager().findFragmentById(R.id.wx_chat_container).getArguments()
                .getSerializable(WxChattingActvity.UNREAD_AT_MSG));
    }

    @Test
    public void anEmptyLoginIdShowsTheFailureToast() {
        // With an empty id no chat intent is started and the failure toast is shown.
        assertNull(loginFromHome(""));
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
    }

    /** A grey preview frame (NV21) of that brightness, as the camera hands it over. */
    private static byte[] frame(Camera.Size size, int luma) {
        // NV21 holds width*height luma bytes followed by half as many chroma bytes; 320x240 gives
        // 76800 + 38400 = 115200. Chroma 128 carries no colour, so the frame is grey at the given
        // luma.
        byte[] f = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(f, 0, size.width * size.height, (byte) luma);
        Arrays.fill(f, size.width * size.height, f.length, (byte) 128);
        return f;
    }

    @Test
    public void shortVideoGoesThroughTheChatAdvice() throws Exception {
        WxChattingActvity chat = openChat(loginFromHome("client-1"));
        ChattingFragment fragment = (ChattingFragment) chat.getSupportFragmentManager().findFragmentById(R.id.wx_chat_container);

        // the one-to-one chat shows the video item: the recorder com.im.IMRecordVideoActivity is in the app
        List<ReplyBarItem> items = fragment.getReplyBar().getReplyBarItems();
        // One reply-bar item, id 6003, is present and not hidden, and the expanded grid shows it
        // as its only cell.
        assertEquals(1, items.size());
        assertEquals(6003, items.get(0).getItemId());
        assertFalse(items.get(0).isNeedHide());
        chat.findViewById(R.id.reply_bar_expand).performClick();
        GridView window = (GridView) chat.findViewById(R.id.reply_gridview_expand);
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals(1, window.getAdapter().getCount());

        // a tap starts the recorder; it records the camera's frames from 录制 to 停止, two seconds
        window.performItemClick(null, 0, 0);
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent start = shadowOf(chat).getNextStartedActivity();
        assertEquals(IMRecordVideoActivity.class.getName(), start.getComponent().getClassName());
        IMRecordVideoActivity recorder = Robolectric.buildActivity(IMRecordVideoActivity.class, start).setup().get();
        // The recorder's views are reached by position: the preview surface is child 0 and the
        // record button child 1.
        ViewGroup screen = (ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView preview = (SurfaceView) screen.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Calling surfaceCreated on every registered callback lets the recorder start its camera
        // preview, which is checked next. Iterating over a copy keeps the loop independent of
        // changes to the holder's list.
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        Camera device = ReflectionHelpers.getField(recorder, "camera");
        ShadowCamera camera = shadowOf(device);
        assertTrue(camera.isPreviewing());
        Camera.Size size = device.getParameters().getPreviewSize();
        // A frame of brightness 0 before recording, then 200 and 100 while recording.
        camera.invokePreviewCallback(frame(size, 0));
        Button record = (Button) screen.getChildAt(1);
        assertEquals("录制", record.getText().toString());
        record.performClick();
        camera.invokePreviewCallback(frame(size, 200));
        camera.invokePreviewCallback(frame(size, 100));
        // Advancing the virtual clock two seconds makes videoDuration read 2.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        record.performClick();
        assertTrue(recorder.isFinishing());
        Intent data = shadowOf(recorder).getResultIntent();
        // The recorder's result is handed to the chat as the answer to its request, which is how
        // the video enters the message list.
        shadowOf(chat).receiveResult(start, shadowOf(recorder).getResultCode(), data);
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        int count = messages.getAdapter().getCount();
        assertEquals("视频", messages.getAdapter().getItem(count - 1));
        assertEquals(View.GONE, window.getVisibility());
        assertEquals(2, data.getIntExtra("videoDuration", 0));
        Bitmap cover = BitmapFactory.decodeFile(data.getStringExtra("framePicPath"));
        assertEquals(size.width, cover.getWidth());
        // A cover centre with red near 200 (within 8) means the cover came from the first recorded
        // frame, not the earlier 0 or the later 100.
        assertEquals(200, Color.red(cover.getPixel(size.width / 2, size.height / 2)), 8);
        File video = new File(data.getStringExtra("videoPath"));
        // videoSize must equal the written file's length, and the video must be larger than its
        // cover picture.
        assertEquals(video.length(), data.getIntExtra("videoSize", 0));
        assertTrue(video.length() > new File(data.getStringExtra("framePicPath")).length());

        // tapping it opens the player with the video
        messages.performItemClick(null, count - 1, 0);
        // Tapping the video message starts an ACTION_VIEW intent carrying the same path and size.
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video.getPath(), play.getStringExtra("videoPath"));
        assertEquals(video.length(), play.getIntExtra("videoSize", 0));

        // a result whose cover picture is missing is refused with its toast
        data.putExtra("framePicPath", new File(video.getParent(), "missing.jpg").getPath());
        // The result goes to the fragment directly with request code 18. A missing cover file must
        // add no message and show the read-failure toast.
        fragment.onActivityResult(18, Activity.RESULT_OK, data);
        assertEquals(count, messages.getAdapter().getCount());
        assertEquals("文件读取失败", ShadowToast.getTextOfLatestToast());
    }
}
