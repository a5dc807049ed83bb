// Stands in for the Alibaba IM SDK: the result of an asynchronous IM call.
package com.alibaba.wxlib.util;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onError(int code, String info);

    void onProgress(int progress);
}
