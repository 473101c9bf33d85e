/*
 * Exercises the chat screen against the IM test service and the stub server: a chat with a friend
 * reached through the friends list, a group chat opened from a group page, and a chat opened with
 * no IM session. meWithFriend prepares the friend case in order: log in, let the login's own
 * requests finish, add the friend in the server store, then have the app fetch its friends again.
 * reply posts another user's message through IMService.post. row and rows read what the chat
 * ListView's adapter renders. Photos come in two ways: through the photo picker activity, or
 * through a camera activity the test registers. In both, the test supplies PNG bytes from picture.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.ChatActivity;
import com.cydenex.FGroup.Activity.FriendsActivity;
import com.cydenex.FGroup.Activity.GroupStoryActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Bean.TextMessage;
import com.cydenex.FGroup.Manager.IManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import me.iwf.photopicker.PhotoPickerActivity;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J49 and J38: chatting with a friend and in a group, against the IM stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ChatTest extends AppTest {
    /**
     * The friend's user id; as a string it is also the IM identity used to reply as that friend.
     */
    static final long FRIEND = 10003L;

    /** Logs in and makes 大黄 (10003) a friend, as accepting a request would. */
    static MainActivity meWithFriend(String phone) {
        MainActivity main = loggedIn(phone);
        // The login's own friend fetch answers first, so that its older list can't replace the new one.
        settleNetwork();
        // Only my own friend set gets the new entry, because that set is what the friend list
        // returned to me is built from.
        Store.setOf(server.store.friends, UserManager.sharedInfo().getMyInfo().getUserid()).add(FRIEND);
        // Makes the app fetch the list again; the wait below ends only once the new friend is in
        // UserManager.
        UserManager.retryToGetFriends(3, null);
        waitUntil(() -> UserManager.friend4friendNo(FRIEND) != null);
        return main;
    }

    static String myId() {
        return String.valueOf(UserManager.sharedInfo().getMyInfo().getUserid());
    }

    /** Another user's message reaching peer, as that user's device sends it. */
    static void reply(String from, TIMConversationType type, String peer, String text) {
        // The message is posted as if from the from user's device, so the app receives it as
        // incoming, not as one it sent.
        IMService.post(from, type, peer, new TextMessage(text).getMessage());
        waitUntil(() -> true);
    }

    /** What chat row i shows: "<" from the other side (with the sender in a group), ">" mine. */
    static String row(ChatActivity chat, int i) {
        ListView list = chat.findViewById(R.id.lv_chat);
        // Each row view is built from the adapter rather than taken from the ListView's children,
        // so rows that are off screen can be read as well.
        View v = list.getAdapter().getView(i, null, list);
        // A visible right panel marks one of my own messages; any other row comes from the other
        // side.
        boolean mine = v.findViewById(R.id.layout_right_panel).getVisibility() == View.VISIBLE;
        TextView sender = v.findViewById(R.id.tv_sender);
        // The first child of the message layout holds the content: a TextView for text, anything
        // else is reported as a picture.
        View c = ((ViewGroup) v.findViewById(mine ? R.id.layout_right_message : R.id.layout_left_message)).getChildAt(0);
        // For example, my text reads ">你好", and a group message from 10002 reads "<10002:欢迎"; the
        // sender prefix appears only when tv_sender is visible.
        return (mine ? ">" : "<" + (sender.getVisibility() == View.VISIBLE ? sender.getText() + ":" : ""))
                + (c instanceof TextView ? ((TextView) c).getText() : "[图片]");
    }

    static int rows(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getCount();
    }

    static void send(ChatActivity chat, String text) {
        type(chat, R.id.et_chat, text);
        click(chat, R.id.tv_send);
        waitUntil(() -> true);
    }

    @Test
    public void chatWithFriend() throws IOException {
        MainActivity main = meWithFriend("13900000601");
        click(main, R.id.layout_me);
        click(main, R.id.layout_friends);
        FriendsActivity friends = next(main, FriendsActivity.class);
        waitUntil(() -> true);
        ((RecyclerView) friends.findViewById(R.id.rv_list)).getChildAt(0).findViewById(R.id.layout_friend).performClick();
        ChatActivity chat = next(friends, ChatActivity.class);

        // An empty message is refused with a toast and adds no row, so "你好" becomes row 0.
        send(chat, "");
        assertEquals("内容不可为空", lastToast());
        send(chat, "你好");
        assertEquals(">你好", row(chat, 0));
        reply(String.valueOf(FRIEND), TIMConversationType.C2C, myId(), "在呢");
        assertEquals("<在呢", row(chat, 1));

        // a photo from the album, through the picker
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A single PNG in the public pictures folder gives the picker's album one image, at grid
        // position 0.
        Files.write(new File(pictures, "album.png").toPath(), picture(Color.rgb(0xE0, 0x70, 0x20), Bitmap.CompressFormat.PNG));
        click(chat, R.id.iv_photo);
        // Grants the permission the photo click asked for, so the picker can open.
        grantAsked(chat);
        PhotoPickerActivity picker = next(chat, PhotoPickerActivity.class);
        View root = picker.getWindow().getDecorView();
        GridView grid = (GridView) find(root, v -> v instanceof GridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("完成")).performClick();
        // The picker's result is handed back by hand, with RESULT_OK and the picker's own result
        // intent.
        shadowOf(chat).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Two text rows plus the photo make three.
        waitUntil(() -> rows(chat) == 3);
        assertEquals(">[图片]", row(chat, 2));

        // a photo from the camera, which writes into the file the app registered with MediaStore
        ComponentName camera = new ComponentName("test.camera", "test.camera.Camera");
        // No camera app exists under Robolectric, so an activity with an IMAGE_CAPTURE filter is
        // registered for the app's capture intent to resolve to.
        shadowOf(chat.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(chat.getPackageManager()).addIntentFilterForActivity(camera, filter);
        // External storage is reported as mounted for the camera step.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(chat, R.id.iv_camera);
        grantAsked(chat);
        // The test acts as the camera: the capture intent's EXTRA_OUTPUT names the content URI,
        // and the picture bytes are written there.
        Intent shot = shadowOf(chat).getNextStartedActivityForResult().intent;
        try (OutputStream out = chat.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture(Color.rgb(0x30, 0xA0, 0x50), Bitmap.CompressFormat.PNG));
        }
        // The result carries no data intent, because the captured image is already in the file the
        // app registered.
        shadowOf(chat).receiveResult(shot, Activity.RESULT_OK, null);
        waitUntil(() -> rows(chat) == 4);
        assertEquals(">[图片]", row(chat, 3));
        screenshot(chat, "chat");
    }

    @Test
    public void chatInGroup() {
        MainActivity main = loggedIn("13900000602");
        // The group is known to UserManager only once the login's group fetch has come back.
        waitUntil(() -> UserManager.group4GroupNo(17594L) != null);
        Intent page = new Intent(main, GroupStoryActivity.class).putExtra(GroupStoryActivity.GROUP_KEY, UserManager.group4GroupNo(17594L));
        GroupStoryActivity story = Robolectric.buildActivity(GroupStoryActivity.class, page).setup().get();
        ((ViewGroup) story.findViewById(R.id.layout_nav_right)).getChildAt(0).performClick();
        ChatActivity chat = next(story, ChatActivity.class);
        send(chat, "大家好");
        // The group may already hold messages, so the newest row is the last one, not row 0.
        assertEquals(">大家好", row(chat, rows(chat) - 1));
        reply("10002", TIMConversationType.Group, "17594", "欢迎");
        assertEquals("<10002:欢迎", row(chat, rows(chat) - 1));
    }

    /** Without an IM session there is no conversation: the chat says so and closes. */
    @Test
    public void chatWithoutImSession() {
        // Drops the IM session before the chat screen is built, so it has no conversation to open.
        IManager.logoutIM();
        Intent open = new Intent().putExtra(ChatActivity.CHAT_TYPE_KEY, TIMConversationType.C2C).putExtra(ChatActivity.CHAT_IDENTITY_KEY, "10003");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        waitUntil(chat::isFinishing);
        assertEquals("数据异常,请重试!", lastToast());
    }
}
