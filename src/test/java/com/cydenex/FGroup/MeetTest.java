package com.cydenex.FGroup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cydenex.FGroup.Activity.ChatActivity;
import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.MeetActivity;
import com.cydenex.FGroup.Activity.RYAnimalInfoActivity;
import com.cydenex.FGroup.Activity.UserLoginActivity;
import com.cydenex.FGroup.Fragment.Meet2Fragment;
import com.cydenex.FGroup.Fragment.MeetFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My animals and my "遇见" card on the Meet tab: pager, list, invite poster, activation (J59). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class MeetTest extends AppTest {
    /** The seeded account that owns animals. */
    static final String OWNER = "13800000001";

    /** Logs in; the login screen closes and the main screen comes back to the front. */
    static MainActivity back(String phone) {
        ActivityController<MainActivity> main = startApp();
        login(next(main.get(), UserLoginActivity.class), phone);
        main.pause().stop().restart().start().resume();
        return main.get();
    }

    static <T extends Fragment> T fragment(List<Fragment> list, Class<T> type) {
        return list.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow(AssertionError::new);
    }

    /** Taps the "遇见" tab and returns its page; its first tab is "我的动物". */
    static MeetFragment meetTab(MainActivity main) {
        tap((View) main.findViewById(R.id.img_meet).getParent());
        ViewPager tabs = main.findViewById(R.id.vp_latest);
        return (MeetFragment) ((FragmentStatePagerAdapter) tabs.getAdapter()).getItem(tabs.getCurrentItem());
    }

    /** The "我的动物" page. */
    static View myAnimals(MainActivity main) {
        View page = fragment(meetTab(main).getChildFragmentManager().getFragments(), Meet2Fragment.class).getView();
        settle();
        return page;
    }

    /** The list's row whose view with that id shows that text, once it is there. */
    static View row(RecyclerView list, int id, String text) {
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                found[0] = text(list.getChildAt(i), id).equals(text) ? list.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The "我的动物" row of the animal with that code. */
    static View animal(View page, String code) {
        return row(page.findViewById(R.id.rv_meet), R.id.txt_animalcode, "编号：" + code);
    }

    @Test
    public void myAnimalsCardsAndInvitePoster() throws Exception {
        MainActivity main = back(OWNER);
        View page = myAnimals(main);
        RecyclerView list = page.findViewById(R.id.rv_meet);
        animal(page, "SH0003");
        assertEquals("小友", text(page, R.id.txt_name));
        // Activity 150 lies between the levels at 100 and 300.
        waitUntil(() -> text(page, R.id.txt_active).equals("150/300"));
        assertEquals("活跃等级 2", text(page, R.id.tv_active));

        // The adopted animals as cards, newest adoption first; the fed ones as rows, newest first.
        ViewPager cards = page.findViewById(R.id.vp_meet);
        waitUntil(() -> cards.getAdapter() != null);
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals("编号：BJ0003", text(cards.getChildAt(0), R.id.txt_num));
        assertEquals("联系：010-60002222", text(cards.getChildAt(0), R.id.txt_tel));
        assertEquals(3, list.getAdapter().getItemCount());
        // the animals I own (two adopted, one whose rations last) and the feeding days the rows show
        assertEquals("动物数量：3", text(page, R.id.tv_charm));
        long days = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            days += Long.parseLong(text(list.getChildAt(i), R.id.txt_mood).replaceAll(".*共喂养了(\\d+)天", "$1"));
        }
        assertEquals(String.valueOf(days), text(page, R.id.txt_quota));
        assertEquals(View.VISIBLE, animal(page, "SH0004").findViewById(R.id.img_syz).getVisibility());
        assertEquals("剩余口粮：30天", text(animal(page, "SH0004"), R.id.txt_feedfishdays));
        assertEquals(View.VISIBLE, animal(page, "SH0003").findViewById(R.id.img_yjs).getVisibility());
        screenshot(main, "meet");

        tap(animal(page, "SH0004").findViewById(R.id.layout_user));
        assertEquals(3003, next(main, RYAnimalInfoActivity.class).getIntent().getLongExtra("REL_ID", 0));
        tap(animal(page, "SH0004").findViewById(R.id.img_chat));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2008", chat.getStringExtra("CHAT_IDENTITY"));
        // That row reused for the animal whose rations ran out opens nothing and shows no rations.
        View reused = ShopTest.rebind(list, list.getChildAdapterPosition(animal(page, "SH0004")),
                list.getChildAdapterPosition(animal(page, "SH0003")));
        assertEquals("", text(reused, R.id.txt_feedfishdays));
        shadowOf(main).clearNextStartedActivities();
        reused.findViewById(R.id.img_chat).performClick();
        reused.findViewById(R.id.layout_user).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        tap(page.findViewById(R.id.txt_check));
        MeetActivity all = next(main, MeetActivity.class);
        RecyclerView allList = all.findViewById(R.id.rv_meet);
        waitUntil(() -> allList.getChildCount() == 3);

        // The invite poster carries my invite code as a QR code; it can be saved to the gallery.
        tap(page.findViewById(R.id.layout_invite));
        ImageView qr = page.findViewById(R.id.img_poster);
        waitUntil(() -> qr.getDrawable() != null);
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
        String code = server.store.inviteCodes.entrySet().stream().filter(e -> e.getValue() == 10001)
                .findFirst().orElseThrow(AssertionError::new).getKey();
        assertEquals("https://invite.example/invite/invite.html?invitecode=" + code, link);
        tap(page.findViewById(R.id.txt_save));
        assertEquals("保存成功", lastToast());
        tap(page.findViewById(R.id.view_background));
        assertEquals(View.GONE, page.findViewById(R.id.layout_background).getVisibility());
    }

    @Test
    public void activationAsksForACode() throws Exception {
        MainActivity main = back("13900000750");
        View page = myAnimals(main);
        // The entry is hidden once the user is known (initData); its handler is what runs it.
        assertTrue(page.findViewById(R.id.layout_active).performClick());
        waitUntil(() -> shadowOf(main.getApplication()).getLatestPopupWindow() != null);
        PopupWindow window = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // the code field can take focus and the keyboard
        WindowManager.LayoutParams popup = (WindowManager.LayoutParams) window.getContentView().getRootView().getLayoutParams();
        assertEquals(0, popup.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ((TextView) window.getContentView().findViewById(R.id.et_code)).setText("WRONG");
        tap(window.getContentView().findViewById(R.id.layout_active));
        waitUntil(() -> "激活码无效".equals(lastToast()));

        assertTrue(page.findViewById(R.id.layout_active).performClick());
        waitUntil(window::isShowing);
        ((TextView) window.getContentView().findViewById(R.id.et_code)).setText("MEET2020");
        tap(window.getContentView().findViewById(R.id.layout_active));
        waitUntil(() -> "邂逅已开启".equals(lastToast()));
        long me = com.cydenex.FGroup.Manager.UserManager.sharedInfo().getMyInfo().getUserid();
        assertEquals(1, server.store.users.get(me).get("comeacrossstatus").getAsInt());
        MainTabsTest.pullOffline(page.findViewById(R.id.layout_refresh));
    }
}
