/*
 * Part of the stand-in app server: one request's query parameters, decoded once with form
 * semantics; empty values and the literal "null" count as absent, repeated keys are kept.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final HttpExchange ex;
    private final Map<String, List<String>> params = new HashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        parse(ex.getRequestURI().getRawQuery());
    }

    private void parse(String query) throws UnsupportedEncodingException {
        if (query == null) {
            return;
        }
        for (String part : query.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = decode(eq < 0 ? part : part.substring(0, eq));
            String v = eq < 0 ? "" : decode(part.substring(eq + 1));
            if (!v.isEmpty() && !v.equals("null")) {
                params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
    }

    /** A stray "%" in text the client didn't encode keeps the raw text. */
    private static String decode(String s) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public String str(String key) {
        List<String> v = params.get(key);
        return v == null ? null : v.get(0);
    }

    public List<String> all(String key) {
        List<String> v = params.get(key);
        return v == null ? new ArrayList<>() : v;
    }

    public Long lng(String key) {
        String v = str(key);
        return v == null ? null : (long) Double.parseDouble(v);
    }

    public Integer num(String key) {
        Long v = lng(key);
        return v == null ? null : v.intValue();
    }

    public int num(String key, int dflt) {
        Integer v = num(key);
        return v == null ? dflt : v;
    }

    public Double dbl(String key) {
        String v = str(key);
        return v == null ? null : Double.parseDouble(v);
    }

    /** A parameter the request can't do without. */
    public String need(String key) {
        String v = str(key);
        if (v == null) {
            throw new StubServer.Reply(400, "缺少参数 " + key);
        }
        return v;
    }

    /** A numeric parameter the request can't do without. */
    public long id(String key) {
        need(key);
        return lng(key);
    }

    /** The user the "token" parameter (or another named one) belongs to; 401 without one. */
    public JsonObject user(Store store) {
        return userOf(store, "token");
    }

    /** The user of a token that may be left out; null without a valid one. */
    public JsonObject viewer(Store store) {
        String token = str("token");
        Long id = token == null ? null : store.tokens.get(token);
        return id == null ? null : store.users.get(id);
    }

    public JsonObject userOf(Store store, String tokenKey) {
        String token = str(tokenKey);
        Long id = token == null ? null : store.tokens.get(token);
        if (id == null) {
            throw new StubServer.Reply(401, "请先登录");
        }
        return store.users.get(id);
    }

    public byte[] body() throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
