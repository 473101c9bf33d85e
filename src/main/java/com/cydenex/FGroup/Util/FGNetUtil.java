package com.cydenex.FGroup.Util;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one HTTP client. Callbacks arrive on OkHttp's threads.
 *
 * When the Java system property fgroup.server is set (for example http://127.0.0.1:8080/), every
 * request this client carries goes to that address instead, with its path and query kept.
 */
public class FGNetUtil {

    public static final String SERVER_PROPERTY = "fgroup.server";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    return chain.proceed(request.newBuilder().url(serverUrl(request.url().toString())).build());
                }
            })
            .build();

    /**
     * The URL with the scheme, host and port of fgroup.server when that is set, path and query kept;
     * unchanged when it is not set or either is not an http(s) URL.
     */
    public static String serverUrl(String url) {
        String value = System.getProperty(SERVER_PROPERTY);
        HttpUrl server = value == null ? null : HttpUrl.parse(value);
        HttpUrl parsed = HttpUrl.parse(url);
        if (server == null || parsed == null) {
            return url;
        }
        return parsed.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build().toString();
    }

    public static OkHttpClient client() {
        return client;
    }

    /**
     * All parameters travel in the URL's query, so the body is empty.
     */
    public static void asyncPost(Request.Builder builder, Callback callback) {
        client.newCall(builder.post(RequestBody.create(null, new byte[0])).build()).enqueue(callback);
    }

    public static void asyncGet(Request.Builder builder, Callback callback) {
        client.newCall(builder.get().build()).enqueue(callback);
    }

    /**
     * Runs on the caller's thread.
     */
    public static Response syncGet(Request.Builder builder) throws IOException {
        return client.newCall(builder.get().build()).execute();
    }
}
