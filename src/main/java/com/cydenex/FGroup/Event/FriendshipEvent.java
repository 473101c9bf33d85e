package com.cydenex.FGroup.Event;

import com.tencent.imsdk.TIMUserConfig;

/**
 * 好友关系事件. The IM service sends no friend or group change notices: such changes reach the app
 * as messages from storyadmin, so there is nothing to listen to here.
 */
public class FriendshipEvent {

    private static FriendshipEvent instance = new FriendshipEvent();

    public static FriendshipEvent getInstance() {
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
