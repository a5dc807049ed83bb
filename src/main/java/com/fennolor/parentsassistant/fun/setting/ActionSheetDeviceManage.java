/*
 * Opens the device-management sheet by passing a single unbind entry to the inherited showEntries
 * and returns the dialog, so the selection listener can only receive entry 0.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;

import com.fennolor.parentsassistant.fun.home.ActionSheet;

/**
 * 设备管理：解除绑定的确认(选项 0)
 */
public class ActionSheetDeviceManage extends ActionSheet {

	public static Dialog showSheet(Context context, OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		return showEntries(context, actionSheetSelected, cancelListener, "解除绑定");
	}
}
