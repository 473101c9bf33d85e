/*
 * Wraps the IM SDK's setup, login and logout as static calls. sdkInit configures the SDK with log
 * printing and crash reports off. userConfig assembles the per-user listeners and event handlers
 * and installs them. logoutIM also clears the message event state.
 */
package com.cydenex.FGroup.Manager;

import android.app.Activity;
import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.cydenex.FGroup.Event.FriendshipEvent;
import com.cydenex.FGroup.Event.GroupEvent;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Event.RefreshEvent;

public class IManager {

    // Placeholder for the IM SDK app id
    private static final int SDK_APP_ID = 0;

    public static void loginIM(String userID, String token, TIMCallBack timCallBack) {
        // With null credentials the method returns without calling timCallBack, so the caller gets
        // neither a success nor a failure notice.
        if (userID == null || token == null) return;
        TIMManager.getInstance().login(userID, token, timCallBack);
    }

    public static void logoutIM() {
        // Logout passes no callback, so its outcome is not reported, and the message event state
        // is cleared right after the call is issued.
        TIMManager.getInstance().logout(null);
        MessageEvent.getInstance().clear();
    }

    public static void sdkInit(Context app) {
        TIMSdkConfig config = new TIMSdkConfig(SDK_APP_ID)
                .enableLogPrint(false)
                .enableCrashReport(false);
        config.setLogLevel(TIMLogLevel.OFF);
        TIMManager.getInstance().init(app, config);
    }

    public static void userConfig(Activity activity) {
        TIMUserConfig userConfig = new TIMUserConfig();
        userConfig.setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
            }

            @Override
            public void onUserSigExpired() {
            }
        }).setConnectionListener(new TIMConnListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int code, String desc) {
            }

            @Override
            public void onWifiNeedAuth(String name) {
            }
        });
        // Each event object registers its handlers on the same config. RefreshEvent's return value
        // is not reassigned, while the other results replace userConfig. None of it takes effect
        // until setUserConfig runs after all of them.
        RefreshEvent.getInstance().init(userConfig);
        userConfig = FriendshipEvent.getInstance().init(userConfig);
        userConfig = GroupEvent.getInstance().init(userConfig);
        userConfig = MessageEvent.getInstance().init(userConfig);
        TIMManager.getInstance().setUserConfig(userConfig);

    }

}
