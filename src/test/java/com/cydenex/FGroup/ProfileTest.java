/*
 * Drives the profile editor, a profile fragment hosted on its own, and the tag picker, checking
 * each change both on screen and in the stub server's stored user record. Helpers find views by
 * walking the view tree: all collects every view of a type, labelled finds a TextView by its
 * leading text, and pick sets the wheels of the latest dialog and then presses its confirm label.
 * myRecord and mine read the signed-in user's record from server.store, so they only work after a
 * login has set UserManager's current user. A refusal is produced by removing the session token
 * from the server's store, after which an edit or save must report a failure and leave the stored
 * value unchanged.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.EditInfoActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.SettingActivity;
import com.cydenex.FGroup.Activity.TagActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Fragment.SelfFragment;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonObject;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;
import stubserver.Store;

import static com.cydenex.FGroup.MeTest.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing my profile (EditInfoActivity and its pickers) and my personal tags (TagActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ProfileTest extends AppTest {

    private static JsonObject myRecord() {
        // Looks up the server's record by the id the client holds for itself, so the client and
        // the server must agree on who is signed in.
        return server.store.users.get(UserManager.sharedInfo().getMyInfo().getUserid());
    }

    private static String mine(String key) {
        return Store.text(myRecord(), key);
    }

    /**
     * Depth-first and pre-order: a view is added before its children, so the list follows layout
     * order, which pick and the index-based lookups rely on. A view that is not a ViewGroup ends
     * the recursion because the loop condition fails at once. It returns out so callers can pass a
     * fresh list inline.
     */
    private static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all(((ViewGroup) v).getChildAt(i), type, out);
        }
        return out;
    }

    private static View labelled(View root, String prefix) {
        // Returns the first match in tree order and throws an AssertionError, failing the test,
        // when no text starts with prefix.
        for (TextView v : all(root, TextView.class, new ArrayList<>())) {
            if (v.getText().toString().startsWith(prefix)) {
                return v;
            }
        }
        throw new AssertionError("no " + prefix);
    }

    /** The screen the activity started for a result, run by the given user action, its result handed back. */
    private static void answer(Activity from, Class<? extends Activity> type, java.util.function.Consumer<Activity> user) {
        // Takes, and so consumes, the next request the activity started for a result; the assert
        // fails if that request was for a different screen.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        // The child screen is built from the very intent that was requested, so it receives that
        // intent's extras.
        Activity screen = Robolectric.buildActivity(type, asked.intent).setup().get();
        user.accept(screen);
        // The result code and data are read from the child after the user action runs, so the
        // callback must set them, for example by finishing with a result.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Turns the wheels of the picker dialog shown now and taps "确定". */
    private static void pick(int... values) {
        // Only the most recently shown dialog is used, so this must be called right after the
        // click that opens the picker.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<NumberPicker> wheels = all(dialog, NumberPicker.class, new ArrayList<>());
        // Wheels are matched to values in tree order. For example, pick(0, 2) sets the first wheel
        // to 0 and the second to 2. Passing fewer values than wheels leaves the rest as they are,
        // and passing more throws IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        assertTrue(labelled(dialog, "确定").performClick());
    }

    private static EditInfoActivity editInfo(String phone) {
        // Signs in with the given phone, opens the Me tab and taps its edit button, then returns
        // the editor that this started.
        MainActivity main = loggedIn(phone);
        click(main, R.id.layout_me);
        tap(me(main), R.id.img_edit);
        return next(main, EditInfoActivity.class);
    }

    @Test
    public void editEachFieldIsSavedAndShown() throws Exception {
        EditInfoActivity edit = editInfo("13900000211");
        // A new account has no sex set, so the label shows its placeholder before any edit.
        assertEquals("请设置性别", text(edit.getWindow().getDecorView(), R.id.text_sex));
        View screen = edit.getWindow().getDecorView();

        click(edit, R.id.layout_nickname);
        input(edit, "阿二");
        // Waits until the server record and the on-screen label both hold the new nickname.
        waitUntil(() -> "阿二".equals(mine("usernickname")) && text(screen, R.id.text_nickname).equals("阿二"));

        click(edit, R.id.layout_sex);
        pick(1);
        waitUntil(() -> "女".equals(mine("usersex")));
        assertEquals("女", text(screen, R.id.text_sex));

        click(edit, R.id.layout_area);
        // Sets the first wheel to index 0 and the second to index 2; the test expects the stored
        // area code and the displayed name below for these positions.
        pick(0, 2);
        waitUntil(() -> "110105".equals(mine("userarea")));
        assertEquals("北京市朝阳区", text(screen, R.id.text_area));

        click(edit, R.id.layout_birthday);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // DatePicker months are zero-based, so month 4 is May, which is why the saved value reads
        // 1990-05-20.
        all(dialog, DatePicker.class, new ArrayList<>()).get(0).updateDate(1990, 4, 20);
        assertTrue(labelled(dialog, "确定").performClick());
        waitUntil(() -> "1990-05-20".equals(mine("userbirthday")));
        assertEquals("1990-05-20", text(screen, R.id.text_birthday));

        // Writes a 64 by 64 red PNG into the public pictures folder so the photo picker has an
        // image to list at grid position 0.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(edit, R.id.layout_avatar);
        answer(edit, PhotoPickerActivity.class, picker -> {
            GridView grid = all(picker.getWindow().getDecorView(), GridView.class, new ArrayList<>()).get(0);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            assertTrue(labelled(picker.getWindow().getDecorView(), "完成").performClick());
        });
        // The avatar counts as saved once the record points at a key that the stub server holds as
        // an uploaded object.
        waitUntil(() -> mine("userphoto") != null && server.store.objects.containsKey(mine("userphoto")));

        // a saved mood closes the screen
        click(edit, R.id.layout_mood);
        input(edit, "今天不错");
        // Unlike the other fields, the mood is checked after the editor finishes rather than by
        // polling the label.
        waitUntil(edit::isFinishing);
        assertEquals("今天不错", mine("mood"));
    }

    @Test
    public void refusedEditSaysSoAndKeepsTheOldValue() throws Exception {
        EditInfoActivity edit = editInfo("13900000212");
        server.store.tokens.remove(UserManager.sharedInfo().getToken()); // the session ended on the server
        // The refused edit runs inside noCrash, and pending network work is settled before the
        // label is read, so a late answer cannot change the label after the assert.
        noCrash(() -> {
            click(edit, R.id.layout_nickname);
            input(edit, "阿三");
            waitUntil(() -> "编辑失败".equals(lastToast()));
            settleNetwork();
        });
        // The label still shows the account's original nickname.
        assertEquals("友友0212", text(edit.getWindow().getDecorView(), R.id.text_nickname));
    }

    /**
     * SelfFragment, a profile page no screen shows: an edit redraws its photos once, its settings
     * row opens while signed in, and after a logout it shows and edits the next user.
     */
    @Test
    public void selfPageFollowsWhoIsSignedIn() throws Exception {
        // Creates the user and a story with one uploaded picture, so the signed-in user has a
        // recent photo before the fragment is hosted.
        FriendTest.user("阿甲", "13900000215");
        server.store.objects.put("s215.jpg", picture(Color.RED, Bitmap.CompressFormat.JPEG));
        api("storyController/publishStory?token=" + token("13900000215") + "&eventtype=1&sourcelist=s215.jpg&stagecontent=x");
        loggedIn("13900000215");
        // The fragment is hosted only once the recent photo is known, so its first draw already
        // includes that photo.
        waitUntil(() -> UserManager.sharedInfo().getRecentPhoto() != null);
        ActivityController<FragmentActivity> page = MainTabsTest.host(new SelfFragment());
        FragmentActivity host = page.get();
        click(host, R.id.layout_sex);
        pick(0);
        waitUntil(() -> "男".equals(mine("usersex")));
        settleNetwork();
        // After one edit and a settled network, the recent-photo strip holds exactly one child, so
        // an edit redraws the strip rather than appending to it.
        assertEquals(1, ((ViewGroup) host.findViewById(R.id.layout_recent)).getChildCount());

        click(host, R.id.layout_setting);
        SettingActivity settings = next(host, SettingActivity.class);
        click(settings, R.id.text_logout);
        confirm();
        assertEquals("未登录", text(host, R.id.text_nickname));
        shadowOf(settings).getNextStartedActivity(); // the main screen it went back to
        // The second user is created only now, after the first logout.
        long other = FriendTest.user("阿乙", "13900000216");
        // Tapping logout on the settings screen, which is now signed out, opens the login screen,
        // where the second user signs in.
        click(settings, R.id.text_logout);
        login(next(settings, UserLoginActivity.class), "13900000216");
        waitUntil(() -> text(host, R.id.text_nickname).equals("阿乙"));
        click(host, R.id.layout_sex);
        pick(1);
        // The edit reaches the second user's record, which shows the fragment has switched to
        // whoever is signed in now.
        waitUntil(() -> "女".equals(Store.text(server.store.users.get(other), "usersex")));
        assertEquals("阿乙", Store.text(server.store.users.get(other), "usernickname"));

        // an edit the server refuses, its answer arriving once the page is gone
        settleNetwork();
        // Pending requests are settled before the token is removed, so only the next edit meets
        // the refusal.
        server.store.tokens.remove(UserManager.sharedInfo().getToken());
        // The page is destroyed in the same action as the edit, before any answer arrives.
        MainTabsTest.leftBeforeAnswers(() -> {
            click(host, R.id.layout_sex);
            pick(0);
            page.destroy();
        });
    }

    private static void chip(TagActivity tags, int row, int chip) {
        // Clicks chip number chip in the tag row at adapter position row. The row must already be
        // laid out; otherwise findViewHolderForAdapterPosition returns null and this throws.
        RecyclerView rows = tags.findViewById(R.id.rv_tag);
        TagFlowLayout chips = rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.layout_tag);
        assertTrue(chips.getChildAt(chip).performClick());
    }

    @Test
    public void pickTagsThenDeleteAndAddMore() throws Exception {
        MainActivity main = loggedIn("13900000221");
        click(main, R.id.layout_me);
        tap(me(main), R.id.layout_tag);
        TagActivity tags = next(main, TagActivity.class);
        settleNetwork();
        // Advances the main looper by 100 ms after the network settles, so posts delayed on the
        // main thread run before the screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("进 入 友 友 圈 2 . 0", text(tags.getWindow().getDecorView(), R.id.tv_save));
        // A save with nothing chosen is refused with a toast.
        click(tags, R.id.tv_save);
        assertEquals("请选择至少一个标签", lastToast());
        // Picks the first chip of row 0 and the second chip of row 1, which the server then stores
        // as tag ids 101 and 202.
        chip(tags, 0, 0);
        chip(tags, 1, 1);
        click(tags, R.id.tv_save);
        // On first setup, a save finishes the screen at once, before the server has been seen to
        // hold the two tags.
        assertTrue(tags.isFinishing());
        waitUntil(() -> UserManager.sharedInfo().getMyInfo().getTags().size() == 2);
        assertEquals("[101, 202]", ids());

        // with tags: they show on top, a tap deletes one, a save adds more and the screen stays
        tap(me(main), R.id.layout_tag);
        TagActivity again = next(main, TagActivity.class);
        settleNetwork();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With tags already set, the chosen tags sit in the layout_tag found directly on the
        // activity, not in the per-row chip layouts.
        TagFlowLayout chosen = again.findViewById(R.id.layout_tag);
        assertEquals(2, chosen.getChildCount());
        // Tapping a chosen tag deletes it and leaves 202; adding the first chip of row 2 then
        // gives 202 and 301.
        assertTrue(chosen.getChildAt(0).performClick());
        waitUntil(() -> chosen.getChildCount() == 1);
        chip(again, 2, 0);
        click(again, R.id.tv_save);
        waitUntil(() -> chosen.getChildCount() == 2);
        // With tags already set, a save keeps the screen open, unlike the first save.
        assertFalse(again.isFinishing());
        assertEquals("[202, 301]", ids());

        server.store.tokens.remove(UserManager.sharedInfo().getToken()); // the session ended on the server
        // Saving after the session has ended asks the user to sign in.
        click(again, R.id.tv_save);
        waitUntil(() -> "请先登录".equals(lastToast()));
    }

    private static String ids() {
        // Reads the tag ids from the server record in stored order and prints them as a list, for
        // example [101, 202].
        List<Integer> ids = new ArrayList<>();
        myRecord().getAsJsonArray("tags").forEach(t -> ids.add(t.getAsJsonObject().get("tagid").getAsInt()));
        return ids.toString();
    }
}
