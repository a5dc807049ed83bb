/*
 * Update operations the framework exposes through H.getUpdateManger(): the dialog button listener,
 * the update URL and server version checks.
 */
package com.frame;

import com.frame.update.DialogButtonListener;
import com.frame.update.listener.CheckCallBackListener;

/**
 * 升级管理
 */
public interface UpdateManger {

    DialogButtonListener getDialogButtonListener();

    void setDialogButtonListener(DialogButtonListener dialogButtonListener);

    /**
     * 向mHostUrl查询最新版本，有新版本时弹出升级对话框
     */
    void update(String mHostUrl);

    String getUpdateUrl();

    /**
     * 查询服务器上的版本信息
     */
    void checkServerAppVersion(CheckCallBackListener listener);
}
