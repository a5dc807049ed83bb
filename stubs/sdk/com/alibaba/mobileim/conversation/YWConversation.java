// Stands in for the Alibaba IM SDK: a conversation and its messages, held in memory.
package com.alibaba.mobileim.conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YWConversation {
    private static long sLastMsgId;
    private final YWConversationType type;
    private final List<YWMessage> messages = new ArrayList<YWMessage>();

    public YWConversation(YWConversationType type) {
        this.type = type;
    }

    public YWConversationType getConversationType() {
        return type;
    }

    /** The messages, oldest first. */
    public synchronized List<YWMessage> getMessageList() {
        return Collections.unmodifiableList(new ArrayList<YWMessage>(messages));
    }

    /** Sends the message: it gets its id and joins the list. */
    public void sendMessage(YWMessage message) {
        synchronized (YWConversation.class) {
            message.msgId = ++sLastMsgId;
        }
        synchronized (this) {
            messages.add(message);
        }
    }
}
