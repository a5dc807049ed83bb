package com.fennolor.parentsassistant.fun.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;

import java.util.List;

/**
 * 聊天界面的定制，由 App 绑定在 CHATTING_FRAGMENT_OPERATION_POINTCUT 上：
 * 回复栏加入短视频项，点击后录制，录制结果作为短视频消息发出，点击短视频消息播放。
 */
public class ChattingUICustomSample extends AspectChattingFragment {
    /** 短视频项的id（ShortVideoKitProcesser 加入回复栏时设置） */
    private static final int ITEM_ID_SHORT_VIDEO = 6003;
    /** 录制短视频的请求码（ShortVideoKitProcesser 启动录制时使用） */
    private static final int REQUEST_CODE_SHORT_VIDEO = 18;

    @Override
    public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, NormalChattingDetailPresenter presenter,
                                                        List<ReplyBarItem> replyBarItems) {
        ShortVideoKitProcesser.addShortVideoItemToReplyBar(presenter, fragment.getActivity(), this, replyBarItems);
        return replyBarItems;
    }

    @Override
    public void onCustomReplyBarItemClick(Fragment fragment, ReplyBarItem item, IChattingReply chattingReply,
                                          YWConversation conversation) {
        if (item.getItemId() == ITEM_ID_SHORT_VIDEO) {
            ShortVideoKitProcesser.onShortVideoReplyBarItemClick(chattingReply, fragment.getActivity(), fragment,
                    new Handler(Looper.getMainLooper()), conversation);
        }
    }

    @Override
    public void onMessageClick(Fragment fragment, IChattingDetailView chattingDetailView, YWMessage message) {
        ShortVideoKitProcesser.onClickShortVideoItem(message, chattingDetailView, fragment);
    }

    @Override
    public void onActivityResult(Fragment fragment, IChattingReply chattingReply, int requestCode, int resultCode,
                                 Intent data) {
        if (requestCode == REQUEST_CODE_SHORT_VIDEO && resultCode == Activity.RESULT_OK) {
            ShortVideoKitProcesser.dealWithShortVideoRecordResult(data, (ChattingReplayBar) chattingReply,
                    fragment.getActivity(), chattingReply);
        }
    }
}
