// Stands in for the Alibaba IM SDK: the app the IM was initialised for (YWAPI.init).
package com.alibaba.mobileim;

import android.app.Application;

import com.alibaba.wxlib.util.SysUtil;

public class YWChannel {
    /** The id every app that signs in with its own app key gets. */
    static final int APP_ID_OPEN = 1;
    private static final YWChannel sInstance = new YWChannel();
    private static int sAppId;
    private String appKey;

    static void init(Application application, String appKey) {
        SysUtil.setApplication(application);
        sInstance.appKey = appKey;
        sAppId = APP_ID_OPEN;
    }

    public static YWChannel getInstance() {
        return sInstance;
    }

    public static int getAppId() {
        return sAppId;
    }

    public static Application getApplication() {
        return SysUtil.getApplication();
    }

    public String getAppKey() {
        return appKey;
    }
}
