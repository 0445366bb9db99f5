/*
 * Stand-in for the OpenAccount SDK's configuration: keeps the bundle name the app sets.
 */
package com.alibaba.sdk.android.openaccount;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private String bundleName;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private ConfigManager() {
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }
}
