/*
 * Stand-in for the OkGo HTTP library: a small replacement of the members this app calls,
 * handing on to okhttp3. Cache modes the app names; this replacement keeps no response cache.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /** Leave caching to okhttp's HTTP rules (no okhttp cache is configured). */
    DEFAULT,
    /** Never cache. */
    NO_CACHE
}
