// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

// The IM session of this device: one logged-in user at a time.
public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    private volatile String loginUser;
    private TIMUserConfig userConfig = new TIMUserConfig();

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context, TIMSdkConfig config) {
    }

    // Offline pushes come through a phone maker's push service while the app isn't running; none
    // reaches this process, so the listener is never called.
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void login(final String identifier, final String userSig, final TIMCallBack callBack) {
        IMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
                    callBack.onError(70001, "invalid user sig");
                    return;
                }
                loginUser = identifier;
                if (userConfig.connectionListener != null) userConfig.connectionListener.onConnected();
                if (userConfig.refreshListener != null) userConfig.refreshListener.onRefresh();
                callBack.onSuccess();
            }
        });
    }

    public void logout(final TIMCallBack callBack) {
        loginUser = null;
        if (callBack != null) {
            IMService.runOnMain(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess();
                }
            });
        }
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String user = loginUser;
        if (user == null || type == null || peer == null) return null;
        return IMService.conversation(user, type, peer);
    }

    public List<TIMConversation> getConversationList() {
        String user = loginUser;
        return user == null ? Collections.<TIMConversation>emptyList() : IMService.conversations(user);
    }

    // Hands a message that reached the logged-in user to the listener, on the main thread.
    void receive(final TIMMessage message) {
        IMService.runOnMain(new Runnable() {
            @Override
            public void run() {
                TIMMessageListener listener = userConfig.messageListener;
                if (listener != null && message.conversation.owner.equals(loginUser)) {
                    listener.onNewMessages(Collections.singletonList(message));
                }
            }
        });
    }
}
