/*
 * Tests the QR scanner end to end with camera frames built in the test. frame() paints a QR code
 * into a blank NV21 buffer. scan() fires the preview surface's callbacks so the activity opens its
 * camera, then feeds two frames through the shadow camera's preview callback. The first test
 * enters from device management, using openDeviceManage, manage, names, toast, waitFor, A and ME
 * from DeviceTestBase, scans TV A and checks the toast, the stub API's client list and the
 * refetched device list. The second test scans an unknown code and expects a refusal.
 */
package com.fennolor.parentsassistant.fun.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.devicemanage.DeviceManageActivity;
import com.fennolor.parentsassistant.fun.devicemanage.DeviceTestBase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubs.StubServers;

/** The camera's frames are decoded until a TV's QR code is read, and that TV is bound. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends DeviceTestBase {

    /** A 640x480 NV21 preview frame (the camera's default) showing the QR code of text, or nothing. */
    private static byte[] frame(String text) throws Exception {
        // An NV21 frame holds w*h luma bytes followed by w*h/2 interleaved chroma bytes, so
        // 640*480*3/2 = 460800 bytes.
        int w = 640, h = 480, size = 300;
        byte[] f = new byte[w * h * 3 / 2];
        // Luma 255 makes every pixel white, and chroma 128 is neutral, so the frame has no colour.
        Arrays.fill(f, (byte) 255);
        Arrays.fill(f, w * h, f.length, (byte) 128);
        if (text != null) {
            // Each set bit of the size x size matrix is a dark module.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (m.get(x, y)) {
                        // Centres the code at offsets (480-300)/2 = 90 rows and (640-300)/2 = 170
                        // columns, so matrix (0,0) lands at index 90*640+170 = 57770; luma 0 is
                        // black.
                        f[(y + (h - size) / 2) * w + x + (w - size) / 2] = 0;
                    }
                }
            }
        }
        return f;
    }

    /** The preview surface comes up and the camera delivers frames: first an empty one, then the code. */
    private static void scan(CaptureActivity a, String text) throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder();
        // Iterates over a copy, so the loop stays valid if a callback changes the holder's
        // callback list.
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        // The activity's camera must be previewing after surface creation, or the frames below
        // reach no decoder.
        assertTrue(shadowOf(a.camera).isPreviewing());
        // The blank frame comes first to show that an undecodable frame leaves scanning running.
        shadowOf(a.camera).invokePreviewCallback(frame(null));
        shadowOf(a.camera).invokePreviewCallback(frame(text));
    }

    @Test
    public void scanningASeededTvBindsItAndDeviceManagementListsIt() throws Exception {
        DeviceManageActivity m = openDeviceManage(0);
        // The warning panel is expected to be visible before the scan.
        assertEquals(View.VISIBLE, m.findViewById(R.id.re_device_warming).getVisibility());
        m.findViewById(R.id.butt_home_add).performClick();
        // The add button must start the scanner; that intent is reused below so the scanner gets
        // the same extras.
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        // Moves the inherited manage controller to stopped, as when the scanner covers it, so
        // restart().resume() later brings it back.
        manage.pause().stop();

        ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class, next).setup();
        scan(capture.get(), A);
        // Binding completes asynchronously, so waitFor polls until the scanner finishes itself.
        waitFor(() -> capture.get().isFinishing());
        assertEquals("绑定设备成功！", toast());
        // The stub API's record for TV A must now list exactly one client, ME.
        assertEquals(Collections.singletonList(ME), new ArrayList<String>(StubServers.api().tv(A).clients));

        // back in device management the list is fetched again
        capture.pause().stop().destroy();
        // Returning from the scanner should make the list refetch until it shows only that TV's
        // name.
        manage.restart().resume();
        waitFor(() -> names().equals(Collections.singletonList("客厅电视")));
        assertEquals(View.VISIBLE, m.findViewById(R.id.re_device_show).getVisibility());
    }

    @Test
    public void anUnknownTvIsRefused() throws Exception {
        CaptureActivity a = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // A code the stub API does not know: the test expects the error toast, the scanner staying
        // open and no TVs bound to ME.
        scan(a, "TV-9999-Z");
        waitFor(() -> "电视不存在，无法绑定！".equals(toast()));
        assertFalse(a.isFinishing());
        assertTrue(StubServers.api().boundTvs(ME).isEmpty());
    }
}
