package com.cydenex.FGroup.Event;

import com.tencent.imsdk.TIMUserConfig;

/**
 * 群组事件. The IM service sends no friend or group change notices: such changes reach the app
 * as messages from storyadmin, so there is nothing to listen to here.
 */
public class GroupEvent {

    private static GroupEvent instance = new GroupEvent();

    public static GroupEvent getInstance() {
        return instance;
    }

    public TIMUserConfig init(TIMUserConfig config) {
        return config;
    }
}
