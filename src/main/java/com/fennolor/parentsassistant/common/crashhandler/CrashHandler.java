/*
 * Process-wide uncaught-exception handler kept as one instance. init records the handler installed
 * before it and then installs itself. On a crash it writes a report file under the app's files
 * directory and then passes the exception to that earlier handler. If no handler was installed
 * before init, nothing runs after the report is written.
 */
package com.fennolor.parentsassistant.common.crashhandler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理：把未捕获的异常写入应用files目录下的日志文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    // 原来的处理器
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 重复初始化时不把自己当作原来的处理器
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 写入 files/crash/crash-时间.log
     */
    private void saveCrashInfo(Thread thread, Throwable ex) {
        try {
            // The timestamp has one-second resolution, so two crashes in the same second write the
            // same file and the later one replaces it.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            File file = new File(dir, "crash-" + time + ".log");
            PrintWriter pw = new PrintWriter(new FileWriter(file));
            // The inner finally closes the writer even if the package lookup throws; the outer
            // catch only prints, so a failed report never prevents the hand-off to the earlier
            // handler.
            try {
                pw.println("time=" + time);
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                pw.println("versionName=" + pi.versionName);
                pw.println("versionCode=" + pi.versionCode);
                pw.println("model=" + Build.MODEL);
                pw.println("sdk=" + Build.VERSION.SDK_INT);
                pw.println("thread=" + thread.getName());
                ex.printStackTrace(pw);
            } finally {
                pw.close();
            }
            DIYDebug.out("崩溃日志：" + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
