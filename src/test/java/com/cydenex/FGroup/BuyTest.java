/*
 * Drives the shop's three buy screens and the WeChat pay result screen in Robolectric, against the
 * stub server shared through AppTest. The purchase tests log in a new shopper, open a buy screen
 * and check the prices and totals it shows. Each then places an order whose WeChat pay request
 * payRefused turns down and returns. Pay.paid settles that order on the server, and the effect is
 * read back with the app's own FGRequest calls through ask. ask turns FGRequest's callback style
 * into a blocking JSON reply, and choose drives the number-picker dialog the service screen opens.
 * payResultShown instead sends a pay response through the WeChat SDK's message channel and checks
 * which activity receives it and what it shows.
 */
package com.cydenex.FGroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydenex.FGroup.Activity.MainActivity;
import com.cydenex.FGroup.Activity.RYAnimalInfoActivity;
import com.cydenex.FGroup.Activity.RYBuyAdoptActivity;
import com.cydenex.FGroup.Activity.RYBuyServiceActivity;
import com.cydenex.FGroup.Activity.RYBuyTinActivity;
import com.cydenex.FGroup.Activity.RYSearchBoxActivity;
import com.cydenex.FGroup.Manager.FGRequest;
import com.cydenex.FGroup.Manager.UserManager;
import com.cydenex.FGroup.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import stubserver.Pay;

