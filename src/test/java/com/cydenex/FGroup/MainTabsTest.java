/*
 * Checks the main screen's bottom tabs, the double-back exit and the start-up version check, and
 * holds helpers other test classes call: leftBeforeAnswers, pullOffline and host. assertTab, tap
 * and back each idle the main looper or read its results, so every check sees the state after
 * posted work has run. Tests run with native graphics at a fixed 360×720dp xhdpi screen.
 */
package com.cydenex.FGroup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Fragment.GroupFragment;
import com.cydenex.FGroup.Fragment.LatestFragment;
import com.cydenex.FGroup.Fragment.MeFragment;
import com.cydenex.FGroup.Fragment.MeetFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J62 the four tabs and double back, J12 the version check at start-up. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MainTabsTest extends AppTest {

    /** The page shown is the tab's own, and only that tab is highlighted. */
    private static void assertTab(MainActivity main, Class<?> page, int img, int icon, int txt) {
        ViewPager pager = main.findViewById(R.id.vp_latest);
        // The pager's current page is matched by class through the adapter.
        assertEquals(page, ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass());
        // The tab's icon is identified by the resource it was created from.
        assertEquals(icon, shadowOf(((ImageView) main.findViewById(img)).getDrawable()).getCreatedFromResId());
        int blue = 0;
        for (int id : new int[]{R.id.txt_latest, R.id.txt_meet, R.id.txt_group, R.id.txt_me}) {
            // Exactly one label may be blue, and it must be the label of this tab.
            if (((TextView) main.findViewById(id)).getCurrentTextColor() == main.getColor(R.color.textBlue)) {
                blue++;
                assertEquals(txt, id);
            }
        }
        assertEquals(1, blue);
    }

    /** Taps a tab of the bottom bar (fragments' layouts reuse the tabs' ids, not their icons'). */
    private static void tap(MainActivity main, int icon) {
        assertTrue(((View) main.findViewById(icon).getParent()).performClick());
        // Idling runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(MainActivity main) {
        // Only a key-down is dispatched; one press is one back.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenTheirPagesAndDoubleBackExits() throws Exception {
        MainActivity main = startApp().get();
        tap(main, R.id.img_meet);
        // Before login, the meet tab is refused with a toast and the Latest tab stays selected.
        assertEquals("请先登录", lastToast());
        assertTab(main, LatestFragment.class, R.id.img_latest, R.mipmap.tab_latest, R.id.txt_latest);

        login(next(main, UserLoginActivity.class), "13900000101");
        tap(main, R.id.img_group);
        assertTab(main, GroupFragment.class, R.id.img_group, R.mipmap.tab_group, R.id.txt_group);
        tap(main, R.id.img_meet);
        assertTab(main, MeetFragment.class, R.id.img_meet, R.mipmap.tab_meet, R.id.txt_meet);
        tap(main, R.id.img_me);
        assertTab(main, MeFragment.class, R.id.img_me, R.mipmap.tab_me, R.id.txt_me);
        tap(main, R.id.img_latest);
        assertTab(main, LatestFragment.class, R.id.img_latest, R.mipmap.tab_latest, R.id.txt_latest);
        screenshot(main, "main-tabs");

        back(main);
        assertEquals("再按一次退出绒绒世界", lastToast());
        // After two seconds the first press no longer counts: the next press warns again, and only
        // a third press within the window moves the task to the back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back(main);
        assertFalse(shadowOf(main).isTaskMovedToBack());
        back(main);
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /**
     * Opens screens while the stand-in server holds its answers (its store is locked), leaves
     * them, then lets the answers come: no network thread may crash on a page that is gone.
     */
    static void leftBeforeAnswers(Runnable open) throws InterruptedException {
        noCrash(() -> {
            // The server answers requests while holding its store's lock, so every request the
            // screens send here waits until open returns.
            synchronized (server.store) {
                open.run();
            }
            // Settling runs after the lock is released, so the held answers reach pages that are
            // already closed.
            settleNetwork();
        });
    }

    /** A pull while the server can't be reached: it must still end. */
    static void pullOffline(View layout) throws InterruptedException {
        String address = System.getProperty("fgroup.server");
        // Nothing listens on local port 9, so every request fails at once; the finally block
        // restores the address for later tests.
        System.setProperty("fgroup.server", "http://127.0.0.1:9/");
        try {
            pull(layout);
        } finally {
            System.setProperty("fgroup.server", address);
        }
    }

    /** A bare activity showing the fragments, as a screen of the app hosts them (or would). */
    static ActivityController<FragmentActivity> host(Fragment... pages) {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        for (Fragment page : pages) {
            // commitNow adds each page synchronously, so callers can use its view right away.
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
        return host;
    }

    /** The app started and closed again before its tabs' first answers arrive. */
    @Test
    public void tabsLeftBeforeTheirAnswers() throws Exception {
        loggedIn(MeetTest.OWNER);
        // The activity runs through its whole lifecycle while its first requests are still held.
        leftBeforeAnswers(() -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy());
    }

    @Test
    public void versionCheckOffersOnlyANewerVersion() {
        // The seeded version object is changed in place and restored in the finally block, so
        // later tests see the installed version again.
        JsonObject version = server.store.seed.getAsJsonObject("account").getAsJsonObject("version");
        String installed = version.get("version").getAsString();
        startApp();
        networkSettled();
        shadowOf(Looper.getMainLooper()).idle();
        // With the server reporting the installed version, no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        try {
            // 1.10 is newer than the installed version, so the dialog is offered and its positive
            // button opens the update URL in a view intent.
            version.addProperty("version", "1.10");
            MainActivity main = startApp().get();
            waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("新版本 1.10 已发布，是否前往更新？",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent view = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(version.get("url").getAsString(), view.getDataString());
        } finally {
            version.addProperty("version", installed);
        }
    }
}
