/*
 * Part of the stand-in for the app's server: sign-in (SMS code, WeChat and QQ codes), the
 * latest-version call and the two share-content calls. The SMS code is not sent anywhere: it is
 * printed on System.out ("[sms] <phone> <code>") and kept in Store.codes until a login uses it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

public class AccountApi {
    private static final Random RANDOM = new Random();

    static void register(StubServer s) {
        Store st = s.store;
        for (JsonElement e : st.section("account", "users")) {
            JsonObject u = e.getAsJsonObject();
            st.users.put(u.get("userid").getAsLong(), u);
        }
        for (JsonElement e : st.section("account", "friends")) {
            long a = e.getAsJsonArray().get(0).getAsLong();
            long b = e.getAsJsonArray().get(1).getAsLong();
            Store.setOf(st.friends, a).add(b);
            Store.setOf(st.friends, b).add(a);
        }
        for (JsonElement e : st.section("account", "activateCodes")) {
            st.activateCodes.add(e.getAsString());
        }

        s.route("account/getPhoneCode", r -> {
            String phone = r.need("phoneNum");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.codes.put(phone, code);
            System.out.println("[sms] " + phone + " " + code);
            return null;
        });
        s.route("account/login", r -> {
            String phone = r.need("userName");
            checkCode(st, phone, r.need("phoneCode"));
            JsonObject u = byMobile(st, phone);
            boolean first = u == null;
            if (first) {
                u = newUser(st, phone);
            }
            return loginBean(st, u, first);
        });
        s.route("wx/code", r -> {
            // WXEntryActivity shows retDesc after a WeChat login.
            throw new StubServer.Reply(200, "登录成功", codeLogin(st, "wx:" + r.need("code")));
        });
        s.route("qq/code", r -> codeLogin(st, "qq:" + r.need("code")));

        // The latest version, for VersionManager: data is the seed's account.version object as it
        // stands, with the keys version (text such as "1.0") and url (the download page).
        s.route("account/getversion.do", r -> st.seed.getAsJsonObject("account").get("version"));

        // Share content (GroupInfoActivity's share buttons): data is the link a share opens.
        s.route("web/share-content/story/token", r -> {
            JsonObject u = r.user(st);
            JsonObject g = GroupApi.group(st, r.lng("storyNo"));
            return base(r) + "html/shared-story.html?storyid=" + g.get("storyid").getAsLong()
                    + "&from=" + u.get("userid").getAsLong();
        });
        s.route("web/share-content/share-code", r -> {
            JsonObject u = r.user(st);
            JsonObject g = GroupApi.group(st, r.lng("storyIds"));
            return base(r) + "html/share-code.html?storyid=" + g.get("storyid").getAsLong()
                    + "&from=" + u.get("userid").getAsLong();
        });
    }

    /** The address the request came in on, e.g. "http://127.0.0.1:8080/". */
    static String base(Req r) {
        return "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/";
    }

    /** A wrong code answers 400; a right one is used up. */
    static void checkCode(Store st, String phone, String code) {
        if (!code.equals(st.codes.get(phone))) {
            throw new StubServer.Reply(400, "验证码错误");
        }
        st.codes.remove(phone);
    }

    static JsonObject byMobile(Store st, String phone) {
        for (JsonObject u : st.users.values()) {
            if (phone.equals(Store.text(u, "mobile"))) {
                return u;
            }
        }
        return null;
    }

    private static Object codeLogin(Store st, String key) {
        Long id = st.logins.get(key);
        boolean first = id == null;
        JsonObject u = first ? newUser(st, null) : st.users.get(id);
        st.logins.put(key, u.get("userid").getAsLong());
        return loginBean(st, u, first);
    }

    /** A new account with the defaults a fresh profile has; it joins the home group 17594. */
    static JsonObject newUser(Store st, String mobile) {
        long id = st.newId();
        JsonObject u = new JsonObject();
        u.addProperty("userid", id);
        u.addProperty("user_num", st.newId());
        u.addProperty("usernickname", "友友" + (mobile != null ? mobile.substring(mobile.length() - 4) : String.valueOf(id)));
        u.addProperty("mobile", mobile);
        u.addProperty("bindPhone", mobile != null ? 1 : 0);
        u.addProperty("createtime", Store.now());
        u.addProperty("userlevel", 0);
        u.addProperty("userstorystatus", 2);
        u.addProperty("activitylevel", 1);
        u.addProperty("activityscore", 0);
        u.addProperty("charmlevel", 1);
        u.addProperty("charmscore", 0);
        u.addProperty("comeacrossnum", 0);
        u.addProperty("comeacrossstatus", 0);
        u.addProperty("comeacrosslock", 0);
        u.addProperty("status", 0);
        u.add("tags", new JsonArray());
        st.users.put(id, u);
        if (st.groups.containsKey(GroupApi.HOME)) {
            GroupApi.join(st, st.groups.get(GroupApi.HOME), id);
        }
        return u;
    }

    static String newToken(Store st, long userid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        st.tokens.put(token, userid);
        return token;
    }

    private static JsonObject loginBean(Store st, JsonObject u, boolean first) {
        long id = u.get("userid").getAsLong();
        JsonObject b = new JsonObject();
        b.addProperty("token", newToken(st, id));
        b.addProperty("impasswd", "sig-" + id);
        b.add("loginUser", u);
        b.addProperty("firstflag", first ? 1 : 0);
        return b;
    }
}
