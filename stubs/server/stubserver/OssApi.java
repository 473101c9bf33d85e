/*
 * Part of the stand-in for the app's server: the object storage the app uploads photos and videos
 * to. account/getsts.do hands out temporary credentials in its own reply shape (not the envelope).
 * The OSS SDK puts an object as PUT /yoyoquan/<key> when its endpoint is an IP address and as
 * PUT /<key> when it is a host name; both are kept by key, and a PUT must carry a security token
 * handed out here. GET of any path ending in a stored key (images.example/<key>?x-oss-process=...
 * once redirected here) answers the object.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class OssApi {

    static void register(StubServer s) {
        Store st = s.store;
        s.route("account/getsts.do", r -> {
            JsonObject reply = new JsonObject();
            if (r.viewer(st) == null) {
                reply.addProperty("status", 401);
                return new StubServer.Raw(reply);
            }
            String token = UUID.randomUUID().toString();
            st.stsTokens.add(token);
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            reply.addProperty("status", 200);
            reply.addProperty("AccessKeyId", "STS." + UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
            reply.addProperty("SecurityToken", token);
            reply.addProperty("Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
            return new StubServer.Raw(reply);
        });
    }

    /** Answers a PUT or a GET/HEAD of an object; false when the request is for the API. */
    static boolean object(StubServer s, HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        String key = path.substring(path.lastIndexOf('/') + 1);
        if ("PUT".equals(method)) {
            byte[] body = new Req(ex).body();
            synchronized (s.store) {
                if (key.isEmpty() || !s.store.stsTokens.contains(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                    StubServer.send(ex, 403, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>AccessDenied</Code>"
                            + "<Message>The security token you provided is invalid.</Message></Error>").getBytes(StandardCharsets.UTF_8));
                    return true;
                }
                s.store.objects.put(key, body);
            }
            ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
            ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString().replace("-", ""));
            StubServer.send(ex, 200, "application/xml", new byte[0]);
            return true;
        }
        if (("GET".equals(method) || "HEAD".equals(method)) && key.contains(".")) {
            byte[] body;
            synchronized (s.store) {
                body = s.store.objects.get(key);
            }
            if (body == null) {
                StubServer.send(ex, 404, "text/plain", new byte[0]);
            } else {
                StubServer.send(ex, 200, type(key), "HEAD".equals(method) ? new byte[0] : body);
            }
            return true;
        }
        return false;
    }

    private static String type(String key) {
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
            case "gif":
            case "webp":
                return "image/" + ext;
            case "mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    private static String md5(byte[] body) {
        try {
            return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
