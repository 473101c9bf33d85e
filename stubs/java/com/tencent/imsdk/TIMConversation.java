// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

// One user's conversation with a user (C2C) or a group, kept in IMService's store.
public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    private int readCount;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    // The message joins this conversation at once; the service takes it and the callback answers
    // on the main thread.
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callBack) {
        final boolean online = owner.equals(TIMManager.getInstance().getLoginUser());
        synchronized (IMService.class) {
            msg.conversation = this;
            msg.sender = owner;
            msg.time = System.currentTimeMillis() / 1000;
            messages.add(msg);
        }
        IMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    msg.status = TIMMessageStatus.SendFail;
                    callBack.onError(6014, "not logged in");
                    return;
                }
                IMService.deliver(msg);
                msg.status = TIMMessageStatus.SendSucc;
                callBack.onSuccess(msg);
            }
        });
    }

    // Newest first: up to count messages older than last, or the latest ones when last is null.
    public List<TIMMessage> getMessages(int count, TIMMessage last) {
        List<TIMMessage> list = new ArrayList<>();
        synchronized (IMService.class) {
            int i = last == null ? messages.size() : messages.indexOf(last);
            while (--i >= 0 && list.size() < count) {
                list.add(messages.get(i));
            }
        }
        return list;
    }

    public long getUnreadMessageNum() {
        long unread = 0;
        synchronized (IMService.class) {
            for (int i = readCount; i < messages.size(); i++) {
                if (!messages.get(i).isSelf()) unread++;
            }
        }
        return unread;
    }

    // Marks the messages up to last as read, all of them when last is null.
    public void setReadMessage(TIMMessage last) {
        synchronized (IMService.class) {
            readCount = Math.max(readCount, last == null ? messages.size() : messages.indexOf(last) + 1);
        }
    }
}
