/*
 * Stand-in for the BluetoothKit BLE library (a modified copy in the original app): a small
 * replacement of the members this app calls, doing the work over android.bluetooth.
 * Holds the application context for the library's helpers.
 */
package com.inuker.bluetooth.library;

import android.content.Context;

public class BluetoothContext {

    private static Context sContext;

    public static void set(Context context) {
        sContext = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static Context get() {
        return sContext;
    }
}
