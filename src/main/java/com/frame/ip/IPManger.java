/*
 * Picks the fastest reachable server. serverDetection starts one thread per address, each sending
 * a GET. The first 200 response wins: it sets mBestIP and posts onSuccess once. If every probe
 * finishes without a 200, onFailure is posted with the last non-200 status, or -1 if no server
 * answered. Shared atomics coordinate the threads, and both callbacks run on the main thread.
 */
package com.frame.ip;

import android.os.Handler;
import android.os.Looper;

import com.frame.common.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 服务器(IP)管理：同时探测所有服务器，最先以200应答的为最佳服务器
 */
public class IPManger {
    /**
     * 探测的连接和读取超时，毫秒
     */
    private static final int TIMEOUT = 3000;
    /**
     * A private copy, so later changes to the caller's list do not affect probing.
     */
    private final List<String> mIps;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile because probe threads write it while other threads read it through getBestIP; it
     * stays "" until a server answers 200.
     */
    private volatile String mBestIP = "";

    public IPManger(List<String> ips) {
        mIps = new ArrayList<String>(ips);
    }

    /**
     * 最佳服务器地址，还没有服务器应答过时为""
     */
    public String getBestIP() {
        return mBestIP;
    }

    /**
     * 在子线程探测每个服务器，结果在主线程回调
     */
    public void serverDetection(final ServerCallback callback) {
        // compareAndSet on this flag lets only the first 200 set the best IP and report success.
        final AtomicBoolean answered = new AtomicBoolean(false);
        // Counts the probes still running; the thread that brings it to 0 decides whether to
        // report failure.
        final AtomicInteger left = new AtomicInteger(mIps.size());
        // Last non-200 status seen; it stays -1 when every probe failed to connect.
        final AtomicInteger lastCode = new AtomicInteger(-1);
        for (final String ip : mIps) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final int code = probe(ip);
                    if (code == 200) {
                        if (answered.compareAndSet(false, true)) {
                            mBestIP = ip;
                            LogUtil.v("最佳服务器：" + ip);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(ip);
                                }
                            });
                        }
                    } else if (code > 0) {
                        lastCode.set(code);
                    }
                    // A successful thread sets answered before its own decrement, so the final
                    // decrement always sees it and failure cannot follow a success. With an empty
                    // list, no thread starts and neither callback runs.
                    if (left.decrementAndGet() == 0 && !answered.get()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(lastCode.get());
                            }
                        });
                    }
                }
            }, "serverDetection").start();
        }
    }

    /**
     * GET服务器地址，返回HTTP状态码，连不上时为-1
     */
    private int probe(String ip) {
        HttpURLConnection connection = null;
        try {
            // The address itself is requested, so each entry must be a full URL.
            connection = (HttpURLConnection) new URL(ip).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // Each probe can take up to the 3-second connect timeout plus the 3-second read
            // timeout before it ends.
            return connection.getResponseCode();
        } catch (Exception e) {
            LogUtil.v("服务器无应答：" + ip + " " + e.getMessage());
            // Any exception, including a malformed address or a timeout, is reported as -1, which
            // serverDetection does not record in lastCode.
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
