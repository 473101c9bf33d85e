/*
 * Part of the stand-in for the app's server: the adoption shop, every rYBoxController request.
 * Tins, charities, boxes, animals and the owner account's past purchases come from the "shop"
 * section of the seed; feeding relations, adopt tasks, task photos and orders change here.
 * Orders stand in for a billing service: they are created unpaid with the WeChat pay data the
 * app reads, nothing here can pay them, and their effects apply only through markPaid, which
 * only tests call.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ShopApi {
    /** The seeded account that owns adopted animals; the "account" seed holds this user. */
    static final long OWNER_USERID = 10001;
    private static final String P = "rYBoxController/";
    private static final long DAY = 24L * 3600 * 1000;
    /** prepayId → the shop that made the order, so that markPaid finds it. */
    private static final Map<String, ShopApi> PAYABLE = new ConcurrentHashMap<>();

    private final Store store;
    private final JsonObject pay;
    private final List<JsonObject> tins, charities, boxes, boxPhotos, animals, animalTasks;
    private final List<JsonObject> relations, tasks, photos;
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final Random random = new Random();

    private ShopApi(Store store) {
        this.store = store;
        pay = store.seed.getAsJsonObject("shop").getAsJsonObject("pay");
        tins = load("tins");
        charities = load("charities");
        boxes = load("boxes");
        boxPhotos = load("boxphotos");
        animals = load("animals");
        animalTasks = load("animaltasks");
        relations = load("relations");
        tasks = load("adopttasks");
        photos = load("photos");
        // A seeded relation that still runs ends "feedleft" days from now.
        for (JsonObject rel : relations) {
            if (rel.has("feedleft")) {
                rel.addProperty("feed_endtime", plus(Store.now(), Calendar.DATE, rel.get("feedleft").getAsInt()));
            }
        }
    }

    static void register(StubServer s) {
        ShopApi shop = new ShopApi(s.store);
        s.store.shop = shop;
        s.route(P + "getTinShop", r -> copies(shop.tins));
        s.route(P + "getTinById", r -> one(shop.tins, "tinid", r.lng("tinid"), "罐头").deepCopy());
        s.route(P + "getBoxShop", shop::boxShop);
        s.route(P + "getBoxDetail", shop::boxDetail);
        s.route(P + "getCharityManagerList", shop::managers);
        s.route(P + "getCharityAnimalList", r -> shop.animalsWhere(r, "boxid", r.lng("boxid")));
        s.route(P + "getAdoptAnimalList", r -> shop.animalsWhere(r, "adopt", r.need("adopt")));
        s.route(P + "getStarAnimalDetail", r -> shop.detail(one(shop.animals, "animalid", r.lng("animalid"), "动物"), null));
        s.route(P + "getAnimalDetail", shop::relDetail);
        s.route(P + "getAnimalMasterList", shop::masters);
        s.route(P + "getUserAnimalList", r -> shop.userAnimals(r, uid(r.user(shop.store))));
        s.route(P + "getMyAdoptAnimalList", shop::myAdopted);
        s.route(P + "getMyAdoptTaskList", shop::myTasks);
        s.route(P + "msgToAnimal", shop::msgToAnimal);
        s.route(P + "nameAnimal", shop::nameAnimal);
        s.route(P + "confirmAdopt", shop::confirmAdopt);
        s.route(P + "photoupload", shop::photoUpload);
        s.route(P + "confirmTask", shop::confirmTask);
        s.route(P + "boxOrder", r -> shop.tinOrder(r, 100));
        s.route(P + "tinOrder", r -> shop.tinOrder(r, r.num("tinid", 0)));
        s.route(P + "shopFeedOrder", shop::feedOrder);
        s.route(P + "serviceOrder", shop::serviceOrder);
        s.route(P + "adoptOrder", shop::adoptOrder);
    }

    /**
     * Applies a paid order's effects: the feeding relation a tin brings, the extra rations, the
     * bought service, or the adoption with its guardian tasks. Only tests call this; nothing in
     * the stand-in pays. Returns false for an unknown or already paid order.
     */
    static boolean markPaid(String prepayId) {
        ShopApi shop = PAYABLE.get(prepayId);
        if (shop == null) {
            return false;
        }
        synchronized (shop.store) {
            return shop.paid(shop.orders.get(prepayId));
        }
    }

    // ---- boxes, tins and charities ----

    private Object boxShop(Req r) {
        String q = r.str("searchtxt");
        int type = r.num("animaltype", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject b : boxes) {
            JsonObject row = boxRow(b);
            String city = str(charity(b), "charity_city");
            if (q != null && !str(b, "boxname").contains(q) && !city.contains(q)) {
                continue;
            }
            if (type == 101 && row.get("dognum").getAsInt() == 0 || type == 102 && row.get("catnum").getAsInt() == 0) {
                continue;
            }
            rows.add(row);
        }
        String key = r.num("ordertype", 0) == 1 ? "petnum" : "pingfen";
        rows.sort(Comparator.comparingDouble((JsonObject o) -> -o.get(key).getAsDouble()));
        return Store.page(rows, r.num("startNum", 0), r.num("pagesize", 45));
    }

    /** A box with its counts: animals not yet adopted, and dogs and cats a tin can still go to. */
    private JsonObject boxRow(JsonObject b) {
        JsonObject row = b.deepCopy();
        int pets = 0, dogs = 0, cats = 0;
        for (JsonObject a : animals) {
            if (is(a, "boxid", lng(b, "boxid")) && lng(a, "buyuser") == null) {
                pets++;
                if (free(a)) {
                    dogs += is(a, "kind", 101) ? 1 : 0;
                    cats += is(a, "kind", 102) ? 1 : 0;
                }
            }
        }
        row.addProperty("petnum", pets);
        row.addProperty("dognum", dogs);
        row.addProperty("catnum", cats);
        return row;
    }

    private Object boxDetail(Req r) {
        JsonObject b = one(boxes, "boxid", r.lng("boxid"), "基地");
        JsonObject d = new JsonObject();
        d.add("box", boxRow(b));
        d.add("merchant", charity(b).deepCopy());
        JsonArray img = new JsonArray();
        for (JsonObject p : boxPhotos) {
            if (is(p, "boxid", lng(b, "boxid"))) {
                img.add(p.deepCopy());
            }
        }
        d.add("img", img);
        return d;
    }

    private Object managers(Req r) {
        JsonObject c = one(charities, "charityid", r.lng("charityid"), "机构");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement id : c.getAsJsonArray("managers")) {
            JsonObject u = store.users.get(id.getAsLong());
            if (u != null) {
                JsonObject row = u.deepCopy();
                // The managers list shows every manager's photo: a user without one gets the empty key.
                row.addProperty("userphoto", str(u, "userphoto"));
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- animals ----

    /** A page of the animals whose key has that value. */
    private Object animalsWhere(Req r, String key, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : animals) {
            if (is(a, key, value)) {
                rows.add(animalRow(a));
            }
        }
        return Store.page(rows, r.num("startNum", 0), r.num("pagesize", 20));
    }

    private Object relDetail(Req r) {
        long me = uid(r.user(store));
        JsonObject rel = one(relations, "relid", r.lng("relid"), "投喂关系");
        if (!is(rel, "userid", me)) {
            throw new StubServer.Reply(404, "投喂关系不存在");
        }
        return detail(animal(rel), rel);
    }

    private JsonObject detail(JsonObject a, JsonObject rel) {
        JsonObject row = rel == null ? animalRow(a) : relRow(rel);
        JsonObject d = new JsonObject();
        d.add("animal", row);
        JsonArray list = new JsonArray();
        for (JsonObject t : animalTasks) {
            if (is(t, "animalid", lng(a, "animalid"))) {
                list.add(t.deepCopy());
            }
        }
        d.add("animaltasklist", list);
        d.add("feedfishdays", row.get("feedfishdays"));
        d.add("merchant", charity(box(a)).deepCopy());
        JsonArray img = new JsonArray();
        for (JsonObject p : sortDesc(photos, "takedate")) {
            if (is(p, "animalid", lng(a, "animalid"))) {
                img.add(photoRow(p, a));
            }
        }
        d.add("img", img);
        d.add("relid", rel == null ? null : rel.get("relid"));
        JsonObject m = user(master(a));
        if (m != null) {
            d.add("mastername", m.get("usernickname"));
            d.add("masternum", m.get("user_num"));
            d.add("masterphoto", m.get("userphoto"));
        }
        return d;
    }

    private Object masters(Req r) {
        JsonObject a = one(animals, "animalid", r.lng("animalid"), "动物");
        List<Long> ids = new ArrayList<>();
        if (lng(a, "buyuser") != null) {
            ids.add(lng(a, "buyuser"));
        }
        for (JsonObject rel : sortDesc(relations, "createtime")) {
            if (is(rel, "animalid", lng(a, "animalid")) && !ids.contains(lng(rel, "userid"))) {
                ids.add(lng(rel, "userid"));
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Long id : ids) {
            JsonObject u = user(id);
            if (u != null) {
                JsonObject row = u.deepCopy();
                row.addProperty("status", id.equals(master(a)) ? 1 : 0);
                rows.add(row);
            }
        }
        return Store.page(rows, r.num("startNum", 0), r.num("pagesize", 40));
    }

    /** The animals a user feeds or fed, newest relation first. */
    private Object userAnimals(Req r, long userid) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rel : sortDesc(relations, "createtime")) {
            if (is(rel, "userid", userid)) {
                rows.add(relRow(rel));
            }
        }
        return Store.page(rows, r.num("startNum", 0), r.num("pagesize", 30));
    }

    private Object myAdopted(Req r) {
        long me = uid(r.user(store));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : sortDesc(animals, "buytime")) {
            if (is(a, "buyuser", me)) {
                JsonObject rel = relationOf(me, a);
                rows.add(rel == null ? animalRow(a) : relRow(rel));
            }
        }
        return Store.page(rows, r.num("startNum", 0), r.num("pagesize", 5));
    }

    /** The user's guardian tasks whose period has begun, newest first. */
    private Object myTasks(Req r) {
        long me = uid(r.user(store));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : sortDesc(tasks, "publishdate")) {
            if (is(t, "userid", me) && str(t, "publishdate").compareTo(Store.now()) <= 0) {
                JsonObject a = animal(t);
                JsonObject row = t.deepCopy();
                row.add("animalcode", a.get("animalcode"));
                row.add("name", a.get("name"));
                row.add("photo", a.get("photo"));
                rows.add(row);
            }
        }
        return Store.page(rows, r.num("startNum", 0), r.num("pagesize", 20));
    }

    private Object msgToAnimal(Req r) {
        JsonObject rel = myRelation(r);
        JsonObject msg = new JsonObject();
        msg.addProperty("msg", r.need("msg"));
        msg.addProperty("sendtime", Store.now());
        if (!rel.has("msgs")) {
            rel.add("msgs", new JsonArray());
        }
        rel.getAsJsonArray("msgs").add(msg);
        throw new StubServer.Reply(200, "留言成功");
    }

    private Object nameAnimal(Req r) {
        JsonObject rel = myRelation(r);
        rel.addProperty("animal_maname", r.need("name"));
        throw new StubServer.Reply(200, "起名成功");
    }

    private Object confirmAdopt(Req r) {
        long me = uid(r.user(store));
        JsonObject a = one(animals, "animalid", r.lng("animalid"), "动物");
        if (!is(a, "buyuser", me) || !is(a, "adopt", 2)) {
            throw new StubServer.Reply(400, "该动物不在待接收状态");
        }
        a.addProperty("receivetime", Store.now());
        a.addProperty("adopt", 3);
        throw new StubServer.Reply(200, "已确认接到");
    }

    /** A guardian task's feedback: one task log per uploaded key, or one text log. */
    private Object photoUpload(Req r) {
        JsonObject u = r.user(store);
        JsonObject a = one(animals, "animalid", r.lng("animalid"), "动物");
        String taskid = r.str("taskid");
        if (taskid != null) {
            JsonObject t = one(tasks, "taskid", taskid, "任务");
            if (!is(t, "userid", uid(u)) || !is(t, "animalid", lng(a, "animalid"))) {
                throw new StubServer.Reply(404, "任务不存在");
            }
            t.addProperty("status", 2);
        }
        String keys = r.str("photourl");
        String text = r.str("txtcontent");
        for (String key : keys == null ? new String[] {null} : keys.split(",")) {
            long id = store.newId();
            JsonObject p = new JsonObject();
            p.addProperty("photoid", id);
            p.addProperty("tasklogid", String.valueOf(id));
            p.add("animalid", a.get("animalid"));
            p.addProperty("taskid", taskid);
            p.add("userid", u.get("userid"));
            p.addProperty("type", r.num("mediatype", 3));
            p.addProperty("photourl", key);
            p.addProperty("txtcontent", text);
            p.addProperty("takedate", Store.now());
            photos.add(p);
            text = null;
            if (key != null) {
                a.addProperty("lastphoto", key);
            }
        }
        return null;
    }

    private Object confirmTask(Req r) {
        r.user(store);
        JsonObject p = one(photos, "tasklogid", r.need("tasklogid"), "反馈");
        p.addProperty("userthink", r.num("userthink", 0));
        if (p.has("taskid") && !p.get("taskid").isJsonNull()) {
            one(tasks, "taskid", p.get("taskid").getAsString(), "任务").addProperty("status", 3);
        }
        return null;
    }

    // ---- orders ----

    /** A tin for a box: tin 100 (the box order) goes to any animal there, 101 to a dog, 102 to a cat. */
    private Object tinOrder(Req r, int tinid) {
        JsonObject u = r.user(store);
        JsonObject b = one(boxes, "boxid", r.lng("boxid"), "基地");
        JsonObject tin = one(tins, "tinid", tinid, "罐头");
        if (pick(b, tinid) == null) {
            throw new StubServer.Reply(400, "该基地暂无可投喂的动物");
        }
        JsonObject o = new JsonObject();
        o.add("boxid", b.get("boxid"));
        o.addProperty("tinid", tinid);
        o.addProperty("total", tin.get("price").getAsBigDecimal().add(tin.get("fuwufee").getAsBigDecimal()));
        return order(u, "tin", o);
    }

    private Object feedOrder(Req r) {
        JsonObject rel = myRelation(r);
        int count = Math.max(1, r.num("count", 1));
        JsonObject o = new JsonObject();
        o.add("relid", rel.get("relid"));
        o.addProperty("count", count);
        o.addProperty("total", animal(rel).get("feed_price").getAsBigDecimal().multiply(BigDecimal.valueOf(count)));
        return order(r.user(store), "feed", o);
    }

    private Object serviceOrder(Req r) {
        JsonObject u = r.user(store);
        JsonObject t = one(animalTasks, "animaltaskid", r.lng("animaltaskid"), "服务");
        JsonObject o = new JsonObject();
        o.add("animaltaskid", t.get("animaltaskid"));
        o.add("total", t.get("price"));
        return order(u, "service", o);
    }

    private Object adoptOrder(Req r) {
        JsonObject u = r.user(store);
        JsonObject a = one(animals, "animalid", r.lng("animalid"), "动物");
        if (!is(a, "adopt", 1)) {
            throw new StubServer.Reply(400, "该动物当前不可领养");
        }
        JsonObject o = new JsonObject();
        o.add("animalid", a.get("animalid"));
        o.addProperty("total", a.get("adoptprice").getAsBigDecimal().add(a.get("shouhuprice").getAsBigDecimal()));
        return order(u, "adopt", o);
    }

    /** Records the unpaid order and answers the pay data that RYPayOrderBean reads. */
    private JsonObject order(JsonObject u, String kind, JsonObject o) {
        // A real WeChat Pay prepay id is issued by the pay service when an order is placed with
        // it. Here the id is made locally as "wx" plus a new store id, and no pay service is
        // contacted, so the id exists only in this server's orders and PAYABLE maps.
        String prepayId = "wx" + store.newId();
        o.addProperty("kind", kind);
        o.addProperty("prepayId", prepayId);
        o.add("userid", u.get("userid"));
        o.addProperty("createtime", Store.now());
        o.addProperty("paid", false);
        orders.put(prepayId, o);
        PAYABLE.put(prepayId, this);
        JsonObject pd = new JsonObject();
        pd.add("appId", pay.get("appId"));
        pd.add("partnerId", pay.get("partnerId"));
        pd.addProperty("nonceStr", Long.toHexString(random.nextLong()));
        pd.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat Pay's app-pay sign is an uppercase MD5 over these same fields in this order,
        // followed by the merchant's API key as a final key parameter. This string stops at
        // timestamp and has no key part, so its sign differs from one computed with a real
        // merchant key.
        String signed = "appid=" + pay.get("appId").getAsString() + "&noncestr=" + pd.get("nonceStr").getAsString()
                + "&package=Sign=WXPay&partnerid=" + pay.get("partnerId").getAsString() + "&prepayid=" + prepayId
                + "&timestamp=" + pd.get("timeStamp").getAsString();
        // The app drops the last character of paySign, so one more is sent.
        pd.addProperty("paySign", md5(signed) + "*");
        JsonObject data = new JsonObject();
        data.addProperty("prepayId", prepayId);
        data.add("paydata", pd);
        return data;
    }

    private boolean paid(JsonObject o) {
        if (o == null || o.get("paid").getAsBoolean()) {
            return false;
        }
        o.addProperty("paid", true);
        String now = Store.now();
        switch (o.get("kind").getAsString()) {
            case "tin": {
                JsonObject a = pick(one(boxes, "boxid", lng(o, "boxid"), "基地"), o.get("tinid").getAsInt());
                if (a != null) {
                    JsonObject rel = new JsonObject();
                    rel.addProperty("relid", store.newId());
                    rel.add("userid", o.get("userid"));
                    rel.add("animalid", a.get("animalid"));
                    rel.addProperty("createtime", now);
                    rel.addProperty("feed_endtime", plus(now, Calendar.DATE, a.get("feed_days").getAsInt()));
                    relations.add(rel);
                }
                break;
            }
            case "feed": {
                JsonObject rel = one(relations, "relid", lng(o, "relid"), "投喂关系");
                String from = str(rel, "feed_endtime").compareTo(now) > 0 ? str(rel, "feed_endtime") : now;
                int days = o.get("count").getAsInt() * animal(rel).get("feed_days").getAsInt();
                rel.addProperty("feed_endtime", plus(from, Calendar.DATE, days));
                break;
            }
            case "service":
                one(animalTasks, "animaltaskid", lng(o, "animaltaskid"), "服务").addProperty("status", 1);
                break;
            case "adopt": {
                JsonObject a = one(animals, "animalid", lng(o, "animalid"), "动物");
                if (!is(a, "adopt", 1)) {
                    break;
                }
                int periods = a.get("shouhunum").getAsInt();
                a.addProperty("adopt", 2);
                a.add("buyuser", o.get("userid"));
                a.addProperty("buytime", now);
                a.addProperty("syorderid", o.get("prepayId").getAsString());
                a.addProperty("shouhuend", plus(now, Calendar.MONTH, periods));
                // One photo-feedback task a period, each published when its period begins.
                for (int i = 0; i < periods; i++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("taskid", String.valueOf(store.newId()));
                    t.add("userid", o.get("userid"));
                    t.add("animalid", a.get("animalid"));
                    t.addProperty("publishdate", plus(now, Calendar.MONTH, i));
                    t.addProperty("status", 1);
                    tasks.add(t);
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    // ---- rows ----

    /** An animal as the lists show it: status 2 with its master's name and photo, else 1. */
    private JsonObject animalRow(JsonObject a) {
        JsonObject row = a.deepCopy();
        JsonObject c = charity(box(a));
        row.add("charityid", c.get("charityid"));
        row.add("charity_tel", c.get("charity_tel"));
        row.add("feedPrice", a.get("feed_price"));
        row.add("feedDays", a.get("feed_days"));
        row.add("animalDes", a.get("animal_des"));
        row.add("animal_maname", a.get("name"));
        row.add("animalManame", a.get("name"));
        Long m = master(a);
        row.addProperty("status", m == null ? 1 : 2);
        JsonObject u = user(m);
        if (u != null) {
            row.add("usernickname", u.get("usernickname"));
            row.add("userphoto", u.get("userphoto"));
            row.add("user_num", u.get("user_num"));
        }
        return row;
    }

    /** An animal as its feeder sees it: status 1 while the rations last, else 0. */
    private JsonObject relRow(JsonObject rel) {
        JsonObject row = animalRow(animal(rel));
        String now = Store.now();
        String end = str(rel, "feed_endtime");
        boolean active = end.compareTo(now) > 0;
        row.add("relid", rel.get("relid"));
        row.add("createtime", rel.get("createtime"));
        row.addProperty("feed_endtime", end);
        row.addProperty("feedEndtime", end);
        row.addProperty("feeddays", (date(active ? now : end).getTime() - date(str(rel, "createtime")).getTime()) / DAY);
        row.addProperty("feedfishdays", active ? (date(end).getTime() - date(now).getTime() + DAY - 1) / DAY : 0);
        row.addProperty("status", active ? 1 : 0);
        if (rel.has("animal_maname")) {
            row.add("animal_maname", rel.get("animal_maname"));
            row.add("animalManame", rel.get("animal_maname"));
            row.add("name", rel.get("animal_maname"));
        }
        return row;
    }

    private JsonObject photoRow(JsonObject p, JsonObject a) {
        JsonObject row = p.deepCopy();
        JsonObject u = user(lng(p, "userid"));
        if (u != null) {
            row.add("usernickname", u.get("usernickname"));
            row.add("userphoto", u.get("userphoto"));
            row.add("user_num", u.get("user_num"));
        }
        row.add("puserphoto", a.get("photo"));
        row.add("pusernickname", a.get("name"));
        return row;
    }

    /** The user's own profile with pet_num, the animals whose master they are, and pet_sumday, the days they fed. */
    JsonObject withPets(JsonObject user) {
        JsonObject u = user.deepCopy();
        int num = 0;
        for (JsonObject a : animals) {
            if (Long.valueOf(uid(user)).equals(master(a))) {
                num++;
            }
        }
        long days = 0;
        for (JsonObject rel : relations) {
            if (is(rel, "userid", uid(user))) {
                days += relRow(rel).get("feeddays").getAsLong();
            }
        }
        u.addProperty("pet_num", num);
        u.addProperty("pet_sumday", days);
        return u;
    }

    // ---- lookups ----

    /** The current master: the adopter, else the user whose rations still last. */
    private Long master(JsonObject a) {
        if (lng(a, "buyuser") != null) {
            return lng(a, "buyuser");
        }
        for (JsonObject rel : relations) {
            if (is(rel, "animalid", lng(a, "animalid")) && str(rel, "feed_endtime").compareTo(Store.now()) > 0) {
                return lng(rel, "userid");
            }
        }
        return null;
    }

    /** An animal a tin can go to: not adopted and without a master. */
    private boolean free(JsonObject a) {
        return lng(a, "buyuser") == null && master(a) == null;
    }

    /** The first free animal of the box of the tin's kind (101 dog, 102 cat, 100 any). */
    private JsonObject pick(JsonObject box, int tinid) {
        for (JsonObject a : animals) {
            if (is(a, "boxid", lng(box, "boxid")) && free(a) && (tinid == 100 || is(a, "kind", tinid))) {
                return a;
            }
        }
        return null;
    }

    private JsonObject myRelation(Req r) {
        long me = uid(r.user(store));
        JsonObject rel = one(relations, "relid", r.lng("relid"), "投喂关系");
        if (!is(rel, "userid", me)) {
            throw new StubServer.Reply(404, "投喂关系不存在");
        }
        return rel;
    }

    private JsonObject relationOf(long userid, JsonObject a) {
        for (JsonObject rel : sortDesc(relations, "createtime")) {
            if (is(rel, "userid", userid) && is(rel, "animalid", lng(a, "animalid"))) {
                return rel;
            }
        }
        return null;
    }

    private JsonObject animal(JsonObject withId) {
        return one(animals, "animalid", lng(withId, "animalid"), "动物");
    }

    private JsonObject box(JsonObject a) {
        return one(boxes, "boxid", lng(a, "boxid"), "基地");
    }

    private JsonObject charity(JsonObject b) {
        return one(charities, "charityid", lng(b, "charityid"), "机构");
    }

    private JsonObject user(Long id) {
        return id == null ? null : store.users.get(id);
    }

    private List<JsonObject> load(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.section("shop", name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The record whose key equals value; 404 "<what>不存在" when there is none. */
    private static JsonObject one(List<JsonObject> list, String key, Object value, String what) {
        for (JsonObject o : list) {
            if (value != null && is(o, key, value)) {
                return o;
            }
        }
        throw new StubServer.Reply(404, what + "不存在");
    }

    private static boolean is(JsonObject o, String key, Object value) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsString().equals(String.valueOf(value));
    }

    private static Long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsLong();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long uid(JsonObject user) {
        return user.get("userid").getAsLong();
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(o.deepCopy());
        }
        return out;
    }

    private static List<JsonObject> sortDesc(List<JsonObject> list, String key) {
        List<JsonObject> out = new ArrayList<>(list);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, key)).reversed());
        return out;
    }

    private static Date date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String plus(String from, int field, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(date(from));
        c.add(field, n);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
