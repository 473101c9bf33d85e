package com.cydenex.FGroup.Event;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件. Observers get each new message (the SDK's, on the main thread, and the chat's own
 * outgoing ones), or null when only the shown rows need a refresh.
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static MessageEvent instance = new MessageEvent();
    private TIMUserConfig config;

    public static MessageEvent getInstance() {
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        this.config = config;
        return config.setMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage message : list) {
            onNewMessage(message);
        }
        return false;
    }

    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }

    /**
     * Stops listening to the SDK; the observers stay for the next login, whose userConfig
     * listens again.
     */
    public void clear() {
        if (config != null) config.setMessageListener(null);
    }
}
