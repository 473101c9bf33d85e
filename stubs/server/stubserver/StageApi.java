/*
 * Part of the stand-in for the app's server: posts ("stages"; storyController): publishing to
 * groups, the group timeline and the two feeds, a user's story, likes, comments, reports and
 * blocking. A private post (privateflag 1) is seen by its author and its groups' members only;
 * a viewer's blocked users and hidden posts drop out of every list that viewer gets.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class StageApi {
    private static final int PAGE = 10;

    static void register(StubServer s) {
        Store st = s.store;
        for (JsonElement e : st.section("groups", "stages")) {
            JsonObject stage = e.getAsJsonObject();
            st.stages.put(stage.get("stageid").getAsLong(), stage);
        }

        s.route("storyController/publishStory", r -> {
            JsonObject me = r.user(st);
            long id = me.get("userid").getAsLong();
            int type = r.num("eventtype", 3);
            String sources = r.str("sourcelist");
            String text = r.str("stagecontent");
            if ((type == 1 || type == 2 || type == 4) && sources == null) {
                throw new StubServer.Reply(400, "请选择要发布的内容");
            }
            if (type == 3 && text == null) {
                throw new StubServer.Reply(400, "请输入内容");
            }
            JsonArray groups = new JsonArray();
            for (String g : r.all("storyidlist")) {
                JsonObject group = GroupApi.group(st, Long.parseLong(g));
                if (GroupApi.level(st, GroupApi.id(group), id) < 3) {
                    throw new StubServer.Reply(403, "你不是" + Store.text(group, "storyname") + "的成员");
                }
                groups.add(GroupApi.id(group));
            }
            JsonObject stage = new JsonObject();
            stage.addProperty("stageid", st.newId());
            stage.addProperty("fromuser", id);
            stage.addProperty("eventtype", type);
            stage.addProperty("stagecontent", text);
            if (type == 4) {
                JsonObject shared = stage(st, Long.parseLong(sources.trim()), id);
                stage.addProperty("shareid", shared.get("stageid").getAsLong());
                shared.addProperty("sharecount", Store.num(shared, "sharecount", 0) + 1);
            } else {
                stage.addProperty("sourcelist", sources);
            }
            stage.addProperty("privateflag", r.num("privateflag", 0));
            stage.addProperty("userstoryflag", r.num("userstoryflag", 1));
            stage.addProperty("putdate", Store.now());
            stage.addProperty("location", r.str("location"));
            stage.addProperty("lonlat", r.dbl("lon") != null && r.dbl("lat") != null ? r.dbl("lon") + "," + r.dbl("lat") : null);
            stage.addProperty("sharecount", 0);
            stage.addProperty("status", 1);
            stage.add("storyids", groups);
            st.stages.put(stage.get("stageid").getAsLong(), stage);
            for (JsonElement g : groups) {
                JsonObject group = st.groups.get(g.getAsLong());
                group.addProperty("hotnum", group.get("hotnum").getAsLong() + 1);
            }
            throw new StubServer.Reply(200, "发布成功", view(st, stage, id, null));
        });
        s.route("storyController/getStoryTimeLine", r -> {
            Integer otype = r.num("otype");
            if (otype == null) {
                long storyid = GroupApi.id(GroupApi.group(st, r.lng("storyid")));
                JsonObject v = r.viewer(st);
                return timeline(st, r, v == null ? null : v.get("userid").getAsLong(), storyid, x -> inGroup(x, storyid));
            }
            long me = r.user(st).get("userid").getAsLong();
            if (otype == 0) {
                return timeline(st, r, me, null, x -> Store.num(x, "privateflag", 0) == 0);
            }
            return timeline(st, r, me, null, x -> {
                long author = x.get("fromuser").getAsLong();
                if (author == me || Store.setOf(st.friends, me).contains(author)) {
                    return true;
                }
                for (JsonElement g : x.getAsJsonArray("storyids")) {
                    if (GroupApi.level(st, g.getAsLong(), me) > 0) {
                        return true;
                    }
                }
                return false;
            });
        });
        s.route("storyController/getUserStoryContent", r -> {
            long me = r.user(st).get("userid").getAsLong();
            long author = r.id("userid");
            return timeline(st, r, me, null, x -> inStory(st, x, author, me));
        });
        s.route("storyController/getUserStoryRecentPhoto", r -> {
            long me = r.user(st).get("userid").getAsLong();
            long author = r.lng("userid") != null ? r.lng("userid") : me;
            List<String> out = new ArrayList<>();
            for (JsonObject x : newestFirst(st)) {
                String sources = Store.text(x, "sourcelist");
                if (x.get("eventtype").getAsInt() == 1 && sources != null && inStory(st, x, author, me) && !blocked(st, x, me)) {
                    for (String key : sources.split(",")) {
                        if (!key.trim().isEmpty() && out.size() < 9) {
                            out.add(key.trim());
                        }
                    }
                }
            }
            return out;
        });
        s.route("storyController/getStageById", r -> {
            long me = r.user(st).get("userid").getAsLong();
            return view(st, stage(st, r.lng("stageid"), me), me, null);
        });
        s.route("storyController/deleteUserStage", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject x = stage(st, r.lng("stageid"), me);
            if (x.get("fromuser").getAsLong() != me) {
                throw new StubServer.Reply(403, "只能删除自己的动态");
            }
            long id = x.get("stageid").getAsLong();
            st.stages.remove(id);
            st.likes.remove(id);
            st.comments.values().removeIf(c -> c.get("stageid").getAsLong() == id);
            throw new StubServer.Reply(200, "删除成功");
        });
        s.route("storyController/deleteStageFromGroup", r -> {
            long me = r.user(st).get("userid").getAsLong();
            long storyid = r.id("storyid");
            JsonObject x = stage(st, r.lng("stageid"), me);
            if (!inGroup(x, storyid)) {
                throw new StubServer.Reply(404, "该动态不在这个圈子里");
            }
            if (x.get("fromuser").getAsLong() != me && GroupApi.level(st, storyid, me) < 4) {
                throw new StubServer.Reply(403, "只有作者和圈管理员可以删除");
            }
            JsonArray groups = x.getAsJsonArray("storyids");
            for (int i = groups.size() - 1; i >= 0; i--) {
                if (groups.get(i).getAsLong() == storyid) {
                    groups.remove(i);
                }
            }
            throw new StubServer.Reply(200, "删除成功");
        });

        s.route("storyController/likeStory", r -> {
            JsonObject me = r.user(st);
            long id = me.get("userid").getAsLong();
            JsonObject x = stage(st, r.lng("stageid"), id);
            long stageid = x.get("stageid").getAsLong();
            int emuid = r.num("emuid", 1);
            Map<Long, Integer> likes = st.likes.computeIfAbsent(stageid, k -> new LinkedHashMap<>());
            if (emuid == 0) {
                likes.remove(id);
                throw new StubServer.Reply(200, "已取消");
            }
            boolean isNew = likes.put(id, emuid) == null;
            long author = x.get("fromuser").getAsLong();
            if (isNew && author != id) {
                UserApi.msg(st, 9, me, author, "赞了你的动态", stageid, null, firstMedia(st, x), 0);
                Im.score(st, id, 1, "praise");
                Im.score(st, author, 2, "bePraise");
            }
            throw new StubServer.Reply(200, "点赞成功");
        });
        s.route("storyController/getLikeList", r -> {
            List<JsonObject> out = new ArrayList<>();
            long stageid = r.id("stageid");
            List<Map.Entry<Long, Integer>> likes = new ArrayList<>(st.likes.getOrDefault(stageid, new LinkedHashMap<>()).entrySet());
            for (int i = likes.size() - 1; i >= 0; i--) {
                out.add(like(st, stageid, likes.get(i).getKey(), likes.get(i).getValue()));
            }
            return Store.page(out, r.num("startnum", 0), r.num("pagesize", 10));
        });
        s.route("storyController/addComment", r -> {
            JsonObject me = r.user(st);
            long id = me.get("userid").getAsLong();
            JsonObject x = stage(st, r.lng("stageid"), id);
            long stageid = x.get("stageid").getAsLong();
            String text = r.need("comment");
            JsonObject c = new JsonObject();
            c.addProperty("commentid", st.newId());
            c.addProperty("stageid", stageid);
            c.addProperty("fromuser", id);
            c.addProperty("status", 1);
            c.addProperty("commentmsg", text);
            c.addProperty("createtime", Store.now());
            Long to = r.lng("touserid");
            if (to != null) {
                UserApi.user(st, to);
                c.addProperty("touser", to);
                c.addProperty("tocommentid", r.lng("tocommendid"));
            }
            st.comments.put(c.get("commentid").getAsLong(), c);
            long author = x.get("fromuser").getAsLong();
            if (author != id) {
                UserApi.msg(st, 8, me, author, text, stageid, null, firstMedia(st, x), 0);
            }
            if (to != null && to != id && to != author) {
                UserApi.msg(st, 8, me, to, text, stageid, null, firstMedia(st, x), 0);
            }
            throw new StubServer.Reply(200, "评论成功", comment(st, c));
        });
        s.route("storyController/getComment", r -> {
            long stageid = r.id("stageid");
            Long cursor = r.lng("commentid");
            List<JsonObject> all = new ArrayList<>(st.comments.values());
            List<JsonObject> out = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && out.size() < 20; i--) {
                JsonObject c = all.get(i);
                if (c.get("stageid").getAsLong() == stageid && (cursor == null || c.get("commentid").getAsLong() < cursor)) {
                    out.add(comment(st, c));
                }
            }
            return out;
        });
        s.route("storyController/deleteComment", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject c = st.comments.get(r.id("commentid"));
            if (c == null) {
                throw new StubServer.Reply(404, "评论不存在");
            }
            JsonObject x = st.stages.get(c.get("stageid").getAsLong());
            if (c.get("fromuser").getAsLong() != me && (x == null || x.get("fromuser").getAsLong() != me)) {
                throw new StubServer.Reply(403, "只能删除自己的评论");
            }
            c.addProperty("status", 0);
            throw new StubServer.Reply(200, "删除成功");
        });
        s.route("storyController/reportStage", r -> {
            JsonObject report = new JsonObject();
            report.add("userid", r.user(st).get("userid"));
            report.addProperty("targetid", r.id("targetid"));
            report.addProperty("reporttype", r.id("reporttype"));
            report.addProperty("msgtxt", r.str("msgtxt"));
            report.addProperty("createtime", Store.now());
            st.reports.add(report);
            throw new StubServer.Reply(200, "举报成功，我们会尽快处理");
        });
        s.route("storyController/blockUser", r -> {
            long me = r.user(st).get("userid").getAsLong();
            long other = UserApi.user(st, r.lng("blockuserid")).get("userid").getAsLong();
            if (other == me) {
                throw new StubServer.Reply(400, "不能屏蔽自己");
            }
            Store.setOf(st.blockedUsers, me).add(other);
            throw new StubServer.Reply(200, "已屏蔽该用户");
        });
        s.route("storyController/blockUserStage", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject x = stage(st, r.lng("stageid"), me);
            Store.setOf(st.blockedStages, me).add(x.get("stageid").getAsLong());
            throw new StubServer.Reply(200, "已屏蔽该动态");
        });
    }

    static boolean inGroup(JsonObject stage, long storyid) {
        for (JsonElement g : stage.getAsJsonArray("storyids")) {
            if (g.getAsLong() == storyid) {
                return true;
            }
        }
        return false;
    }

    /** A post the viewer may see, or 404. */
    private static JsonObject stage(Store st, Long stageid, long viewer) {
        JsonObject x = stageid == null ? null : st.stages.get(stageid);
        if (x == null || !visible(st, x, viewer)) {
            throw new StubServer.Reply(404, "该动态已删除或不可见");
        }
        return x;
    }

    private static boolean visible(Store st, JsonObject x, Long viewer) {
        if (Store.num(x, "privateflag", 0) == 0 || (viewer != null && x.get("fromuser").getAsLong() == viewer)) {
            return true;
        }
        for (JsonElement g : x.getAsJsonArray("storyids")) {
            if (viewer != null && GroupApi.level(st, g.getAsLong(), viewer) >= 3) {
                return true;
            }
        }
        return false;
    }

    private static boolean blocked(Store st, JsonObject x, Long viewer) {
        return viewer != null && (Store.setOf(st.blockedUsers, viewer).contains(x.get("fromuser").getAsLong())
                || Store.setOf(st.blockedStages, viewer).contains(x.get("stageid").getAsLong()));
    }

    /** In the author's own story, as far as the author's userstorystatus lets this viewer see. */
    private static boolean inStory(Store st, JsonObject x, long author, long viewer) {
        if (x.get("fromuser").getAsLong() != author || Store.num(x, "userstoryflag", 1) != 1 || !st.users.containsKey(author)) {
            return false;
        }
        long open = Store.num(st.users.get(author), "userstorystatus", 2);
        return author == viewer || open == 2 || (open == 1 && Store.setOf(st.friends, author).contains(viewer));
    }

    private static List<JsonObject> newestFirst(Store st) {
        List<JsonObject> all = new ArrayList<>(st.stages.values());
        all.sort((a, b) -> Long.compare(b.get("stageid").getAsLong(), a.get("stageid").getAsLong()));
        return all;
    }

    /** One page of the posts that pass, newest first, older than the "stageid" cursor. */
    private static List<JsonObject> timeline(Store st, Req r, Long viewer, Long storyid, Predicate<JsonObject> keep) {
        Long cursor = r.lng("stageid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : newestFirst(st)) {
            if (out.size() < PAGE && (cursor == null || x.get("stageid").getAsLong() < cursor)
                    && keep.test(x) && visible(st, x, viewer) && !blocked(st, x, viewer)) {
                out.add(view(st, x, viewer, storyid));
            }
        }
        return out;
    }

    /** A post as StageBean, shown as coming from storyid (or its first group). */
    static JsonObject view(Store st, JsonObject x, Long viewer, Long storyid) {
        JsonObject v = new JsonObject();
        long stageid = x.get("stageid").getAsLong();
        for (String k : new String[]{"stageid", "fromuser", "stagecontent", "sourcelist", "eventtype", "sharecount", "status", "putdate", "location", "lonlat"}) {
            v.add(k, x.get(k));
        }
        JsonArray groups = x.getAsJsonArray("storyids");
        if (storyid == null && groups.size() > 0) {
            storyid = groups.get(0).getAsLong();
        }
        JsonObject g = storyid == null ? null : st.groups.get(storyid);
        v.addProperty("storyid", g == null ? null : storyid);
        v.add("storyname", g == null ? null : g.get("storyname"));
        JsonObject author = st.users.get(x.get("fromuser").getAsLong());
        if (author != null) {
            v.add("usernickname", author.get("usernickname"));
            v.add("userphoto", author.get("userphoto"));
        }
        Map<Long, Integer> likes = st.likes.getOrDefault(stageid, new LinkedHashMap<>());
        v.addProperty("vieweremuid", viewer == null ? null : likes.get(viewer));
        v.addProperty("stolikecount", likes.size());
        JsonArray recent = new JsonArray();
        List<Map.Entry<Long, Integer>> list = new ArrayList<>(likes.entrySet());
        for (int i = list.size() - 1; i >= 0 && recent.size() < 10; i--) {
            recent.add(like(st, stageid, list.get(i).getKey(), list.get(i).getValue()));
        }
        v.add("stolikevos", recent);
        int count = 0;
        for (JsonObject c : st.comments.values()) {
            count += c.get("stageid").getAsLong() == stageid && c.get("status").getAsInt() == 1 ? 1 : 0;
        }
        v.addProperty("commentcount", count);
        Long shareid = Store.num(x, "shareid", -1) < 0 ? null : x.get("shareid").getAsLong();
        if (shareid != null && st.stages.containsKey(shareid)) {
            v.add("sharedcontent", view(st, st.stages.get(shareid), viewer, null));
            v.addProperty("sourcelist", String.valueOf(shareid));
        }
        return v;
    }

    private static JsonObject like(Store st, long stageid, long userid, int emuid) {
        JsonObject l = new JsonObject();
        l.addProperty("stageid", stageid);
        l.addProperty("fromuser", userid);
        l.addProperty("emuid", emuid);
        JsonObject u = st.users.get(userid);
        if (u != null) {
            l.add("userphoto", u.get("userphoto"));
            l.add("usernickname", u.get("usernickname"));
            l.add("mood", u.get("mood"));
        }
        return l;
    }

    /** A comment as CommentBean, with its people's current names and photos. */
    private static JsonObject comment(Store st, JsonObject c) {
        JsonObject v = c.deepCopy();
        JsonObject from = st.users.get(c.get("fromuser").getAsLong());
        if (from != null) {
            v.add("fromusername", from.get("usernickname"));
            v.add("userphoto", from.get("userphoto"));
        }
        JsonObject to = c.has("touser") ? st.users.get(c.get("touser").getAsLong()) : null;
        if (to != null) {
            v.add("tousername", to.get("usernickname"));
        }
        return v;
    }

    private static String firstMedia(Store st, JsonObject x) {
        String sources = Store.text(x, "sourcelist");
        return x.get("eventtype").getAsInt() == 1 && sources != null ? sources.split(",")[0] : null;
    }
}
