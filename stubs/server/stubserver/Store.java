/*
 * Part of the stand-in app server: its in-memory store. Records are Gson JsonObjects whose keys
 * are the app beans' JSON keys. The seed (stubs/server/seed.json) is loaded at start.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {
    /** userid → UserBean-shaped record. */
    public final Map<Long, JsonObject> users = new LinkedHashMap<>();
    /** token → userid. */
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    /** SystemMsgBean-shaped records, oldest first (getUserMsg reads them). */
    public final List<JsonObject> msgs = new ArrayList<>();
    /** phone → the last SMS code sent to it (AccountApi also prints it on System.out). */
    public final Map<String, String> codes = new HashMap<>();
    /** "wx:"+code or "qq:"+code → userid: each sign-in code stands for one account. */
    public final Map<String, Long> logins = new HashMap<>();
    /** userid → friends' userids (kept symmetric). */
    public final Map<Long, Set<Long>> friends = new HashMap<>();
    /** invite code → userid who owns it; userid → inviter. */
    public final Map<String, Long> inviteCodes = new HashMap<>();
    public final Map<Long, Long> invitedBy = new HashMap<>();
    /** come-across activation codes not yet used; "userid:user_num" → comeacrosslock. */
    public final Set<String> activateCodes = new HashSet<>();
    public final Map<String, Integer> comeacrossLocks = new HashMap<>();
    /** "userid:storyid" of badges the user hid from the profile grid. */
    public final Set<String> hiddenBadges = new HashSet<>();
    /** storyid → GroupBean-shaped record (relationlevel, usernum, stagenum computed per reply). */
    public final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    /** storyid → (userid → relation level 1..5), in joining order. */
    public final Map<Long, Map<Long, Integer>> relations = new HashMap<>();
    /** group class records {classid, classname, classimg, parentclassid}. */
    public final List<JsonObject> groupClasses = new ArrayList<>();
    /** stageid → stage record: StageBean keys plus privateflag, userstoryflag, storyids, shareid. */
    public final Map<Long, JsonObject> stages = new LinkedHashMap<>();
    /** stageid → (userid → emuid), oldest like first. */
    public final Map<Long, Map<Long, Integer>> likes = new HashMap<>();
    /** commentid → CommentBean-shaped record plus stageid. */
    public final Map<Long, JsonObject> comments = new LinkedHashMap<>();
    /** viewer → blocked userids; viewer → hidden stageids. */
    public final Map<Long, Set<Long>> blockedUsers = new HashMap<>();
    public final Map<Long, Set<Long>> blockedStages = new HashMap<>();
    public final List<JsonObject> reports = new ArrayList<>();
    /** OSS objects by key, and the STS security tokens handed out (a PUT must carry one). */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Set<String> stsTokens = new HashSet<>();
    /** The adoption shop, which counts a user's animals and feeding days. */
    ShopApi shop;
    /** The seed file, one section per part of the server. */
    public final JsonObject seed;
    private long nextId = 100000;

    Store() throws IOException {
        Path file = Paths.get(System.getProperty("fgroup.seed", "stubs/server/seed.json"));
        try (Reader r = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public synchronized long newId() {
        return nextId++;
    }

    public JsonArray section(String part, String name) {
        JsonElement e = seed.getAsJsonObject(part).get(name);
        return e == null ? new JsonArray() : e.getAsJsonArray().deepCopy();
    }

    /** A record's text field, null when absent or JSON null. */
    public static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A record's number field, dflt when absent or JSON null. */
    public static long num(JsonObject o, String key, long dflt) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? dflt : e.getAsLong();
    }

    public static <K, V> Set<V> setOf(Map<K, Set<V>> map, K key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Rows [start, start+size) of a list, for the offset paging style. */
    public static <T> List<T> page(List<T> rows, int start, int size) {
        int from = Math.min(Math.max(start, 0), rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }
}
