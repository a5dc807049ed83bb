// Stands in for the Alibaba IM SDK: the chat's reply part, which sends messages.
package com.alibaba.mobileim.ui.chat.widget;

import com.alibaba.mobileim.conversation.YWMessage;

public interface IChattingReply {
    /** A message of that sub type is being made (3: a short video is being recorded). */
    void onPrepareMsg(int subType);

    void sendMessage(YWMessage message);
}
