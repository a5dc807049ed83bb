// Stands in for the Alibaba IM SDK: initialisation and the IM core of each account.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {
    private static final Map<String, YWIMCore> cores = new HashMap<String, YWIMCore>();

    public static void init(Application application, String appKey) {
        YWChannel.init(application, appKey);
    }

    /** One core per account: the same user id and app key give the same core. */
    public static synchronized YWIMCore createIMCore(String userId, String appKey) {
        String key = appKey + "/" + userId;
        YWIMCore core = cores.get(key);
        if (core == null) {
            core = new YWIMCore(userId, appKey);
            cores.put(key, core);
        }
        return core;
    }
}
