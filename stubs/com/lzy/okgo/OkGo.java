/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. This class holds the shared client and settings and makes requests.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkGo {

    /**
     * When this Java system property is set (e.g. "http://127.0.0.1:18080"), every request's
     * scheme, host and port are replaced by it; path and query stay. Read on each request.
     */
    public static final String SERVER_URL_PROPERTY = "app.server.url";

    private static final OkGo INSTANCE = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient;
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1L;
    private int retryCount = 3;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /** Keeps the caller's client settings and adds the server-address interceptor to them. */
    public synchronized OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client.newBuilder().addInterceptor(new ServerUrlInterceptor()).build();
        return this;
    }

    /** Stored only: no response cache is kept, so every mode goes to the network. */
    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /** Stored only, for the same reason as the cache mode. */
    public OkGo setCacheTime(long time) {
        cacheTime = time;
        return this;
    }

    /** Number of extra attempts made after an I/O failure. */
    public OkGo setRetryCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        retryCount = count;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(new ServerUrlInterceptor()).build();
        }
        return okHttpClient;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    /** Runs the task on the Android main thread, where callers expect their callbacks. */
    public void runOnMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Points requests at the server named by {@link #SERVER_URL_PROPERTY}, when it is set. */
    private static class ServerUrlInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(SERVER_URL_PROPERTY);
            if (server == null || server.trim().isEmpty()) {
                return chain.proceed(request);
            }
            HttpUrl target = HttpUrl.parse(server.trim());
            if (target == null) {
                throw new IOException("Bad " + SERVER_URL_PROPERTY + ": " + server);
            }
            HttpUrl url = request.url();
            HttpUrl redirected = url.newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            // The original host goes along so a stand-in server can tell the app's servers apart.
            Request.Builder builder = request.newBuilder().url(redirected);
            if (request.header("X-Forwarded-Host") == null) {
                builder.header("X-Forwarded-Host", url.host());
            }
            return chain.proceed(builder.build());
        }
    }
}
