/*
 * Tests the animal screen reached from the owner's animal list in MeetTest: naming it and leaving
 * messages through InputActivity, confirming receipt of an adopted animal, and rating feeding
 * photos. Actions go through the app's views. Results are checked against the server with api
 * calls that use fixed animal, relation and photo ids from the owner's existing data.
 */
package com.cydenex.FGroup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydenex.FGroup.Activity.InputActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.RYAnimalInfoActivity;
import com.cydenex.FGroup.Fragment.RYAnimalStageFragment;
import com.cydenex.FGroup.Manager.UserManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;

import static com.cydenex.FGroup.MeetTest.OWNER;
import static com.cydenex.FGroup.MeetTest.back;
import static com.cydenex.FGroup.MeetTest.fragment;
import static com.cydenex.FGroup.MeetTest.myAnimals;
import static com.cydenex.FGroup.MeetTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My animal's screen: name it, leave it a message, confirm I received it, rate its photos (J57, J58). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AnimalTest extends AppTest {

    /** Opens the fed animal with that code from the "我的动物" list. */
    static RYAnimalInfoActivity fedAnimal(MainActivity main, String code) {
        // Taps the user area of the row that MeetTest.animal finds for the code. The start is
        // recorded on main.
        tap(MeetTest.animal(myAnimals(main), code).findViewById(R.id.layout_user));
        return next(main, RYAnimalInfoActivity.class);
    }

    /** Types the text into the input screen that button opens; returns what the field held first. */
    static String input(RYAnimalInfoActivity info, int button, String text) {
        tap(info.findViewById(button));
        InputActivity input = next(info, InputActivity.class);
        // Read before typing, so the caller sees what the screen prefilled, such as the current
        // name when naming.
        String before = text(input.getWindow().getDecorView(), R.id.input_edit);
        type(input, R.id.input_edit, text);
        // The rightmost nav item confirms. result then hands InputActivity's result back, and the
        // info screen sends the request.
        navRight(input);
        result(info, input);
        return before;
    }

    static JsonObject animal(long id) throws Exception {
        // Reads the detail without a token and returns only its data object. api fails unless
        // retCode is 200.
        return api("rYBoxController/getStarAnimalDetail?animalid=" + id).getAsJsonObject("data");
    }

    @Test
    public void nameAndLeaveAMessage() throws Exception {
        RYAnimalInfoActivity info = fedAnimal(back(OWNER), "SH0001");
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_mingming).getVisibility());

        // The name is cut to 16 characters as it is typed; the next naming starts from it.
        assertEquals("豆豆", input(info, R.id.btn_mingming, "豆豆是一只三岁的田园犬爱追球也爱吃罐头"));
        waitUntil(() -> "起名成功".equals(lastToast()));
        assertEquals("豆豆是一只三岁的田园犬爱追球也爱", text(info.getWindow().getDecorView(), R.id.name));
        String token = UserManager.sharedInfo().getToken();
        // The server stored the shortened name as well, read back through the owner's relation
        // 3001.
        assertEquals("豆豆是一只三岁的田园犬爱追球也爱", api("rYBoxController/getAnimalDetail?relid=3001&token=" + token)
                .getAsJsonObject("data").getAsJsonObject("animal").get("name").getAsString());
        // Naming again opens with the current, shortened name prefilled.
        assertEquals("豆豆是一只三岁的田园犬爱追球也爱", input(info, R.id.btn_mingming, "豆豆"));
        waitUntil(() -> text(info.getWindow().getDecorView(), R.id.name).equals("豆豆"));

        input(info, R.id.btn_liuyan, "豆豆要乖乖吃饭");
        waitUntil(() -> "留言成功".equals(lastToast()));
    }

    @Test
    public void confirmReceivingAnAdoptedAnimal() throws Exception {
        MainActivity main = back(OWNER);
        ViewPager cards = myAnimals(main).findViewById(R.id.vp_meet);
        // The cards exist only once the pager has its adapter.
        waitUntil(() -> cards.getAdapter() != null);
        tap(cards.getChildAt(0).findViewById(R.id.vc_meet));
        RYAnimalInfoActivity info = next(main, RYAnimalInfoActivity.class);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_wangwang).getVisibility());

        tap(info.findViewById(R.id.btn_wangwang));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.getButton(Dialog.BUTTON_POSITIVE));
        waitUntil(() -> "已确认接到".equals(lastToast()));
        // The server's adopt field for animal 2009 must read 3 once receipt is confirmed.
        assertEquals(3, animal(2009).getAsJsonObject("animal").get("adopt").getAsInt());

        // A second confirmation is refused, and the refusal is shown.
        tap(info.findViewById(R.id.btn_wangwang));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE));
        waitUntil(() -> "该动物不在待接收状态".equals(lastToast()));
    }

    static boolean shows(View row, int icon) {
        ImageView like = row.findViewById(R.id.img_like);
        // Compares pixels with the decoded resource, since the drawable instances differ. This
        // requires the icon to be a BitmapDrawable.
        return ((BitmapDrawable) like.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(like.getResources(), icon));
    }

    /** The rating the server holds for that photo of 豆豆 (0: none). */
    static int rating(String photo) {
        // Called inside waitUntil lambdas, which cannot throw checked exceptions, so failures are
        // rethrown as AssertionError.
        try {
            for (JsonElement p : animal(2001).getAsJsonArray("img")) {
                if (p.getAsJsonObject().get("tasklogid").getAsString().equals(photo)) {
                    return p.getAsJsonObject().has("userthink") ? p.getAsJsonObject().get("userthink").getAsInt() : 0;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A photo id missing from the list fails with the id as the message.
        throw new AssertionError(photo);
    }

    @Test
    public void rateFeedingPhotos() throws Exception {
        RYAnimalInfoActivity info = fedAnimal(back(OWNER), "SH0001");
        RecyclerView list = fragment(info.getSupportFragmentManager().getFragments(), RYAnimalStageFragment.class)
                .getView().findViewById(R.id.rv_find);
        View row = row(list, R.id.tv_content, "豆豆今天吃完了一整罐");
        // An unrated photo shows emoji_0.
        assertTrue(shows(row, R.mipmap.emoji_0));
        assertTrue(row.findViewById(R.id.img_like).isShown());
        // Tapping the icon opens the rating strip. The second choice, img_like2, must be stored by
        // the server as 2.
        tap(row.findViewById(R.id.img_like));
        assertTrue(row.findViewById(R.id.layout_like).isShown());
        tap(row.findViewById(R.id.img_like2));
        // The row is found again on each check, since rebinding can put this photo in a different
        // recycled view.
        waitUntil(() -> shows(row(list, R.id.tv_content, "豆豆今天吃完了一整罐"), R.mipmap.pingjia2) && rating("5001") == 2);

        // A new photo arrives; after a pull it shows unrated, whichever row showed a rating before.
        api("rYBoxController/photoupload?token=" + UserManager.sharedInfo().getToken()
                + "&animalid=2001&mediatype=1&photourl=p.jpg&txtcontent=" + URLEncoder.encode("豆豆在晒太阳", "UTF-8"));
        // The pull goes to the list's parent, the SwipeRefreshLayout.
        pull((View) list.getParent());
        assertTrue(shows(row(list, R.id.tv_content, "豆豆在晒太阳"), R.mipmap.emoji_0));
        // Adding a row must not shift the earlier photo's rating onto another row.
        assertTrue(shows(row(list, R.id.tv_content, "豆豆今天吃完了一整罐"), R.mipmap.pingjia2));
        screenshot(info, "animal_photos");
    }
}
