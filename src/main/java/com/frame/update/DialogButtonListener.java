package com.frame.update;

/**
 * 升级对话框的按钮回调，由使用者通过UpdateManger设置
 */
public interface DialogButtonListener {

    /**
     * 取消升级(取消按钮或返回键)
     */
    void cancel();
}
