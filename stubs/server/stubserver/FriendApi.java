/*
 * Part of the stand-in for the app's server: friends (friendsController): the list, requests
 * (system messages of type 2), accepting, removing, and the come-across ("邂逅") per-user lock.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class FriendApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.route("friendsController/getFriendsList", r -> {
            long me = r.user(st).get("userid").getAsLong();
            List<JsonObject> out = new ArrayList<>();
            for (Long id : new TreeSet<>(Store.setOf(st.friends, me))) {
                out.add(UserApi.pub(st.users.get(id)));
            }
            return out;
        });
        s.route("friendsController/friendApply", r -> {
            JsonObject me = r.user(st);
            long id = me.get("userid").getAsLong();
            long to = UserApi.user(st, r.id("touserid")).get("userid").getAsLong();
            if (to == id) {
                throw new StubServer.Reply(400, "不能添加自己为好友");
            }
            if (Store.setOf(st.friends, id).contains(to)) {
                throw new StubServer.Reply(400, "你们已经是好友了");
            }
            String text = r.str("applytxt") != null ? r.str("applytxt") : "请求添加你为好友";
            UserApi.msg(st, 2, me, to, text, 0, null, null, 1);
            throw new StubServer.Reply(200, "发送成功");
        });
        s.route("friendsController/friendAccept", r -> {
            long me = r.user(st).get("userid").getAsLong();
            JsonObject m = UserApi.myMsg(st, me, r.lng("msgid"));
            if (m.get("msgtype").getAsInt() != 2 || m.get("result").getAsInt() != 1) {
                throw new StubServer.Reply(400, "该申请已处理");
            }
            long other = m.get("msgfrom").getAsLong();
            if (!st.users.containsKey(other)) {
                throw new StubServer.Reply(404, "用户不存在");
            }
            Store.setOf(st.friends, me).add(other);
            Store.setOf(st.friends, other).add(me);
            // Every open request between the two is settled, whichever way it went.
            for (JsonObject x : st.msgs) {
                long from = x.get("msgfrom").getAsLong();
                long to = x.get("msgto").getAsLong();
                if (x.get("msgtype").getAsInt() == 2 && ((from == other && to == me) || (from == me && to == other))) {
                    x.addProperty("result", 2);
                }
            }
            Im.notice("friendaccept", st.users.get(me), other, 0);
            throw new StubServer.Reply(200, "已添加好友");
        });
        s.route("friendsController/deleteFriendById", r -> {
            long me = r.user(st).get("userid").getAsLong();
            long other = r.id("friendid");
            if (!Store.setOf(st.friends, me).remove(other)) {
                throw new StubServer.Reply(400, "对方不是你的好友");
            }
            Store.setOf(st.friends, other).remove(me);
            throw new StubServer.Reply(200, "已删除好友");
        });
        s.route("friendsController/changeComeacrosslock", r -> {
            long me = r.user(st).get("userid").getAsLong();
            String num = r.need("userNum");
            for (JsonObject u : st.users.values()) {
                if (num.equals(Store.text(u, "user_num"))) {
                    st.comeacrossLocks.put(me + ":" + num, r.num("comeacrosslock", 0));
                    throw new StubServer.Reply(200, "设置成功");
                }
            }
            throw new StubServer.Reply(404, "用户不存在");
        });
    }
}
