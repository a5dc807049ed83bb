package com.fennolor.parentsassistant.fun.im;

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
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.home.HomeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.StubServers;

/** Jobs 23 and 24: IM login from home, the chat with the selected TV, short video through the chat advice. */
@RunWith(RobolectricTestRunner.class)
public class ChattingTest {
    private static final String TV = "TV-0002-B";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        StubServers.start();
        StubServers.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Home with that phone id and the TV selected, then the side menu's IM row (code 14); the chat intent or null. */
    private Intent loginFromHome(String clientId) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(clientId);
        StubServers.api().bind(clientId, TV);
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("tv_device_id", TV).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.onIHomeBtnClick(14, "im");
        Intent started;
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
        assertEquals("该睡觉了", messages.getAdapter().getItem(messages.getAdapter().getCount() - 1));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void anEmptyLoginIdShowsTheFailureToast() {
        assertNull(loginFromHome(""));
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortVideoGoesThroughTheChatAdvice() throws Exception {
        WxChattingActvity chat = openChat(loginFromHome("client-1"));
        ChattingFragment fragment = (ChattingFragment) chat.getSupportFragmentManager().findFragmentById(R.id.wx_chat_container);

        // the video item is in the reply bar but hidden: com.im.IMRecordVideoActivity is not in the app
        List<ReplyBarItem> items = fragment.getReplyBar().getReplyBarItems();
        assertEquals(1, items.size());
        assertEquals(6003, items.get(0).getItemId());
        assertTrue(items.get(0).isNeedHide());
        chat.findViewById(R.id.reply_bar_expand).performClick();
        GridView window = (GridView) chat.findViewById(R.id.reply_gridview_expand);
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals(0, window.getAdapter().getCount());

        // the recorder's result is sent as a video message
        File video = tmp.newFile("v.mp4");
        Intent data = new Intent().putExtra("videoPath", video.getPath())
                .putExtra("framePicPath", tmp.newFile("f.jpg").getPath()).putExtra("videoDuration", 5)
                .putExtra("videoSize", 2048).putExtra("framePicWidth", 320).putExtra("framePicHeight", 240);
        fragment.onActivityResult(18, Activity.RESULT_OK, data);
        ListView messages = (ListView) chat.findViewById(R.id.message_list);
        int count = messages.getAdapter().getCount();
        assertEquals("视频", messages.getAdapter().getItem(count - 1));
        assertEquals(View.GONE, window.getVisibility());

        // tapping it opens the player with the video
        messages.performItemClick(null, count - 1, 0);
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(video.getPath(), play.getStringExtra("videoPath"));
        assertEquals(2048, play.getIntExtra("videoSize", 0));

        // a result whose cover picture is missing is refused with its toast
        data.putExtra("framePicPath", new File(tmp.getRoot(), "missing.jpg").getPath());
        fragment.onActivityResult(18, Activity.RESULT_OK, data);
        assertEquals(count, messages.getAdapter().getCount());
        assertEquals("文件读取失败", ShadowToast.getTextOfLatestToast());
    }
}
