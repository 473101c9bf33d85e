package com.cydenex.FGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cydenex.FGroup.Activity.InputActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.Util.FGNetUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, started once per JVM on a free
 * loopback port, with fgroup.server pointing the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("fgroup.server", "http://127.0.0.1:" + server.port() + "/");
        }
    }

    /**
     * Robolectric keeps static fields from test to test: each test starts as a fresh process, the
     * session singleton read again from this test's (empty) preferences. A test calls it again to
     * restart the app with the session it saved.
     */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
    }

    /** Requests still running would answer into the next test's fresh process. */
    @After
    public void networkSettled() {
        settleNetwork();
    }

    /** Waits for the app's requests to answer and for what their answers post to run. */
    protected static void settleNetwork() {
        waitUntil(() -> FGNetUtil.client().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the network work until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Starts the app from its launcher as the system does, granting storage when it asks. */
    protected static ActivityController<MainActivity> startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        grantAsked(main.get());
        // The start's own requests answer (and toast) before the user's first touch.
        settleNetwork();
        return main;
    }

    /** Answers the permission dialog the way a user who allows it does. */
    protected static void grantAsked(Activity activity) {
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req == null) {
            return;
        }
        shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
        int[] granted = new int[req.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // As the system does when it delivers the answer, so that the activity may ask again.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + " but was " + intent,
                intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with that id inside root. */
    protected static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view and lets a second of time run: animations and short waits. */
    protected static void tap(View v) {
        assertTrue(v.performClick());
        settle();
    }

    /** Lets the looper run a second of time: taps, animations and short waits. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The first view at or under root that passes the test, or null. */
    protected static View find(View root, Predicate<View> which) {
        if (which.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), which);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Pulls the list down with a finger. Robolectric runs no view animation, so the call the
     * spinner's animation makes at its end, the refresh, is made here. A crash of the network
     * thread that answers fails it, as it would end the app.
     */
    protected static void pull(View layout) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {10, 455, 900, 900};
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
        assertTrue(((SwipeRefreshLayout) layout).isRefreshing());
        noCrash(() -> {
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
            waitUntil(() -> !((SwipeRefreshLayout) layout).isRefreshing());
        });
    }

    /** Runs the steps and fails if a thread crashed meanwhile, or just after, as that would end the app. */
    protected static void noCrash(Runnable steps) throws InterruptedException {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            steps.run();
            Thread.sleep(200);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    /** Taps the rightmost item of the screen's navigation bar. */
    protected static void navRight(Activity a) {
        ViewGroup right = a.findViewById(R.id.layout_nav_right);
        tap(right.getChildAt(right.getChildCount() - 1));
    }

    /** Hands the result the finished child set back to the activity that started it. */
    protected static void result(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Answers the confirm dialog shown last with its positive button. */
    protected static void confirm() {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
    }

    /** Answers the InputActivity the screen opened: types the text, taps 完成 and hands the result back. */
    protected static void input(Activity from, String text) {
        InputActivity in = next(from, InputActivity.class);
        type(in, R.id.input_edit, text);
        navRight(in);
        result(from, in);
    }

    /** Logs in with phone and SMS code through the login screen, as a user does. */
    protected static void login(UserLoginActivity screen, String phone) {
        type(screen, R.id.et_phone, phone);
        server.store.codes.remove(phone);
        click(screen, R.id.text_getcode);
        waitUntil(() -> server.store.codes.get(phone) != null);
        type(screen, R.id.et_code, server.store.codes.get(phone));
        click(screen, R.id.tv_login);
        waitUntil(() -> UserManager.sharedInfo().getMyInfo() != null && screen.isFinishing());
    }

    /** Starts the app and logs in as the user with that phone number. */
    protected static MainActivity loggedIn(String phone) {
        MainActivity main = startApp().get();
        login(next(main, UserLoginActivity.class), phone);
        return main;
    }

    /** A call to the stand-in server, as another user's app would make it (params: name, value, …); its reply, which must be 200. */
    protected static JsonObject api(String path, String... params) throws IOException {
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + server.port() + "/" + path);
        for (int i = 0; i < params.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        try (Reader r = new InputStreamReader(new URL(url.toString()).openStream(), StandardCharsets.UTF_8)) {
            JsonObject reply = JsonParser.parseReader(r).getAsJsonObject();
            assertEquals(reply.toString(), 200, reply.get("retCode").getAsInt());
            return reply;
        }
    }

    /** The token of the user with this phone, who logs in on another device (the first time makes the account). */
    protected static String token(String phone) throws IOException {
        api("account/getPhoneCode?phoneNum=" + phone);
        return api("account/login?userName=" + phone + "&phoneCode=" + server.store.codes.get(phone))
                .getAsJsonObject("data").get("token").getAsString();
    }

    /** A small real picture, as encoded bytes. */
    static byte[] picture(int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** Saves what the activity shows as target/NAME.png (tests that draw use GraphicsMode NATIVE). */
    protected static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
