/*
 * Broadcast receiver that, on a close-system-dialogs broadcast whose reason extra is the home-key
 * value, stores true under "ishome" in the "first_pref" preferences. Other reasons and other
 * actions are ignored.
 */
package com.fennolor.parentsassistant.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;

/**
 * 监听Home键：系统关闭对话框的广播中 reason 为 "homekey" 时记下 "ishome"，
 * 回到界面时 onResume 据此弹出手势密码
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			DIYDebug.out("HomeWatcherReceiver reason=" + reason);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				// 按了Home键
				SharedPreferences.Editor edit = context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit();
				edit.putBoolean("ishome", true);
				// commit writes synchronously, so the flag is stored before onReceive returns.
				edit.commit();
			}
		}
	}
}
