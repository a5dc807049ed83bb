/*
 * Downloads the APK named by the start intent's APK_URL extra on a worker thread and, on success,
 * opens the system installer for it. The shared UpdateConfig state drives the flow: onStartCommand
 * refuses a start while it is STATE_DOWNLOAD and sets it before the thread starts. The result is
 * posted back to the main thread, which moves the state to STATE_UPDATE or STATE_FREE and then
 * stops this start. onBind returns null, so binding gives no interface.
 */
package com.frame.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.frame.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，下载完成后打开安装界面。
 * 下载中状态为STATE_DOWNLOAD，打开安装后为STATE_UPDATE，下载失败回到STATE_FREE。
 */
public class SCBCUpdateDownloadService extends Service {
    /**
     * Main-looper handler, so the state change, the installer launch and stopSelf run on the main
     * thread, where onStartCommand also reads the state.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra(SCBCUpdateDialogActivity.APK_URL);
        // A missing extra or a running download ends the start at once; the check and the set
        // below both run on the main thread, so two starts cannot both pass.
        if (url == null || UpdateConfig.getState() == UpdateConfig.STATE_DOWNLOAD) {
            LogUtil.v("没有下载地址或正在下载");
            return START_NOT_STICKY;
        }
        UpdateConfig.setState(UpdateConfig.STATE_DOWNLOAD);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk != null) {
                            UpdateConfig.setState(UpdateConfig.STATE_UPDATE);
                            install(apk);
                        } else {
                            UpdateConfig.setState(UpdateConfig.STATE_FREE);
                        }
                        // stopSelf(startId) stops the service only if no later start has arrived
                        // since, so a newer request is not cut off.
                        stopSelf(startId);
                    }
                });
            }
        }, "SCBCUpdateDownload").start();
        return START_NOT_STICKY;
    }

    /**
     * 下载到下载目录，失败时返回null
     */
    private File download(String url) {
        HttpURLConnection connection = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            // Named after the URL's last path segment, e.g. .../files/app.apk becomes app.apk in
            // the public Downloads directory; an existing file of that name is overwritten.
            File apk = new File(dir, Uri.parse(url).getLastPathSegment());
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            // Any final status other than 200 counts as failure, before the file is opened.
            if (connection.getResponseCode() != 200) {
                LogUtil.v("apk下载失败：" + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                byte[] buffer = new byte[10 * 1024];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
                in.close();
            }
            LogUtil.v("apk下载完成：" + apk.getAbsolutePath());
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 打开系统安装界面
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because the activity is started from a service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
