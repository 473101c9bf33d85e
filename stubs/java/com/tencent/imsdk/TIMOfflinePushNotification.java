// Stand-in for the Tencent IM SDK: the IM service is a server that can't be had here.
package com.tencent.imsdk;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

// A push for a message that reached the user while offline (see TIMManager.setOfflinePushListener).
public class TIMOfflinePushNotification {
    private final TIMMessage message;

    TIMOfflinePushNotification(TIMMessage message) {
        this.message = message;
    }

    public TIMConversationType getConversationType() {
        return message.getConversation().getType();
    }

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return message.getRecvFlag();
    }

    public void doNotify(Context context, int iconId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(iconId).setContentTitle(message.getSender()).setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify((int) message.getMsgUniqueId(), builder.build());
    }
}
