/*
 * Tests changing the account's display name and avatar against stub API, STS and OSS servers,
 * through the real screens: home's side menu, AccountInformationActivity,
 * UpdatePersoninforActivity and CropImageActivity. Each test begins with TestApp.start for a fixed
 * client and a stored name, and network results are polled with waitFor because requests run off
 * the main thread. pickAndCrop walks the avatar path end to end, from the action sheet through a
 * camera or album result to the crop, and hands the crop's result back to the account screen,
 * which then uploads. Native graphics mode gives bitmaps real pixels, so the cropped picture's
 * size and colours can be checked.
 */
package com.fennolor.parentsassistant.fun.updateinfo;

import static com.fennolor.parentsassistant.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.parentsassistant.TestApp;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.service.ProgressPriorityService;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.fennolor.parentsassistant.fun.setting.CropImageActivity;
import com.frame.H;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;

import stubs.StubServers;

/** The account's name and avatar against the API, STS and OSS stubs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountInformationTest {
    /**
     * The client id the app runs as; the stub API's record for it shows what reached the server.
     */
    private static final String ME = "client-account";
    /**
     * Uploaded avatar URLs must begin with this bucket address.
     */
    private static final String BUCKET_URL = "http://example-client-image.oss-cn-shenzhen.aliyuncs.com/";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start(ME);
        // A stored name, so screens have something to show before any change.
        prefs().edit().putString("personagemessage", "小明").commit();
        // A static flag that is not reset along with the activity, so it is set again before each
        // test.
        AccountInformationActivity.isActive = true;
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
    }


    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null while no toast has been shown, so polling lambdas can test it before the
        // first toast.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.toasttext)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next start recorded by the given activity, checks its class and builds that screen
     * fully set up.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> c) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    @Test
    public void newNameReachesTheServerAndShowsOnAccountAndSideMenu() throws Exception {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.re_head_portrait_home).performClick();
        ActivityController<AccountInformationActivity> account = next(home.get(), AccountInformationActivity.class);
        assertEquals("小明", text(account.get(), R.id.text_message));

        account.get().findViewById(R.id.re_text_name).performClick();
        ActivityController<UpdatePersoninforActivity> update = next(account.get(), UpdatePersoninforActivity.class);
        EditText edit = (EditText) update.get().findViewById(R.id.edittext_message);
        assertEquals("小明", edit.getText().toString());
        // The surrounding spaces are trimmed before saving, as the server and preference values
        // below show.
        edit.setText(" 小红 ");
        update.get().findViewById(R.id.button_upload_save).performClick();
        // Saving goes over the network, so the screen finishes only after the reply.
        waitFor(() -> update.get().isFinishing());
        assertEquals("小红", StubServers.api().client(ME).name);
        assertEquals("您的名称保存成功！", toast());
        assertEquals("小红", prefs().getString("personagemessage", ""));

        // Resuming reads the name from preferences again, on both the account screen and home's
        // side menu.
        account.pause().resume();
        assertEquals("小红", text(account.get(), R.id.text_message));
        home.pause().resume();
        assertEquals("小红", text(home.get(), R.id.portrait_textview_home));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        UpdatePersoninforActivity update = Robolectric.buildActivity(UpdatePersoninforActivity.class).setup().get();
        EditText edit = (EditText) update.findViewById(R.id.edittext_message);
        // Only spaces counts as an empty name.
        edit.setText("   ");
        update.findViewById(R.id.button_upload_save).performClick();
        assertEquals("您的名称为空，请填写后保存", toast());
        ShadowToast.reset();
        // the keyboard's done key takes the same rule
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("您的名称为空，请填写后保存", toast());
        // Runs anything the click posted, so a finish it might have queued would already show.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isFinishing());
        assertEquals("小明", prefs().getString("personagemessage", ""));
        // No client record on the stub means no request was sent.
        assertNull(StubServers.api().client(ME));
    }

    @Test
    public void aSaveThatReachesNoServerEndsItsSpinner() throws Exception {
        UpdatePersoninforActivity update = Robolectric.buildActivity(UpdatePersoninforActivity.class).setup().get();
        ((EditText) update.findViewById(R.id.edittext_message)).setText("小红");
        // the server is down: the failed request ends the spinner
        StubServers.setPortUp(new java.net.URL(H.getIPManger().getBestIP()).getPort(), false);
        update.findViewById(R.id.button_upload_save).performClick();
        // The spinner is shown as soon as the save starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> "您的名称保存失败".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // no server found yet: nothing is sent, and the spinner ends as well
        ShadowToast.reset();
        TestApp.noBestIP();
        update.findViewById(R.id.button_upload_save).performClick();
        // With no server address the failure toast comes at once from the click, without polling.
        assertEquals("您的名称保存失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(update.isFinishing());
    }

    /** A 300x200 picture whose left third is red and the rest blue, as the album or the camera writes it. */
    private static void picture(OutputStream out) {
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Columns 0 to 99, a third of the 300-pixel width, are red.
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 200; y++) {
                b.setPixel(x, y, Color.RED);
            }
        }
        // Quality 100 keeps JPEG loss small, though colours still drift slightly.
        b.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }

    /** Opens the account, takes a picture with the camera or picks one in the album, crops it; returns the screen, uploading. */
    private AccountInformationActivity pickAndCrop(boolean camera) throws Exception {
        AccountInformationActivity account = Robolectric.buildActivity(AccountInformationActivity.class).setup().get();
        // the screen keeps the process in the foreground while it is open
        assertEquals(ProgressPriorityService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        account.findViewById(R.id.re_upload_image).performClick();
        // the sheet: 拍照, 从相册选择
        android.widget.LinearLayout entries = (android.widget.LinearLayout) ShadowDialog.getLatestDialog()
                .findViewById(R.id.actionsheet_entries);
        assertEquals("拍照", ((TextView) entries.getChildAt(0)).getText().toString());
        assertEquals("从相册选择", ((TextView) entries.getChildAt(1)).getText().toString());
        // Entry 0 opens the camera, entry 1 the album.
        entries.getChildAt(camera ? 0 : 1).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        if (camera) {
            // the camera app writes its photo to the output the media scanner gave the file
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            try (OutputStream out = app.getContentResolver().openOutputStream(pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                picture(out);
            }
            // The camera result carries no data; the photo is already at the output URI.
            shadowOf(account).receiveResult(pick, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            File f = File.createTempFile("album", ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                picture(out);
            }
            // The album result names the picked file by its URI.
            shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }

        // Peeked without taking it off the queue, so next can still consume it; the same intent is
        // later used to hand the crop's result back.
        Intent cropIntent = shadowOf(account).peekNextStartedActivityForResult().intent;
        CropImageActivity crop = next(account, CropImageActivity.class).get();
        crop.findViewById(R.id.btn_done).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // the crop is the centred square, four fifths of the short side: 160x160 from x 70, red at its left
        Uri out = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap square = BitmapFactory.decodeFile(out.getPath());
        assertEquals(160, square.getWidth());
        assertEquals(160, square.getHeight());
        assertEquals(Color.RED, nearest(square.getPixel(10, 80)));
        assertEquals(Color.BLUE, nearest(square.getPixel(100, 80)));
        // Delivers the crop's result to the account screen as if it came back from the crop, which
        // starts the upload.
        shadowOf(account).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return account;
    }

    private static int nearest(int c) {
        // JPEG shifts the colours a little, so a pixel is classed by whichever of its red and blue
        // channels is stronger.
        return Color.red(c) > Color.blue(c) ? Color.RED : Color.BLUE;
    }

    @Test
    public void cameraOrAlbumPictureCroppedAndUploadedSavesTheAvatarUrl() throws Exception {
        // Both sources run in one test against the same stubs, so uploads add up in OSS.
        for (boolean camera : new boolean[]{true, false}) {
            ShadowToast.reset();
            AccountInformationActivity account = pickAndCrop(camera);
            waitFor(() -> "头像上传成功".equals(toast()));
            // One stored object after the camera pass, two after the album pass.
            assertEquals(camera ? 1 : 2, StubServers.oss().objects().size());
            String url = StubServers.api().client(ME).image;
            // The file name ends in 36 hex digits and dashes, the length of a UUID string.
            assertTrue(url, url.matches(BUCKET_URL.replace(".", "\\.") + "Client_User_Image_Android_[-0-9a-f]{36}\\.jpg"));
            File cropped = new File(android.os.Environment.getExternalStorageDirectory(), "my_icon/my_icon.jpg");
            // The object in OSS has exactly the bytes of the locally saved crop.
            assertArrayEquals(Files.readAllBytes(cropped.toPath()), StubServers.oss().object(url));
            // the refresh through getclientinfo stores the url the avatar shows from
            waitFor(() -> url.equals(prefs().getString("image_url", "")));
            // The name is unchanged, so setting the avatar does not overwrite it.
            assertEquals("小明", StubServers.api().client(ME).name);
            assertFalse(account.isFinishing());
        }
    }

    @Test
    public void aFailedUploadOrCropShowsItsError() throws Exception {
        // With the OSS port down the upload fails before anything reaches the API.
        StubServers.setPortUp(StubServers.OSS_HTTPS_PORT, false);
        AccountInformationActivity account = pickAndCrop(false);
        waitFor(() -> "头像上传失败".equals(toast()));
        // Nothing was stored in OSS, and the API has no client record, so no avatar URL was saved.
        assertTrue(StubServers.oss().objects().isEmpty());
        assertNull(StubServers.api().client(ME));

        // a picture the crop screen cannot read answers 404
        account.findViewById(R.id.head_portrait).performClick();
        ((android.widget.LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_entries))
                .getChildAt(1).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("no-such-picture.jpg"))));
        Intent cropIntent = shadowOf(account).peekNextStartedActivityForResult().intent;
        CropImageActivity crop = next(account, CropImageActivity.class).get();
        // The crop screen finishes at once, returning 404 as its result code.
        assertTrue(crop.isFinishing());
        assertEquals(404, shadowOf(crop).getResultCode());
        shadowOf(account).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertEquals("裁剪图片出现问题！", toast());
    }

    @Test
    public void homeKeyThenResumeAsksForThePattern() throws Exception {
        // Turns the lock on, since the return below should ask for the pattern.
        prefs().edit().putBoolean("isfiturelock", true).commit();
        ActivityController<AccountInformationActivity> account =
                Robolectric.buildActivity(AccountInformationActivity.class).setup();
        // The broadcast the system sends when the home key is pressed; the app marks it in
        // "ishome".
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("ishome", false));
        // the app goes to the background
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1,
                null);
        // The app's process reports as in the background while the screen is stopped.
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(p));
        account.pause().stop();
        // Drops what setup started (such as the priority service's screen work) so only the
        // return's starts are seen.
        shadowOf(account.get()).clearNextStartedActivities();
        account.restart().resume();
        Intent unlock = shadowOf(account.get()).getNextStartedActivity();
        assertEquals(UnlockGesturePasswordActivity.class.getName(), unlock.getComponent().getClassName());
        // "2" marks an unlock asked for by a returning screen.
        assertEquals("2", unlock.getStringExtra("activity"));
        // The mark is cleared once the pattern has been asked for, so the next return does not
        // count as a home-key return.
        assertFalse(prefs().getBoolean("ishome", true));
    }
}
