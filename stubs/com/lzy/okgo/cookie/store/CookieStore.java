/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. Where the cookie jar keeps its cookies.
 */
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    /** Keeps the cookies a reply to this address set. */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that go with a request to this address. */
    List<Cookie> loadCookie(HttpUrl url);
}
