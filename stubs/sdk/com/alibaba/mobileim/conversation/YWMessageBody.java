// Stands in for the Alibaba IM SDK: a message's content.
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessageBody implements Serializable {
    private final String content;

    YWMessageBody(String content) {
        this.content = content;
    }

    /** The text, or for a file message its path. */
    public String getContent() {
        return content;
    }
}
