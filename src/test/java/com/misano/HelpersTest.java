/*
 * Unit tests for static helpers: ObjectIsNull, InitImage's URL parsing, Util's size formatting and
 * camera-facing choice, and ProgressInputStream's progress reports. Each test pins expected
 * outputs, including edge cases such as null, empty or oddly named input. The tests share no
 * state.
 */
package com.misano;

import android.hardware.Camera;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.fennolor.aliuploadfileservice.ProgressInputStream;
import com.im.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pure helpers the upload and video code rests on: their branches, grouped. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void objectIsNullTellsEmptyFromFilled() {
        // A true result means the value is filled. Null, "", an empty array, an empty list and an
        // empty set give false, while non-empty ones and any number give true.
        assertFalse(ObjectIsNull.objectIsNull(null));
        assertFalse(ObjectIsNull.objectIsNull(""));
        assertTrue(ObjectIsNull.objectIsNull("a"));
        assertFalse(ObjectIsNull.objectIsNull(new String[0]));
        assertTrue(ObjectIsNull.objectIsNull(Collections.singletonMap("k", "v")));
        assertFalse(ObjectIsNull.objectIsNull(Collections.emptyList()));
        assertTrue(ObjectIsNull.objectIsNull(Arrays.asList(1)));
        assertTrue(ObjectIsNull.objectIsNull(42));
        assertTrue(ObjectIsNull.objectIsNull(Collections.singleton(1)));
        assertFalse(ObjectIsNull.objectIsNull(Collections.emptySet()));
    }

    @Test
    public void initImageSplitsNamesAndTypes() {
        // The expected name is the text after the last slash, or the whole string when there is no
        // slash; null gives null.
        assertEquals("a.jpeg", InitImage.getFileNameFromURL("img/a.jpeg"));
        assertEquals("a.jpeg", InitImage.getFileNameFromURL("a.jpeg"));
        assertNull(InitImage.getFileNameFromURL(null));
        assertEquals("small_a.png", InitImage.getSmallFileNameFromURL("http://h/x/a.png"));
        // getFileTypeFromURL keeps the dot but getFileType drops it, and getFileType gives null
        // for uppercase "PNG", a name with two dots, or a name with no dot.
        assertEquals(".jpeg", InitImage.getFileTypeFromURL("img/a.jpeg"));
        assertEquals("png", InitImage.getFileType("a.png"));
        assertNull(InitImage.getFileType("a.PNG"));
        assertNull(InitImage.getFileType("a.b.png"));
        assertNull(InitImage.getFileType("png"));
        assertEquals(".jpg", InitImage.getFileTypeCode("http://h/p/a.jpg"));
        // Empty input gives "" rather than null.
        assertEquals("", InitImage.getFileTypeCode(""));
        assertEquals("jpg", InitImage.getFileTypeFileCode("http://h/p/a.jpg"));
        // By these two cases, getFileCode is true for a URL under Setting.hostUrl and false for
        // another host.
        assertTrue(InitImage.getFileCode(Setting.hostUrl + "/img/a.jpg"));
        assertFalse(InitImage.getFileCode("http://elsewhere.example/a.jpg"));
    }

    @Test
    public void utilSizesAndCameraFacing() {
        // 1572864 is 1.5*1048576, so it shows as MB. 1048575 is one byte short of 1 MB and stays
        // KB: 1048575/1024 = 1023.999..., and the expected "1023.99" is cut off, not rounded, at
        // two places. 524288 is exactly 512 KB, shown as "512.0".
        assertEquals("1.5MB", Util.bytes2KOrM(1572864, 2, 0));
        assertEquals("1023.99KB", Util.bytes2KOrM(1048575, 2, 2));
        assertEquals("512.0KB", Util.bytes2KOrM(524288, 2, 0));
        // The "MI 2S" model swaps the facings: getCameraFacingBack gives front and
        // getCameraFacingFront gives back, while "Pixel" gets back.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, Util.getCameraFacingBack("MI 2S"));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, Util.getCameraFacingBack("Pixel"));
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, Util.getCameraFacingFront("MI 2S"));
        // A null camera is expected to report no flash.
        assertFalse(Util.hasFlash(null));
    }

    @Test
    public void progressIsReportedEachHundredthAndNeverPastTheEnd() throws Exception {
        final List<Long> reported = new ArrayList<Long>();
        OSSProgressCallback<Object> callback = new OSSProgressCallback<Object>() {
            @Override
            public void onProgress(Object request, long currentSize, long totalSize) {
                reported.add(currentSize);
            }
        };
        // 250 bytes are read one at a time: the expected 125 reports run 2, 4, ..., 250, a step of
        // 250/100 = 2 bytes, and the last report is exactly 250.
        ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[250]), callback, 250);
        while (in.read() != -1) {
        }
        assertEquals(125, reported.size());
        assertEquals(Long.valueOf(2), reported.get(0));
        assertEquals(Long.valueOf(250), reported.get(124));

        // a small stream reports each byte, and the end of the stream is no byte
        reported.clear();
        in = new ProgressInputStream(new ByteArrayInputStream(new byte[12]), callback, 12);
        while (in.read() != -1) {
        }
        // With 12 bytes, 12/100 is 0, so every byte reports, and the final -1 read adds no report.
        assertEquals(12, reported.size());
        assertEquals(Long.valueOf(12), reported.get(11));
    }
}
