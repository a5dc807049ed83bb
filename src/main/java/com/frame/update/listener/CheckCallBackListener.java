/*
 * Receives a version check's outcome: an AppInfo on success, otherwise the Throwable that ended
 * it.
 */
package com.frame.update.listener;

import com.frame.update.AppInfo;

/**
 * 查询服务器版本的回调，在主线程调用
 */
public interface CheckCallBackListener {

    void onSuccess(AppInfo result);

    void onFailure(Throwable err);
}
