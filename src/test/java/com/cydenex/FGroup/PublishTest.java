/*
 * Publishes stories through the real publish screen against the stub server, then checks what was
 * stored: the uploaded objects, the story's private flag and groups, and how it shows on the
 * timelines. Media and Documents are content providers registered by the tests. Media keeps an
 * in-memory list of file paths, where a row's id is its list position plus one, and it serves
 * those files for reading and writing. Documents answers every query with a display name only.
 * publishScreen, addMedia and send are the shared steps, run in that order: open the screen with
 * text, attach media through the popup, then confirm and wait for the success toast.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.PublishGroupsActivity;
import com.cydenex.FGroup.Activity.PublishStoryActivity;
import com.cydenex.FGroup.Activity.VideoPlayerActivity;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonObject;
import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing a story: photos from the picker, a video, a camera photo, the checks (J23, J24, J31). */
public class PublishTest extends StoryTest {

    /** The device's media store, as the camera and the video picker use it: rows of files. */
    public static class Media extends ContentProvider {
        /**
         * Paths in insertion order; a row's id is its index plus one, so the first insert gets id
         * 1.
         */
        final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Uses the given DATA path; when none is given, it names a new DCIM file after the
            // current row count. For example, with one row already present the name is IMG_1.jpg
            // and the returned id is 2.
            String path = values.getAsString(MediaStore.MediaColumns.DATA);
            files.add(path != null ? path : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    + "/IMG_" + files.size() + ".jpg");
            return ContentUris.withAppendedId(uri, files.size());
        }

