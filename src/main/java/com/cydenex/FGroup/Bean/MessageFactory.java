package com.cydenex.FGroup.Bean;

import com.tencent.imsdk.TIMMessage;

//消息工厂，按第一个元素的类型包装IM消息
public class MessageFactory {

    /**
     * Returns null for a message without elements or of a kind the app doesn't show.
     */
    public static Message getMessage(TIMMessage message) {
        if (message.getElementCount() == 0) return null;
        switch (message.getElement(0).getType()) {
            case Text:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                return null;
        }
    }
}
