/*
 * Part of the stand-in for the app's server: the user's own profile and other users'
 * (userController), system messages, badges, invite and activation codes, binding a phone and
 * merging accounts, tags, activities and the level tables.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class UserApi {
    private static final Random RANDOM = new Random();
    private static final String[] EDITABLE = {"mood", "usernickname", "userphoto", "userarea", "usersex", "userbirthday"};

    static void register(StubServer s) {
        Store st = s.store;
        s.route("userController/selfInfo", r -> st.shop.withPets(r.user(st)));
        s.route("userController/getUserInfoById", r -> pub(user(st, r.lng("userid"))));
        s.route("userController/searchUser", r -> {
            String key = r.str("searchkeyword");
            for (JsonObject u : st.users.values()) {
                if (key != null && (key.equals(Store.text(u, "user_num")) || key.equals(Store.text(u, "mobile")))) {
                    return pub(u);
                }
            }
            return null;
        });
        s.route("userController/editUser", r -> {
            JsonObject me = r.user(st);
            for (String k : EDITABLE) {
                if (r.str(k) != null) {
                    me.addProperty(k, r.str(k));
                }
            }
            if (r.num("userstorystatus") != null) {
                me.addProperty("userstorystatus", r.num("userstorystatus"));
            }
            return null;
        });
        s.route("userController/getUserMsg", r -> {
            long me = r.user(st).get("userid").getAsLong();
            Long cursor = r.lng("startmsgid");
            List<JsonObject> out = new ArrayList<>();
            for (int i = st.msgs.size() - 1; i >= 0 && out.size() < 20; i--) {
                JsonObject m = st.msgs.get(i);
                if (m.get("msgto").getAsLong() == me && (cursor == null || m.get("msgid").getAsLong() < cursor)) {
                    out.add(m);
                }
            }
            return out;
        });
        s.route("userController/getUserBadge", r -> {
            JsonObject me = r.user(st);
            long who = r.lng("searchuserid") != null ? user(st, r.lng("searchuserid")).get("userid").getAsLong()
                    : me.get("userid").getAsLong();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.groups.values()) {
                long storyid = g.get("storyid").getAsLong();
                if (GroupApi.level(st, storyid, who) >= 3) {
                    JsonObject b = new JsonObject();
                    b.addProperty("userid", who);
                    b.addProperty("storyid", storyid);
                    b.add("badge", g.get("storyimg"));
                    b.addProperty("badgedisplay", st.hiddenBadges.contains(who + ":" + storyid) ? 0 : 1);
                    b.add("storyname", g.get("storyname"));
                    out.add(b);
                }
            }
            return out;
        });
        s.route("userController/setBadgeDisplay", r -> {
            long me = r.user(st).get("userid").getAsLong();
            long storyid = r.id("storyid");
            if (GroupApi.level(st, storyid, me) < 3) {
                throw new StubServer.Reply(404, "没有这个勋章");
            }
            if (r.num("badgedisplay", 1) == 1) {
                st.hiddenBadges.remove(me + ":" + storyid);
            } else {
                st.hiddenBadges.add(me + ":" + storyid);
            }
            return null;
        });
        s.route("userController/getUserInviteCode", r -> {
            long me = r.user(st).get("userid").getAsLong();
            for (Map.Entry<String, Long> e : st.inviteCodes.entrySet()) {
                if (e.getValue() == me) {
                    return e.getKey();
                }
            }
            String code;
            do {
                code = String.valueOf(100000 + RANDOM.nextInt(900000));
            } while (st.inviteCodes.containsKey(code));
            st.inviteCodes.put(code, me);
            return code;
        });
        s.route("userController/entryInviteCode", r -> {
            JsonObject me = r.user(st);
            long id = me.get("userid").getAsLong();
            Long owner = st.inviteCodes.get(r.need("invitecode").trim().toUpperCase());
            if (owner == null) {
                throw new StubServer.Reply(400, "邀请码无效");
            }
            if (owner == id) {
                throw new StubServer.Reply(400, "不能填写自己的邀请码");
            }
            if (st.invitedBy.containsKey(id)) {
                throw new StubServer.Reply(400, "已填写过邀请码");
            }
            st.invitedBy.put(id, owner);
            me.addProperty("userlevel", Math.max(10, me.get("userlevel").getAsInt()));
            throw new StubServer.Reply(200, "邀请码填写成功");
        });
        s.route("userController/accountBindPhone", r -> {
            JsonObject me = r.user(st);
            String phone = r.need("phoneNum");
            if (!r.need("phoneCode").equals(st.codes.get(phone))) {
                throw new StubServer.Reply(400, "验证码错误", bindBean(2, new JsonArray()));
            }
            st.codes.remove(phone);
            JsonObject owner = AccountApi.byMobile(st, phone);
            if (owner != null && owner != me) {
                JsonArray content = new JsonArray();
                content.add(holder(me, r.str("token")));
                content.add(holder(pub(owner), AccountApi.newToken(st, owner.get("userid").getAsLong())));
                throw new StubServer.Reply(400, "该手机号已绑定其他账号", bindBean(1, content));
            }
            me.addProperty("mobile", phone);
            me.addProperty("bindPhone", 1);
            throw new StubServer.Reply(200, "绑定成功");
        });
        s.route("userController/accountMerge", r -> {
            JsonObject host = r.userOf(st, "tokenHost");
            JsonObject follow = r.userOf(st, "tokenFollow");
            if (host == follow) {
                throw new StubServer.Reply(400, "同一个账号无需合并");
            }
            merge(st, host.get("userid").getAsLong(), follow.get("userid").getAsLong());
            throw new StubServer.Reply(200, "合并成功，请重新登录");
        });
        s.route("userController/activateComeacross", r -> {
            JsonObject me = r.user(st);
            if (me.get("comeacrossstatus").getAsInt() != 1 && me.get("userlevel").getAsInt() < 10) {
                throw new StubServer.Reply(406, "需要激活码才能开启邂逅");
            }
            me.addProperty("comeacrossstatus", 1);
            throw new StubServer.Reply(200, "邂逅已开启");
        });
        s.route("userController/activateComeacrossByCode", r -> {
            JsonObject me = r.user(st);
            if (!st.activateCodes.remove(r.need("activateCode").trim())) {
                throw new StubServer.Reply(406, "激活码无效");
            }
            me.addProperty("comeacrossstatus", 1);
            throw new StubServer.Reply(200, "邂逅已开启");
        });

        s.route("tags", r -> st.section("account", "tags"));
        s.route("user/tags", r -> {
            JsonObject me = r.user(st);
            JsonArray mine = me.getAsJsonArray("tags");
            for (JsonElement e : JsonParser.parseString(r.need("userTags")).getAsJsonArray()) {
                JsonObject pick = e.getAsJsonObject();
                if (pick.has("userid") && !pick.get("userid").equals(me.get("userid"))) {
                    continue;
                }
                JsonObject tag = tag(st, pick.get("tagid").getAsInt());
                if (tag != null && findTag(mine, tag.get("tagid").getAsInt()) < 0) {
                    mine.add(tag);
                }
            }
            throw new StubServer.Reply(200, "标签已保存");
        });
        s.route("deleteUserTag", r -> {
            JsonArray mine = r.user(st).getAsJsonArray("tags");
            int i = findTag(mine, r.num("tagId"));
            if (i < 0) {
                throw new StubServer.Reply(404, "没有这个标签");
            }
            mine.remove(i);
            throw new StubServer.Reply(200, "删除成功");
        });
        s.route("activities", r -> st.section("account", "activities"));
        s.route("version/getActivityData", r -> st.section("account", "activityLevels"));
        s.route("version/getCharmData", r -> st.section("account", "charmLevels"));
    }

    /** The user with that id, or 404. */
    static JsonObject user(Store st, Long id) {
        JsonObject u = id == null ? null : st.users.get(id);
        if (u == null) {
            throw new StubServer.Reply(404, "用户不存在");
        }
        return u;
    }

    /** A user as others see it: the profile without the phone number. */
    static JsonObject pub(JsonObject u) {
        JsonObject p = u.deepCopy();
        p.remove("mobile");
        p.remove("wxunionid");
        return p;
    }

    /** Writes a SystemMsgBean-shaped message where getUserMsg reads it. */
    static JsonObject msg(Store st, int type, JsonObject from, long to, String text, long targetid,
                          String targetname, String targetphoto, int result) {
        JsonObject m = new JsonObject();
        m.addProperty("msgid", st.newId());
        m.add("msgfrom", from.get("userid"));
        m.addProperty("msgto", to);
        m.addProperty("msgtext", text);
        m.addProperty("sendtime", Store.now());
        m.add("fromusernickname", from.get("usernickname"));
        m.add("fromuserphoto", from.get("userphoto"));
        m.addProperty("msgtype", type);
        m.addProperty("status", 0);
        m.addProperty("result", result);
        m.addProperty("targetid", targetid);
        m.addProperty("targetphoto", targetphoto);
        m.addProperty("targetname", targetname);
        st.msgs.add(m);
        Im.notice(type, from, to, targetid);
        return m;
    }

    /** A message sent to the current user, or 404. */
    static JsonObject myMsg(Store st, long me, Long msgid) {
        for (JsonObject m : st.msgs) {
            if (msgid != null && m.get("msgid").getAsLong() == msgid && m.get("msgto").getAsLong() == me) {
                return m;
            }
        }
        throw new StubServer.Reply(404, "消息不存在");
    }

    private static JsonObject bindBean(int errcode, JsonArray content) {
        JsonObject b = new JsonObject();
        b.addProperty("errcode", errcode);
        b.add("content", content);
        return b;
    }

    private static JsonObject holder(JsonObject user, String token) {
        JsonObject h = new JsonObject();
        h.add("user", user);
        h.addProperty("token", token);
        return h;
    }

    /** A tag of the seed's tree (a category or one of its tags) as a plain TagBean. */
    private static JsonObject tag(Store st, int tagid) {
        for (JsonElement e : st.section("account", "tags")) {
            JsonObject parent = e.getAsJsonObject().getAsJsonObject("parentTag");
            if (parent.get("tagid").getAsInt() == tagid) {
                return parent;
            }
            for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("subTags")) {
                if (sub.getAsJsonObject().get("tagid").getAsInt() == tagid) {
                    return sub.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static int findTag(JsonArray tags, Integer tagid) {
        for (int i = 0; i < tags.size(); i++) {
            if (tagid != null && tags.get(i).getAsJsonObject().get("tagid").getAsInt() == tagid) {
                return i;
            }
        }
        return -1;
    }

    /** Moves everything of the follow account onto the host account and removes it. */
    private static void merge(Store st, long host, long follow) {
        JsonObject h = st.users.get(host);
        JsonObject f = st.users.remove(follow);
        if (Store.text(h, "mobile") == null && Store.text(f, "mobile") != null) {
            h.add("mobile", f.get("mobile"));
            h.addProperty("bindPhone", 1);
        }
        for (JsonElement t : f.getAsJsonArray("tags")) {
            if (findTag(h.getAsJsonArray("tags"), t.getAsJsonObject().get("tagid").getAsInt()) < 0) {
                h.getAsJsonArray("tags").add(t);
            }
        }
        for (Long friend : new HashSet<>(Store.setOf(st.friends, follow))) {
            Store.setOf(st.friends, friend).remove(follow);
            if (friend != host) {
                Store.setOf(st.friends, friend).add(host);
                Store.setOf(st.friends, host).add(friend);
            }
        }
        st.friends.remove(follow);
        for (Map<Long, Integer> rel : st.relations.values()) {
            Integer level = rel.remove(follow);
            if (level != null && level > rel.getOrDefault(host, 0)) {
                rel.put(host, level);
            }
        }
        for (JsonObject g : st.groups.values()) {
            swap(g, "createuser", follow, host);
        }
        for (JsonObject stage : st.stages.values()) {
            swap(stage, "fromuser", follow, host);
        }
        for (JsonObject c : st.comments.values()) {
            swap(c, "fromuser", follow, host);
            swap(c, "touser", follow, host);
        }
        for (Map<Long, Integer> like : st.likes.values()) {
            Integer emuid = like.remove(follow);
            if (emuid != null) {
                like.putIfAbsent(host, emuid);
            }
        }
        for (JsonObject m : st.msgs) {
            swap(m, "msgfrom", follow, host);
            swap(m, "msgto", follow, host);
        }
        st.logins.replaceAll((k, v) -> v == follow ? host : v);
        st.inviteCodes.replaceAll((k, v) -> v == follow ? host : v);
        st.tokens.values().removeIf(v -> v == follow);
        Set<Long> blocked = st.blockedUsers.remove(follow);
        if (blocked != null) {
            Store.setOf(st.blockedUsers, host).addAll(blocked);
        }
        Set<Long> hidden = st.blockedStages.remove(follow);
        if (hidden != null) {
            Store.setOf(st.blockedStages, host).addAll(hidden);
        }
    }

    private static void swap(JsonObject o, String key, long from, long to) {
        if (Store.num(o, key, -1) == from) {
            o.addProperty(key, to);
        }
    }
}
