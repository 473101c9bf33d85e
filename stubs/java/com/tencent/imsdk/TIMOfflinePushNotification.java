// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

import android.content.Context;

// A push for a message that reached the user while offline. Offline push is a device service, so
// TIMManager.setOfflinePushListener keeps no listener and none is ever made here: only the members
// the app's listener calls.
public abstract class TIMOfflinePushNotification {
    public abstract TIMConversationType getConversationType();

    public abstract TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt();

    public abstract void doNotify(Context context, int iconId);
}
