// Stands in for the short-video kit's recorder, which no registry serves: records the camera's preview frames into a
// Motion-JPEG clip (one JPEG after another) and keeps the first frame as the cover. 录制 starts, 停止 returns what
// ShortVideoKitProcesser.dealWithShortVideoRecordResult reads; back cancels with no result.
package com.im;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.wxlib.config.StorageConstant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMRecordVideoActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
        View.OnClickListener {
    private SurfaceView preview;
    private Button record;
    private Camera camera;
    private File clipFile, coverFile;
    private FileOutputStream clip;
    private long startTime;
    private int frameWidth, frameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        preview = new SurfaceView(this);
        root.addView(preview);
        record = new Button(this);
        record.setText("录制");
        record.setOnClickListener(this);
        root.addView(record, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (clip == null) {
                File dir = new File(StorageConstant.getFilePath());
                dir.mkdirs();
                clipFile = File.createTempFile("VID_", ".mjpg", dir);
                clip = new FileOutputStream(clipFile);
                startTime = SystemClock.elapsedRealtime();
                record.setText("停止");
            } else {
                clip.close();
                clip = null;
                Intent data = new Intent();
                data.putExtra("videoPath", clipFile.getPath());
                data.putExtra("framePicPath", coverFile == null ? null : coverFile.getPath());
                data.putExtra("videoDuration", (int) Math.round((SystemClock.elapsedRealtime() - startTime) / 1000.0));
                data.putExtra("videoSize", (int) clipFile.length());
                data.putExtra("framePicWidth", frameWidth);
                data.putExtra("framePicHeight", frameHeight);
                setResult(RESULT_OK, data);
                finish();
            }
        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** While recording, each frame goes into the clip as a JPEG; the first one is also the cover. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (clip == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(toArgb(data, size.width, size.height), size.width, size.height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        try {
            clip.write(jpeg.toByteArray());
            if (coverFile == null) {
                coverFile = new File(clipFile.getPath().replace(".mjpg", ".jpg"));
                FileOutputStream cover = new FileOutputStream(coverFile);
                cover.write(jpeg.toByteArray());
                cover.close();
                frameWidth = size.width;
                frameHeight = size.height;
            }
        } catch (IOException e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /** The preview's NV21 frame (Y plane, then V and U for each 2x2 block) as ARGB pixels. */
    private static int[] toArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                argb[y * width + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v),
                        clamp(luma + 1.772f * u));
            }
        }
        return argb;
    }

    private static int clamp(float c) {
        return Math.max(0, Math.min(255, Math.round(c)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clip != null) {
            try {
                clip.close();
            } catch (IOException e) {
                // the clip is dropped anyway
            }
            clipFile.delete();
            if (coverFile != null) {
                coverFile.delete();
            }
        }
    }
}
