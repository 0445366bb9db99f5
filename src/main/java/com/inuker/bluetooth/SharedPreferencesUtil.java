/*
 * Static wrappers around a SharedPreferences passed in by the caller; each write is saved before
 * the method returns.
 */
package com.inuker.bluetooth;

import android.content.SharedPreferences;

/**
 * 参数保存：读写 SharedPreferences 中的整数和布尔值
 */
public class SharedPreferencesUtil {

    public static void keepShared(SharedPreferences sp, String key, int value) {
        // commit writes to disk synchronously on the calling thread, so a read right after sees
        // the value, and the call blocks while the write runs.
        sp.edit().putInt(key, value).commit();
    }

    public static void keepShared(SharedPreferences sp, String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * A missing key reads as 0.
     */
    public static int queryIntValue(SharedPreferences sp, String key) {
        return sp.getInt(key, 0);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean queryBooleanValue(SharedPreferences sp, String key) {
        return sp.getBoolean(key, false);
    }
}
