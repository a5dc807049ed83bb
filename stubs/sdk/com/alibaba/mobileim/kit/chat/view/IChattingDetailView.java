// Stands in for the Alibaba IM SDK: the chat window's view.
package com.alibaba.mobileim.kit.chat.view;

public interface IChattingDetailView {
    void hidKeyBoard();
}
