/*
 * Part of the stand-in for the app's server: what it tells users through the IM service stand-in
 * (com.tencent.imsdk.IMService). Notices come from the user "storyadmin" as one-to-one custom
 * messages whose data, and offline-push ext, is a JSON object: "type" (friendapply, groupinvite,
 * groupapply, comment, like, friendaccept, groupaccept) with "userphoto" and "stageid", or, for
 * earned points, "score", "actionType" and "addType" (1 active, 2 charm). Group members hold the
 * group's IM conversation.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.StandardCharsets;

public class Im {
    private static final int POINTS = 1;

    /** A notice of the given type about from's action, sent to user to. */
    static void notice(String type, JsonObject from, long to, long stageid) {
        JsonObject d = new JsonObject();
        d.addProperty("type", type);
        String photo = Store.text(from, "userphoto");
        d.addProperty("userphoto", photo == null ? "" : photo);
        d.addProperty("stageid", stageid);
        send(to, d);
    }

    /** The notice that goes with a system message of this msgtype, if any. */
    static void notice(int msgtype, JsonObject from, long to, long targetid) {
        String[] types = {null, null, "friendapply", "groupinvite", "groupapply", null, null, null, "comment", "like"};
        if (msgtype < types.length && types[msgtype] != null) {
            notice(types[msgtype], from, to, msgtype >= 8 ? targetid : 0);
        }
    }

    /** Adds points to the user's active (addType 1) or charm (2) score and tells the user. */
    static void score(Store st, long userid, int addType, String actionType) {
        JsonObject u = st.users.get(userid);
        String key = addType == 1 ? "activityscore" : "charmscore";
        u.addProperty(key, Store.num(u, key, 0) + POINTS);
        JsonObject d = new JsonObject();
        d.addProperty("score", POINTS);
        d.addProperty("actionType", actionType);
        d.addProperty("addType", addType);
        send(userid, d);
    }

    static void join(long storyid, long userid) {
        IMService.join(String.valueOf(storyid), String.valueOf(userid));
    }

    static void leave(long storyid, long userid) {
        IMService.leave(String.valueOf(storyid), String.valueOf(userid));
    }

    private static void send(long to, JsonObject data) {
        byte[] bytes = data.toString().getBytes(StandardCharsets.UTF_8);
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(bytes);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        message.getOfflinePushSettings().setExt(bytes);
        IMService.post("storyadmin", TIMConversationType.C2C, String.valueOf(to), message);
    }
}
