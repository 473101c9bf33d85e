/*
 * Stand-in for the app's server, which can't be had here (see README): a small HTTP server on
 * the JDK's com.sun.net.httpserver and Gson, keeping its own in-memory store. Every request
 * answers HTTP 200 with the envelope {retCode, retDesc, data}; parameters come from the query
 * string. Object uploads and downloads (OSS) are answered by OssApi. Start it with:
 * java stubserver.StubServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    /** Answers one request; returns the envelope's data, or throws Reply for another retCode. */
    public interface Handler {
        Object handle(Req req);
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Store store;
    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();

    public StubServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        AccountApi.register(this);
        ShopApi.register(this);
        UserApi.register(this);
        FriendApi.register(this);
        GroupApi.register(this);
        StageApi.register(this);
        OssApi.register(this);
    }

    /** Path without a leading slash, e.g. "account/login". */
    public void route(String path, Handler h) {
        routes.put(path, h);
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Handler h = routes.get(path);
        if (h == null && OssApi.object(this, ex, path)) {
            return;
        }
        JsonObject env = new JsonObject();
        Object data = null;
        int code = 200;
        String desc = "success";
        try {
            if (h == null) {
                throw new Reply(404, "no such request: " + path);
            }
            synchronized (store) {
                data = h.handle(new Req(ex));
            }
        } catch (Reply r) {
            code = r.code;
            desc = r.getMessage();
            data = r.data;
        } catch (NumberFormatException e) {
            code = 400;
            desc = "参数错误";
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            desc = String.valueOf(e);
        }
        if (data instanceof Raw) {
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(((Raw) data).body).getBytes(StandardCharsets.UTF_8));
            return;
        }
        env.addProperty("retCode", code);
        env.addProperty("retDesc", desc);
        env.add("data", GSON.toJsonTree(data));
        send(ex, 200, "application/json;charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A reply sent as it is, without the envelope (the OSS STS call). */
    public static class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    /** A reply with its own retCode and retDesc (other than 200, or 200 with a message). */
    public static class Reply extends RuntimeException {
        final int code;
        final Object data;

        public Reply(int code, String desc) {
            this(code, desc, null);
        }

        public Reply(int code, String desc, Object data) {
            super(desc);
            this.code = code;
            this.data = data;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + s.port() + "/");
    }
}
