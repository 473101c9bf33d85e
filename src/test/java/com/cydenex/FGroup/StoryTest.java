package com.cydenex.FGroup;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Fragment.LatestFragment;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** What the story tests share: other users acting through the stand-in server, and the screens' lists. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public abstract class StoryTest extends AppTest {

    /** That user publishes a text story (more as query text, e.g. "&storyidlist=17594"). */
    static long post(String token, String text, String more) throws IOException {
        return api("storyController/publishStory?token=" + token + "&eventtype=3&stagecontent="
                + URLEncoder.encode(text, "UTF-8") + more).getAsJsonObject("data").get("stageid").getAsLong();
    }

    static RecyclerView timeline(MainActivity main, String type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LatestFragment) {
                for (Fragment sub : f.getChildFragmentManager().getFragments()) {
                    if (type.equals(sub.getArguments().getString("latestType"))) {
                        return sub.getView().findViewById(R.id.rv_find);
                    }
                }
            }
        }
        throw new AssertionError("no " + type + " timeline");
    }

    /** The texts of the shown rows that have the view id, top first. */
    static List<String> rows(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                out.add(text(list.getChildAt(i), id));
            }
        }
        return out;
    }

    /** The story texts the timeline shows, top first. */
    static List<String> texts(RecyclerView list) {
        return rows(list, R.id.tv_content);
    }

    /** The shown row whose view id's text starts with text, once there is one. */
    static View row(RecyclerView list, int id, String text) {
        waitUntil(() -> rows(list, id).stream().anyMatch(t -> t.startsWith(text)));
        for (int i = 0; ; i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(id) != null && text(row, id).startsWith(text)) {
                return row;
            }
        }
    }

    static View row(RecyclerView list, String text) {
        return row(list, R.id.tv_content, text);
    }

    static String say(String text) throws IOException {
        return "&comment=" + URLEncoder.encode(text, "UTF-8");
    }

    /** Taps a view of the dialog shown last. */
    static void inDialog(int id) {
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    static JsonObject stage(String text) {
        return server.store.stages.values().stream().filter(s -> text.equals(Store.text(s, "stagecontent")))
                .findFirst().orElseThrow(AssertionError::new);
    }

}
