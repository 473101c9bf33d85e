/*
 * Checks the message centre rows and the IM session that runs alongside the app. row binds a fresh
 * view holder for a given position, so any row can be read from the adapter's current data whether
 * or not it is on screen, and line condenses it to name, last message and unread dot.
 * messageCentre sends replies through ChatTest's helpers, then follows a row into its chat and
 * back. imSessionKeptWithNoticesAndScore logs in, restarts the app in a fresh process to show that
 * the saved session reaches IM without the login screen, and then checks the score popup that a
 * like triggers and the notifications that arrive in the background, each opening its own chat.
 */
package com.cydenex.FGroup;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.ChatActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.MessageActivity;
import com.cydenex.FGroup.Activity.ScoreActivity;
import com.cydenex.FGroup.Activity.SystemMsgActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.IManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import static com.cydenex.FGroup.ChatTest.myId;
import static com.cydenex.FGroup.ChatTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J50 (the message centre) and J5 (the IM session, notifications and the score popup). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MessageCentreTest extends AppTest {

    /** Row i of the message centre as the app binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static View row(MessageActivity centre, int i) {
        RecyclerView list = centre.findViewById(R.id.rv_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        // View type 0 is passed for every position, so each row is bound as the same kind of view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        // A new holder is bound on each call, so reading it again after a change shows the
        // adapter's data at that moment.
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** "name|last message", with "•" when the unread dot shows. */
    static String line(MessageActivity centre, int i) {
        View v = row(centre, i);
        // For example "大黄|晚上好•": the friend's name, the last message, and the dot while it is
        // unread.
        return ((TextView) v.findViewById(R.id.tv_chat_name)).getText() + "|" + ((TextView) v.findViewById(R.id.tv_content)).getText()
                + (v.findViewById(R.id.view_prompt).getVisibility() == View.VISIBLE ? "•" : "");
    }

    @Test
    public void messageCentre() throws Exception {
        MainActivity main = ChatTest.meWithFriend("13900000603");
        String me = myId();
        reply("10002", TIMConversationType.Group, "17594", "大家好");
        reply("10003", TIMConversationType.C2C, me, "晚上好");
        click(main, R.id.layout_me);
        click(main, R.id.layout_message);
        MessageActivity centre = next(main, MessageActivity.class);
        waitUntil(() -> true);
        screenshot(centre, "message-centre");
        // The system message row comes first and shows a fixed placeholder when nothing has
        // arrived.
        assertEquals("系统消息|暂无系统消息", line(centre, 0));
        assertEquals("我们的家|大家好•", line(centre, 1));
        assertEquals("大黄|晚上好•", line(centre, 2));

        // a row opens its chat; what I send there is no unread message
        row(centre, 2).findViewById(R.id.layout_msg).performClick();
        Intent open = shadowOf(centre).getNextStartedActivity();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        assertEquals("<晚上好", ChatTest.row(chat.get(), 0));
        ChatTest.send(chat.get(), "收到");
        chat.pause().stop().destroy();
        // My own reply becomes the last message but carries no unread dot.
        assertEquals("大黄|收到", line(centre, 2));
        // once the chat is closed, a new message is unread again
        reply("10003", TIMConversationType.C2C, me, "还在吗");
        assertEquals("大黄|还在吗•", line(centre, 2));

        row(centre, 0).findViewById(R.id.layout_msg).performClick();
        next(centre, SystemMsgActivity.class);
    }

    @Test
    public void imSessionKeptWithNoticesAndScore() throws Exception {
        ActivityController<MainActivity> first = startApp();
        // The login screen is built from the intent the first MainActivity started, because the
        // logged-out app sends the user there.
        ActivityController<UserLoginActivity> login = Robolectric.buildActivity(UserLoginActivity.class,
                shadowOf(first.get()).getNextStartedActivity()).setup();
        login(login.get(), "13900000604");
        String me = myId();
        waitUntil(() -> me.equals(TIMManager.getInstance().getLoginUser()));
        login.pause().stop().destroy();
        first.pause().stop().destroy();
        // Pending started intents from the first run are drained, so the check after restart sees
        // only what the second run starts.
        while (shadowOf(first.get()).getNextStartedActivity() != null) {
            // what the first run started is no part of the second
        }

        // the app starts again in a new process: the saved session reaches the main tabs and logs in to IM
        IManager.logoutIM();
        freshProcess();
        ActivityController<MainActivity> main = startApp();
        // No started activity means the restarted app stayed on the main tabs instead of asking to
        // log in.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        waitUntil(() -> me.equals(TIMManager.getInstance().getLoginUser()));

        // liking someone's story earns points, which the server tells through IM: the score pops up
        Application app = RuntimeEnvironment.getApplication();
        // The reply to the like is ignored; the score is checked through the ScoreActivity start
        // that follows.
        FGRequest.RequestBack ignore = new FGRequest.RequestBack() {
            @Override
            public void netSuccess(String s) {
            }

            @Override
            public void netFailed() {
            }
        };
        FGRequest.likeStage(UserManager.sharedInfo().getToken(), 9001L, 1, ignore);
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null && shadowOf(app).peekNextStartedActivity().getComponent().getClassName().equals(ScoreActivity.class.getName()));
        ActivityController<ScoreActivity> score = Robolectric.buildActivity(ScoreActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("您通过点赞获得1活跃分", ((TextView) score.get().findViewById(R.id.tv_score)).getText().toString());
        screenshot(score.get(), "score");
        click(score.get(), R.id.iv_close);
        score.pause().stop().destroy();
        FGRequest.likeStage(UserManager.sharedInfo().getToken(), 9001L, 0, ignore); // the seeded story as it was
        // The like is removed again so story 9001 matches the seed for other tests; the wait ends
        // once my id is gone from its likes.
        waitUntil(() -> !server.store.likes.get(9001L).containsKey(Long.valueOf(me)));

        // while the app is on screen a message gives no notification; in the background it does
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notices = shadowOf(manager);
        // While the main screen is resumed, nothing has been posted.
        assertEquals(0, notices.size());
        // Pausing and stopping the only activity puts the app in the background, so the next
        // message should raise a notification.
        main.pause().stop();
        reply("10003", TIMConversationType.C2C, me, "在吗");
        Notification notice = notices.getAllNotifications().get(0);
        assertEquals("10003", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("在吗", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A notification must have an existing channel to be shown on Android 8 and later.
        assertNotNull(manager.getNotificationChannel(notice.getChannelId()));
        Intent chat = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10003", chat.getStringExtra(ChatActivity.CHAT_IDENTITY_KEY));
        // a second notification opens its own chat
        reply("10002", TIMConversationType.Group, "17594", "开饭啦");
        // The group notice is found by how its text ends, since it may carry more than the
        // message.
        Notification group = notices.getAllNotifications().stream()
                .filter(n -> n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("开饭啦"))
                .findFirst().orElseThrow(AssertionError::new);
        // Its intent opens the group chat 17594, not the earlier private chat with 10003.
        assertEquals("17594", shadowOf(group.contentIntent).getSavedIntent().getStringExtra(ChatActivity.CHAT_IDENTITY_KEY));
    }

}
