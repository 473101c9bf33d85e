/*
 * Drives the Me tab of a real MainActivity against the test server, whose store each test seeds
 * before acting and reads back afterwards to check what the app sent. meTab logs a new phone
 * number in, writes a group membership and a friendship into the store, then opens and pulls the
 * Me tab so its counts are current. me and tab find a page's root view by fragment class. Each
 * test then follows one flow end to end: profile counts and clipboard, the logged-out prompts, a
 * QR code scanned back to the profile, the decrypted share link, the guide ending in a post, and
 * hiding a badge.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydenex.FGroup.Activity.BadgeDisplayActivity;
import com.cydenex.FGroup.Activity.GuideActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.PublishStoryActivity;
import com.cydenex.FGroup.Activity.QRCodeActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.WebActivity;
import com.cydenex.FGroup.Fragment.LatestFragment;
import com.cydenex.FGroup.Fragment.MeFragment;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonObject;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab: profile card and counts, user number, QR card, share, activities, guide, badges. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MeTest extends AppTest {

    /** A new user who has since joined the feedback group 11419 and befriended 10002, on the Me tab, pulled. */
    private static MainActivity meTab(String phone) throws Exception {
        // The relation and the friendship are written after login, so the pull below is the first
        // load of the Me tab that sees them; settleNetwork lets the pulled requests finish before
        // the caller reads counts.
        MainActivity main = loggedIn(phone);
        long me = UserManager.sharedInfo().getMyInfo().getUserid();
        // Group 11419 must already be in the seeded relations map, or get returns null and this
        // line throws.
        server.store.relations.get(11419L).put(me, 3);
        // A new user has no friend set yet, so computeIfAbsent creates it; being a set, a repeated
        // add of 10002 would not raise the friend count.
        server.store.friends.computeIfAbsent(me, k -> new java.util.HashSet<>()).add(10002L);
        // The Me tab must be selected first, since me() looks up a MeFragment that is attached and
        // throws if it is not.
        click(main, R.id.layout_me);
        pull(me(main).findViewById(R.id.layout_refresh));
        settleNetwork();
        return main;
    }

    static View me(MainActivity main) {
        return tab(main, MeFragment.class);
    }

    /**
     * Returns the root view of the first attached fragment of that class; before its tab has been
     * opened there is none, and the AssertionError names the missing page.
     */
    private static View tab(MainActivity main, Class<? extends Fragment> page) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    @Test
    public void profileCardCountsAndPullToRefresh() throws Exception {
        MainActivity main = meTab("13900000201");
        View me = me(main);
        // a name changed elsewhere shows after a pull
        server.store.users.get(UserManager.sharedInfo().getMyInfo().getUserid()).addProperty("usernickname", "小二");
        pull(me.findViewById(R.id.layout_refresh));
        // The name arrives asynchronously, so it is polled; settleNetwork then waits out the
        // pull's other requests before the counts are compared.
        waitUntil(() -> text(me, R.id.txt_name).equals("小二"));
        settleNetwork();
        assertEquals("友友号：" + UserManager.sharedInfo().getMyInfo().getUser_num(), text(me, R.id.txt_num));
        assertEquals("2", text(me, R.id.txt_num_groups));
        // One friend is the 10002 that meTab added.
        assertEquals("1", text(me, R.id.txt_num_friends));
        assertEquals("0", text(me, R.id.txt_num_badges));
        assertFalse(((SwipeRefreshLayout) me.findViewById(R.id.layout_refresh)).isRefreshing());

        // J14: the number goes to the clipboard
        tap(me, R.id.layout_num);
        // The clipboard holds the bare number, without the "友友号：" prefix that txt_num shows.
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(String.valueOf(UserManager.sharedInfo().getMyInfo().getUser_num()), clip.getText().toString());
        assertEquals("复制成功", lastToast());

        // a pull that cannot reach the server still ends
        String server = System.getProperty("fgroup.server");
        // Port 9 on loopback normally has no listener, so the pull fails to connect; the finally
        // restores the property so later requests reach the test server even if pull throws.
        System.setProperty("fgroup.server", "http://127.0.0.1:9/");
        try {
            pull(me.findViewById(R.id.layout_refresh));
        } finally {
            System.setProperty("fgroup.server", server);
        }
    }

    @Test
    public void loggedOutMeTabAsksToLogIn() {
        MainActivity main = startApp().get();
        click(main, R.id.layout_me);
        View me = me(main);
        assertEquals("请登录", text(me, R.id.txt_name));
        // Logged out, the number row is hidden, so there is nothing to copy.
        assertEquals(View.GONE, me.findViewById(R.id.layout_num).getVisibility());
        tap(me, R.id.layout_qrcode);
        assertEquals("请先登录", lastToast());
        tap(me, R.id.img_share);
        // The share sheet still opens when logged out; it is the link entry that refuses.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.txt_share_url).performClick());
        assertEquals("请先登录", lastToast());
    }

    @Test
    public void myQrCodeScansBackToMyProfile() throws Exception {
        MainActivity main = meTab("13900000203");
        String number = "友友号：" + UserManager.sharedInfo().getMyInfo().getUser_num();
        tap(me(main), R.id.layout_qrcode);
        QRCodeActivity qr = next(main, QRCodeActivity.class);
        assertEquals(number, text(qr.getWindow().getDecorView(), R.id.text_number));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_qr_code)).getDrawable()).getBitmap();
        File frame = new File("target/qr-frame.png");
        // The PNG is written at full quality so the scanner can decode the pixels exactly as the
        // QR screen drew them.
        try (FileOutputStream out = new FileOutputStream(frame)) {
            code.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scan below is checked to reach the profile showing this same number, which ties the
        // saved frame to what is read back.
        System.setProperty("fgroup.camera.frame", frame.getPath());

        // the Latest tab's scanner reads it back
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(main, R.id.layout_latest);
        tap(tab(main, LatestFragment.class), R.id.img_scan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not run an activity that was started, so the capture screen is built
        // from the requested intent, and its result is handed back to main through receiveResult.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(main).receiveResult(scan.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        UserActivity user = next(main, UserActivity.class);
        // The profile opened from the scan must show the same "友友号：" text as the QR screen,
        // proving the code decodes to my own account.
        waitUntil(() -> text(user.getWindow().getDecorView(), R.id.text_number).equals(number));
    }

    @Test
    public void shareWithoutWeChatOpensTheWebLink() throws Exception {
        MainActivity main = meTab("13900000204");
        tap(me(main), R.id.img_share);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With no WeChat app installed on the emulated device, this entry only shows a toast and
        // the sheet stays usable.
        assertTrue(sheet.findViewById(R.id.txt_share_wx).performClick());
        assertEquals("您未安装微信客户端", lastToast());
        assertTrue(sheet.findViewById(R.id.txt_share_url).performClick());
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("WEB_URL");
        // Adding 7 skips the length of "userNo=", leaving the hex ciphertext.
        String userNo = url.substring(url.indexOf("userNo=") + 7);
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec("PLACEHOLDER_KEY_".getBytes("UTF-8"), "AES"));
        // The "10" prefix keeps leading zero bytes and stops BigInteger adding a sign byte: for
        // example "00ab" becomes 0x1000ab, giving bytes 10 00 ab.
        byte[] hex = new BigInteger("10" + userNo, 16).toByteArray();
        // The last userNo.length()/2 bytes are the ciphertext; in the example that is 4/2 = 2
        // bytes, 00 ab, with the prefix byte dropped.
        String id = new String(aes.doFinal(java.util.Arrays.copyOfRange(hex, hex.length - userNo.length() / 2, hex.length)), "UTF-8");
        assertEquals(String.valueOf(UserManager.sharedInfo().getMyInfo().getUserid()), id);
    }

    @Test
    public void guidedTourEndsInAPostToMyGroups() throws Exception {
        MainActivity main = meTab("13900000205");
        tap(me(main), R.id.layout_guide);
        GuideActivity guide = next(main, GuideActivity.class);
        View steps = guide.findViewById(R.id.layout_guide);
        // Each tap on the overlay moves the guide on one step; the publish button only shows after
        // the fourth.
        for (int i = 0; i < 4; i++) {
            assertTrue(steps.performClick());
        }
        assertEquals(View.VISIBLE, guide.findViewById(R.id.iv_publish).getVisibility());
        click(guide, R.id.iv_publish);
        assertTrue(guide.isFinishing());
        PublishStoryActivity publish = next(guide, PublishStoryActivity.class);
        click(publish, R.id.tv_confirm);
        // Confirming before a text is chosen is refused and the guide overlay stays up.
        assertEquals("您还没有选择文字", lastToast());
        // tv_1 picks the first suggested text, which is the stagecontent checked below.
        click(publish, R.id.tv_1);
        click(publish, R.id.tv_confirm);
        assertEquals(View.GONE, publish.findViewById(R.id.layout_guide).getVisibility());
        click(publish, R.id.iv_publish);
        waitUntil(publish::isFinishing);
        long me = UserManager.sharedInfo().getMyInfo().getUserid();
        JsonObject post = null;
        // Any earlier post by this user would also match; the last one in the map's iteration
        // order is kept.
        for (JsonObject stage : server.store.stages.values()) {
            if (stage.get("fromuser").getAsLong() == me) {
                post = stage;
            }
        }
        assertNotNull(post);
        assertEquals("初来乍到，大家多多关照", post.get("stagecontent").getAsString());
        assertEquals(2, post.getAsJsonArray("storyids").size());
    }

    @Test
    public void badgeDisplayTogglesWhichBadgesShow() throws Exception {
        MainActivity main = meTab("13900000206");
        // SelfFragment, which nothing hosts, starts it for a result with no extras
        BadgeDisplayActivity badges = Robolectric.buildActivity(BadgeDisplayActivity.class,
                new Intent(main, BadgeDisplayActivity.class)).setup().get();
        ListView list = badges.findViewById(R.id.list_badge);
        assertEquals(2, list.getCount());
        // The second row is a badge that is on display, so its tick is visible before the tap.
        View row = list.getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_select).getVisibility());
        assertTrue(row.findViewById(R.id.layout_badge).performClick());
        // The row is rebound after the server replies, so the child is fetched afresh on each
        // poll.
        waitUntil(() -> list.getChildAt(1).findViewById(R.id.iv_select).getVisibility() == View.GONE);
        assertEquals(Activity.RESULT_OK, shadowOf(badges).getResultCode());
        long me = UserManager.sharedInfo().getMyInfo().getUserid();
        // Hidden badges are keyed "userid:storyid", with the story id taken from the same position
        // in UserManager's badge list as the tapped row.
        assertTrue(server.store.hiddenBadges.contains(me + ":" + UserManager.sharedInfo().getBadges().get(1).getStoryid()));
        // my profile's badge grid shows only the badge still on display
        UserActivity profile = Robolectric.buildActivity(UserActivity.class,
                new Intent().putExtra(UserActivity.USER_ID, me)).setup().get();
        GridView grid = profile.findViewById(R.id.grid_badge);
        waitUntil(() -> grid.getCount() == 1);
        settleNetwork();
        // The count is checked again after settleNetwork, so a late reply that refilled the grid
        // would fail the test.
        assertEquals(1, grid.getCount());
    }
}
