/*
 * Exercises one opened story against the test server: commenting, replying and deleting comments,
 * listing likers, deleting a story, following a notice to its story, and listing a user's stories.
 * Stories, comments and likes are mostly created straight through the API with other users'
 * tokens, and the app is then logged in as a third user. Each test checks both the rows shown and
 * the server store's stages or comments.
 */
package com.cydenex.FGroup;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.StageContentActivity;
import com.cydenex.FGroup.Activity.StageMsgActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.UserStoryActivity;
import com.cydenex.FGroup.Manager.StageMsgManager;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One story opened: comments, likers, deleting it, its notices, a user's stories (J26, J28, J32, J33). */
public class StageTest extends StoryTest {

    @Test
    public void commentReplyDeleteAndLikers() throws Exception {
        // The story's author, whose story the logged-in user comments on.
        String author = token("13900000316");
        // Another user, who comments and likes before the app starts.
        String fan = token("13900000326");
        long id = post(author, "看看我的猫", "");
        api("storyController/addComment?token=" + fan + "&stageid=" + id + say("真可爱"));
        api("storyController/likeStory?token=" + fan + "&stageid=" + id + "&emuid=2");
        // The author likes the story too, so two accounts have liked it.
        api("storyController/likeStory?token=" + author + "&stageid=" + id + "&emuid=5");
        MainActivity main = loggedIn("13900000306");
        // A comment made by the logged-in user before opening the story, so it shows as my own
        // earlier comment.
        api("storyController/addComment?token=" + UserManager.sharedInfo().getToken() + "&stageid=" + id + say("早先的话"));
        tap(row(timeline(main, "public"), "看看我的猫").findViewById(R.id.layout_comment));
        StageContentActivity content = next(main, StageContentActivity.class);
        RecyclerView list = content.findViewById(R.id.rv_comment);
        // Two comments are present: the fan's and my earlier one.
        waitUntil(() -> rows(list, R.id.tv_comment).size() == 2);
        // The list's first child is the story itself, not a comment.
        assertEquals("看看我的猫", text(list.getChildAt(0), R.id.tv_content));

        tap(content.findViewById(R.id.view_edit));
        // Sending an empty comment is refused with a toast.
        tap(content.findViewById(R.id.tv_send));
        waitUntil(() -> "评论内容不可为空!".equals(lastToast()));
        type(content, R.id.et_comment, "我也觉得");
        tap(content.findViewById(R.id.tv_send));
        waitUntil(() -> rows(list, R.id.tv_comment).contains("我也觉得"));

        // Tapping another user's comment turns the next send into a reply to them, shown in the
        // hint.
        tap(row(list, R.id.tv_comment, "真可爱"));
        assertEquals("回复@友友0326", ((EditText) content.findViewById(R.id.et_comment)).getHint().toString());
        type(content, R.id.et_comment, "谢谢");
        tap(content.findViewById(R.id.tv_send));
        waitUntil(() -> rows(list, R.id.tv_comment).contains("回复@友友0326:谢谢"));
        JsonObject reply = server.store.comments.values().stream()
                .filter(c -> c.get("commentmsg").getAsString().equals("谢谢")).findFirst().get();
        // The stored reply is addressed to the fan's account id.
        assertEquals(server.store.tokens.get(fan), (Long) reply.get("touser").getAsLong());

        // My own comment from before: tapping it offers to delete it.
        tap(row(list, R.id.tv_comment, "早先的话"));
        // Only my own comment offers deletion; confirming leaves a deleted placeholder in its row.
        confirm();
        waitUntil(() -> rows(list, R.id.tv_comment).contains("[此评论已删除]"));
        assertEquals("评论删除成功!", lastToast());
        tap(row(list, R.id.tv_comment, "我也觉得"));
        // The comment just sent cannot be deleted until the list is refreshed.
        assertEquals("请刷新后再重试删除!", lastToast());
        pull((View) list.getParent());
        tap(row(list, R.id.tv_comment, "我也觉得"));
        confirm();
        // After the pull both of my comments show the deleted placeholder.
        waitUntil(() -> rows(list, R.id.tv_comment).stream().filter(c -> c.equals("[此评论已删除]")).count() == 2);

        tap(list.findViewById(R.id.layout_tab_like));
        waitUntil(() -> rows(list, R.id.tv_nick).size() == 3);
        // The likers tab counts 2 likes and names both the author and the fan.
        assertEquals("赞 2", text(list, R.id.text_like));
        assertTrue(rows(list, R.id.tv_nick).containsAll(java.util.Arrays.asList("友友0316", "友友0326")));
        screenshot(content, "story");
    }

