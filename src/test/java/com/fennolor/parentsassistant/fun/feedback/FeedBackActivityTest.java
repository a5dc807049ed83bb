/*
 * Robolectric tests that drive the feedback screen against the stub servers. setUp resets the
 * stubs, gives the phone a fixed device id, finds the server and only then builds the activity, so
 * every request the screen makes lands in StubServers and carries that id. The first test answers
 * the album pick with a real PNG file, fills the message and phone fields and submits. It then
 * checks the recorded feedback fields and that the uploaded bytes equal the file. The second test
 * checks that whitespace-only text gets the refusal toast and causes no feedback or upload call.
 */
package com.fennolor.parentsassistant.fun.feedback;

import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.toast;
import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.detectServer;
import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.fennolor.parentsassistant.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.StubServers;

/** Feedback text with an album picture reaches the server; empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * A fresh folder for each test holds the picked image, so its path is unique to the test and
     * JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FeedBackActivity feedback;

    @Before
    public void setUp() throws Exception {
        StubServers.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The phone-state permission is granted before the device id is set; the submitted
        // client_device_id is later expected to equal this id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("client-feedback");
        // Must run before buildActivity, so the screen is created only after the stub server has
        // been found.
        detectServer();
        feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
    }

    @Test
    public void textWithAnAlbumPictureReachesTheServerWithThePicturePath() throws Exception {
        File picture = tmp.newFile("photo.png");
        // An 8x8 RGB image keeps the file tiny; its width of 8 is checked again once the picked
        // picture is shown on screen.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        feedback.findViewById(R.id.re_feedback_image).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the captured ACTION_PICK request with a file Uri plays the part of the album
        // returning the user's choice.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ImageView shown = (ImageView) feedback.findViewById(R.id.item_grida_image);
        assertEquals(8, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        ((EditText) feedback.findViewById(R.id.edittext_message)).setText("希望增加周末计划");
        ((EditText) feedback.findViewById(R.id.edittext_telltext)).setText("13800000000");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Submission finishes asynchronously, and the screen finishing marks its end, so the
        // stub's records are complete only after this wait.
        waitFor(() -> feedback.isFinishing());

        assertEquals(1, StubServers.api().feedback().size());
        Map<String, String> sent = StubServers.api().feedback().get(0);
        assertEquals("希望增加周末计划", sent.get("feedback_content"));
        assertEquals("13800000000", sent.get("feedback_tell"));
        assertEquals("client-feedback", sent.get("client_device_id"));
        // feedback_image holds the name under which the upload was stored; the stub returns the
        // stored bytes for that name. If nothing was stored, assertNotNull prints the name as its
        // message.
        byte[] stored = StubServers.api().file(sent.get("feedback_image"));
        assertNotNull(sent.get("feedback_image"), stored);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), stored);
        assertEquals("反馈提交成功，谢谢您的意见！", toast());
    }

    @Test
    public void emptyTextIsRefused() throws Exception {
        ((EditText) feedback.findViewById(R.id.edittext_message)).setText("   ");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // A fixed pause gives any background request time to start, so the call check below would
        // see it.
        Thread.sleep(300);
        assertEquals("反馈内容为空，请填写后提交", toast());
        assertFalse(feedback.isFinishing());
        // Any call whose path starts with api/feedback or api/upload fails the test: blank text
        // must trigger neither the text post nor a picture upload.
        assertTrue(StubServers.api().calls().stream().noneMatch(c -> c.startsWith("api/feedback")
                || c.startsWith("api/upload")));
    }
}
