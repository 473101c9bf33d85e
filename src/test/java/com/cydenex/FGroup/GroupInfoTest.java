/*
 * Drives a group's info screen through Robolectric: each test seeds accounts and groups through
 * api calls, logs in, opens the screen from settings or from 我的圈子 through info, clicks its
 * controls, waits for toasts or shown text, and then checks what the server's store recorded.
 * member builds a membership through the API alone, before any screen opens. manage runs the
 * long-press, action-sheet and confirm sequence on the member list. The relation levels read with
 * level take the values these tests pin down: 5 for the owner, 4 after being made admin, 3 for an
 * accepted member, 2 after following and 0 after leaving or removal.
 */
package com.cydenex.FGroup;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.GroupInfoActivity;
import com.cydenex.FGroup.Activity.GroupMemberActivity;
import com.cydenex.FGroup.Activity.GroupsActivity;
import com.cydenex.FGroup.Activity.InviteFromFriendActivity;
import com.cydenex.FGroup.Activity.InviteFromGroupActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.MessageActivity;
import com.cydenex.FGroup.Activity.QRCodeActivity;
import com.cydenex.FGroup.Activity.SettingActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMConversationType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's info screen: feedback, administration, members, invitations. */
public class GroupInfoTest extends GroupBase {
    /**
     * The expected patterns passed to shown have six digits, one for each id here in this order.
     * For example, 001110 turning into 001010 after following means tv_focus changed while the
     * others stayed.
     */
    private static final int[] ACTIONS = {R.id.txt_invite, R.id.tv_chat, R.id.tv_join, R.id.tv_collect, R.id.tv_focus, R.id.tv_leave};

    /** 我的圈子 → the image of the group in that row → its info, once loaded. */
    static GroupInfoActivity info(GroupsActivity groups, int row, String name) {
        // performClick returns true only when a click listener ran, so a row whose image has no
        // listener fails here instead of hanging in next.
        assertTrue(at(groups.findViewById(R.id.rv_list), row).findViewById(R.id.iv_group).performClick());
        GroupInfoActivity info = next(groups, GroupInfoActivity.class);
        // The name loads asynchronously, so returning before it appears would hand callers a
        // screen that is still empty.
        waitUntil(() -> name.equals(text(info, R.id.tv_name)));
        return info;
    }

    /** A new user the owner invites into the group and who accepts. */
    static long member(String owner, long group, String phone) throws Exception {
        JsonObject a = account(phone);
        // The accept that follows uses lastMsgId, so it must come right after this invite, with no
        // other message sent in between, or it would answer the wrong message.
        api("groupController/inviteGroup", "token", owner, "storyid", "" + group, "touserid", "" + id(a));
        api("groupController/groupAccept", "token", token(a), "msgid", lastMsgId());
        return id(a);
    }

    /** Long-presses a member, picks the action in the sheet, confirms, waits for the answer. */
    static void manage(RecyclerView list, int row, int action, String toast) {
        // performLongClick returns false when no listener consumes the press; ownerManagesMembers
        // relies on this for rows that offer no actions.
        assertTrue(at(list, row).findViewById(R.id.layout_group).performLongClick());
        // The latest dialog is the action sheet the long-press just opened, and action is the id
        // of one of its rows.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(action).performClick());
        confirm();
        // The answer comes back from a network call, so the toast is waited for instead of
        // asserted at once.
        waitUntil(() -> toast.equals(lastToast()));
    }

    /** J11: settings → feedback opens the feedback group, which a stranger follows and applies to with the feedback. */
    @Test
    public void sendFeedback() throws Exception {
        MainActivity main = loggedIn("13900000411");
        click(main, R.id.layout_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.layout_feedback);
        GroupInfoActivity info = next(setting, GroupInfoActivity.class);
        waitUntil(() -> "意见反馈".equals(text(info, R.id.tv_name)));
        assertEquals("友圈号：800002", text(info, R.id.tv_number));
        // A stranger sees join, collect and focus.
        assertEquals("001110", shown(info, ACTIONS));
        click(info, R.id.tv_focus);
        // Following hides collect (001110 becomes 001010), and the toast and the new pattern are
        // awaited together because they can appear in either order.
        waitUntil(() -> "关注成功！".equals(lastToast()) && "001010".equals(shown(info, ACTIONS)));
        // Level 2 is a follower, the same value findCollectFollowAndApply checks after a follow.
        assertEquals(2, level(11419, UserManager.sharedInfo().getMyInfo().getUserid()));
        click(info, R.id.tv_join);
        input(info, "希望能加个夜间模式");
        waitUntil(() -> "加圈申请提交成功!".equals(lastToast()));
        // The newest message in the store is the application just sent; its targetid is the same
        // group whose level was read above.
        JsonObject msg = server.store.msgs.get(server.store.msgs.size() - 1);
        assertEquals(11419, msg.get("targetid").getAsLong());
        assertEquals("希望能加个夜间模式", msg.get("msgtext").getAsString());
    }

