/*
 * Part of the stand-in for the app's server: groups ("story"/圈; groupController) and finding them
 * (findController). A user's relation to a group is a level: 1 collected, 2 followed, 3 member,
 * 4 manager, 5 owner. Requests to join and invitations are system messages of type 4 and 3.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

public class GroupApi {
    /** "我们的家": every account belongs to it, and posts go there unless another group is chosen. */
    static final long HOME = 17594L;
    private static final int PAGE = 10;

    static void register(StubServer s) {
        Store st = s.store;
        for (JsonElement e : st.section("groups", "groups")) {
            JsonObject g = e.getAsJsonObject();
            st.groups.put(g.get("storyid").getAsLong(), g);
            st.relations.put(g.get("storyid").getAsLong(), new LinkedHashMap<>());
        }
        for (JsonElement e : st.section("groups", "relations")) {
            JsonObject rel = e.getAsJsonObject();
            st.relations.get(rel.get("storyid").getAsLong()).put(rel.get("userid").getAsLong(), rel.get("relationlevel").getAsInt());
            if (rel.get("relationlevel").getAsInt() >= 3) {
                Im.join(rel.get("storyid").getAsLong(), rel.get("userid").getAsLong());
            }
        }
        for (JsonElement e : st.section("groups", "classes")) {
            st.groupClasses.add(e.getAsJsonObject());
        }

        s.route("groupController/getGroupList", r -> {
            long me = r.user(st).get("userid").getAsLong();
            return list(st, me, g -> level(st, id(g), me) > 0, g -> 0, null);
        });
        s.route("groupController/createGroup", r -> {
            long me = r.user(st).get("userid").getAsLong();
            String name = r.need("storyName").trim();
            JsonObject g = new JsonObject();
            long id = st.newId();
            g.addProperty("storyid", id);
            g.addProperty("storyno", st.newId());
            g.addProperty("storyname", name);
            g.addProperty("storycomment", "");
            g.addProperty("storytype", r.num("storyType", 1));
            g.addProperty("certification", 0);
            g.addProperty("createuser", me);
            g.addProperty("createtime", Store.now());
            g.addProperty("hotnum", 0);
            g.addProperty("storyimg", r.str("storyimg"));
            g.addProperty("imgroupid", id);
            g.addProperty("location", r.str("location"));
            g.addProperty("lon", r.dbl("lon") != null ? r.dbl("lon") : 0);
            g.addProperty("lat", r.dbl("lat") != null ? r.dbl("lat") : 0);
            st.groups.put(id, g);
            st.relations.put(id, new LinkedHashMap<>());
            st.relations.get(id).put(me, 5);
            Im.join(id, me);
            throw new StubServer.Reply(200, "创建成功", view(st, g, me));
        });
        s.route("groupController/editGroup", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject g = group(st, r.lng("storyid"));
            if (level(st, id(g), me) < 4) {
                throw new StubServer.Reply(403, "只有圈主和管理员可以修改圈资料");
            }
            String[][] keys = {{"storyName", "storyname"}, {"storyImg", "storyimg"}, {"storyComment", "storycomment"}, {"location", "location"}};
            for (String[] k : keys) {
                if (r.str(k[0]) != null) {
                    g.addProperty(k[1], r.str(k[0]));
                }
            }
            throw new StubServer.Reply(200, "修改成功", view(st, g, me));
        });
        s.route("groupController/getGroupById", r -> view(st, group(st, r.lng("storyid")), viewerId(st, r)));
        s.route("groupController/searchGroup", r -> {
            String key = r.need("searchKey").trim();
            return list(st, viewerId(st, r), g -> key.equals(Store.text(g, "storyno")) || Store.text(g, "storyname").contains(key), g -> 0, null);
        });
        s.route("groupController/focusGroup", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject g = group(st, r.lng("storyid"));
            int type = r.num("focustype", 2);
            if (type != 1 && type != 2) {
                throw new StubServer.Reply(400, "参数错误");
            }
            if (level(st, id(g), me) >= 3) {
                throw new StubServer.Reply(400, "你已是该圈成员");
            }
            if (g.get("storytype").getAsInt() == 0) {
                throw new StubServer.Reply(400, "私密圈只能申请加入");
            }
            st.relations.get(id(g)).put(me, type);
            throw new StubServer.Reply(200, type == 1 ? "收藏成功" : "关注成功");
        });
        s.route("groupController/removeGroup", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject g = group(st, r.lng("storyid"));
            int level = level(st, id(g), me);
            int type = r.num("removetype", 2);
            if (level == 5) {
                throw new StubServer.Reply(400, "圈主不能退出，请先转让圈子");
            }
            if (level == 0 || (type == 2) != (level <= 2)) {
                throw new StubServer.Reply(400, type == 2 ? "你没有收藏或关注该圈" : "你不是该圈成员");
            }
            st.relations.get(id(g)).remove(me);
            Im.leave(id(g), me);
            throw new StubServer.Reply(200, type == 2 ? "已取消" : "已退出该圈");
        });
        s.route("groupController/applyGroup", r -> {
            JsonObject me = r.user(st);
            JsonObject g = group(st, r.lng("storyid"));
            if (level(st, id(g), me.get("userid").getAsLong()) >= 3) {
                throw new StubServer.Reply(400, "你已是该圈成员");
            }
            String text = r.str("applymsg") != null ? r.str("applymsg") : "申请加入" + Store.text(g, "storyname");
            for (Map.Entry<Long, Integer> e : st.relations.get(id(g)).entrySet()) {
                if (e.getValue() >= 4) {
                    UserApi.msg(st, 4, me, e.getKey(), text, id(g), Store.text(g, "storyname"), Store.text(g, "storyimg"), 1);
                }
            }
            throw new StubServer.Reply(200, "申请已提交");
        });
        s.route("groupController/groupAccept", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject m = UserApi.myMsg(st, me, r.lng("msgid"));
            int type = m.get("msgtype").getAsInt();
            if ((type != 3 && type != 4) || m.get("result").getAsInt() != 1) {
                throw new StubServer.Reply(400, "该消息已处理");
            }
            long storyid = m.get("targetid").getAsLong();
            JsonObject g = group(st, storyid);
            long joiner = type == 3 ? me : m.get("msgfrom").getAsLong();
            if (type == 4 && level(st, storyid, me) < 4) {
                throw new StubServer.Reply(403, "只有圈主和管理员可以同意");
            }
            if (!st.users.containsKey(joiner)) {
                throw new StubServer.Reply(404, "用户不存在");
            }
            join(st, g, joiner);
            if (type == 4) {
                Im.notice("groupaccept", st.users.get(me), joiner, 0);
            }
            // The other managers' copies of the request, or the other invitations, are settled too.
            for (JsonObject x : st.msgs) {
                if (x.get("msgtype").getAsInt() == type && x.get("targetid").getAsLong() == storyid
                        && (type == 3 ? x.get("msgto").getAsLong() == me : x.get("msgfrom").getAsLong() == joiner)) {
                    x.addProperty("result", 2);
                }
            }
            throw new StubServer.Reply(200, "已同意");
        });
        s.route("groupController/inviteGroup", r -> {
            JsonObject me = r.user(st);
            JsonObject g = group(st, r.lng("storyid"));
            long to = UserApi.user(st, r.id("touserid")).get("userid").getAsLong();
            if (level(st, id(g), me.get("userid").getAsLong()) < 3) {
                throw new StubServer.Reply(403, "只有圈成员可以邀请");
            }
            if (level(st, id(g), to) >= 3) {
                throw new StubServer.Reply(400, "对方已是该圈成员");
            }
            String text = r.str("invitemsg") != null ? r.str("invitemsg") : "邀请你加入" + Store.text(g, "storyname");
            UserApi.msg(st, 3, me, to, text, id(g), Store.text(g, "storyname"), Store.text(g, "storyimg"), 1);
            throw new StubServer.Reply(200, "邀请已发送");
        });
        s.route("groupController/getGroupMember", r -> {
            r.user(st);
            JsonObject g = group(st, r.lng("storyid"));
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<Long, Integer> e : st.relations.get(id(g)).entrySet()) {
                if (e.getValue() >= 3 && st.users.containsKey(e.getKey())) {
                    JsonObject u = UserApi.pub(st.users.get(e.getKey()));
                    u.addProperty("relationlevel", e.getValue());
                    out.add(u);
                }
            }
            out.sort(Comparator.comparingInt((JsonObject u) -> -u.get("relationlevel").getAsInt()));
            return Store.page(out, r.num("startnum", 0), r.num("pagesize", 15));
        });
        s.route("groupController/changeGroupOwner", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject g = group(st, r.lng("storyid"));
            Map<Long, Integer> rel = st.relations.get(id(g));
            long target = r.id("changeowner");
            int to = r.num("relationlevel", -1);
            int mine = level(st, id(g), me);
            int theirs = level(st, id(g), target);
            if (target == me || theirs < 3) {
                throw new StubServer.Reply(400, "对方不是该圈成员");
            }
            if (to == 0) {
                if (mine < 4 || theirs >= mine) {
                    throw new StubServer.Reply(403, "你没有权限移除该成员");
                }
                rel.remove(target);
                Im.leave(id(g), target);
                return "已将该成员移出圈子";
            }
            if (mine != 5) {
                throw new StubServer.Reply(403, "只有圈主可以设置管理员");
            }
            if (to == 3 || to == 4) {
                rel.put(target, to);
                return to == 4 ? "已设为管理员" : "已取消管理员";
            }
            if (to == 5) {
                rel.put(target, 5);
                rel.put(me, 4);
                return "圈主已转让";
            }
            throw new StubServer.Reply(400, "参数错误");
        });

        s.route("findController/getGroupClass", r -> {
            int parent = r.num("parentclassid", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.groupClasses) {
                if (Store.num(c, "parentclassid", 0) == parent) {
                    out.add(c);
                }
            }
            return out;
        });
        s.route("findController/getGroupListOfClass", r -> {
            long classid = r.id("classid");
            Long max = r.lng("maxhotnum");
            return list(st, null, g -> Store.num(g, "classid", -1) == classid && (max == null || hot(g) <= max),
                    g -> -hot(g), PAGE);
        });
        s.route("findController/getHotGroup", r -> {
            Long max = r.lng("starthotnum");
            return list(st, null, g -> max == null || hot(g) <= max, g -> -hot(g), PAGE);
        });
        s.route("findController/getNewGroup", r -> {
            Long max = r.lng("startstoryid");
            return list(st, null, g -> max == null || id(g) <= max, g -> -id(g), PAGE);
        });
        s.route("findController/getLBSGroup", r -> {
            double lon = r.dbl("lon") != null ? r.dbl("lon") : 0;
            double lat = r.dbl("lat") != null ? r.dbl("lat") : 0;
            return list(st, null, g -> true, g -> (long) (1e6 * (Math.pow(deg(g, "lon") - lon, 2) + Math.pow(deg(g, "lat") - lat, 2))), 20);
        });
    }

    /** The group with that id, or 404. */
    static JsonObject group(Store st, Long storyid) {
        JsonObject g = storyid == null ? null : st.groups.get(storyid);
        if (g == null) {
            throw new StubServer.Reply(404, "圈子不存在");
        }
        return g;
    }

    static long id(JsonObject g) {
        return g.get("storyid").getAsLong();
    }

    private static double deg(JsonObject g, String key) {
        JsonElement e = g.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static long hot(JsonObject g) {
        return g.get("hotnum").getAsLong();
    }

    static int level(Store st, long storyid, long userid) {
        Map<Long, Integer> rel = st.relations.get(storyid);
        return rel == null ? 0 : rel.getOrDefault(userid, 0);
    }

    /** Makes a user a member (keeping a higher level); a new member makes the group hotter. */
    static void join(Store st, JsonObject g, long userid) {
        if (level(st, id(g), userid) < 3) {
            st.relations.get(id(g)).put(userid, 3);
            Im.join(id(g), userid);
            g.addProperty("hotnum", hot(g) + 1);
        }
    }

    private static Long viewerId(Store st, Req r) {
        JsonObject v = r.viewer(st);
        return v == null ? null : v.get("userid").getAsLong();
    }

    /** A group as a viewer sees it, with the counts worked out from the store. */
    static JsonObject view(Store st, JsonObject g, Long viewer) {
        JsonObject v = g.deepCopy();
        long id = id(g);
        int members = 0;
        int followers = 0;
        for (int level : st.relations.get(id).values()) {
            members += level >= 3 ? 1 : 0;
            followers += level == 2 ? 1 : 0;
        }
        int stagenum = 0;
        for (JsonObject stage : st.stages.values()) {
            stagenum += StageApi.inGroup(stage, id) ? 1 : 0;
        }
        v.addProperty("usernum", members);
        v.addProperty("focusnum", followers);
        v.addProperty("stagenum", stagenum);
        v.addProperty("relationlevel", viewer == null ? 0 : level(st, id, viewer));
        return v;
    }

    /** The groups that pass, ordered by key (then newest first), at most size rows. */
    private static List<JsonObject> list(Store st, Long viewer, Predicate<JsonObject> keep,
                                         ToLongFunction<JsonObject> key, Integer size) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : st.groups.values()) {
            if (keep.test(g)) {
                rows.add(g);
            }
        }
        rows.sort(Comparator.comparingLong(key).thenComparingLong(g -> -id(g)));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : size == null ? rows : Store.page(rows, 0, size)) {
            out.add(view(st, g, viewer));
        }
        return out;
    }
}
