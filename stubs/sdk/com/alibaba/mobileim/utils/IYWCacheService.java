// Stands in for the Alibaba IM SDK: the IM's file cache.
package com.alibaba.mobileim.utils;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWCacheService {
    /** onSuccess(Double bytes). */
    void getCacheSize(IWxCallback callback);

    void clearCache(IWxCallback callback);
}
