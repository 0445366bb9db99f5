/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. A cookie store that keeps cookies across launches in
 * SharedPreferences (file "okgo_cookies"), one entry per host, each cookie in its
 * Set-Cookie text form. Cookies are sent back only to the host that set them.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class DBCookieStore implements CookieStore {

    private static final String PREFS_NAME = "okgo_cookies";

    private final SharedPreferences prefs;
    private final Map<String, List<Cookie>> cookiesByHost = new HashMap<>();

    public DBCookieStore(Context context) {
        // In this stub, cookies are kept in a SharedPreferences file, unlike OkGo's DBCookieStore,
        // which keeps them in an SQLite database table.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = cookiesFor(url);
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies) {
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (sameCookie(kept.get(i), cookie)) {
                    kept.remove(i);
                }
            }
            // An already expired cookie only deletes the one it names.
            if (cookie.expiresAt() > now) {
                kept.add(cookie);
            }
        }
        persist(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> kept = cookiesFor(url);
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        boolean expired = false;
        for (int i = kept.size() - 1; i >= 0; i--) {
            Cookie cookie = kept.get(i);
            if (cookie.expiresAt() <= now) {
                kept.remove(i);
                expired = true;
            } else if (cookie.matches(url)) {
                result.add(0, cookie);
            }
        }
        if (expired) {
            persist(url.host(), kept);
        }
        return result;
    }

    private List<Cookie> cookiesFor(HttpUrl url) {
        String host = url.host();
        List<Cookie> cookies = cookiesByHost.get(host);
        if (cookies == null) {
            cookies = new ArrayList<>();
            HttpUrl hostUrl = new HttpUrl.Builder().scheme("https").host(host).build();
            Set<String> saved = prefs.getStringSet(host, null);
            if (saved != null) {
                for (String text : saved) {
                    Cookie cookie = Cookie.parse(hostUrl, text);
                    if (cookie != null) {
                        cookies.add(cookie);
                    }
                }
            }
            cookiesByHost.put(host, cookies);
        }
        return cookies;
    }

    private void persist(String host, List<Cookie> cookies) {
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                texts.add(cookie.toString());
            }
        }
        prefs.edit().putStringSet(host, texts).apply();
    }

    private static boolean sameCookie(Cookie a, Cookie b) {
        return a.name().equals(b.name()) && a.domain().equals(b.domain()) && a.path().equals(b.path());
    }
}
