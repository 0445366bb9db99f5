/*
 * Stand-in for the Aliyun IoT SDK's bundle framework. The app packages no SDK bundles, so init
 * reports one configuration that declares no pages.
 */
package com.aliyun.iot.aep.sdk.framework.bundle;

import android.app.Application;

public final class BundleManager {

    public interface OnRegisterListener {
        void onRegisterFinished(Application application, PageConfigure configure);
    }

    private BundleManager() {
    }

    public static void init(Application application, OnRegisterListener listener) {
        if (listener != null) {
            listener.onRegisterFinished(application, new PageConfigure());
        }
    }
}
