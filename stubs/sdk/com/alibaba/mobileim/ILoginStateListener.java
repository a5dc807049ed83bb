// Stands in for the Alibaba IM SDK: asked by a chat window opened while nobody is logged in.
package com.alibaba.mobileim;

import android.app.Activity;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface ILoginStateListener {
    void checkLoginState(Activity activity, IWxCallback callback);
}
