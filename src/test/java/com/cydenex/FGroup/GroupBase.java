package com.cydenex.FGroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.GroupsActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPickerActivity;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the group tests share: other users' requests through the API, rows, dialogs, inputs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class GroupBase extends AppTest {

    static int level(long group, long user) {
        return server.store.relations.get(group).getOrDefault(user, 0);
    }

    static View at(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What a view shows: the texts of its TextViews, " | " between them. */
    static String rows(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String s = rows(((ViewGroup) v).getChildAt(i));
            out.append(out.length() > 0 && !s.isEmpty() ? " | " : "").append(s);
        }
        return out.toString();
    }

    /** Which of the views are shown, e.g. "101" for the first and third. */
    static String shown(Activity a, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return out.toString();
    }

    /** Taps a view inside a row and waits for the toast. */
    static void tap(View row, int id, String toast) {
        assertTrue(row.findViewById(id).performClick());
        waitUntil(() -> toast.equals(lastToast()));
    }

    /** Me tab → 我的圈子, once it lists that many rows (titles included). */
    static GroupsActivity myGroups(MainActivity main, int rows) {
        click(main, R.id.layout_groups);
        GroupsActivity groups = next(main, GroupsActivity.class);
        RecyclerView rv = groups.findViewById(R.id.rv_list);
        waitUntil(() -> rv.getAdapter().getItemCount() == rows && rv.findViewHolderForAdapterPosition(rows - 1) != null);
        return groups;
    }

    /** A red JPEG picked in the gallery the screen opened. */
    static void pickPhoto(Activity screen) throws Exception {
        next(screen, PhotoPickerActivity.class);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(screen).receiveResult(new Intent(screen, PhotoPickerActivity.class), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(file.getPath()))));
    }

    /** Signs in by SMS code through the API (the first time makes the account): token and loginUser. */
    static JsonObject account(String phone) throws Exception {
        api("account/getPhoneCode", "phoneNum", phone);
        return api("account/login", "userName", phone, "phoneCode", server.store.codes.get(phone)).getAsJsonObject("data");
    }

    static String token(JsonObject account) {
        return account.get("token").getAsString();
    }

    static long id(JsonObject account) {
        return account.getAsJsonObject("loginUser").get("userid").getAsLong();
    }

    static String lastMsgId() {
        return server.store.msgs.get(server.store.msgs.size() - 1).get("msgid").getAsString();
    }

    /** Until the step it returns runs, the server turns requests of that path down with this message. */
    static Runnable refuse(String path, String desc) {
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
        StubServer.Handler real = routes.put(path, r -> {
            throw new StubServer.Reply(500, desc);
        });
        return () -> routes.put(path, real);
    }

    static long newGroup(String token, String name) throws Exception {
        return api("groupController/createGroup", "token", token, "storyName", name, "storyType", "1")
                .getAsJsonObject("data").get("storyid").getAsLong();
    }
}
