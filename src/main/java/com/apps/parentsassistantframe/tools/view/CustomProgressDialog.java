/*
 * Loading dialog built from a fixed theme and layout and centred in its window. Its spinner image
 * restarts its rotation animation each time the window gains focus, and its message line can be
 * set in a chained call.
 */
package com.apps.parentsassistantframe.tools.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.parentsassistantframe.R;

/**
 * 加载中对话框：转动的图标和一行提示
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Private, so instances come only from createDialog, which also sets the content view that the
	 * view lookups in this class depend on.
	 */
	private CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		if (hasFocus) {
			imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_round));
		}
	}

	/** 设置提示文字 */
	public CustomProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tvMsg.setText(strMessage);
		return this;
	}
}
