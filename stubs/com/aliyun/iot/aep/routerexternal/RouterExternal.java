/*
 * Stand-in for the Aliyun IoT SDK's router: keeps the native pages the app registers (navigation
 * code to URL, URL to handler).
 */
package com.aliyun.iot.aep.routerexternal;

import com.aliyun.iot.aep.component.router.IUrlHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterExternal {

    private static final RouterExternal INSTANCE = new RouterExternal();

    private final Map<String, String> codeUrls = new HashMap<>();
    private final Map<String, IUrlHandler> handlers = new HashMap<>();

    public static RouterExternal getInstance() {
        return INSTANCE;
    }

    private RouterExternal() {
    }

    public synchronized void registerNativeCodeUrl(String navigationCode, String url) {
        codeUrls.put(navigationCode, url);
    }

    public synchronized void registerNativePages(List<String> urls, IUrlHandler handler) {
        for (String url : urls) {
            handlers.put(url, handler);
        }
    }
}
