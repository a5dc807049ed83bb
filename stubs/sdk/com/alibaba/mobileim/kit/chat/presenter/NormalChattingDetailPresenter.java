// Stands in for the Alibaba IM SDK: the presenter of a chat window.
package com.alibaba.mobileim.kit.chat.presenter;

import com.alibaba.mobileim.conversation.YWConversation;

public class NormalChattingDetailPresenter {
    private final YWConversation conversation;

    public NormalChattingDetailPresenter(YWConversation conversation) {
        this.conversation = conversation;
    }

    public YWConversation getConversation() {
        return conversation;
    }
}
