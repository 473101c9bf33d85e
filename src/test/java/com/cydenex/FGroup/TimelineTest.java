/*
 * Exercises the Latest tab's public and private timelines with stories that other users post
 * through the server API. Each test makes its own users by phone number, and StoryTest's helpers
 * find rows by their text. The tests cover paging and refresh, emoji likes (including one the
 * server refuses), forwarding, shielding and reporting, and leaving the app while a request is
 * still out. The last test opens a photo full screen, saves it, and rebuilds the preview screen.
 */
package com.cydenex.FGroup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydenex.FGroup.Activity.ImagePreviewActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.PublishStoryActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Manager.UserManager;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Latest tab's timelines and what a reader does with a story row (J22, J25, J27, J29, J30). */
public class TimelineTest extends StoryTest {

    @Test
    public void timelinesRefreshAndLoadMore() throws Exception {
        String other = token("13900000311");
        // Eleven old stories plus the community one make 12, which is more than a first page of
        // 10.
        for (int i = 0; i < 11; i++) {
            post(other, "旧事" + i, "");
        }
        // The storyidlist parameter puts this story in a community as well; the checks below show
        // it in both timelines, while the old stories appear only in the public one.
        post(other, "圈里的事", "&storyidlist=17594");
        MainActivity main = startApp().get();
        // Started with no session, the app asks the user to log in first.
        assertTrue(ShadowToast.showedToast("请先登录~"));
        login(next(main, UserLoginActivity.class), "13900000301");
        RecyclerView events = timeline(main, "public");
        RecyclerView community = timeline(main, "private");
        row(events, "圈里的事");
        row(community, "圈里的事");
        // Newest first, the first 10 rows are 圈里的事 and 旧事10 down to 旧事2, so 旧事10 shows and 旧事1 and
        // 旧事0 wait for the next page.
        waitUntil(() -> events.getAdapter().getItemCount() == 10);
        assertTrue(texts(events).contains("旧事10"));
        assertFalse(texts(community).contains("旧事10"));
        screenshot(main, "timeline");

        // Scrolling past the end asks for the next page.
        events.scrollBy(0, 100000);
        waitUntil(() -> events.getAdapter().getItemCount() > 10);
        // Position 11 is the last of the 12 stories, where 旧事0 sits.
        events.scrollToPosition(11);
        row(events, "旧事0");

        // Scrolling back to the top first puts the refreshed first row in view for the check at
        // 361.
        events.scrollBy(0, -100000);
        post(other, "新鲜事", "");
        pull((View) events.getParent());
        assertEquals("新鲜事", texts(events).get(0));
    }