    /** J39: the owner renames (an empty name refused), describes and re-pictures the group, opens its QR card and shares it; then leaves a group he is only a member of. */
    @Test
    public void ownerAdministersAndMemberLeaves() throws Exception {
        // The group is created through the API before login so that it is already listed when 我的圈子
        // loads.
        long id = newGroup(token(account("13900000412")), "四一二的圈");
        // g is read again after the edits below, so those assertions depend on the store updating
        // this object in place.
        JsonObject g = server.store.groups.get(id);
        String number = "友圈号：" + g.get("storyno").getAsLong();
        MainActivity main = loggedIn("13900000412");
        GroupsActivity groups = myGroups(main, 6);
        // Row 0 is the 我创建的 header and row 1 its only group; likewise 我们的家 sits at row 3, under
        // the 我加入的 header at row 2.
        GroupInfoActivity info = info(groups, 1, "四一二的圈");
        assertEquals(number, text(info, R.id.tv_number));
        assertEquals("1", text(info, R.id.tv_member));
        // As owner, only invite and chat are offered.
        assertEquals("110000", shown(info, ACTIONS));
        screenshot(info, "group-info");
        click(info, R.id.layout_name);
        // A name made of a single space is refused with the same toast as an empty name, and the
        // dialog is then opened a second time for a valid name.
        input(info, " ");
        waitUntil(() -> "圈名不可为空".equals(lastToast()));
        click(info, R.id.layout_name);
        input(info, "新名字圈");
        waitUntil(() -> "新名字圈".equals(text(info, R.id.tv_name)) && "修改成功".equals(lastToast()));
        click(info, R.id.layout_intro);
        input(info, "欢迎大家");
        waitUntil(() -> "欢迎大家".equals(text(info, R.id.tv_intro)));
        // The app's edits reached the server, not just the screen.
        assertEquals("新名字圈", g.get("storyname").getAsString());
        assertEquals("欢迎大家", g.get("storycomment").getAsString());
        click(info, R.id.iv_avatar);
        pickPhoto(info);
        // The new picture is uploaded first and its key written into the group afterwards; the key
        // must then point at an object that exists.
        waitUntil(() -> Store.text(g, "storyimg") != null);
        assertNotNull(server.store.objects.get(Store.text(g, "storyimg")));
        click(info, R.id.txt_qr);
        assertEquals(number, text(next(info, QRCodeActivity.class), R.id.text_number));
        click(info, R.id.txt_share_url);
        // peek waits without taking the intent; getNextStartedActivity then takes it, so later
        // checks of started activities don't see it again.
        waitUntil(() -> shadowOf(info).peekNextStartedActivity().getStringExtra("WEB_URL") != null);
        assertTrue(shadowOf(info).getNextStartedActivity().getStringExtra("WEB_URL").contains("storyid=" + id));
        click(info, R.id.txt_share_wx);
        // No messaging client is installed under Robolectric, so sharing stops at this toast.
        assertEquals("您未安装微信客户端", lastToast());

        GroupInfoActivity home = info(groups, 3, "我们的家");
        // As a plain member, chat and leave are offered.
        assertEquals("010001", shown(home, ACTIONS));
        click(home, R.id.tv_leave);
        confirm();
        // After leaving, the group offers the stranger's buttons again, 001110, as on the feedback
        // screen.
        waitUntil(() -> "已退出该圈".equals(lastToast()) && "001110".equals(shown(home, ACTIONS)));
        assertEquals(0, level(17594, UserManager.sharedInfo().getMyInfo().getUserid()));
        // the group's chat no longer reaches me
        ChatTest.reply("10002", TIMConversationType.Group, "17594", "还有人吗");
        click(main, R.id.layout_me);
        click(main, R.id.layout_message);
        MessageActivity centre = next(main, MessageActivity.class);
        waitUntil(() -> true);
        // Every row is checked, since the new message could land in any position of the message
        // centre.
        for (int i = 0; i < ((RecyclerView) centre.findViewById(R.id.rv_list)).getAdapter().getItemCount(); i++) {
            assertFalse(MessageCentreTest.line(centre, i).contains("还有人吗"));
        }
    }

