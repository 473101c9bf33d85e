/*
 * Scans QR codes end to end: it writes a PNG of the code to a temp file, names that file in the
 * fgroup.camera.frame system property, then runs the real capture screen and hands its result back
 * to the caller. card builds the text of an app card, and scan runs the capture screen and returns
 * whatever the caller starts next. The tests check which screen opens from the Latest tab and from
 * Add Friend, and what is shown when the camera permission is refused.
 */
package com.cydenex.FGroup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.cydenex.FGroup.Activity.AddFriendActivity;
import com.cydenex.FGroup.Activity.GroupInfoActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.UserActivity;
import com.cydenex.FGroup.Activity.WebActivity;
import com.cydenex.FGroup.Util.TimeFormatter;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Scanning QR codes: a user's card opens the profile, a group's the group, others a web page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest extends AppTest {

    /** Puts a QR code of text, drawn by the app's own encoder, before the camera. */
    static void frame(String text) throws IOException {
        // Encodes with the library's own encoder at 400 by 400 with no logo.
        Bitmap qr = CodeUtils.createImage(text, 400, 400, null);
        File file = File.createTempFile("frame", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each call replaces the property, so the most recent frame call decides what the
        // following scans see.
        System.setProperty("fgroup.camera.frame", file.getPath());
    }

    /** The text of a card's code as QRCodeActivity builds it. */
    static String card(String kind, long id) {
        // The payload joins kind, id and the current month-day hour:minute with underscores
        // between two markers; for example, kind user and id 10002 give a payload starting with
        // the marker and then user_10002_. Base64.DEFAULT ends the encoding with a line break, and
        // the result is appended after a question mark.
        String payload = "[you]" + kind + "_" + id + "_" + TimeFormatter.date2String(new Date(), "MM-dd HH:mm") + "[you]";
        return "http://www.app-host.example?" + new String(Base64.encode(payload.getBytes(), Base64.DEFAULT));
    }

    /** Runs the scanner that from started, hands its answer back; returns what that opened, or null. */
    static Intent scan(Activity from) {
        // The scanner request is peeked rather than consumed, so next can still take it.
        Intent ask = shadowOf(from).peekNextStartedActivity();
        CaptureActivity camera = next(from, CaptureActivity.class);
        // Records the head of the started-activity queue once the camera has been taken; if the
        // result starts nothing new, the later peek returns this same object and the method
        // returns null.
        Intent before = shadowOf(from).peekNextStartedActivity();
        shadowOf(from).receiveResult(ask, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // Idling the main looper lets any work posted by the result handler run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).peekNextStartedActivity() == before ? null : shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void latestTabScanOfUserCardOpensProfileOnceCameraAllowed() throws IOException {
        MainActivity main = loggedIn("13900000510");
        frame(card("user", 10002));
        click(main, R.id.img_scan);
        // From the Latest tab the camera needs permission first, and granting it starts the scan.
        grantAsked(main);
        Intent opened = scan(main);
        assertEquals(UserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(10002L, opened.getLongExtra("USER_ID", 0));
    }

    @Test
    public void addFriendScanOfGroupCardOpensGroup() throws IOException {
        loggedIn("13900000511");
        frame(card("group", 17594));
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        click(add, R.id.layout_qr_code);
        Intent opened = scan(add);
        assertEquals(GroupInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(17594L, opened.getLongExtra("STORY_ID", 0));
    }

    /** Only "?" and Base64 of kind_id is the app's own code; the Latest tab opens others as web pages. */
    @Test
    public void otherCodesOpenWebPageInLatestAndNothingInAddFriend() throws IOException {
        MainActivity main = loggedIn("13900000512");
        // The camera permission is granted up front, so each tap goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] texts = {"https://www.example.com/page", "https://www.example.com/s?q=dog.cat"};
        for (String text : texts) {
            frame(text);
            click(main, R.id.img_scan);
            Intent opened = scan(main);
            assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(text, opened.getStringExtra("WEB_URL"));
        }
        // a query of kind_word in Base64 is no card of the app's: nothing opens
        frame("https://www.example.com/s?" + Base64.encodeToString("group_abc".getBytes(), Base64.NO_WRAP));
        click(main, R.id.img_scan);
        assertNull(scan(main));
        AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        // a query that reads as kind_id with a word for the id is no card either
        String other = "https://www.example.com/?" + Base64.encodeToString("user_guest".getBytes(), Base64.NO_WRAP);
        // From Add Friend, none of these codes opens anything, web links included.
        for (String text : new String[]{texts[0], texts[1], other}) {
            frame(text);
            click(add, R.id.layout_qr_code);
            assertNull(scan(add));
        }
    }

    @Test
    public void cameraRefusedExplainsInsteadOfScanning() {
        MainActivity main = loggedIn("13900000513");
        click(main, R.id.img_scan);
        // Answers the last permission request as denied; the dialog that follows must explain the
        // refusal instead of opening the scanner.
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("相机权限被拒绝,无法打开相机", message.getText().toString());
    }
}
