package com.fennolor.parentsassistant.fun.im;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.fennolor.parentsassistant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天的回复栏：输入框和发送按钮，“更多”打开的功能项窗口（聊天的 advice 加入的项，需隐藏的项不显示）。
 * 发出的消息进入会话，聊天界面随之刷新。
 */
public class ChattingReplayBar implements IChattingReply {
    private ChattingFragment mFragment;
    private YWConversation mConversation;
    private EditText mInputText;
    private GridView mItemWindow;
    private List<ReplyBarItem> mReplyBarItems = new ArrayList<ReplyBarItem>();
    private ArrayAdapter<ReplyBarItem> mItemAdapter;

    public ChattingReplayBar(ChattingFragment fragment, View view, YWConversation conversation) {
        mFragment = fragment;
        mConversation = conversation;
        mInputText = (EditText) view.findViewById(R.id.edit_text);
        mItemWindow = (GridView) view.findViewById(R.id.reply_gridview_expand);
        mItemAdapter = new ArrayAdapter<ReplyBarItem>(view.getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setText(getItem(position).getItemLabel());
                item.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).getItemImageRes(), 0, 0);
                return item;
            }
        };
        mItemWindow.setAdapter(mItemAdapter);
        mItemWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mFragment.onReplyBarItemClick(mItemAdapter.getItem(position));
            }
        });

        view.findViewById(R.id.reply_bar_expand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemWindow.setVisibility(mItemWindow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInputText.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    sendMessage(YWMessageChannel.createTextMessage(text));
                    mInputText.setText("");
                }
            }
        });
    }

    /**
     * 回复栏的全部功能项；窗口里只显示不需隐藏的项
     */
    public void setReplyBarItems(List<ReplyBarItem> items) {
        mReplyBarItems = items;
        mItemAdapter.clear();
        for (ReplyBarItem item : items) {
            if (!item.isNeedHide()) {
                mItemAdapter.add(item);
            }
        }
    }

    public List<ReplyBarItem> getReplyBarItems() {
        return mReplyBarItems;
    }

    /**
     * 关闭功能项窗口
     */
    public void hideWindow() {
        mItemWindow.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareMsg(int subType) {
        hideWindow();
    }

    @Override
    public void sendMessage(YWMessage message) {
        mConversation.sendMessage(message);
        mFragment.refreshMessages();
    }
}
