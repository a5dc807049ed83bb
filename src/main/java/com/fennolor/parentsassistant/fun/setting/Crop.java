/*
 * Builds the Intent that starts the crop screen. The constructor stores the source image as the
 * Intent data, and each setter adds one extra and returns the same builder so the calls can be
 * chained. start fills in the target class last, so the builder can be configured before any
 * Activity is known.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片裁剪：new Crop(图片).output(输出文件).setCropType(是否圆形).start(activity)，
 * 打开 CropImageActivity，结果以请求码 REQUEST_CROP 回到 onActivityResult
 * （RESULT_OK：裁剪好的正方形已写入输出文件；RESULT_ERROR：裁剪失败）
 */
public class Crop {

	/**
	 * Request code that the caller's onActivityResult must match to pick up the crop result.
	 */
	public static final int REQUEST_CROP = 3;
	/**
	 * Result code set by the crop screen on failure; the Throwable is carried under EXTRA_ERROR.
	 */
	public static final int RESULT_ERROR = 404;

	static final String EXTRA_CIRCLE = "circle_crop";
	static final String EXTRA_ERROR = "error";

	private Intent cropIntent;

	/**
	 * @param source 要裁剪的图片
	 */
	public Crop(Uri source) {
		cropIntent = new Intent();
		cropIntent.setData(source);
	}

	/**
	 * @param output 裁剪结果写入的文件
	 */
	public Crop output(Uri output) {
		cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		return this;
	}

	/**
	 * @param isCircle true 为圆形裁剪框（结果仍是正方形图片，由头像控件显示成圆形）
	 */
	public Crop setCropType(boolean isCircle) {
		cropIntent.putExtra(EXTRA_CIRCLE, isCircle);
		return this;
	}

	public void start(Activity activity) {
		// The target class is set here rather than in the constructor because the explicit
		// component needs the launching Activity as its Context.
		cropIntent.setClass(activity, CropImageActivity.class);
		activity.startActivityForResult(cropIntent, REQUEST_CROP);
	}
}