    @Test
    public void firstCommentThenLoadMore() throws Exception {
        // Sixty extra lines make the story tall enough to push its comments below the screen.
        post(token("13900000317"), "一张长长的告示" + String.join("", Collections.nCopies(60, "\n很长")), "");
        MainActivity main = loggedIn("13900000328");
        tap(row(timeline(main, "public"), "一张长长的告示").findViewById(R.id.layout_comment));
        StageContentActivity content = next(main, StageContentActivity.class);
        RecyclerView list = content.findViewById(R.id.rv_comment);
        settleNetwork();
        tap(content.findViewById(R.id.view_edit));
        type(content, R.id.et_comment, "沙发");
        tap(content.findViewById(R.id.tv_send));
        // Waits until the sent comment has joined the list.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // The comment comes into view only after scrolling to the end.
        list.scrollBy(0, 100000);
        settle();
        assertTrue(rows(list, R.id.tv_comment).contains("沙发"));
    }

    @Test
    public void deleteMyStoryEverywhere() throws Exception {
        MainActivity main = loggedIn("13900000307");
        // Posts my own story into a group as well as the timeline.
        long id = post(UserManager.sharedInfo().getToken(), "发错了", "&storyidlist=17594");
        RecyclerView community = timeline(main, "private");
        pull((View) community.getParent());
        tap(row(community, "发错了").findViewById(R.id.layout_wrapper));
        StageContentActivity content = next(main, StageContentActivity.class);
        navRight(content);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Opened from the group timeline, the sheet offers only deletion everywhere.
        assertEquals(View.GONE, sheet.findViewById(R.id.tv_delete).getVisibility());
        inDialog(R.id.tv_delete_all);
        confirm();
        waitUntil(content::isFinishing);
        // Deleting everywhere removes the story from the server.
        assertFalse(server.store.stages.containsKey(id));
        // Passes the closed screen's result back so the group timeline drops the row without a
        // reload.
        result(main, content);
        assertFalse(texts(community).contains("发错了"));
    }

    @Test
    public void noticeOpensTheStoryToDeleteFromItsGroup() throws Exception {
        MainActivity main = loggedIn("13900000308");
        long id = post(UserManager.sharedInfo().getToken(), "有人评论吗", "&storyidlist=17594");
        // Another user's comment creates a notice for me.
        api("storyController/addComment?token=" + token("13900000318") + "&stageid=" + id + say("有"));
        waitUntil(() -> StageMsgManager.getMessages() != null);
        tap(main.findViewById(R.id.tv_prompt));
        StageMsgActivity notices = next(main, StageMsgActivity.class);
        RecyclerView list = notices.findViewById(R.id.rv_list);
        waitUntil(() -> list.getChildCount() > 0);
        assertEquals("您有圈圈被别人评论啦~", text(list.getChildAt(0), R.id.tv_prompt));
        StageContentActivity content;
        // Holding the store's lock keeps the server from answering, so the report is tapped while
        // the story has not yet loaded.
        synchronized (server.store) { // the story is still on its way: report does nothing yet
            tap(list.getChildAt(0).findViewById(R.id.layout_wrapper));
            content = next(notices, StageContentActivity.class);
            navRight(content);
            inDialog(R.id.tv_report);
        }
        RecyclerView comments = content.findViewById(R.id.rv_comment);
        // Once the lock is released the story and its comment load.
        waitUntil(() -> rows(comments, R.id.tv_comment).contains("有"));

        navRight(content);
        inDialog(R.id.tv_delete);
        confirm();
        waitUntil(() -> "删除成功!".equals(lastToast()));
        // Deleting from the notice's story only takes it out of its group: its `storyids` list is
        // emptied.
        assertEquals(0, stage("有人评论吗").getAsJsonArray("storyids").size());
    }

    @Test
    public void myStoriesAndSomeoneElses() throws Exception {
        post(token("13900000319"), "别人的故事", "");
        MainActivity main = loggedIn("13900000309");
        post(UserManager.sharedInfo().getToken(), "我的第一个故事", "");
        click(main, R.id.layout_me);
        tap(main.findViewById(R.id.layout_story));
        UserStoryActivity mine = next(main, UserStoryActivity.class);
        // My own list is titled as mine and holds only my story, not the other user's.
        assertEquals("我的故事", text(mine.getWindow().getDecorView(), R.id.tv_nav_title));
        RecyclerView list = mine.findViewById(R.id.rv_list);
        waitUntil(() -> texts(list).equals(Collections.singletonList("我的第一个故事")));

        click(main, R.id.layout_latest);
        // Tapping the other author's nickname opens their profile, and from there their own story
        // list.
        tap(row(timeline(main, "public"), "别人的故事").findViewById(R.id.tv_nick));
        UserActivity user = next(main, UserActivity.class);
        tap(user.findViewById(R.id.layout_story));
        RecyclerView theirs = next(user, UserStoryActivity.class).findViewById(R.id.rv_list);
        waitUntil(() -> texts(theirs).equals(Collections.singletonList("别人的故事")));
    }
}
