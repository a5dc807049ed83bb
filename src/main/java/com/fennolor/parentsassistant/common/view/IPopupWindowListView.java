/*
 * Callback that PopupWindowListView invokes with the zero-based position of the row the user
 * tapped.
 */
package com.fennolor.parentsassistant.common.view;

import com.fennolor.parentsassistant.common.listener.IBaseListener;

/**
 * 排序的接口
 */

public interface IPopupWindowListView extends IBaseListener {
    public void changeStrutsOrderType(int which);// 切换结构排序方式
}
