/*
 * Adapts an IM SDK conversation for the list. At construction it records the type, the peer id and
 * the single most recent message. It then resolves a name and avatar from groups or friends known
 * to UserManager, and falls back to the peer id as the name. The cached message drives the summary
 * and the sort time, so neither changes after construction. The unread count, by contrast, is
 * queried from the SDK on every call.
 */
package com.cydenex.FGroup.Bean;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.cydenex.FGroup.Manager.UserManager;

import java.util.List;

public class IMConversation extends IMBaseConversation {

    private TIMConversation conversation;
    /**
     * Set once in the constructor. It stays null when the conversation has no messages, which
     * gives the summary "暂无消息" and a time of 0.
     */
    private TIMMessage lastMessage;

    public IMConversation(TIMConversation conversation){
        //取出当前会话
        this.conversation = conversation;
        //取出该会话的类型和唯一标识
        type = conversation.getType();
        identify = conversation.getPeer();
        //取出该会话的最后一条消息，并保存该消息用于获取最后一条消息的摘要内容
        List<TIMMessage> messageList = new TIMConversationExt(conversation).getLastMsgs(1);
        if(messageList != null && messageList.size() > 0){
            lastMessage = messageList.get(0);
        }
        // Runs last because it reads the type and identify set above.
        getNameFromNative();
    }

    public TIMConversation getConversation(){
        return conversation;
    }

    //获取最后一条消息内容
    @Override
    public String getLastMessageSummary() {
        if(lastMessage == null || lastMessage.getElementCount() <= 0){
            return "暂无消息";
        }
        // Only the first element determines the summary. A text element returns its own text, and
        // other known kinds return a fixed bracketed label.
        TIMElem elem = lastMessage.getElement(0);
        switch (elem.getType()){
            case Text:
                //文字消息
                return ((TIMTextElem) elem).getText();
            case Image:
                //图片消息
                return "[图片]";
            case Sound:
                //语音消息
                return "[语音]";
            case Video:
                //视频消息
                return "[视频]";
            case File:
                //文件消息
                return "[文件]";
            case GroupTips:
                //群消息
                return "[群消息]";
            default:
                return "[未知类型]";

        }
    }

    @Override
    public long getLastMessageTime() {
        // A time of 0 puts conversations without messages at the end of the newest-first ordering.
        if(lastMessage == null)
            return 0;
        else
            return lastMessage.getMsg().time();
    }

    //获取该会话的不可读消息数
    @Override
    public long getUnreadNum() {
        if(conversation == null)
            return 0;
        return new TIMConversationExt(conversation).getUnreadMessageNum();
    }

    /**
     * Makes the same SDK call as readAllMessage, and does nothing when no conversation is held.
     */
    public void clearUnreadNum(){
        if(null == conversation){
            return;
        }
        //清除会话的消息未读数
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    @Override
    public void readAllMessage() {
        if(conversation != null)
            //清除会话的消息未读数
            new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    //获取会话类型
    public TIMConversationType getType() {
        return conversation.getType();
    }

    private void getNameFromNative(){
        if(identify == null){
            return;
        }
        //如果是群聊
        if(type == TIMConversationType.Group){
            // Group peer ids must be numeric. Long.valueOf throws NumberFormatException for any
            // other id, and the exception escapes the constructor.
            GroupBean bean = UserManager.group4GroupNo(Long.valueOf(identify));
            if(bean != null){
                name = bean.getStoryname();
                // isNative becomes true only when the lookup finds a local record. Otherwise it
                // keeps its default of false.
                isNative = true;
                avatarPath = bean.getStoryimg();
            }
        } else if(type == TIMConversationType.C2C){

            // The "storyadmin" peer is never looked up, so it keeps its id as its name and has no
            // avatar.
            if(!identify.equals("storyadmin")){
                // Like the group case, this requires a numeric peer id.
                UserBean bean = UserManager.friend4friendNo(Long.valueOf(identify));
                if(bean != null){
                    name = bean.getUsernickname();
                    avatarPath = bean.getUserphoto();
                    isNative = true;
                }
            }
        }
        // If no name was found, the peer id is used. For example, an unknown friend with id "123"
        // is shown as "123".
        name = (name == null) ? identify : name;
    }

}
