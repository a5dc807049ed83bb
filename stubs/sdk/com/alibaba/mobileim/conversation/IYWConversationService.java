// Stands in for the Alibaba IM SDK: the conversations of an IM core.
package com.alibaba.mobileim.conversation;

public interface IYWConversationService {
    /** The one-to-one conversation with that user, made on first use. */
    YWConversation getConversationByUserId(String userId);
}
