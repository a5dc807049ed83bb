// Stands in for the Alibaba IM SDK: the advice bound to CHATTING_FRAGMENT_OPERATION_POINTCUT. The
// chat asks it for its reply-bar items, item clicks, message clicks and activity results; each
// method here is the chat's default.
package com.alibaba.mobileim.aop;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;

import java.util.List;

public class AspectChattingFragment {

    /** The reply bar's items, given the chat's own; the result is what the bar holds. */
    public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, NormalChattingDetailPresenter presenter,
                                                        List<ReplyBarItem> replyBarItems) {
        return replyBarItems;
    }

    /** The item that replaces the album item's image and label; null keeps them. */
    public ReplyBarItem getCustomAlbumReplyBarItem() {
        return null;
    }

    public void onCustomReplyBarItemClick(Fragment fragment, ReplyBarItem item, IChattingReply chattingReply,
                                          YWConversation conversation) {
    }

    public void onMessageClick(Fragment fragment, IChattingDetailView chattingDetailView, YWMessage message) {
    }

    public void onActivityResult(Fragment fragment, IChattingReply chattingReply, int requestCode, int resultCode,
                                 Intent data) {
    }
}
