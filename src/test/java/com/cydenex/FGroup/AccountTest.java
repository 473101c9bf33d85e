/*
 * Drives the account flows end to end under Robolectric: SMS phone login, WeChat and QQ login, the
 * first-login profile screen, and logging out and back in. Helpers find views by their exact text,
 * tap navigation items, build a WeChat auth response, and wait for activities started from network
 * threads. Each test starts the app through startApp. It then checks results in the app's
 * UserManager session, in the server's store, and in the IM SDK's logged-in user.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cydenex.FGroup.Activity.FirstLoginActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.SettingActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Fragment.MeFragment;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.View.NavigationItem;
import com.cydenex.FGroup.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.imsdk.TIMManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 phone login, J2 WeChat, J3 QQ, J4 first login, J6 log out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AccountTest extends AppTest {

    /** The first view under root that shows this text. */
    static View withText(View root, String text) {
        // Only a TextView whose whole text equals the given string matches. The root is checked
        // before its children, depth first, so the match earliest in the tree wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing matches. nav relies on a match and climbs from it.
        return null;
    }

    /** Taps the navigation bar item with this text. */
    static void nav(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        // The label sits inside the item, so climbing the parents reaches the NavigationItem that
        // handles the click, as the assert on performClick requires.
        while (!(v instanceof NavigationItem)) {
            v = (View) v.getParent();
        }
        assertTrue(v.performClick());
        // Runs what the click posted to the main looper before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long myId() {
        return UserManager.sharedInfo().getMyInfo().getUserid();
    }

    static void waitForIm(long userid) {
        // The IM login finishes some time after the app's own login, so this polls until the SDK
        // reports this id as its user.
        waitUntil(() -> String.valueOf(userid).equals(TIMManager.getInstance().getLoginUser()));
    }

    /** WeChat hands its login answer back to the app's WXEntryActivity, as the WeChat app does. */
    static WXEntryActivity weChatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "yyq_wx_login";
        Bundle bundle = new Bundle();
        // The response is written into the bundle that MMessageActV2 carries to the app's package.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=WECHAT_APP_ID";
        args.bundle = bundle;
        // send starts an intent aimed at this app's package. Robolectric records the start instead
        // of running it, so the application's next started activity is that intent, which then
        // builds WXEntryActivity.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get();
    }

    /** Waits until the activity starts one of this class (from a network thread), and takes its intent. */
    static Intent waitStarted(Activity from, Class<? extends Activity> cls) {
        // Only the next started intent is checked. If another activity was started first, this
        // times out rather than skipping it.
        waitUntil(() -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            return started != null && started.getComponent() != null
                    && cls.getName().equals(started.getComponent().getClassName());
        });
        // Takes the intent that was peeked above, so later calls see the starts after it.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen a row of the Me tab opens. */
    static <T extends Activity> T fromMe(MainActivity main, int row, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) {
                // Taps the row in each attached MeFragment.
                assertTrue(f.getView().findViewById(row).performClick());
            }
        }
        // A fragment starts activities through its host, so the start is recorded on main.
        return next(main, cls);
    }

    static SettingActivity settings(MainActivity main) {
        return fromMe(main, R.id.layout_setting, SettingActivity.class);
    }

    @Test
    public void phoneLoginFirstTimeGoesToFirstLogin() throws Exception {
        MainActivity main = startApp().get();
        UserLoginActivity screen = next(main, UserLoginActivity.class);
        screenshot(screen, "login");
        // With no phone typed yet, login is refused with a toast.
        click(screen, R.id.tv_login);
        assertEquals("请输入正确的手机号!", lastToast());

        String phone = "13900000110";
        type(screen, R.id.et_phone, phone);
        click(screen, R.id.text_getcode);
        // The server records the code it sent. The disabled button shows that TimeButton's
        // countdown has begun.
        waitUntil(() -> server.store.codes.get(phone) != null && !screen.findViewById(R.id.text_getcode).isEnabled());
        assertTrue(((TextView) screen.findViewById(R.id.text_getcode)).getText().toString().endsWith("秒后重发"));

        // Picks a code sure to differ from the one sent: 111111 if the server sent 000000,
        // otherwise 000000.
        type(screen, R.id.et_code, "000000".equals(server.store.codes.get(phone)) ? "111111" : "000000");
        click(screen, R.id.tv_login);
        waitUntil(() -> "验证码错误".equals(lastToast()));
        // A wrong code leaves no user in the session.
        assertNull(UserManager.sharedInfo().getMyInfo());

        type(screen, R.id.et_code, server.store.codes.get(phone));
        click(screen, R.id.tv_login);
        // Success closes the login screen, and a number logging in for the first time is sent on
        // to FirstLoginActivity.
        waitUntil(screen::isFinishing);
        assertEquals("登录成功!", lastToast());
        next(screen, FirstLoginActivity.class);
        assertEquals(phone, UserManager.sharedInfo().getMyInfo().getMobile());
        waitForIm(myId());
    }

    @Test
    public void weChatLogin() {
        MainActivity main = startApp().get();
        UserLoginActivity screen = next(main, UserLoginActivity.class);
        // No WeChat app is installed here, so the tap only toasts and the login screen stays open.
        click(screen, R.id.img_weChat);
        assertEquals("您未安装微信客户端", lastToast());
        assertFalse(screen.isFinishing());

        // An answer with errCode -4 and no code makes the entry screen toast a failure and close.
        WXEntryActivity refused = weChatAnswers(-4, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录失败，请重试", lastToast());
        assertTrue(refused.isFinishing());

        WXEntryActivity entry = weChatAnswers(0, "wx-j2");
        waitUntil(() -> entry.isFinishing() && "登录成功".equals(lastToast()));
        // The server keys WeChat logins as wx: plus the code. The session user must be the account
        // made for that code.
        assertEquals(server.store.logins.get("wx:wx-j2").longValue(), myId());
        assertEquals(0, WXEntryActivity.BIND_PHONE);
        waitForIm(myId());
    }

    @Test
    public void qqLoginGoesToFirstLogin() {
        MainActivity main = startApp().get();
        UserLoginActivity screen = next(main, UserLoginActivity.class);
        // No answer from another app is supplied here; the tap alone completes the login and leads
        // to the first-login screen.
        click(screen, R.id.img_QQ);
        waitUntil(screen::isFinishing);
        assertEquals("登录成功!", lastToast());
        next(screen, FirstLoginActivity.class);
        // Only the values of the server's login map are checked, since the test does not know the
        // key.
        assertTrue(server.store.logins.containsValue(myId()));
        waitForIm(myId());
    }

    @Test
    public void firstLoginUploadsAvatarAndSavesNickname() throws Exception {
        MainActivity main = startApp().get();
        UserLoginActivity screen = next(main, UserLoginActivity.class);
        login(screen, "13900000111");
        FirstLoginActivity first = next(screen, FirstLoginActivity.class);

        // A 40x40 orange PNG in the public Pictures folder gives the photo picker one image to
        // list.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 140, 0));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(first, R.id.img_photo);
        // Peeked, not taken. next() below takes the same start, and this intent is kept to route
        // the picker's result back.
        Intent pick = shadowOf(first).peekNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = next(first, PhotoPickerActivity.class);
        // The grid is reached by position: the second child of the content root's first child.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The done button's label counts the selection, 1 of at most 1.
        assertTrue(withText(picker.getWindow().getDecorView(), "完成(1/1)").performClick());
        // Delivers the picker's result to FirstLoginActivity as the system would.
        shadowOf(first).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        type(first, R.id.ed_name, "小白");
        screenshot(first, "first-login");
        nav(first, "上传");
        // The screen starts MainActivity from a network callback once the upload and the save have
        // answered.
        waitStarted(first, MainActivity.class);
        JsonObject me = server.store.users.get(myId());
        assertEquals("小白", me.get("usernickname").getAsString());
        // The bytes stored under the key in userphoto must equal the file's bytes exactly.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.store.objects.get(me.get("userphoto").getAsString()));
        assertEquals("小白", UserManager.sharedInfo().getMyInfo().getUsernickname());
    }

    @Test
    public void logOutThenLoginAgainReachesMainTabs() {
        ActivityController<MainActivity> app = startApp();
        MainActivity main = app.get();
        String phone = "13900000112";
        login(next(main, UserLoginActivity.class), phone);
        long userid = myId();
        // Waiting for the IM login first makes the null login user after logout meaningful.
        waitForIm(userid);

        SettingActivity settings = settings(main);
        click(settings, R.id.text_logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出后数据将被清除，确认退出？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logging out also logs the IM SDK out.
        assertNull(TIMManager.getInstance().getLoginUser());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertTrue(home.getBooleanExtra(MainActivity.LOGIN_KEY, false));
        // Settings sends the user home with LOGIN_KEY set. newIntent hands that intent to the
        // running MainActivity, which opens the login screen; the test closes it to stay logged
        // out.
        app.newIntent(home);
        shadowOf(Looper.getMainLooper()).idle();
        next(main, UserLoginActivity.class).finish();

        // Logged out, the settings screen offers to log in, and so the user logs in again.
        settings = settings(main);
        // With no session, the logout row reads 登录 and opens the login screen instead of a dialog.
        assertEquals("登录", ((TextView) settings.findViewById(R.id.text_logout)).getText().toString());
        click(settings, R.id.text_logout);
        UserLoginActivity again = next(settings, UserLoginActivity.class);
        login(again, phone);
        // A returning number goes to MainActivity rather than FirstLoginActivity, and the
        // unchanged user id shows the account was kept.
        next(again, MainActivity.class);
        assertEquals(userid, myId());
        waitForIm(userid);
    }
}
