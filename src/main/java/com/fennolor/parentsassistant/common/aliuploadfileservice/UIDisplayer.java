/*
 * Bridges upload callbacks to the screen. It shows bitmaps in one ImageView, logs progress text,
 * and forwards upload success or failure to the activity through IImageListener on the main
 * thread. The activity passed in must implement IImageListener, or the casts in uploadComplete and
 * uploadFail fail on the UI thread. It also decodes local pictures scaled down to the ImageView's
 * current size.
 */
package com.fennolor.parentsassistant.common.aliuploadfileservice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.fun.setting.IImageListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传过程的界面显示：显示选中的图片、记录过程信息，并把上传结果交回界面（IImageListener）。
 * OSS 的回调在后台线程，这里统一切回主线程。
 */
public class UIDisplayer {

	private ImageView imageView;
	private Activity activity;

	public UIDisplayer(ImageView imageView, Activity activity) {
		this.imageView = imageView;
		this.activity = activity;
	}

	/** 显示图片 */
	public void displayImage(final Bitmap bm) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(bm);
			}
		});
	}

	/** 显示过程信息 */
	public void displayInfo(String info) {
		DIYDebug.out("UIDisplayer:" + info);
	}

	/** 上传成功：界面接着用图片地址更新用户信息 */
	public void uploadComplete() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((IImageListener) activity).onIImageListenerUpload();
			}
		});
	}

	/** 上传失败 */
	public void uploadFail(String info) {
		displayInfo(info);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((IImageListener) activity).onIImageListenerError();
			}
		});
	}

	/** OSS 设置完成 */
	public void settingOK() {
		displayInfo("设置成功");
	}

	/**
	 * 按显示控件的大小缩小读入本地图片，避免大图占满内存
	 */
	public Bitmap autoResizeFromLocalFile(String picturePath) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image bounds into options and allocates no pixels.
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(picturePath);
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		// Before the ImageView is laid out its size is 0, and the picture is then decoded at full
		// size.
		int reqWidth = imageView.getWidth();
		int reqHeight = imageView.getHeight();
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// The sample size doubles while the halved image still covers the view in both
			// directions; e.g. a 4000x3000 photo for a 500x400 view goes 1 to 2 to 4, then 8 would
			// give 375 high, below 400, so 4 is used.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		in = new FileInputStream(picturePath);
		Bitmap bm = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bm;
	}
}
