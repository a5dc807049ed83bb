// Stands in for the Alibaba IM SDK: the result of AlibabaSDK.asyncInit.
package com.alibaba.sdk.android.callback;

public interface InitResultCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
