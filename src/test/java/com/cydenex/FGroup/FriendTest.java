/*
 * Covers finding users, viewing profiles, sending friend requests, deleting a friend and the
 * letter-indexed friend lists, all against the server's in-memory store. user clones stored user
 * 10003 under a new id, so each test's accounts carry every field the app reads; befriend writes a
 * friendship into both users' sets. The tests drive the screens through the UI, then read back
 * either the RecyclerView rows or the store's records. To make the server late or failing at a
 * chosen moment, tests hold the store's lock or swap a route with GroupBase.refuse.
 */
package com.cydenex.FGroup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.AddFriendActivity;
import com.cydenex.FGroup.Activity.FriendsActivity;
import com.cydenex.FGroup.Activity.InputActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.SettingActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Fragment.FriendFragment;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a user, a profile and the friend request, deleting a friend, the A–Z friends list. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FriendTest extends AppTest {

    /** A user of this area's own in the server's store (phone may be null); returns its id. */
    static long user(String nickname, String phone) {
        // The new account's id, which also becomes its user number below.
        long id = server.store.newId();
        // A deep copy, so editing the new user leaves 10003's record as it was.
        JsonObject u = server.store.users.get(10003L).deepCopy();
        u.addProperty("userid", id);
        u.addProperty("user_num", id);
        u.addProperty("usernickname", nickname);
        // With a null phone, Gson stores a JSON null, giving a user that cannot be found by phone.
        u.addProperty("mobile", phone);
        server.store.users.put(id, u);
        return id;
    }

    static void befriend(long a, long b) {
        // Both directions are written, because each user's friend list is read from that user's
        // own set.
        Store.setOf(server.store.friends, a).add(b);
        Store.setOf(server.store.friends, b).add(a);
    }

    /** The names the friends list shows, top to bottom, with the letter header where one shows. */
    static List<String> rows(FriendsActivity list) {
        RecyclerView rv = list.findViewById(R.id.rv_list);
        List<String> out = new ArrayList<>();
        // Only the laid-out children are visited, so the result is what is on screen from the top,
        // not the whole adapter; the tests use subList or get(0) for that reason.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView letter = rv.getChildAt(i).findViewById(R.id.text_letter);
            TextView name = rv.getChildAt(i).findViewById(R.id.text_name);
            // For example "L 老王" when the letter header shows, or just "安安" under an A header
            // already shown above it.
            out.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "") + name.getText());
        }
        return out;
    }

    static String shownName(UserActivity profile) {
        return ((TextView) profile.findViewById(R.id.text_name)).getText().toString();
    }

    @Test
    public void searchByNumberOrPhoneOpensProfile() throws Exception {
        // The account is made before login, so logging in with that phone finds 小刚 and makes no
        // new account.
        user("小刚", "13900000501");
        MainActivity main = loggedIn("13900000501");
        click(main, R.id.img_expand);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(menu.findViewById(R.id.layout_add_friend).performClick());
        AddFriendActivity add = next(main, AddFriendActivity.class);
        SearchView search = add.findViewById(R.id.sv_friend);
        screenshot(add, "add-friend");

        // The pending intent and the toast count are recorded so the empty search can be shown to
        // start nothing and to toast nothing.
        Intent before = shadowOf(add).peekNextStartedActivity();
        int toasts = ShadowToast.shownToastCount();
        search.setQuery("", true);
        waitUntil(() -> true);
        assertSame(before, shadowOf(add).peekNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());
        search.setQuery("13900000599", true);
        waitUntil(() -> "未找到此用户".equals(lastToast()));
        search.setQuery("13800000002", true);
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != before);
        assertEquals(10002L, next(add, UserActivity.class).getIntent().getLongExtra("USER_ID", 0));
        search.setQuery("1000003", true);
        waitUntil(() -> shadowOf(add).peekNextStartedActivity() != before);
        assertEquals(10003L, next(add, UserActivity.class).getIntent().getLongExtra("USER_ID", 0));
    }

    @Test
    public void profileAsksToBeFriends() throws Exception {
        long stranger = user("路人甲", null);
        long me = user("小明", "13900000502");
        loggedIn("13900000502");
        UserActivity profile = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra("USER_ID", stranger)).setup().get();
        waitUntil(() -> "路人甲".equals(shownName(profile)));
        screenshot(profile, "friend-profile");
        // The profile belongs to a stranger, so the chat button stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.btn_chat).getVisibility());

        click(profile, R.id.btn_add);
        Intent ask = shadowOf(profile).peekNextStartedActivity();
        InputActivity input = next(profile, InputActivity.class);
        type(input, R.id.input_edit, "一起遛狗吧");
        ViewGroup right = input.findViewById(R.id.layout_nav_right);
        assertTrue(right.getChildAt(0).performClick());
        shadowOf(profile).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        waitUntil(() -> "发送成功".equals(lastToast()) && profile.isFinishing());
        // The last stored message is the friend request just sent, and it carries the typed text.
        JsonObject m = server.store.msgs.get(server.store.msgs.size() - 1);
        assertEquals(me, m.get("msgfrom").getAsLong());
        assertEquals(stranger, m.get("msgto").getAsLong());
        assertEquals("一起遛狗吧", m.get("msgtext").getAsString());
    }

    @Test
    public void deleteFriendFromProfileLeavesTheList() {
        long me = user("小红", "13900000503");
        long friend = user("老王", null);
        befriend(me, friend);
        MainActivity main = loggedIn("13900000503");
        waitUntil(() -> UserManager.friend4friendNo(friend) != null);
        click(main, R.id.layout_friends);
        FriendsActivity list = next(main, FriendsActivity.class);
        assertEquals(Arrays.asList("L 老王"), rows(list));

        RecyclerView rv = list.findViewById(R.id.rv_list);
        UserActivity profile;
        // The second delete, made after the name has loaded, is the one that opens the
        // confirmation dialog.
        synchronized (server.store) { // the profile is still on its way: delete does nothing yet
            assertTrue(rv.getChildAt(0).findViewById(R.id.img_photo).performClick());
            profile = next(list, UserActivity.class);
            click(profile, R.id.layout_more);
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick());
        }
        waitUntil(() -> "老王".equals(shownName(profile)));
        click(profile, R.id.layout_more);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_delete).performClick());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "删除成功".equals(lastToast()) && profile.isFinishing());
        // The server's friend set for me is empty, not just the screen.
        assertTrue(Store.setOf(server.store.friends, me).isEmpty());
        // The list screen behind the profile drops the deleted friend once the app's list changes.
        waitUntil(() -> rows(list).isEmpty());
    }

    /**
     * FriendFragment, an A–Z friends page no screen shows, made before login: it shows the list
     * the app fetches, a pull's changes, and its index finds their rows; a logout empties it.
     */
    @Test
    public void friendPageFollowsTheFriendList() throws Exception {
        long me = user("我", "13900000505");
        for (String n : new String[] {"阿明", "Bob", "陈晨", "大卫", "李雷", "马力", "牛牛", "王五", "小白", "杨洋", "张三", "周周"}) {
            befriend(me, user(n, null));
        }
        // The app is started without logging in, so the fragment exists before there are any
        // friends to show.
        MainActivity main = startApp().get();
        FragmentActivity host = MainTabsTest.host(new FriendFragment()).get();
        RecyclerView rv = host.findViewById(R.id.rv_list);
        login(next(main, UserLoginActivity.class), "13900000505");
        // All twelve friends made above have reached the fragment's adapter.
        waitUntil(() -> rv.getAdapter().getItemCount() == 12);
        // 安安 is added on the server only, so it can reach the fragment only through the pull.
        befriend(me, user("安安", null));
        pull(host.findViewById(R.id.layout_refresh));
        View bar = host.findViewById(R.id.side_bar);
        // The bar is taken as 27 equal slots with A at the top: 3.5/27 of its height is the middle
        // of slot 3, which is D.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 3.5f / 27, 0));
        // Runs the scroll the touch posted before the first visible row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("大卫", ((TextView) rv.getChildAt(0).findViewById(R.id.text_name)).getText().toString());

        click(main, R.id.layout_me);
        tap(MeTest.me(main), R.id.layout_setting);
        click(next(main, SettingActivity.class), R.id.text_logout);
        confirm();
        // After logout, the fragment's adapter holds no rows.
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    @Test
    public void friendsListGroupsByHeadLetterAndIndexScrolls() throws Exception {
        long me = user("我", "13900000504");
        String[] names = {"张三", "Bob", "阿明", "9号", "小白", "安安", "陈晨", "大卫", "李雷", "周周",
                "马力", "牛牛", "王五", "杨洋"};
        for (String n : names) {
            befriend(me, user(n, null));
        }
        // 阿明 (the third made) has a photo, 安安 after him none.
        server.store.users.get(me + 3).addProperty("userphoto", "f504.jpg");
        server.store.objects.put("f504.jpg", picture(Color.RED, Bitmap.CompressFormat.PNG));
        // the server turns the list down at login: the screen opens empty, a pull fills it
        Runnable busy = GroupBase.refuse("friendsController/getFriendsList", "服务器繁忙");
        MainActivity main = loggedIn("13900000504");
        // Lets the refused login fetch finish before the list opens, so the screen really starts
        // empty.
        settleNetwork();
        click(main, R.id.layout_friends);
        FriendsActivity list = next(main, FriendsActivity.class);
        assertTrue(rows(list).isEmpty());
        busy.run();
        pull(list.findViewById(R.id.layout_refresh));
        screenshot(list, "friends");
        // 9号 goes under #, ahead of the letters; 阿明 and 安安 share one A header, so 安安's row shows
        // no letter.
        assertEquals(Arrays.asList("# 9号", "A 阿明", "安安", "B Bob", "C 陈晨", "D 大卫"),
                rows(list).subList(0, 6));
        // Rows 1 and 2 are 阿明 with a photo and 安安 without, the pair passed to pictureNotKept.
        ShopTest.pictureNotKept(list.findViewById(R.id.rv_list), 1, 2, R.id.img_photo);

        View bar = list.findViewById(R.id.side_bar);
        // For L: ('L' − 'A') = 11, plus 0.5, puts the touch in the middle of slot 11, that is
        // 11.5/27 of the bar's height.
        float y = bar.getHeight() * (('L' - 'A') + 0.5f) / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the jump, the first row on screen is the L group's header row.
        assertEquals("L 李雷", rows(list).get(0));
    }
}