    @Test
    public void reactWithEmoji() throws Exception {
        String other = token("13900000312");
        long liked = post(other, "给我点个赞", "");
        long gone = post(other, "马上就删", "");
        MainActivity main = loggedIn("13900000302");
        long me = UserManager.sharedInfo().getMyInfo().getUserid();
        RecyclerView events = timeline(main, "public");
        View row = row(events, "给我点个赞");
        // The first tap opens the row of reactions; img_like3 picks reaction 3, which the server
        // records under the story and this user.
        tap(row.findViewById(R.id.img_like));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_like).getVisibility());
        tap(row.findViewById(R.id.img_like3));
        waitUntil(() -> server.store.likes.containsKey(liked));
        assertEquals(3, (int) server.store.likes.get(liked).get(me));
        // The row is looked up again because the list may rebind it; one reaction view means the
        // like was applied.
        waitUntil(() -> ((ViewGroup) row(events, "给我点个赞").findViewById(R.id.stage_like_view)).getChildCount() == 1);

        // A like the server refuses (the story is gone) is taken back and said.
        api("storyController/deleteUserStage?token=" + other + "&stageid=" + gone);
        row = row(events, "马上就删");
        tap(row.findViewById(R.id.img_like));
        tap(row.findViewById(R.id.img_like1));
        waitUntil(() -> "点赞失败,该动态已删除或不可见".equals(lastToast()));
        // The refused like leaves no reaction on the row.
        assertEquals(0, ((ViewGroup) row(events, "马上就删").findViewById(R.id.stage_like_view)).getChildCount());
    }

    @Test
    public void forwardStory() throws Exception {
        post(token("13900000313"), "值得转发", "");
        MainActivity main = loggedIn("13900000303");
        RecyclerView events = timeline(main, "public");
        tap(row(events, "值得转发").findViewById(R.id.layout_share));
        PublishStoryActivity publish = next(main, PublishStoryActivity.class);
        assertEquals("值得转发", ((TextView) publish.findViewById(R.id.tv_share_content)).getText().toString());
        type(publish, R.id.et_publish, "说得好");
        navRight(publish);
        confirm();
        waitUntil(publish::isFinishing);
        // The server counts one share on the original story.
        assertEquals(1, stage("值得转发").get("sharecount").getAsInt());
        // Hands the publish screen's result back to the main screen before the refresh.
        result(main, publish);
        pull((View) events.getParent());
        // The forwarded text is the comment, then "//@" with the author's name, then the original
        // text.
        assertEquals("说得好//@友友0313:值得转发", texts(events).get(0));
    }

    @Test
    public void reportBlockAndHide() throws Exception {
        String troll = token("13900000314");
        post(troll, "广告一", "");
        post(troll, "广告二", "");
        // A story by a different author, so hiding that one story can be told apart from blocking
        // the troll.
        post(token("13900000334"), "无聊的事", "");
        MainActivity main = loggedIn("13900000304");
        RecyclerView events = timeline(main, "public");
        tap(row(events, "无聊的事").findViewById(R.id.layout_more));
        // tv_shield hides just this story.
        inDialog(R.id.tv_shield);
        waitUntil(() -> "已屏蔽该动态".equals(lastToast()));
        tap(row(events, "广告二").findViewById(R.id.layout_more));
        inDialog(R.id.tv_report);
        waitUntil(() -> "举报成功，我们会尽快处理".equals(lastToast()));
        JsonObject report = server.store.reports.get(server.store.reports.size() - 1);
        // The report's targetid is the troll's user id, which the store keeps under the troll's
        // token.
        assertEquals(server.store.tokens.get(troll), (Long) report.get("targetid").getAsLong());
        tap(row(events, "广告二").findViewById(R.id.layout_more));
        // tv_shield_all blocks the author, so both of the troll's stories go.
        inDialog(R.id.tv_shield_all);
        waitUntil(() -> "已屏蔽该用户".equals(lastToast()));
        pull((View) events.getParent());
        assertTrue(texts(events).stream().noneMatch(t -> t.startsWith("广告") || t.equals("无聊的事")));
    }

    /** The user blocks an author and leaves the app before the answer comes: the answer finds no screen, and no crash. */
    @Test
    public void blockAndLeave() throws Exception {
        post(token("13900000316"), "走前屏蔽", "");
        ActivityController<MainActivity> app = startApp();
        login(next(app.get(), UserLoginActivity.class), "13900000306");
        tap(row(timeline(app.get(), "public"), "走前屏蔽").findViewById(R.id.layout_more));
        // Lets pending requests finish first, so the block is the only request still out when the
        // app is destroyed.
        settleNetwork();
        // The server answers once it has the store, after the app is gone.
        MainTabsTest.leftBeforeAnswers(() -> {
            // performClick returns true only if a click listener ran, so this proves the dialog's
            // button did something.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_shield_all).performClick());
            app.pause().stop().destroy();
        });
    }

    @Test
    public void viewPhotoFullScreenAndSaveIt() throws Exception {
        // The two pictures are stored under the names that sourcelist refers to; eventtype=1 makes
        // a photo story.
        server.store.objects.put("t305a.jpg", picture(Color.RED, Bitmap.CompressFormat.JPEG));
        server.store.objects.put("t305b.jpg", picture(Color.BLUE, Bitmap.CompressFormat.JPEG));
        api("storyController/publishStory?token=" + token("13900000315")
                + "&eventtype=1&sourcelist=t305a.jpg,t305b.jpg&stagecontent=%E4%B8%A4%E5%BC%A0");
        MainActivity main = loggedIn("13900000305");
        GridView grid = row(timeline(main, "public"), "两张").findViewById(R.id.grid_images);
        waitUntil(() -> grid.getChildCount() == 2);
        // the photos sit side by side, each in its column
        assertTrue(grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight());
        // Taps the second photo, so the preview opens at page index 1.
        tap(grid.getChildAt(1).findViewById(R.id.iv_grid_img));
        ImagePreviewActivity preview = next(main, ImagePreviewActivity.class);
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vp_image)).getCurrentItem());
        View page = preview.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> page.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        SubsamplingScaleImageView image = page.findViewById(R.id.iv_preview);
        // 720×1440 pixels is the 360dp×720dp screen at xhdpi, which is 2 pixels per dp.
        Canvas screen = new Canvas(Bitmap.createBitmap(720, 1440, Bitmap.Config.ARGB_8888));
        // Draws on each pass because the view starts decoding when it is drawn, and only then
        // turns ready.
        waitUntil(() -> {
            image.draw(screen);
            return image.isReady();
        });
        screenshot(preview, "photo");
        long t = SystemClock.uptimeMillis();
        // Down, a settle, then up 1000 ms later makes a long press, which brings up the dialog
        // with tv_save.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        settle();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        inDialog(R.id.tv_save);
        waitUntil(() -> "保存成功".equals(lastToast()));
        // Exactly one file in the public Pictures directory: the saved photo.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // opened without photos, it shows no page
        ViewPager none = Robolectric.buildActivity(ImagePreviewActivity.class).setup().get().findViewById(R.id.vp_image);
        assertEquals(0, none.getAdapter().getCount());

        // the system makes the screen again (a rotation): its page loads the photo again
        ImagePreviewActivity again = Robolectric.buildActivity(ImagePreviewActivity.class, preview.getIntent()).setup().recreate().get();
        View restored = again.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil(() -> restored.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
    }
}