import static com.cydenex.FGroup.ShopTest.list;
import static com.cydenex.FGroup.ShopTest.payRefused;
import static com.cydenex.FGroup.ShopTest.row;
import static com.cydenex.FGroup.ShopTest.shopTab;
import static com.cydenex.FGroup.ShopTest.shopper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying in the shop: each order is placed with the stand-in server and its pay request is refused
 * by the WeChat SDK (ShopTest.shopper): nothing is paid. Only Pay (test code) then pays the order,
 * to show what it buys.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class BuyTest extends AppTest {
    /** The JSON reply to one of the app's requests. */
    private static JsonObject ask(Consumer<FGRequest.RequestBack> request) {
        // The future is completed by whichever callback fires. A network failure becomes "{}", so
        // the parse still gives an empty object: assertions on its contents then fail instead of
        // the test waiting forever.
        CompletableFuture<String> reply = new CompletableFuture<>();
        request.accept(new FGRequest.RequestBack() {
            @Override
            public void netFailed() {
                reply.complete("{}");
            }

            @Override
            public void netSuccess(String response) {
                reply.complete(response);
            }
        });
        // Waits until one of the callbacks has completed the future, so the join below returns at
        // once.
        waitUntil(reply::isDone);
        return JsonParser.parseString(reply.join()).getAsJsonObject();
    }

    private static String token() {
        // Reads the token kept by the login that shopper performed, so ask calls run as the same
        // user the screens use.
        return UserManager.sharedInfo().getToken();
    }

    /** Chooses the picker dialog's entry at that index and confirms. */
    private static void choose(int index) {
        // Reads the most recently shown dialog, so choose must be called right after the click
        // that opens the picker.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) find(root, v -> v instanceof NumberPicker)).setValue(index);
        // The confirm button is found by its text, not by an id, so whatever view in the dialog
        // carries that text gets the click.
        find(root, v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
        // The caller asserts on the new total straight after choose, so this step is what lets the
        // click's follow-up settle first.
        waitUntil(() -> true);
    }

    /** J51: a cat tin for a chosen base: price, fee and total shown, no base refused; paid, the user feeds a cat there. */
    @Test
    public void tinBought() throws Exception {
        // Each test logs in with its own phone number (701, 702, 703), so orders and animals from
        // one test never show up in another.
        MainActivity main = shopper("13900000701");
        View tins = shopTab(main, 0, R.id.rv_tin, 3);
        RYBuyTinActivity buy;
        synchronized (server.store) { // the tin's details are still on their way: no base to choose yet
            tap(((RecyclerView) tins.findViewById(R.id.rv_tin)).getChildAt(2), R.id.tin_poster);
            buy = next(main, RYBuyTinActivity.class);
            click(buy, R.id.chosedb);
        }
        // The total is the tin price plus the fee: 11.90 + 1.00 = 12.90.
        waitUntil(() -> text(buy, R.id.buydes).equals("合计：¥12.90 下单购买"));
        assertEquals("¥11.90", text(buy, R.id.tinprice));
        assertEquals("¥1.00", text(buy, R.id.sprice));
        click(buy, R.id.buylayout);
        // Buying with no base chosen only shows this toast and places no order.
        assertEquals("请先选择投放基地", lastToast());

        click(buy, R.id.chosedb);
        RYSearchBoxActivity pick = next(buy, RYSearchBoxActivity.class);
        RecyclerView boxes = list(pick.getWindow().getDecorView(), R.id.rv_group, 3);
        tap(row(boxes, "望京基地"), R.id.layout_box);
        assertTrue(pick.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the search
        // screen's result code and intent are passed to the buy screen here.
        shadowOf(buy).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("望京基地", text(buy, R.id.dbname));
        screenshot(buy, "shop_buy_tin");
        click(buy, R.id.buylayout);
        // The order id the refused pay request carried; it is used below to pay on the server's
        // side.
        String order = payRefused();

        // Checked before paying, so the cat appearing afterwards is caused by Pay.paid and not by
        // placing the order.
        assertFalse(ask(b -> FGRequest.getUserAnimals(token(), 0, 15, b)).toString().contains("咪咪"));
        assertTrue(Pay.paid(order));
        assertTrue(ask(b -> FGRequest.getUserAnimals(token(), 0, 15, b)).toString().contains("咪咪"));
    }

    /** J55: an adoption: prices, periods and total shown; paid, the animal is mine and a second order is refused. */
    @Test
    public void animalAdopted() {
        MainActivity main = shopper("13900000702");
        View page = shopTab(main, 2, R.id.rv_animals, 1);
        tap(row(page.findViewById(R.id.rv_animals), "雪球-杭州"), R.id.clicklayout);
        RYAnimalInfoActivity info = next(main, RYAnimalInfoActivity.class);
        click(info, R.id.btn_tongyong);
        RYBuyAdoptActivity buy = next(info, RYBuyAdoptActivity.class);
        // Price plus the second charge: 79.00 + 40.00 = 119.00, with the period count shown in the
        // dbname view.
        waitUntil(() -> text(buy, R.id.buydes).equals("合计：¥119.00 下单购买"));
        assertEquals("¥79.00", text(buy, R.id.tinprice));
        assertEquals("¥40.00", text(buy, R.id.sprice));
        assertEquals("2期", text(buy, R.id.dbname));
        click(buy, R.id.buylayout);
        String order = payRefused();

        assertTrue(Pay.paid(order));
        assertTrue(ask(b -> FGRequest.getUserAdoptAnimals(token(), 0, 5, b)).toString().contains("雪球"));
        // The animal is adopted now, so a second order on the same screen is refused with this
        // toast.
        click(buy, R.id.buylayout);
        waitUntil(() -> "该动物当前不可领养".equals(lastToast()));
    }

    /** J56: five rations and a service for my animal, priced by the picker; paid rations add their days. */
    @Test
    public void foodAndServiceBought() throws Exception {
        MainActivity main = shopper("13900000703");
        // The user feeds a dog of 浦东花木基地 (a paid dog tin).
        JsonObject tin = ask(b -> FGRequest.getTinOrder(token(), 1, 101, b));
        assertTrue(Pay.paid(tin.getAsJsonObject("data").get("prepayId").getAsString()));
        // The account is new, so the first animal returned is the dog fed through the tin just
        // paid.
        long relid = ask(b -> FGRequest.getUserAnimals(token(), 0, 15, b)).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("relid").getAsLong();
        Intent open = new Intent(main, RYAnimalInfoActivity.class).putExtra("REL_ID", relid)
                .putExtra("ANIMAL_ID", 2003L).putExtra("ANIMAL_NAME", "黑子");
        // The info screen is built directly from an intent carrying the relation id, skipping the
        // list screens.
        RYAnimalInfoActivity info = Robolectric.buildActivity(RYAnimalInfoActivity.class, open).setup().get();
        click(info, R.id.btn_miaomiao);
        RYBuyServiceActivity buy = next(info, RYBuyServiceActivity.class);
        // One ration costs 6.00, and 7天 is the feeding days the paid tin already gives.
        waitUntil(() -> text(buy, R.id.buydes).equals("合计：¥6.00 下单购买"));
        assertEquals("7天", text(buy, R.id.feeddays));
        click(buy, R.id.chosedb);
        // Picker entry 1 is five rations: 5 × 6.00 = 30.00.
        choose(1);
        assertEquals("合计：¥30.00 下单购买", text(buy, R.id.buydes));
        screenshot(buy, "shop_buy_service");
        click(buy, R.id.buylayout);
        String rations = payRefused();
        click(buy, R.id.chosedb);
        // Entry 2 switches to the 驱虫 service at 20.00.
        choose(2);
        assertEquals("驱虫", text(buy, R.id.dbname));
        assertEquals("合计：¥20.00 下单购买", text(buy, R.id.buydes));
        click(buy, R.id.buylayout);
        // This service order is refused and never paid, so the days checked below come from the
        // rations alone.
        payRefused();

        assertTrue(Pay.paid(rations));
        // The relation id is narrowed to int because that is the type getAnimalDetailByRel takes.
        JsonObject detail = ask(b -> FGRequest.getAnimalDetailByRel(token(), (int) relid, b));
        // The tin's 7 days plus five rations of 7 days each: 7 + 35 = 42.
        assertEquals(7 + 5 * 7, detail.getAsJsonObject("data").get("feedfishdays").getAsInt());
    }

    /** J61: WeChat's pay result, sent as WeChat sends it to the WXPayEntryActivity alias, is shown. */
    @Test
    public void payResultShown() {
        Context app = RuntimeEnvironment.getApplication();
        // errCode 0 is a successful payment and -1 a failed one; each goes through the same
        // delivery path.
        for (int errCode : new int[] {0, -1}) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = app.getPackageName();
            args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
            args.content = "weixin://sendresp?appid=WECHAT_APP_ID";
            args.bundle = bundle;
            assertTrue(MMessageActV2.send(app, args));
            // Robolectric records the started activity instead of launching it, so the intent the
            // SDK sent is taken from the application's shadow.
            Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WXEntryActivity.class.getName(),
                    app.getPackageManager().resolveActivity(delivered, 0).activityInfo.targetActivity);
            // The recorded intent is replayed into a real WXEntryActivity to see what it does with
            // the response.
            Activity result = Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get();
            assertEquals(errCode == 0 ? "支付成功" : "支付失败", lastToast());
            // The screen closes itself once the toast is shown.
            assertTrue(result.isFinishing());
        }
    }
}
