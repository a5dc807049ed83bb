package com.fennolor.parentsassistant.fun.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.fennolor.parentsassistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一台电视（extraUserId）的聊天：标题为联系人资料的显示名（HomeActivity 设为电视的 id），列出会话的消息，下方为回复栏。
 * 回复栏的功能项、功能项点击、消息点击和返回结果交给绑定的聊天 advice（ChattingUICustomSample）。
 */
public class ChattingFragment extends IMBaseFragment implements IChattingDetailView {
    private YWConversation mConversation;
    private AspectChattingFragment mAdvice;
    private ChattingReplayBar mReplyBar;
    private List<YWMessage> mMessages = new ArrayList<YWMessage>();
    private ArrayAdapter<String> mMessageAdapter;
    private boolean mRunning;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aliwx_chatting_detail, container, false);
        String userId = getArguments().getString("extraUserId");
        String appKey = getArguments().getString("extraAppKey");

        YWIMCore imCore = WXAPI.getInstance().getIMCore();
        mConversation = imCore.getConversationService().getConversationByUserId(userId);
        Object advice = AdviceBinder.getAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT);
        mAdvice = advice instanceof AspectChattingFragment ? (AspectChattingFragment) advice : new AspectChattingFragment();

        // 标题：联系人资料的显示名，没有资料时为 userId
        IYWContact contact = imCore.getContactService().getContactProfileInfo(userId, appKey);
        ((TextView) view.findViewById(R.id.title_text)).setText(contact != null ? contact.getShowName() : userId);

        ListView messageList = (ListView) view.findViewById(R.id.message_list);
        mMessageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        messageList.setAdapter(mMessageAdapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mAdvice.onMessageClick(ChattingFragment.this, ChattingFragment.this, mMessages.get(position));
            }
        });

        mReplyBar = new ChattingReplayBar(this, view, mConversation);
        mReplyBar.setReplyBarItems(mAdvice.getCustomReplyBarItemList(this,
                new NormalChattingDetailPresenter(mConversation), new ArrayList<ReplyBarItem>()));
        refreshMessages();
        return view;
    }

    /**
     * 重新列出会话的消息：文字消息显示内容，短视频消息（sub_type = 3）显示“视频”
     */
    public void refreshMessages() {
        mMessages = mConversation.getMessageList();
        mMessageAdapter.clear();
        for (YWMessage message : mMessages) {
            mMessageAdapter.add(message.getSubType() == 3 ? getString(R.string.aliwx_reply_bar_video)
                    : message.getMessageBody().getContent());
        }
    }

    void onReplyBarItemClick(ReplyBarItem item) {
        mAdvice.onCustomReplyBarItemClick(this, item, mReplyBar, mConversation);
    }

    public ChattingReplayBar getReplyBar() {
        return mReplyBar;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mAdvice.onActivityResult(this, mReplyBar, requestCode, resultCode, data);
    }

    @Override
    public void hidKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRunning = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        mRunning = false;
    }

    /**
     * 聊天界面是否在前台运行
     */
    public boolean isRunning() {
        return mRunning;
    }
}
