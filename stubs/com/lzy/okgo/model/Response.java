/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. The result handed to a callback.
 */
package com.lzy.okgo.model;

public final class Response<T> {

    /** Code given when no HTTP reply came (network failure, bad address). */
    public static final int NO_REPLY = -1;

    private final int code;
    private final String message;
    private final T body;

    public Response(int code, String message, T body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /** The converted reply body, or null when there was none. */
    public T body() {
        return body;
    }

    /** The HTTP status code, or -1 when no reply came. */
    public int code() {
        return code;
    }

    /** The HTTP status message, or the failure's message when no reply came. */
    public String message() {
        return message;
    }
}
