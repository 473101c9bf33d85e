// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    // History newest first, count messages older than lastMsg (the latest when null); the
    // callback answers on the main thread.
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        final List<TIMMessage> list = conversation.getMessages(count, lastMsg);
        IMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(list);
            }
        });
    }

    public List<TIMMessage> getLastMsgs(long count) {
        return conversation.getMessages((int) count, null);
    }

    public long getUnreadMessageNum() {
        return conversation.getUnreadMessageNum();
    }

    public void setReadMessage(TIMMessage lastRead, final TIMCallBack callBack) {
        conversation.setReadMessage(lastRead);
        if (callBack != null) {
            IMService.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess();
                }
            });
        }
    }
}
