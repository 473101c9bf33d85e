/*
 * Exercises the group features end to end: creating a group from the Latest tab's popup, finding,
 * following and applying, the 我的圈子 lists, a group's timeline, and the system messages screen. Most
 * tests seed accounts, groups and relations through api calls before logging in, then drive the
 * screens and wait for toasts or row text, and finally check the server's store or UserManager's
 * cached data. refuse makes the server turn one call down until the Runnable it returns is run,
 * and freshProcess restarts the app's state so saved data can be checked.
 */
package com.cydenex.FGroup;

import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydenex.FGroup.Activity.CreateGroupActivity;
import com.cydenex.FGroup.Activity.GroupStoryActivity;
import com.cydenex.FGroup.Activity.GroupsActivity;
import com.cydenex.FGroup.Activity.JoinGroupActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.MessageActivity;
import com.cydenex.FGroup.Activity.PublishStoryActivity;
import com.cydenex.FGroup.Activity.SystemMsgActivity;
import com.cydenex.FGroup.Event.MessageEvent;
import com.cydenex.FGroup.Fragment.FriendFragment;
import com.cydenex.FGroup.Fragment.Group2Fragment;
import com.cydenex.FGroup.Fragment.GroupListFragment;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.Util.FGNetUtil;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: create, find and join, my groups, a group's timeline, system messages. */
public class GroupTest extends GroupBase {

    /** Opens the Latest tab's "+" popup and taps one of its rows. */
    private static void popup(MainActivity main, int row) {
        // The "+" icon opens a popup window, fetched through the application's shadow because it
        // belongs to no activity.
        click(main, R.id.img_expand);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // row is the id of a row inside the popup's content view.
        assertTrue(popup.getContentView().findViewById(row).performClick());
    }

    /** J34: with an avatar and a name of 2 to 10 characters, a private group is made and I own it. */
    @Test
    public void createGroup() throws Exception {
        MainActivity main = loggedIn("13900000401");
        popup(main, R.id.layout_create_group);
        CreateGroupActivity create = next(main, CreateGroupActivity.class);
        click(create, R.id.tv_create_group);
        // The checks come in a fixed order: a missing avatar is reported before a missing name,
        // and a one-character name like 猫 is refused as too short.
        assertEquals("请选择圈头像", lastToast());
        click(create, R.id.layout_avatar);
        pickPhoto(create);
        click(create, R.id.tv_create_group);
        assertEquals("圈名不可为空", lastToast());
        type(create, R.id.et_group_name, "猫");
        click(create, R.id.tv_create_group);
        assertEquals("圈名不符合要求", lastToast());
        type(create, R.id.et_group_name, "四零一的圈");
        ((SwitchButton) create.findViewById(R.id.switch_open)).setChecked(false);
        screenshot(create, "group-create");
        // the server turns the first try down; the photo picked after it is the one uploaded
        Runnable busy = refuse("groupController/createGroup", "服务器繁忙");
        click(create, R.id.tv_create_group);
        waitUntil(() -> "服务器繁忙".equals(lastToast()));
        // Running the returned Runnable ends the refusal, so the next create goes through.
        busy.run();
        // The store's keys are saved after the failed try, so the check on storyimg below proves
        // the group uses a photo uploaded after this point.
        Set<String> before = new HashSet<>(server.store.objects.keySet());
        click(create, R.id.layout_avatar);
        pickPhoto(create);
        click(create, R.id.tv_create_group);
        // The screen finishes itself only after a successful create, which is why the toast is
        // checked after this wait.
        waitUntil(create::isFinishing);
        assertEquals("圈子创建成功!", lastToast());
        JsonObject made = api("groupController/searchGroup", "searchKey", "四零一的圈").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(0, made.get("storytype").getAsInt());
        assertNotNull(server.store.objects.get(made.get("storyimg").getAsString()));
        assertFalse(before.contains(made.get("storyimg").getAsString()));
        long id = made.get("storyid").getAsLong();
        // UserManager's group cache fills asynchronously after creation; the creator's level is 5.
        waitUntil(() -> UserManager.group4GroupNo(id) != null);
        assertEquals(5, (int) UserManager.group4GroupNo(id).getRelationlevel());
    }