        private File file(Uri uri) {
            // Maps an id back to its path. An id of 0 or one past the end throws
            // IndexOutOfBoundsException.
            return new File(files.get((int) ContentUris.parseId(uri) - 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // The images collection uri lists every stored path; any other uri is treated as a
            // single row and answered with that row's path only.
            for (String f : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? files : Collections.singletonList(file(uri).getPath())) {
                cursor.addRow(new Object[]{f});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Parent folders are created first, so a camera writing to a new DCIM path can open
            // the file; the mode string chooses read or write access.
            file(uri).getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        /**
         * MIME types, deletes and updates are not supported; callers get null or zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A documents provider: its rows name a file but give no path. */
    public static class Documents extends Media {
        /**
         * Keeps the cursor it handed out, so a test can check afterwards that the caller closed
         * it.
         */
        MatrixCursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever the uri, returns one row with a display name and no DATA
            // column, so a caller looking for a file path finds none.
            last = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            last.addRow(new Object[]{"cat.mp4"});
            return last;
        }
    }

    /** Opens the publish screen from the main tabs' "+" sheet. */
    static PublishStoryActivity publishScreen(MainActivity main, String text) {
        // Opens the "+" sheet, chooses the text entry in that dialog and types into the new
        // screen, so the caller receives a screen that already holds the text.
        click(main, R.id.img_publish);
        inDialog(R.id.layout_text);
        PublishStoryActivity publish = next(main, PublishStoryActivity.class);
        type(publish, R.id.et_publish, text);
        return publish;
    }

    /** Taps the grid's add cell, then the kind of media (a view of the popup that opens). */
    static void addMedia(PublishStoryActivity publish, int kind) {
        ((GridView) publish.findViewById(R.id.gv_publish)).performItemClick(null, 0, 0);
        // Position 0 of the grid is the add cell. The popup it opens is a separate window, so it
        // is found as the last view the window manager holds rather than in the activity's tree,
        // and kind is the id of the entry tapped inside it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(publish.getWindowManager())).getViews();
        tap(windows.get(windows.size() - 1).findViewById(kind));
    }

    static void send(PublishStoryActivity publish) {
        // Taps the right navigation button, accepts the confirmation and waits for the screen to
        // finish; the success toast is checked only after that.
        navRight(publish);
        confirm();
        waitUntil(publish::isFinishing);
        assertEquals("发布成功!", lastToast());
    }

    @Test
    public void photosFromThePickerToChosenGroupsPrivately() throws Exception {
        // Three pictures in three formats are written before login, so the picker has all three to
        // list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        Files.write(new File(pictures, "a.jpg").toPath(), picture(Color.RED, Bitmap.CompressFormat.JPEG));
        Files.write(new File(pictures, "b.png").toPath(), picture(Color.GREEN, Bitmap.CompressFormat.PNG));
        File webp = new File(pictures, "c.webp");
        Files.write(webp.toPath(), picture(Color.BLUE, Bitmap.CompressFormat.WEBP));
        // Creates a second group for this user through the API before signing in.
        api("groupController/createGroup?token=" + token("13900000321") + "&storyName=%E7%8C%AB%E5%8F%8B%E4%BC%9A");
        MainActivity main = loggedIn("13900000321");
        PublishStoryActivity publish = publishScreen(main, "三张照片");
        addMedia(publish, R.id.tv_photo);
        PhotoPickerActivity picker = next(publish, PhotoPickerActivity.class);
        // The picker's layout is reached by position: child 0 of the content view is the page,
        // whose child 1 is the photo grid and whose child 0 is the top bar, which holds the done
        // button at index 2.
        ViewGroup page = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView photos = (GridView) page.getChildAt(1);
        waitUntil(() -> photos.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            photos.performItemClick(photos.getChildAt(i), i, i);
        }
        TextView done = (TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(2);
        // The done label counts the picked photos out of a limit of nine.
        assertEquals("完成(3/9)", done.getText().toString());
        tap(done);
        // Hands the picker's result back to the publish screen; the grid then holds the three
        // photos plus the add cell, so it shows four.
        result(publish, picker);
        assertEquals(4, ((GridView) publish.findViewById(R.id.gv_publish)).getAdapter().getCount());

        tap(publish.findViewById(R.id.layout_group));
        PublishGroupsActivity groups = next(publish, PublishGroupsActivity.class);
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        // Rows 2 and 3 of the group list are tapped, and the label on the publish screen must then
        // name both groups.
        tap(list.getChildAt(2));
        tap(list.getChildAt(3));
        navRight(groups);
        result(publish, groups);
        String chosen = ((TextView) publish.findViewById(R.id.tv_groups)).getText().toString();
        assertTrue(chosen.contains("我们的家") && chosen.contains("猫友会"));
        ((SwitchButton) publish.findViewById(R.id.switch_private)).setChecked(true);
        // The private switch is turned on before the screenshot is taken and the story is sent.
        screenshot(publish, "publish");
        send(publish);

        JsonObject story = stage("三张照片");
        assertEquals(1, story.get("privateflag").getAsInt());
        // Two groups were chosen, so the story lists two story ids.
        assertEquals(2, story.getAsJsonArray("storyids").size());
        // sourcelist is a comma-separated list of object keys, one per photo, and every key must
        // exist in the server's object store.
        String[] keys = story.get("sourcelist").getAsString().split(",");
        assertEquals(3, keys.length);
        assertTrue(server.store.objects.keySet().containsAll(Arrays.asList(keys)));
        // The WebP went as JPEG; the picked file stays as it was.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decoding bounds only fills outMimeType without reading pixels; the same options object
        // is reused, so each decode overwrites the type from the one before.
        bounds.inJustDecodeBounds = true;
        List<String> sent = new ArrayList<>();
        for (String key : keys) {
            byte[] object = server.store.objects.get(key);
            BitmapFactory.decodeByteArray(object, 0, object.length, bounds);
            sent.add(bounds.outMimeType);
        }
        // The types are sorted so the check does not depend on the order of the keys.
        Collections.sort(sent);
        assertEquals(Arrays.asList("image/jpeg", "image/jpeg", "image/png"), sent);
        BitmapFactory.decodeFile(webp.getPath(), bounds);
        assertEquals("image/webp", bounds.outMimeType);

        result(main, publish);
        // After a refresh, the private story shows in the private timeline with its three images
        // and is absent from the public one.
        RecyclerView community = timeline(main, "private");
        pull((View) community.getParent());
        assertEquals(3, ((GridView) row(community, "三张照片").findViewById(R.id.grid_images)).getAdapter().getCount());
        RecyclerView events = timeline(main, "public");
        pull((View) events.getParent());
        assertFalse(texts(events).contains("三张照片"));
    }

    @Test
    public void emptyOrRefusedStoryIsSaid() throws Exception {
        MainActivity main = loggedIn("13900000322");
        PublishStoryActivity publish = publishScreen(main, "");
        // Empty text is rejected with a toast.
        navRight(publish);
        confirm();
        assertEquals("内容不可为空!", lastToast());

        // A group's own publish screen, and meanwhile the user left that group.
        Intent intent = new Intent(main, PublishStoryActivity.class)
                .putExtra("GROUP_ID", "17594").putExtra("GROUP_NAME", "我们的家");
        // Built directly from an intent carrying a group id and name, which is how a group's own
        // publish screen is started.
        publish = Robolectric.buildActivity(PublishStoryActivity.class, intent).setup().get();
        type(publish, R.id.et_publish, "你好");
        // The user leaves that group through the API while the screen is open, so the publish is
        // refused.
        api("groupController/removeGroup?token=" + UserManager.sharedInfo().getToken() + "&storyid=17594&removetype=1");
        navRight(publish);
        confirm();
        waitUntil(() -> "发布失败,请重试!".equals(lastToast()));
        // After the failure, the loading overlay is hidden again.
        assertEquals(View.GONE, publish.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void oneVideoThenPlayIt() throws Exception {
        // Registers Media under the authority media and adds the movie as a row whose DATA is its
        // path; insert returns the content uri that the picker result carries.
        Media media = Robolectric.setupContentProvider(Media.class, "media");
        File movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "cat.mp4");
        movie.getParentFile().mkdirs();
        Files.write(movie.toPath(), "a small video".getBytes());
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, movie.getPath());
        Uri video = media.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);

        MainActivity main = loggedIn("13900000323");
        PublishStoryActivity publish = publishScreen(main, "一段视频");
        addMedia(publish, R.id.tv_video);
        // The video picker's request is answered directly with the row's uri, without running a
        // picker activity.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(video));
        send(publish);
        String key = stage("一段视频").get("sourcelist").getAsString();
        // The uploaded object holds the file's bytes unchanged.
        assertArrayEquals("a small video".getBytes(), server.store.objects.get(key));

        result(main, publish);
        RecyclerView events = timeline(main, "public");
        pull((View) events.getParent());
        tap(row(events, "一段视频").findViewById(R.id.img_video_snap));
        VideoPlayerActivity player = next(main, VideoPlayerActivity.class);
        // The player streams the uploaded key from the stub server on the local port.
        assertEquals("http://127.0.0.1:" + server.port() + "/" + key,
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void mediaThePlatformCannotReadAreNoCrash() throws Exception {
        // Registers Documents under the authority docs, whose rows give a display name only.
        Documents docs = Robolectric.setupContentProvider(Documents.class, "docs");
        MainActivity main = loggedIn("13900000324");
        PublishStoryActivity publish = publishScreen(main, "一段视频");
        addMedia(publish, R.id.tv_video);
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        // Reading the picked uri must close the cursor the provider returned, even though no path
        // could be found in it.
        assertTrue(docs.last.isClosed());

        // A photo whose header the platform does not read is sent as it is.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_1.heic");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "a newer picture format".getBytes());
        // A screen started with a path extra publishes that file directly; its bytes are not a
        // picture the platform can decode, and the upload must equal them byte for byte.
        publish = Robolectric.buildActivity(PublishStoryActivity.class,
                new Intent(main, PublishStoryActivity.class).putExtra("path", photo.getPath())).setup().get();
        type(publish, R.id.et_publish, "新格式的照片");
        send(publish);
        assertArrayEquals("a newer picture format".getBytes(), server.store.objects.get(stage("新格式的照片").get("sourcelist").getAsString()));
    }

    @Test
    public void cameraPhoto() throws Exception {
        // Media receives the camera's writes, and external storage is reported as mounted, before
        // the camera flow starts.
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = loggedIn("13900000325");
        // Registers an activity that resolves the image-capture action, so the app finds something
        // to start.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(main, R.id.img_publish);
        inDialog(R.id.layout_camera);
        // once allowed, the camera opens for the first shot; the second is a new tap
        grantAsked(main);

        // Two rounds: the first returns RESULT_OK with nothing written to the output uri, and the
        // second writes a JPEG there first. Only the second round reopens the sheet, because
        // granting the permission already started the first shot.
        for (int shots = 0; shots < 2; shots++) {
            if (shots == 1) {
                click(main, R.id.img_publish);
                inDialog(R.id.layout_camera);
            }
            Intent shoot = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
            if (shots == 1) {
                // EXTRA_OUTPUT is the uri the app inserted into Media, so opening it for writing
                // goes through Media.openFile.
                try (OutputStream out = main.getContentResolver().openOutputStream(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    out.write(picture(Color.YELLOW, Bitmap.CompressFormat.JPEG));
                }
            }
            shadowOf(main).receiveResult(shoot, Activity.RESULT_OK, null);
        }
        // The first shot came back with nothing written.
        assertEquals("文件不存在!", lastToast());
        // Only the second shot, which wrote a file, opens the publish screen.
        PublishStoryActivity publish = next(main, PublishStoryActivity.class);
        type(publish, R.id.et_publish, "刚拍的");
        send(publish);
        byte[] photo = server.store.objects.get(stage("刚拍的").get("sourcelist").getAsString());
        // The uploaded photo decodes as an image 64 pixels wide.
        assertEquals(64, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
    }
}
