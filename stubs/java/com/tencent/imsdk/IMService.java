// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Not part of the SDK: the IM service itself, an in-process store of every user's conversations.
// The stand-in app server posts to it (post, join, leave); the SDK classes send and read through it.
public class IMService {
    private static final Map<String, Map<String, TIMConversation>> users = new HashMap<>();

    // Delivers message from sender to peer (a user id for C2C, a group id for Group), as if
    // sender had sent it. Build it with new TIMMessage(), addElement and, for a push payload,
    // getOfflinePushSettings().setExt(...).
    public static synchronized void post(String sender, TIMConversationType type, String peer, TIMMessage message) {
        TIMConversation conversation = conversation(sender, type, peer);
        message.conversation = conversation;
        message.sender = sender;
        message.time = System.currentTimeMillis() / 1000;
        message.status = TIMMessageStatus.SendSucc;
        conversation.messages.add(message);
        deliver(message);
    }

    // Makes user a member of group: the group's messages reach every user holding its
    // conversation (joined, opened or sent to it).
    public static synchronized void join(String group, String user) {
        conversation(user, TIMConversationType.Group, group);
    }

    // Takes user out of group: its messages no longer reach the user.
    public static synchronized void leave(String group, String user) {
        Map<String, TIMConversation> map = users.get(user);
        if (map != null) map.remove(TIMConversationType.Group + ":" + group);
    }

    static synchronized TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = users.get(owner);
        if (map == null) users.put(owner, map = new LinkedHashMap<>());
        TIMConversation conversation = map.get(type + ":" + peer);
        if (conversation == null) map.put(type + ":" + peer, conversation = new TIMConversation(owner, type, peer));
        return conversation;
    }

    static synchronized List<TIMConversation> conversations(String owner) {
        Map<String, TIMConversation> map = users.get(owner);
        return map == null ? new ArrayList<TIMConversation>() : new ArrayList<>(map.values());
    }

    // Copies a sent message into each receiver's conversation.
    static synchronized void deliver(TIMMessage message) {
        TIMConversation from = message.conversation;
        List<String> receivers = new ArrayList<>();
        if (from.type == TIMConversationType.C2C) {
            receivers.add(from.peer);
        } else {
            for (Map.Entry<String, Map<String, TIMConversation>> user : users.entrySet()) {
                if (!user.getKey().equals(message.sender) && user.getValue().containsKey(from.type + ":" + from.peer)) {
                    receivers.add(user.getKey());
                }
            }
        }
        for (String receiver : receivers) {
            TIMConversation to = conversation(receiver, from.type, from.type == TIMConversationType.C2C ? message.sender : from.peer);
            TIMMessage copy = message.copyTo(to);
            to.messages.add(copy);
            if (receiver.equals(TIMManager.getInstance().getLoginUser())) TIMManager.getInstance().receive(copy);
        }
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
