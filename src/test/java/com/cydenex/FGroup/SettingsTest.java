/*
 * Drives the settings screens end to end against the test server: binding a phone and merging with
 * the account that already owns a number, entering an invite code, choosing who sees my stories,
 * the agreement and version rows, and the login cookie on the app's web pages. Each test starts
 * the app, often logs in, and then checks both what the screens show and what the server's store
 * holds afterwards. The private helper `code` requests an SMS code and reads back the one the
 * server issued. The private helper `loaded` reads which address a `WebActivity` was asked to
 * load.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cydenex.FGroup.Activity.ActivitiesCenterActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.PhoneActivity;
import com.cydenex.FGroup.Activity.SettingActivity;
import com.cydenex.FGroup.Activity.StageActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Activity.WebActivity;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.cydenex.FGroup.AccountTest.fromMe;
import static com.cydenex.FGroup.AccountTest.myId;
import static com.cydenex.FGroup.AccountTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 bind a phone and merge, J8 invite code, J9 who sees my stories, J10 agreement and version, J63 login cookie. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class SettingsTest extends AppTest {

    /** Asks for an SMS code for this number on a screen with et_phone. */
    private static String code(Activity a, int button, String phone) {
        type(a, R.id.et_phone, phone);
        // Forgets any earlier code for this number, so the value read back can only be the one
        // issued by this click.
        server.store.codes.remove(phone);
        click(a, button);
        // Its "发送成功" shows before the next request's answer does.
        settleNetwork();
        // Null if the request issued no code for the number.
        return server.store.codes.get(phone);
    }

    /** The address the X5 WebView (the system WebView here) was asked to load. */
    private static String loaded(WebActivity web) {
        // The SDK view wraps a system `WebView`, so it is unwrapped with `getView()` before the
        // shadow can report its last URL.
        com.tencent.smtt.sdk.WebView view = web.findViewById(R.id.web_protocol);
        return shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl();
    }

    @Test
    public void bindPhoneThenMergeWithTheAccountOwningAnother() throws Exception {
        // A second number that must belong to another account before the app starts, so that
        // binding it offers a merge.
        String other = "13900000140";
        // The server's account id for that number's token, used later to check which account
        // survives the merge.
        long owner = server.store.tokens.get(token(other));
        MainActivity main = startApp().get();
        next(main, UserLoginActivity.class);
        AccountTest.weChatAnswers(0, "wx-j7");
        waitUntil(() -> UserManager.sharedInfo().getMyInfo() != null);
        // The WeChat-created account, which the merge is expected to delete.
        long me = myId();

        SettingActivity settings = settings(main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_phone).getVisibility());
        click(settings, R.id.layout_phone);
        PhoneActivity phone = next(settings, PhoneActivity.class);
        // With no number typed, binding is refused with a toast before any request is sent.
        click(phone, R.id.tv_bind);
        assertEquals("请输入正确的手机号!", lastToast());
        String code = code(phone, R.id.tv_code, "13900000141");
        // Picks a code sure to differ from the issued one: an issued "000000" gets "111111", and
        // anything else gets "000000".
        type(phone, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        click(phone, R.id.tv_bind);
        waitUntil(() -> "验证码错误".equals(lastToast()));
        type(phone, R.id.et_code, code);
        click(phone, R.id.tv_bind);
        waitUntil(() -> phone.isFinishing() && "绑定成功".equals(lastToast()));
        // The first bind succeeds because the number is still free, and the server's user record
        // now carries it.
        assertEquals("13900000141", server.store.users.get(me).get("mobile").getAsString());

        click(settings, R.id.layout_phone);
        PhoneActivity again = next(settings, PhoneActivity.class);
        type(again, R.id.et_code, code(again, R.id.tv_code, other));
        click(again, R.id.tv_bind);
        // Binding a number another account owns opens a chooser dialog instead of a success toast.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The current account is listed first and the owner of the number second.
        assertEquals(server.store.users.get(me).get("usernickname").getAsString(), chooser.getListView().getAdapter().getItem(0));
        assertEquals(server.store.users.get(owner).get("usernickname").getAsString(), chooser.getListView().getAdapter().getItem(1));
        // Choosing position 1 keeps the other account, so the WeChat login must move to it.
        chooser.getListView().performItemClick(null, 1, 1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ShadowToast.showedToast("合并成功，请重新登录"));
        Intent home = AccountTest.waitStarted(again, MainActivity.class);
        // After the merge the app returns to `MainActivity` asking for a new login, with the token
        // cleared and the merged-away account gone from the server.
        assertTrue(home.getBooleanExtra(MainActivity.LOGIN_KEY, false));
        assertNull(UserManager.sharedInfo().getToken());
        assertFalse(server.store.users.containsKey(me));
        assertEquals(owner, server.store.logins.get("wx:wx-j7").longValue());
    }

    @Test
    public void inviteCodeIsAskedForAfterLogin() throws Exception {
        // The invite code of an unrelated account, fetched straight from the API before the app
        // runs.
        String invite = api("userController/getUserInviteCode?token=" + token("13900000131")).get("data").getAsString();
        MainActivity main = startApp().get();
        UserLoginActivity screen = next(main, UserLoginActivity.class);
        SettingActivity settings = settings(main);
        click(settings, R.id.layout_invite);
        // Before login the invite row only shows a toast.
        assertEquals("请先登录～", lastToast());

        login(screen, "13900000130");
        settings = settings(main);
        click(settings, R.id.layout_invite);
        // A code no account has is rejected, and the row stays shown so it can be tried again.
        input(settings, "000000");
        waitUntil(() -> "邀请码无效".equals(lastToast()));
        click(settings, R.id.layout_invite);
        input(settings, invite);
        // An effectively final copy for the lambda, since `settings` was reassigned.
        SettingActivity shown = settings;
        // A valid code hides the invite row and raises the user's level to 10.
        waitUntil(() -> shown.findViewById(R.id.layout_invite).getVisibility() == View.GONE
                && UserManager.sharedInfo().getMyInfo().getUserlevel() == 10);
    }

    @Test
    public void chooseWhoSeesMyStories() throws Exception {
        MainActivity main = startApp().get();
        UserLoginActivity screen = next(main, UserLoginActivity.class);
        SettingActivity settings = settings(main);
        click(settings, R.id.layout_stage);
        // Like the invite row, the stage row asks for a login first.
        assertEquals("请先登录", lastToast());

        login(screen, "13900000132");
        settings = settings(main);
        click(settings, R.id.layout_stage);
        StageActivity stage = next(settings, StageActivity.class);
        // By default the "all" choice is ticked.
        assertEquals(View.VISIBLE, stage.findViewById(R.id.img_all).getVisibility());
        click(stage, R.id.layout_friend);
        waitUntil(() -> "修改成功".equals(lastToast()));
        // Lets the refresh that follows the success toast finish before the ticks are read.
        settleNetwork();
        assertEquals(View.VISIBLE, stage.findViewById(R.id.img_friend).getVisibility());
        assertEquals(View.INVISIBLE, stage.findViewById(R.id.img_all).getVisibility());
        // The friends-only choice is stored on the server as `userstorystatus` 1.
        assertEquals(1, server.store.users.get(myId()).get("userstorystatus").getAsInt());
        screenshot(stage, "stage");
    }

    @Test
    public void agreementAndVersion() throws Exception {
        // Needs no login: the version row, the logo toast and the agreement page all work signed
        // out.
        MainActivity main = startApp().get();
        SettingActivity settings = settings(main);
        screenshot(settings, "settings");
        assertEquals("绒绒世界 v1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
        click(settings, R.id.img_yyq);
        assertEquals("最好的朋友最自在的圈", lastToast());
        click(settings, R.id.layout_protocol);
        WebActivity protocol = next(settings, WebActivity.class);
        assertEquals("http://app-host.example/ZHDM/yyqxy.html", loaded(protocol));
        assertTrue(AccountTest.withText(protocol.getWindow().getDecorView(), "用户协议") != null);
    }

    @Test
    public void webPageOfTheAppCarriesTheLoginCookie() throws Exception {
        // A logged-in user, so the web view has a token to put in its cookie.
        MainActivity main = loggedIn("13900000133");
        ActivitiesCenterActivity center = fromMe(main, R.id.layout_activity, ActivitiesCenterActivity.class);
        // Waits until the activity list has arrived before tapping its first item.
        networkSettled();
        click(center, R.id.iv_1);
        String page = "https://app-host.example/activity/1.html";
        assertEquals(page, loaded(next(center, WebActivity.class)));
        // The cookie for the https page holds exactly the current token.
        assertEquals("user-token=" + UserManager.sharedInfo().getToken(), CookieManager.getInstance().getCookie(page));
        // Over plain http the token is not sent.
        assertNull(CookieManager.getInstance().getCookie(page.replace("https:", "http:")));
        // once a campaign has ended, the two left still open theirs
        JsonArray activities = server.store.seed.getAsJsonObject("account").getAsJsonArray("activities");
        // Removes the third activity from the seeded data; the `finally` block puts it back so
        // later tests see the seed unchanged.
        JsonElement ended = activities.remove(2);
        try {
            ActivitiesCenterActivity fewer = fromMe(main, R.id.layout_activity, ActivitiesCenterActivity.class);
            networkSettled();
            // With one activity gone, the second image still opens page 2.
            click(fewer, R.id.iv_2);
            assertEquals("https://app-host.example/activity/2.html", loaded(next(fewer, WebActivity.class)));
        } finally {
            activities.add(ended);
        }

        // A page outside the app's host.
        String elsewhere = "http://other.example/page.html";
        Robolectric.buildActivity(WebActivity.class, new Intent().putExtra(WebActivity.WEB_KEY, "Share")
                .putExtra(WebActivity.WEB_URL, elsewhere)).setup();
        // Loading a foreign page sets no token cookie for it.
        assertNull(CookieManager.getInstance().getCookie(elsewhere));
    }
}
