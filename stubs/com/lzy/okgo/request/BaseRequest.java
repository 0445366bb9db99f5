/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. Common part of a request: address, tag, headers, and the
 * asynchronous run with retries and main-thread delivery.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {

    protected final String url;
    protected Object tag;
    protected CacheMode cacheMode;
    protected final Map<String, String> headers = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
        this.cacheMode = OkGo.getInstance().getCacheMode();
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /** Marks the okhttp request with this object. */
    public R tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Stored only: this replacement keeps no response cache. */
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    /** Sets a header, replacing one of the same name; a null value leaves it out. */
    public R headers(String key, String value) {
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
        return self();
    }

    /** Fills in the method and body of the okhttp request. */
    protected abstract void applyMethod(Request.Builder builder);

    /**
     * Sends the request on okhttp's dispatcher. The callback hears the result on the Android
     * main thread; I/O failures are retried as many times as OkGo's retry count says.
     */
    public void execute(final AbsCallback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url).tag(tag);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            applyMethod(builder);
            request = builder.build();
        } catch (RuntimeException e) {
            deliverError(callback, Response.NO_REPLY, messageOf(e), null);
            return;
        }
        enqueue(okGo.getOkHttpClient().newCall(request), callback, okGo.getRetryCount());
    }

    private void enqueue(Call call, final AbsCallback<T> callback, final int retriesLeft) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                if (retriesLeft > 0 && !failed.isCanceled()) {
                    enqueue(failed.clone(), callback, retriesLeft - 1);
                } else {
                    deliverError(callback, Response.NO_REPLY, messageOf(e), null);
                }
            }

            @Override
            public void onResponse(Call ok, okhttp3.Response raw) {
                int code = raw.code();
                String message = raw.message().isEmpty() ? "HTTP " + code : raw.message();
                boolean success = raw.isSuccessful();
                T body;
                try {
                    body = callback.convertResponse(raw);
                } catch (Throwable t) {
                    deliverError(callback, code, messageOf(t), null);
                    return;
                } finally {
                    raw.close();
                }
                final Response<T> response = new Response<>(code, message, body);
                if (success) {
                    OkGo.getInstance().runOnMain(() -> callback.onSuccess(response));
                } else {
                    OkGo.getInstance().runOnMain(() -> callback.onError(response));
                }
            }
        });
    }

    private void deliverError(AbsCallback<T> callback, int code, String message, T body) {
        final Response<T> response = new Response<>(code, message, body);
        OkGo.getInstance().runOnMain(() -> callback.onError(response));
    }

    private static String messageOf(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.getClass().getSimpleName();
    }
}
