// Stands in for the Alibaba IM SDK: a chat message.
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessage implements Serializable {
    /** Sub types: 0 text, 3 short video. */
    final int subType;
    final YWMessageBody body;
    long msgId;

    YWMessage(int subType, YWMessageBody body) {
        this.subType = subType;
        this.body = body;
    }

    public long getMsgId() {
        return msgId;
    }

    public int getSubType() {
        return subType;
    }

    public YWMessageBody getMessageBody() {
        return body;
    }
}
