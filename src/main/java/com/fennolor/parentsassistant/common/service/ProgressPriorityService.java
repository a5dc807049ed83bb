/*
 * Started service that moves itself to the foreground with a minimal notification showing the app
 * icon and label, and leaves the foreground when destroyed.
 */
package com.fennolor.parentsassistant.common.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennolor.parentsassistant.R;

/**
 * 提高进程优先级：界面打开期间以前台服务运行，上传头像时进程不被回收
 */
public class ProgressPriorityService extends Service {
	private static final int NOTIFICATION_ID = 1001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.build();
		startForeground(NOTIFICATION_ID, notification);
		// START_STICKY asks the system to recreate the service after killing it; onStartCommand
		// then runs again, possibly with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		super.onDestroy();
	}
}
