/*
 * Runs asynchronous GET requests on one shared OkHttp client and delivers the outcome on the main
 * thread. getInstance creates the client lazily with 10-second connect and read timeouts. get
 * reports a malformed URL, a network error, a non-200 status or a body read error through one
 * failure path, which posts onFailure to the main Looper. A 200 response is read in full on
 * OkHttp's thread and then posted as onSuccess.
 */
package com.frame.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp请求，结果回调到主线程
 */
public class OkHttpUtils {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile OkHttpUtils instance;
    private final OkHttpClient mClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public static OkHttpUtils getInstance() {
        // The unsynchronized check keeps the common path lock-free; the second check inside the
        // lock stops two threads from each creating a client.
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 异步GET，200时以响应内容回调onSuccess，其余回调onFailure
     */
    public <T> void get(String url, final T tag, final HttpStringCallback<T> callback) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a string that is not an http
            // or https URL, for example a path with an empty server prefix.
            request = new Request.Builder().url(url).get().build();
        } catch (IllegalArgumentException e) {
            // 地址不合法(如还没有最佳服务器)
            failure(tag, e, callback);
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so the callbacks below are not on
        // the main thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(tag, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() == 200) {
                        // The body is read here, off the main thread, and only the finished string
                        // is posted; string() consumes the body, so it can be read once.
                        final String body = response.body().string();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(tag, body);
                            }
                        });
                    } else {
                        // Every status other than 200, including other 2xx codes, is reported as a
                        // failure with the code in the message.
                        failure(tag, new IOException("HTTP " + response.code()), callback);
                    }
                } catch (IOException e) {
                    failure(tag, e, callback);
                } finally {
                    // Closing the response releases its connection on every path, including after
                    // the body has been read.
                    response.close();
                }
            }
        });
    }

    private <T> void failure(final T tag, final Throwable err, final HttpStringCallback<T> callback) {
        // Posting to the main Looper means callers always handle failure there, whichever thread
        // detected it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(tag, err);
            }
        });
    }
}
