/*
 * Drives the owner's app to the second tab of the Meet page and hands in photos for a guardian
 * task, then checks what the server stored. tasks() opens that tab and returns its list, task()
 * finds a row by its task number, and ownerApp() restarts the app from a saved session. The photo
 * test gives the capture intent a target, goes through the permission prompt and a camera result
 * with no file, then adds album photos and submits. It reads server.store to check each upload.
 * The second test checks that reaching the end of the list keeps its rows.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.PublishTaskActivity;
import com.cydenex.FGroup.Fragment.MeetFragment;
import com.cydenex.FGroup.Fragment.RYAdoptTaskFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import static com.cydenex.FGroup.MeetTest.OWNER;
import static com.cydenex.FGroup.MeetTest.fragment;
import static com.cydenex.FGroup.MeetTest.meetTab;
import static com.cydenex.FGroup.MeetTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo for a guardian task of my adopted animal, from the camera and the album (J60). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class TaskTest extends AppTest {

    /** The "领养守护" tab of the Meet page, its list loaded. */
    static RecyclerView tasks(MainActivity main) {
        MeetFragment meet = meetTab(main);
        // The tap comes before the lookup below, which searches the Meet fragment's children for
        // the RYAdoptTaskFragment; tab index 1 is the second tab.
        tap(((TabLayout) meet.getView().findViewById(R.id.tab_meet)).getTabAt(1).view);
        RecyclerView list = fragment(meet.getChildFragmentManager().getFragments(), RYAdoptTaskFragment.class)
                .getView().findViewById(R.id.rv_find);
        return list;
    }

    /**
     * The row is looked up through MeetTest.row by its txt_mood text, which is "任务单号" followed by
     * the id, e.g. "任务单号4003".
     */
    static View task(RecyclerView list, String id) {
        return row(list, R.id.txt_mood, "任务单号" + id);
    }

    /** The owner's app, started again later with the session it saved: its pages load as they are made. */
    MainActivity ownerApp() {
        // Logging in first makes the session get saved. freshProcess then drops the in-memory
        // state, so the app started next must rely on what was saved.
        loggedIn(OWNER);
        freshProcess();
        return startApp().get();
    }

    @Test
    public void photoForAGuardianTask() throws Exception {
        // Registers PublishTest.Media under the "media" authority, the one MediaStore URIs use, so
        // content resolver calls on those URIs in this test reach it.
        Robolectric.setupContentProvider(PublishTest.Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = ownerApp();
        // Without a resolvable activity for ACTION_IMAGE_CAPTURE the package manager reports no
        // camera; this entry gives the capture intent a target.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        RecyclerView list = tasks(main);
        // Finding row 4005 first waits for the list to load, so the count below runs on a full
        // list.
        task(list, "4005");
        assertEquals(5, list.getChildCount());
        assertEquals(View.VISIBLE, task(list, "4003").findViewById(R.id.img_dwc).getVisibility());
        assertEquals(View.VISIBLE, task(list, "4001").findViewById(R.id.img_yqd).getVisibility());

        // The first tap asks for the camera; once allowed, the next tap opens it.
        tap(task(list, "4003").findViewById(R.id.img_chat));
        grantAsked(main);
        tap(task(list, "4003").findViewById(R.id.img_chat));
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        // RESULT_OK comes back but nothing was written to the EXTRA_OUTPUT URI, so the app finds
        // no file and shows "文件不存在!".
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals("文件不存在!", lastToast());

        tap(task(list, "4003").findViewById(R.id.img_chat));
        shot = shadowOf(main).getNextStartedActivityForResult();
        // This time a yellow JPEG is written to the URI the capture intent named before the result
        // is returned, so the publish screen opens.
        try (OutputStream out = main.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture(Color.YELLOW, Bitmap.CompressFormat.JPEG));
        }
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
        PublishTaskActivity publish = next(main, PublishTaskActivity.class);
        GridView grid = publish.findViewById(R.id.gv_publish);
        // Two cells: the one camera photo plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());
        // the task number is no group's name
        assertEquals("", text(publish, R.id.tv_groups));

        // Three more photos from the album, through the grid's add cell; the WebP one is sent as a JPEG, the file left as it
        // was, and one the platform can't read is sent as it is.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "task.png");
        album.getParentFile().mkdirs();
        Files.write(album.toPath(), picture(Color.MAGENTA, Bitmap.CompressFormat.PNG));
        File webp = new File(album.getParentFile(), "task.webp");
        byte[] webpBytes = picture(Color.CYAN, Bitmap.CompressFormat.WEBP);
        Files.write(webp.toPath(), webpBytes);
        File broken = new File(album.getParentFile(), "task.bmp");
        Files.write(broken.toPath(), "no picture".getBytes());
        // Position 1 is the add cell, which sits after the single photo.
        grid.performItemClick(null, 1, 1);
        tap(shadowOf(publish.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo));
        PhotoPickerActivity picker = next(publish, PhotoPickerActivity.class);
        GridView photos = (GridView) find(picker.getWindow().getDecorView(), v -> v instanceof GridView);
        waitUntil(() -> photos.getChildCount() > 0);
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            // Only these three files are picked, out of whatever else the picker lists.
            if (Arrays.asList(album.getPath(), webp.getPath(), broken.getPath()).contains(photos.getAdapter().getItem(i))) {
                photos.performItemClick(photos.getChildAt(i), i, i);
            }
        }
        tap(find(picker.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("完成")));
        result(publish, picker);
        // 1 camera photo + 3 album photos + the add cell = 5.
        assertEquals(5, grid.getAdapter().getCount());
        screenshot(publish, "task_publish");

        type(publish, R.id.et_publish, "团子今天很乖");
        navRight(publish);
        // navRight asks for confirmation; the dialog's positive button sends the task log.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        waitUntil(publish::isFinishing);
        assertEquals("提交成功!", lastToast());

        // One task log per photo, the text with the first; the task is now handed in.
        assertArrayEquals(webpBytes, Files.readAllBytes(webp.toPath()));
        List<String> texts = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (JsonElement e : api("rYBoxController/getStarAnimalDetail?animalid=2008").getAsJsonObject("data").getAsJsonArray("img")) {
            JsonObject p = e.getAsJsonObject();
            // String.valueOf of a JsonElement gives its JSON text, so a string id is compared with
            // its quotes, "\"4003\""; the texts at 278 are compared the same way.
            if (String.valueOf(p.get("taskid")).equals("\"4003\"")) {
                texts.add(String.valueOf(p.get("txtcontent")));
                byte[] photo = server.store.objects.get(p.get("photourl").getAsString());
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Decoding only the bounds reads the header: an unreadable upload leaves
                // outMimeType null and outWidth -1, which gives the entry "null -1".
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(photo, 0, photo.length, bounds);
                types.add(bounds.outMimeType + " " + bounds.outWidth);
            }
        }
        // Sorting makes the check independent of the order of the logs. The expected list has two
        // JPEGs (the camera photo and the converted WebP), the PNG, and the unreadable file, each
        // readable one 64 pixels wide.
        Collections.sort(types);
        assertEquals(Arrays.asList("image/jpeg 64", "image/jpeg 64", "image/png 64", "null -1"), types);
        assertTrue(texts.contains("\"团子今天很乖\""));
        // Pulls the list's parent to refresh; img_ytj shown on the row means the task now counts
        // as handed in.
        pull((View) list.getParent());
        waitUntil(() -> task(list, "4003").findViewById(R.id.img_ytj).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "w360dp-h480dp-xhdpi")
    public void scrollingToTheEndKeepsTheTasks() {
        RecyclerView list = tasks(ownerApp());
        task(list, "4005");
        // 5000 pixels is more than the rows fill, so the list lands at its end.
        list.scrollBy(0, 5000);
        // At the end of the list the next page is asked for; there is none.
        settleNetwork();
        // Still 5: the next page that was asked for added no rows.
        assertEquals(5, list.getAdapter().getItemCount());
    }
}
