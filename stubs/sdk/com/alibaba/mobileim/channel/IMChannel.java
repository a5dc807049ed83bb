// Stands in for the Alibaba IM SDK: the IM channel's settings.
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.YWChannel;

public class IMChannel {
    public static boolean DEBUG = false;

    public static int getAppId() {
        return YWChannel.getAppId();
    }
}
