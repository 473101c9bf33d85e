// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong ids = new AtomicLong();

    private List<TIMElem> elems = new ArrayList<>();
    private TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
    private long uniqueId = ids.incrementAndGet();
    TIMConversation conversation;
    String sender;
    long time;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    // The receiver's copy of a sent message, in the receiver's conversation.
    TIMMessage copyTo(TIMConversation to) {
        TIMMessage copy = new TIMMessage();
        copy.elems = elems;
        copy.offlinePushSettings = offlinePushSettings;
        copy.uniqueId = uniqueId;
        copy.conversation = to;
        copy.sender = sender;
        copy.time = time;
        copy.status = TIMMessageStatus.SendSucc;
        return copy;
    }

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isSelf() {
        return sender != null && conversation != null && sender.equals(conversation.owner);
    }

    public String getSender() {
        return sender;
    }

    // The stand-in has no per-group receive options.
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return offlinePushSettings;
    }

    public TIMMessage getMsg() {
        return this;
    }

    // Seconds since the epoch, set when the message is sent.
    public long time() {
        return time;
    }
}
