// Stands in for the Alibaba IM SDK: initialisation of the base SDK and the services it holds.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.media.MediaService;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSDK {
    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    /** Registers the services, then reports the result on the main thread. */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        synchronized (services) {
            if (!services.containsKey(MediaService.class)) {
                services.put(MediaService.class, new MediaService());
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    /** The service of that type, or null before asyncInit. */
    public static <T> T getService(Class<T> type) {
        synchronized (services) {
            return type.cast(services.get(type));
        }
    }
}
