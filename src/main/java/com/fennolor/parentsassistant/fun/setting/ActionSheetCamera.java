/*
 * Opens the avatar-change sheet by passing two entry labels, camera first and album second, to the
 * inherited showEntries and returns the resulting dialog.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

import com.fennolor.parentsassistant.fun.home.ActionSheet;

/**
 * 更换头像：拍照(选项 0)或从相册选择(选项 1)
 */
public class ActionSheetCamera extends ActionSheet {

	public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		return showEntries(context, actionSheetSelected, cancelListener, "拍照", "从相册选择");
	}
}
