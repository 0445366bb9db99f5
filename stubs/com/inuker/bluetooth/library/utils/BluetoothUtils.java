/*
 * Stand-in for the BluetoothKit BLE library (a modified copy in the original app): a small
 * replacement of the members this app calls, doing the work over android.bluetooth.
 * Broadcast helper over the context kept by BluetoothContext.
 */
package com.inuker.bluetooth.library.utils;

import android.content.Context;
import android.content.Intent;

import com.inuker.bluetooth.library.BluetoothContext;

public class BluetoothUtils {

    /** Sends the intent through the application context; does nothing before BluetoothContext.set. */
    public static void sendBroadcast(Intent intent) {
        Context context = BluetoothContext.get();
        if (context != null && intent != null) {
            context.sendBroadcast(intent);
        }
    }
}
