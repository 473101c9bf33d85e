/*
 * Turns incoming instant messages into on-screen reactions. The single instance observes
 * MessageEvent, and update hands each TIMMessage to pushNotify. For an incoming group or
 * one-to-one message that is not muted, a custom one-to-one message carrying data opens
 * ScoreActivity at most once per 5 seconds, using the score time kept in YoYoApp. Then, only while
 * the app is in the background, a system notification that opens ChatActivity is posted.
 */
package com.cydenex.FGroup.Util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;
import com.cydenex.FGroup.Activity.ChatActivity;
import com.cydenex.FGroup.Activity.ScoreActivity;
import com.cydenex.FGroup.Bean.CustomMessage;
import com.cydenex.FGroup.Bean.IMConversation;
import com.cydenex.FGroup.Bean.Message;
import com.cydenex.FGroup.Bean.MessageFactory;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.R;
import com.cydenex.FGroup.YoYoApp;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class PushUtil implements Observer {
    /**
     * Created eagerly, so the observer is registered with MessageEvent once, when the class is
     * first initialised, such as on the first getInstance call.
     */
    private static PushUtil instance = new PushUtil();

    public static PushUtil getInstance() {
        return instance;
    }

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }


    /**
     * 收到消息，需要提醒
     */
    private void pushNotify(TIMMessage message) throws JSONException {
        if (message == null){
            return;
        }
        // Only incoming group or one-to-one messages go further; the user's own messages and those
        // whose receive option is ReceiveNotNotify are dropped.
        if ((message.getConversation().getType() == TIMConversationType.Group || message.getConversation().getType() == TIMConversationType.C2C) && !message.isSelf() && message.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
            Message msg = MessageFactory.getMessage(message);

            // MessageFactory returns null for messages it does not map, and those are dropped.
            if (msg == null) {
                return;
            }
            IMConversation conversation = new IMConversation(msg.getMessage().getConversation());

            Context context = YoYoApp.getContext();
            if (conversation.getType() == TIMConversationType.C2C && message.getElement(0).getType() == TIMElemType.Custom) {
                // The cast relies on MessageFactory returning a CustomMessage whenever the first
                // element is of Custom type.
                CustomMessage customMessage = (CustomMessage) msg;
                if (customMessage.getData() != null){
                    Long currentTime = new Date().getTime();
                    Long scoreTime = YoYoApp.getScoreTime();
                    // 5秒内不重复弹出积分页面
                    if (scoreTime <= 0 || currentTime - scoreTime >= 5*1000){
                        // The time is stored before the activity starts, so a second score message
                        // 3000 ms later is skipped, while one 5000 ms later opens the page again.
                        YoYoApp.setScoreTime(currentTime);
                        JSONObject jsonObject = customMessage.getData();
                        Intent startScore = new Intent(context, ScoreActivity.class);
                        // A missing score, actionType or addType key throws JSONException, which
                        // ends pushNotify before the notification step; update catches the
                        // exception, and the stored score time has already changed.
                        startScore.putExtra("score", jsonObject.getInt("score"));
                        startScore.putExtra("actionType", jsonObject.getString("actionType"));
                        startScore.putExtra("addType", jsonObject.getInt("addType"));
                        // Needed to start an activity from a context that is not an Activity.
                        startScore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startScore);
                    }
                }

            }

            if (!Foreground.get().isForeground()) {
                String summary;
                Intent intent = new Intent();
                String title;
                // Messages from the storyadmin conversation get a fixed title and an intent with
                // no target class and no chat extras.
                if (conversation.getName() != null && conversation.getName().equals("storyadmin")){
                    title = "系统通知";
                }else{
                    title = conversation.getName()==null?"":conversation.getName();
                    intent.setClass(context, ChatActivity.class);
                    intent.putExtra("CHAT_TYPE", conversation.getType());
                    intent.putExtra("CHAT_IDENTITY", conversation.getIdentify());
                }

                if (conversation.getType() == TIMConversationType.Group) {
                    // Group notifications name the sender, as sender:summary.
                    summary = msg.getSender() + ":" + msg.getSummary();
                } else {
                    summary = msg.getSummary();
                }
                // The id is the current time in seconds. Notifications posted within the same
                // second share an id, so the later one replaces the earlier, intent included.
                int id = (int) (System.currentTimeMillis() / 1000);
                // FLAG_UPDATE_CURRENT gives a matching pending intent the new extras, so a
                // notification sharing this id opens the newest chat.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // This channel id must equal the one created below on Android 8 and later.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
                Notification notification = builder.setContentTitle(title)
                        .setContentText(summary)
                        .setContentIntent(pendingIntent)
                        .setTicker(title + ":" + summary)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.mipmap.yyq_icon).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8 a notification shows only on a channel that exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) manager.createNotificationChannel(new NotificationChannel("default", "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
                manager.notify(id, notification);
            }
        }
    }

    /**
     * 清除通知
     */
    public static void clearNotification() {
        NotificationManager manager = (NotificationManager) YoYoApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Removes every notification this app has posted, not only message notifications.
            manager.cancelAll();
        }
    }

    /**
     * 消息监听的回调
     */
    @Override
    public void update(Observable o, Object arg) {
        // Other observables, and arguments that are not a TIMMessage, are ignored.
        if (o instanceof MessageEvent) {
            if (arg instanceof TIMMessage) {
                TIMMessage message = (TIMMessage) arg;
                try {
                    pushNotify(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
