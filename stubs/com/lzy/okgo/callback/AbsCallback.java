/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. Base of the callbacks: converts the reply and receives the result
 * on the Android main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Turns the raw reply into the body type; runs on okhttp's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** A 2xx reply. */
    public abstract void onSuccess(Response<T> response);

    /** A non-2xx reply, a failed conversion, or no reply at all (code -1). */
    public void onError(Response<T> response) {
    }
}