    /** J35: a group found by number is collected, followed and dropped (its timeline offers no publishing); a private one found by name is applied to. */
    @Test
    public void findCollectFollowAndApply() throws Exception {
        MainActivity main = loggedIn("13900000402");
        long me = UserManager.sharedInfo().getMyInfo().getUserid();
        popup(main, R.id.layout_join_group);
        JoinGroupActivity join = next(main, JoinGroupActivity.class);
        RecyclerView rv = join.findViewById(R.id.rv_group);
        // The recommended list loads asynchronously and has more than six rows, with the 热门推荐
        // header first.
        waitUntil(() -> rv.getAdapter().getItemCount() > 6);
        assertTrue(rows(rv).startsWith("热门推荐 | 我们的家"));
        screenshot(join, "group-find");
        SearchView search = join.findViewById(R.id.search_view_group);
        // A search by group number finds exactly one group.
        search.setQuery("800003", true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("喵星人俱乐部", text(at(rv, 0), R.id.tv_chat_name));
        // Collecting sets my level to 1 and following raises it to 2; a followed group hides its
        // collect button, and a second tap on follow drops the level to 0.
        tap(at(rv, 0), R.id.iv_collect, "收藏成功！");
        assertEquals(1, level(20001, me));
        tap(at(rv, 0), R.id.iv_focus, "关注成功！");
        assertEquals(2, level(20001, me));
        assertEquals(View.GONE, at(rv, 0).findViewById(R.id.iv_collect).getVisibility());
        tap(at(rv, 0), R.id.iv_focus, "操作成功！");
        assertEquals(0, level(20001, me));
        assertTrue(at(rv, 0).findViewById(R.id.layout_find).performClick());
        GroupStoryActivity story = next(join, GroupStoryActivity.class);
        assertEquals(View.GONE, story.findViewById(R.id.img_publish).getVisibility());

        search.setQuery("流浪猫", true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1 && "流浪猫救助".equals(text(at(rv, 0), R.id.tv_chat_name)));
        // Applying to a private group found by name opens a text input, and the text becomes the
        // application message.
        assertTrue(at(rv, 0).findViewById(R.id.iv_add).performClick());
        input(join, "想一起救助");
        waitUntil(() -> "加圈申请提交成功!".equals(lastToast()));
        JsonObject msg = server.store.msgs.get(server.store.msgs.size() - 1);
        assertEquals(20003, msg.get("targetid").getAsLong());
        assertEquals(me, msg.get("msgfrom").getAsLong());
        assertEquals("想一起救助", msg.get("msgtext").getAsString());
        // a search with fewer rows: the list changes on the UI thread, with its notice, never before
        search.setQuery("不存在的圈子", true);
        // The OkHttp dispatcher shows no running calls once the response has been read on its
        // thread, yet the main looper hasn't run, so the list must still hold the previous single
        // row.
        while (FGNetUtil.client().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
        assertEquals(1, rv.getAdapter().getItemCount());
        // Letting the main looper run applies the empty result.
        settleNetwork();
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /** J36: my groups by relation, refetched on a pull and on the server's notice (rows open the timeline in J37, the info in GroupInfoTest). */
    @Test
    public void myGroupsByRelation() throws Exception {
        String t = token(account("13900000403"));
        newGroup(t, "四零三的圈");
        // Focustype 2 follows and 1 collects: the rows below list 20001's group under 我关注的 and
        // 20002's under 我收藏的.
        api("groupController/focusGroup", "token", t, "storyid", "20001", "focustype", "2");
        api("groupController/focusGroup", "token", t, "storyid", "20002", "focustype", "1");
        String owner = token(account("13900000418"));
        long club = newGroup(owner, "四一八的圈");
        MainActivity main = loggedIn("13900000403");
        GroupsActivity groups = myGroups(main, 8);
        RecyclerView rv = groups.findViewById(R.id.rv_list);
        // Each header carries its count, followed by its groups in order.
        assertEquals("我创建的 (1) | 四零三的圈 | 我加入的 (1) | 我们的家 | 我关注的 (1) | 喵星人俱乐部 | 我收藏的 (1) | 汪星人之家", rows(rv));
        // A server-side follow isn't seen until a pull; after it, the count becomes 2 and the new
        // group is listed after the earlier one.
        api("groupController/focusGroup", "token", t, "storyid", "11419", "focustype", "2");
        pull(groups.findViewById(R.id.layout_refresh));
        waitUntil(() -> rows(rv).contains("我关注的 (2) | 喵星人俱乐部 | 意见反馈 | 我收藏的 (1)"));
        // No pull happens here: accepting the application sends a notice, and the screen refetches
        // on it, putting the new group before 我们的家.
        api("groupController/applyGroup", "token", t, "storyid", "" + club);
        api("groupController/groupAccept", "token", owner, "msgid", lastMsgId());
        waitUntil(() -> rows(rv).contains("我加入的 (2) | 四一八的圈 | 我们的家"));
        screenshot(groups, "group-mine");
    }

    /**
     * GroupListFragment, a my-groups page no screen shows, and the 我的圈子 screen: a notice whose
     * data they can't read changes nothing; it and the friends page, left mid-pull, take their answers quietly.
     */
    @Test
    public void myGroupsPageNoScreenShows() throws Exception {
        loggedIn("13900000419");
        // Both pages are created outside any app screen and hosted in a bare activity.
        Fragment[] pages = {GroupListFragment.newInstance(Group2Fragment.FindType.FIND_TYPE_MINE), new FriendFragment()};
        ActivityController<FragmentActivity> host = MainTabsTest.host(pages);
        // The same JSON bytes go into the custom element and into the offline push extension, so
        // whichever of the two the listeners read, they find the same data.
        byte[] data = "{\"type\":\"groupaccept\",\"story\":{\"storyid\":17594}}".getBytes(StandardCharsets.UTF_8);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data);
        TIMMessage notice = new TIMMessage();
        notice.addElement(elem);
        notice.getOfflinePushSettings().setExt(data);
        // The sender is written straight into the message's field by reflection.
        ReflectionHelpers.setField(notice, "sender", "storyadmin");
        // handed to it as the IM service's messages are (screens of earlier tests may still listen)
        ((GroupListFragment) pages[0]).update(MessageEvent.getInstance(), notice);
        // A freshly built 我的圈子 screen gets the same notice; the test passes if neither the screen
        // nor the page throws.
        Robolectric.buildActivity(GroupsActivity.class).setup().get().update(MessageEvent.getInstance(), notice);

        MainTabsTest.leftBeforeAnswers(() -> {
            for (Fragment page : pages) {
                SwipeRefreshLayout refresh = page.getView().findViewById(R.id.layout_refresh);
                // Each page is put into a pull as a user's swipe would, by setting the refreshing
                // state and calling the stored listener directly.
                refresh.setRefreshing(true);
                ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
            }
            // The host is destroyed while the pulls' answers are still held back, so they arrive
            // after the pages are gone.
            host.destroy();
        });
    }

    /** J37: a member reads the group's timeline and publishes into it; the list reloads with the new stage. */
    @Test
    public void groupTimelineAndPublish() throws Exception {
        String t = token(account("13900000404"));
        long mine = newGroup(t, "四零四的圈");
        // A first stage is published through the API, so the timeline has content when it opens.
        api("storyController/publishStory", "token", t, "eventtype", "3", "stagecontent", "第一条", "storyidlist", "" + mine);
        MainActivity main = loggedIn("13900000404");
        GroupsActivity groups = myGroups(main, 6);
        // Tapping the row body opens the timeline, while the row's image opens the info screen, as
        // in GroupInfoTest.info.
        assertTrue(at(groups.findViewById(R.id.rv_list), 1).findViewById(R.id.layout_group).performClick());
        GroupStoryActivity story = next(groups, GroupStoryActivity.class);
        assertEquals("四零四的圈", text(story, R.id.tv_nav_title));
        RecyclerView rv = story.findViewById(R.id.rv_list);
        waitUntil(() -> rows(rv).contains("第一条"));
        click(story, R.id.img_publish);
        PublishStoryActivity publish = next(story, PublishStoryActivity.class);
        type(publish, R.id.et_publish, "第二条");
        navRight(publish);
        confirm();
        waitUntil(publish::isFinishing);
        // Robolectric doesn't return an activity result by itself; handing publish's result to the
        // timeline is what makes the list reload.
        shadowOf(story).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        waitUntil(() -> rows(rv).contains("第二条") && rows(rv).contains("第一条"));
        screenshot(story, "group-story");
    }

    /** J42: a friend request, a group invitation and a join application are each accepted; a pull shows a new one; the answers are kept. */
    @Test
    public void acceptRequestsInvitationsAndApplications() throws Exception {
        JsonObject me = account("13900000405");
        long mine = newGroup(token(me), "四零五的圈");
        JsonObject other = account("13900000406");
        long theirs = newGroup(token(other), "四零六的圈");
        // The other user creates three pending items in the order application, invitation, friend
        // request; the screen lists them newest first, which is why flags runs in reverse.
        api("groupController/applyGroup", "token", token(other), "storyid", "" + mine, "applymsg", "让我加入吧");
        api("groupController/inviteGroup", "token", token(other), "storyid", "" + theirs, "touserid", "" + id(me), "invitemsg", "来玩");
        api("friendsController/friendApply", "token", token(other), "touserid", "" + id(me), "applytxt", "交个朋友");
        MainActivity main = loggedIn("13900000405");
        // The system messages are fetched after login; opening the message centre before they
        // arrive would show no system row.
        waitUntil(() -> UserManager.sharedInfo().getSystemMsgs() != null);
        click(main, R.id.layout_message);
        MessageActivity messages = next(main, MessageActivity.class);
        RecyclerView ml = messages.findViewById(R.id.rv_list);
        waitUntil(() -> ml.findViewHolderForAdapterPosition(0) != null);
        // The rows' text is the failure message, so a mismatch shows what was listed.
        assertTrue(rows(ml), rows(ml).contains("系统消息 | 友友0406的好友申请"));
        assertTrue(at(ml, 0).findViewById(R.id.layout_msg).performClick());
        SystemMsgActivity sys = next(messages, SystemMsgActivity.class);
        RecyclerView rv = sys.findViewById(R.id.rv_list);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(2) != null);
        String[] flags = {"好友申请", "加圈邀请", "加圈申请"};
        for (int i = 0; i < 3; i++) {
            // The loop index is copied into an effectively final local so the lambda below can use
            // it.
            int row = i;
            assertTrue(rows(at(rv, row)).contains(flags[row] + " | "));
            assertEquals("同意", text(at(rv, row), R.id.tv_agree));
            assertTrue(at(rv, row).findViewById(R.id.tv_agree).performClick());
            waitUntil(() -> "已同意".equals(text(at(rv, row), R.id.tv_agree)));
        }
        // Each accept took effect on the server: a friendship, and level 3 in each group.
        assertTrue(server.store.friends.get(id(me)).contains(id(other)));
        assertEquals(3, level(theirs, id(me)));
        assertEquals(3, level(mine, id(other)));
        api("friendsController/friendApply", "token", token(account("13900000407")), "touserid", "" + id(me));
        pull(sys.findViewById(R.id.layout_refresh));
        // The new request is newest, so it tops the four rows.
        waitUntil(() -> rv.getAdapter().getItemCount() == 4 && rv.findViewHolderForAdapterPosition(3) != null);
        screenshot(sys, "group-system-msgs");
        // After a restart the screen reads the saved messages: the answers stay.
        freshProcess();
        RecyclerView again = Robolectric.buildActivity(SystemMsgActivity.class).setup().get().findViewById(R.id.rv_list);
        waitUntil(() -> again.findViewHolderForAdapterPosition(3) != null);
        String answers = "";
        for (int i = 0; i < 4; i++) {
            answers += text(at(again, i), R.id.tv_agree) + " ";
        }
        // After the restart, the new request at row 0 is still unanswered, and the three accepted
        // ones keep 已同意.
        assertEquals("同意 已同意 已同意 已同意 ", answers);
    }
}
