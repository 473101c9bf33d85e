package com.cydenex.FGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.RYAnimalInfoActivity;
import com.cydenex.FGroup.Activity.RYBoxInfoActivity;
import com.cydenex.FGroup.Activity.RYBuyTinActivity;
import com.cydenex.FGroup.Activity.RYSearchBoxActivity;
import com.cydenex.FGroup.Fragment.GroupFragment;
import com.cydenex.FGroup.Fragment.RYAnimalAdoptFragment;
import com.cydenex.FGroup.Fragment.RYAnimalListFragment;
import com.google.gson.JsonObject;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Browsing the shop: tins, drop-point boxes, box search, adoptable and guarded animals. An order's
 * pay request goes to the real WeChat SDK, which finds no WeChat and refuses it: nothing is paid.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class ShopTest extends AppTest {

    /** The pay requests (of shoppers) that the app handed to the WeChat SDK and that it refused. */
    private static final List<PayReq> refused = new ArrayList<>();

    /** Logs in and watches what the app asks of the WeChat SDK, handing each call on to it. */
    static MainActivity shopper(String phone) {
        MainActivity main = loggedIn(phone);
        refused.clear();
        IWXAPI real = YoYoApp.iwxapi;
        YoYoApp.iwxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    Object answer = method.invoke(real, args);
                    if (method.getName().equals("sendReq") && Boolean.FALSE.equals(answer)) {
                        refused.add((PayReq) args[0]);
                    }
                    return answer;
                });
        return main;
    }

    /** The prepay id of the order whose pay data the app sent: complete, its signature whole. */
    static String payRefused() {
        waitUntil(() -> refused.size() == 1);
        PayReq req = refused.remove(0);
        assertEquals("WECHAT_APP_ID", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.sign, req.sign.matches("[0-9A-F]{32}"));
        assertTrue(req.checkArgs());
        return req.prepayId;
    }

    /** Opens a tab of the shop page (遇见ta, 投放点, 送养中, 守护中) and waits for its list. */
    static View shopTab(MainActivity main, int tab, int listId, int rows) {
        click(main, R.id.layout_group);
        GroupFragment shop = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupFragment) {
                shop = (GroupFragment) f;
            }
        }
        ((TabLayout) shop.getView().findViewById(R.id.tab_expand)).getTabAt(tab).select();
        ViewPager pager = shop.getView().findViewById(R.id.vp_finds);
        View page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
        list(page, listId, rows);
        return page;
    }

    /** The list with that id once it holds at least that many rows. */
    static RecyclerView list(View root, int id, int rows) {
        RecyclerView rv = root.findViewById(id);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= rows);
        return rv;
    }

    /** The row of the list that shows the text. */
    static View row(RecyclerView rv, String text) {
        Predicate<View> shows = v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
        waitUntil(() -> find(rv, shows) != null);
        for (int i = 0; ; i++) {
            if (find(rv.getChildAt(i), shows) != null) {
                return rv.getChildAt(i);
            }
        }
    }

    /** The shown row at position a bound to item b, as a scrolled list reuses its rows. */
    static View rebind(RecyclerView rv, int a, int b) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(a);
        rv.getAdapter().bindViewHolder(holder, b);
        return holder.itemView;
    }

    /** Row a shows its red picture (image view id); bound to item b, whose picture is missing, it shows it no more. */
    static View pictureNotKept(RecyclerView rv, int a, int b, int image) {
        ImageView iv = rv.findViewHolderForAdapterPosition(a).itemView.findViewById(image);
        waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED);
        View row = rebind(rv, a, b);
        waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(0, 0) != Color.RED);
        return row;
    }

    /** The position of the shown row with that text. */
    static int at(RecyclerView rv, String text) {
        return rv.getChildAdapterPosition(row(rv, text));
    }

    /** J51 (the list; buying is BuyTest): the tins show as posters; a pull refreshes them and the spinner stops. */
    @Test
    public void tinsRefreshed() throws Exception {
        server.store.objects.put("poster100.jpg", picture(Color.RED, Bitmap.CompressFormat.PNG));
        MainActivity main = loggedIn("13900000710");
        View page = shopTab(main, 0, R.id.rv_tin, 3);
        RecyclerView rv = page.findViewById(R.id.rv_tin);
        SwipeRefreshLayout refresh = page.findViewById(R.id.layout_refresh);
        screenshot(main, "shop_tins");
        // A pull: the spinner shows and the layout's listener runs.
        refresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitUntil(() -> !refresh.isRefreshing());
        assertEquals(3, rv.getAdapter().getItemCount());
        pictureNotKept(rv, 0, 1, R.id.tin_poster);
        MainTabsTest.pullOffline(refresh);
        assertEquals(3, rv.getAdapter().getItemCount());
    }

    /** J52: the boxes with rating; a box opens with its photos, animals and managers, and orders a tin for itself. */
    @Test
    public void boxOpens() throws Exception {
        for (String key : new String[] {"box3.jpg", "box3a.jpg", "a2007.jpg"}) {
            server.store.objects.put(key, picture(Color.RED, Bitmap.CompressFormat.PNG));
        }
        MainActivity main = shopper("13900000711");
        View page = shopTab(main, 1, R.id.rv_find, 4);
        RecyclerView boxes = page.findViewById(R.id.rv_find);
        View box = row(boxes, "龙井基地");
        assertEquals("评分 4.90", text(box, R.id.text_focus));
        tap(box, R.id.layout_box);
        RYBoxInfoActivity info = next(main, RYBoxInfoActivity.class);
        waitUntil(() -> text(info, R.id.name).equals("龙井基地"));
        View root = info.getWindow().getDecorView();
        RecyclerView photos = list(root, R.id.rv_dbphotos, 2);
        RecyclerView animals = list(root, R.id.rv_animals, 3);
        list(root, R.id.rv_managers, 1);
        // Rows reused for another item show none of the earlier one's picture or price.
        pictureNotKept(boxes, at(boxes, "龙井基地"), at(boxes, "望京基地"), R.id.iv_avatar);
        pictureNotKept(photos, 0, 1, R.id.img_dbphoto);
        View animal = pictureNotKept(animals, at(animals, "小白-杭州"), at(animals, "奶茶"), R.id.img_animalphoto);
        assertEquals(View.GONE, animal.findViewById(R.id.adoptprice).getVisibility());
        screenshot(info, "shop_box");
        click(info, R.id.btn_tongyong);
        RYBuyTinActivity buy = next(info, RYBuyTinActivity.class);
        waitUntil(() -> text(buy, R.id.buydes).equals("合计：¥10.90 下单购买"));
        assertEquals("龙井基地", text(buy, R.id.dbname));
        click(buy, R.id.buylayout);
        payRefused();
    }

    /** A box's and an animal's screens, with their pages, closed again before they answer. */
    @Test
    public void boxAndAnimalPagesLeftBeforeTheirAnswers() throws Exception {
        MainTabsTest.leftBeforeAnswers(() -> {
            Robolectric.buildActivity(RYBoxInfoActivity.class, new Intent().putExtra(RYBoxInfoActivity.BOX_ID, 3)
                    .putExtra(RYBoxInfoActivity.CHARITY_ID, 3)).setup().pause().stop().destroy();
            Robolectric.buildActivity(RYAnimalInfoActivity.class, new Intent()
                    .putExtra(RYAnimalInfoActivity.ANIMAL_ID, 2007L)).setup().pause().stop().destroy();
        });
    }

    /**
     * J52, J54: a finger moved up and back down at the end of a box's animals, or of the adoptable
     * ones, while their next page is on its way asks for that page once.
     */
    @Test
    public void nextAnimalPageAskedOnce() throws Exception {
        List<JsonObject> animals = ReflectionHelpers.getField(ReflectionHelpers.getField(server.store, "shop"), "animals");
        JsonObject adoptable = animals.stream().filter(a -> a.get("animalid").getAsLong() == 2007).findFirst().get();
        List<JsonObject> more = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            JsonObject a = adoptable.deepCopy();
            a.addProperty("animalid", 2900 + i);
            more.add(a);
        }
        synchronized (server.store) {
            animals.addAll(more);
        }
        try {
            Fragment[] pages = {RYAnimalListFragment.newInstance("3"), RYAnimalAdoptFragment.newInstance("1")};
            String[] whole = {"getCharityAnimalList?boxid=3", "getAdoptAnimalList?adopt=1"};
            for (int i = 0; i < pages.length; i++) {
                RecyclerView rv = list(MainTabsTest.host(pages[i]).get().getWindow().getDecorView(), R.id.rv_animals, 20);
                rv.scrollBy(0, 100000);
                rv.scrollBy(0, -50);
                rv.scrollBy(0, 50);
                settleNetwork();
                // every animal of the list, once
                assertEquals(api("rYBoxController/" + whole[i] + "&pagesize=100").getAsJsonArray("data").size(), rv.getAdapter().getItemCount());
            }
        } finally {
            synchronized (server.store) {
                animals.removeAll(more);
            }
        }
    }

    /** J53: boxes are found by city; a found box opens. */
    @Test
    public void boxSearchedByCity() {
        MainActivity main = loggedIn("13900000712");
        shopTab(main, 1, R.id.rv_find, 4);
        click(main, R.id.iv_create);
        RYSearchBoxActivity search = next(main, RYSearchBoxActivity.class);
        RecyclerView rv = list(search.getWindow().getDecorView(), R.id.rv_group, 10);
        ((SearchView) search.findViewById(R.id.search_view_group)).setQuery("杭州", true);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        tap(row(rv, "龙井基地"), R.id.layout_box);
        RYBoxInfoActivity info = next(search, RYBoxInfoActivity.class);
        waitUntil(() -> text(info, R.id.name).equals("龙井基地"));
    }

    /**
     * J54: guarded and adoptable animals; the end of the list asks for the rows after those shown,
     * so none shows twice; an adoptable one opens with its price and its base.
     */
    @Test
    public void animalOpens() throws Exception {
        MainActivity main = loggedIn("13900000713");
        View guarded = shopTab(main, 3, R.id.rv_animals, 2);
        row(guarded.findViewById(R.id.rv_animals), "团子");
        View page = shopTab(main, 2, R.id.rv_animals, 2);
        RecyclerView rv = page.findViewById(R.id.rv_animals);
        rv.scrollBy(0, 10000);
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(text(rv.getChildAt(i), R.id.txt_name));
        }
        assertEquals(rv.getAdapter().getItemCount(), names.size());
        View row = row(rv, "小白-杭州");
        assertEquals("补偿金：¥129.00", text(row, R.id.txt_adopt));
        screenshot(main, "shop_adopt");
        tap(row, R.id.clicklayout);
        RYAnimalInfoActivity info = next(main, RYAnimalInfoActivity.class);
        assertEquals("编号：HZ0002", text(info, R.id.me_mood));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_tongyong).getVisibility());
        ((TabLayout) info.findViewById(R.id.tabs)).getTabAt(0).select();
        waitUntil(() -> text(info, R.id.merchantname).equals("西湖喵汪乐园"));
        assertEquals("比熊串串，已打疫苗", text(info, R.id.animaldes));
        screenshot(info, "shop_animal");
    }
}
