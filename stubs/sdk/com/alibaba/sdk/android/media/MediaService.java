// Stands in for the Alibaba IM SDK: the media service AlibabaSDK hands out once it is initialised.
package com.alibaba.sdk.android.media;

public class MediaService {
    private boolean httpDNSEnabled;
    private boolean logEnabled;

    public void enableHttpDNS() {
        httpDNSEnabled = true;
    }

    public void enableLog() {
        logEnabled = true;
    }
}
