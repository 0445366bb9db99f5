/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. Callback whose body is the reply text.
 */
package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
