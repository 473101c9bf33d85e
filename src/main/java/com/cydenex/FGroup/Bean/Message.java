package com.cydenex.FGroup.Bean;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.cydenex.FGroup.Adapter.ChatAdapter;
import com.cydenex.FGroup.Util.TimeFormatter;

//消息基类，包装一条IM消息
public abstract class Message {

    protected TIMMessage message;
    private boolean hasTime;
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    //获取消息摘要
    public abstract String getSummary();

    //在聊天界面显示消息
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    public void save() {
    }

    public String getSender() {
        return message.getSender() == null ? "" : message.getSender();
    }

    /**
     * The time shows above this message when it is the first row (previous is null) or more than
     * five minutes after the message above it.
     */
    public void setHasTime(TIMMessage previous) {
        hasTime = previous == null || message.getMsg().time() - previous.getMsg().time() > 300;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Shows the time, the left (others) or right (own) panel and the sending and error states,
     * and returns the emptied bubble that the subclass fills.
     */
    protected RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(TimeFormatter.getChatTimeStr(message.getMsg().time()));
        boolean self = message.isSelf();
        viewHolder.leftPanel.setVisibility(self ? View.GONE : View.VISIBLE);
        viewHolder.rightPanel.setVisibility(self ? View.VISIBLE : View.GONE);
        //群聊中显示发送者
        boolean group = message.getConversation().getType() == TIMConversationType.Group;
        viewHolder.sender.setVisibility(group && !self ? View.VISIBLE : View.GONE);
        viewHolder.sender.setText(getSender());
        viewHolder.sending.setVisibility(message.status() == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.error.setVisibility(message.status() == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
        viewHolder.rightDesc.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        viewHolder.rightDesc.setText(desc);
        RelativeLayout bubble = self ? viewHolder.rightMessage : viewHolder.leftMessage;
        bubble.removeAllViews();
        return bubble;
    }
}