    /** J40: the owner appoints and revokes an admin, removes a member and hands the group over. */
    @Test
    public void ownerManagesMembers() throws Exception {
        String t = token(account("13900000413"));
        long g = newGroup(t, "四一三的圈");
        // Both members join before login, so the member count of 3 comes from the server and not
        // from the screen.
        long a = member(t, g, "13900000414");
        long b = member(t, g, "13900000415");
        MainActivity main = loggedIn("13900000413");
        GroupInfoActivity info = info(myGroups(main, 6), 1, "四一三的圈");
        // The member count arrives after the name that info waited for.
        waitUntil(() -> "3".equals(text(info, R.id.tv_member)));
        click(info, R.id.layout_member);
        GroupMemberActivity members = next(info, GroupMemberActivity.class);
        RecyclerView list = members.findViewById(R.id.rv_list);
        // Waiting for the holder at position 2 ensures at can read every row, including the one
        // removed later.
        waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("友友0413 | 圈主", rows(at(list, 0)));
        assertEquals(View.VISIBLE, members.findViewById(R.id.text_tip).getVisibility());
        screenshot(members, "group-members");
        manage(list, 1, R.id.text_manager, "已设为管理员");
        // Appointing sets a's level to 4; revoking below sets it back to 3.
        assertEquals(4, level(g, a));
        waitUntil(() -> rows(at(list, 1)).equals("友友0414 | 管理员"));
        manage(list, 1, R.id.text_dismanager, "已取消管理员");
        assertEquals(3, level(g, a));
        // The role label on row 1 is hidden once the member is no longer admin.
        waitUntil(() -> at(list, 1).findViewById(R.id.text_creator).getVisibility() == View.GONE);
        manage(list, 2, R.id.text_kick, "已将该成员移出圈子");
        assertEquals(0, level(g, b));
        // Removal sets b's level to 0 and shrinks the list from 3 rows to 2.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Handing over to row 1 (a) makes a the owner at level 5 and moves me down to admin at
        // level 4.
        manage(list, 1, R.id.text_owner, "圈主已转让");
        assertEquals(5, level(g, a));
        assertEquals(4, level(g, UserManager.sharedInfo().getMyInfo().getUserid()));
        // the new owner's row and my own offer nothing, whichever member their rows showed before
        waitUntil(() -> rows(at(list, 0)).equals("友友0414 | 圈主"));
        assertFalse(at(list, 0).findViewById(R.id.layout_group).performLongClick());
        assertFalse(at(list, 1).findViewById(R.id.layout_group).performLongClick());
    }

    /** J41: a friend is invited from the group's info, then from his profile into another group; an invite to a group he is in is refused. */
    @Test
    public void inviteFriendFromGroupAndFromProfile() throws Exception {
        JsonObject me = account("13900000416");
        long first = newGroup(token(me), "四一六甲圈");
        long second = newGroup(token(me), "四一六乙圈");
        JsonObject f = account("13900000417");
        // The friendship is made through the API so that the friend is already listed on the
        // invite screen.
        api("friendsController/friendApply", "token", token(f), "touserid", "" + id(me));
        api("friendsController/friendAccept", "token", token(me), "msgid", lastMsgId());
        MainActivity main = loggedIn("13900000416");
        // The group created second is shown first, at row 1 under the header.
        GroupInfoActivity info = info(myGroups(main, 7), 1, "四一六乙圈");
        click(info, R.id.txt_invite);
        InviteFromGroupActivity fromGroup = next(info, InviteFromGroupActivity.class);
        RecyclerView friends = fromGroup.findViewById(R.id.rv_list);
        waitUntil(() -> friends.findViewHolderForAdapterPosition(0) != null);
        assertEquals("友友0417", text(at(friends, 0), R.id.text_name));
        assertTrue(at(friends, 0).findViewById(R.id.text_invite).performClick());
        input(fromGroup, "来我的圈");
        waitUntil(() -> "邀请成功!".equals(lastToast()));
        JsonObject msg = server.store.msgs.get(server.store.msgs.size() - 1);
        assertEquals(id(f), msg.get("msgto").getAsLong());
        assertEquals(second, msg.get("targetid").getAsLong());
        // The friend accepts, so a later invite into this group is refused.
        api("groupController/groupAccept", "token", token(f), "msgid", lastMsgId());

        // Tapping the friend's photo on the invite list opens his profile.
        assertTrue(at(friends, 0).findViewById(R.id.img_photo).performClick());
        UserActivity profile = next(fromGroup, UserActivity.class);
        waitUntil(() -> profile.findViewById(R.id.layout_more).getVisibility() == View.VISIBLE);
        click(profile, R.id.layout_more);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_invite).performClick());
        InviteFromFriendActivity fromFriend = next(profile, InviteFromFriendActivity.class);
        ListView mine = fromFriend.findViewById(R.id.list_invite);
        // The list shows three rows; row 0 is the group he just joined and row 1 is the first
        // group.
        waitUntil(() -> mine.getChildCount() == 3);
        screenshot(fromFriend, "group-invite");
        assertEquals("四一六甲圈", text(mine.getChildAt(1), R.id.text_name));
        assertTrue(mine.getChildAt(1).findViewById(R.id.text_invite).performClick());
        input(fromFriend, "这个也来");
        waitUntil(() -> "发送成功".equals(lastToast()));
        // The second invitation targets the first group, taken from the newest message in the
        // store.
        assertEquals(first, server.store.msgs.get(server.store.msgs.size() - 1).get("targetid").getAsLong());
        assertTrue(mine.getChildAt(0).findViewById(R.id.text_invite).performClick());
        input(fromFriend, "再来一次");
        // Inviting him into the group he already joined is turned down with this toast.
        waitUntil(() -> "对方已是该圈成员".equals(lastToast()));
    }
}
