package com.inuker.bluetooth;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.BluetoothContext;

/**
 * Holds the one BluetoothClient the whole app shares, so every screen sees the same connections.
 * It is made on first use from the context DemoApplication gives BluetoothContext.
 */
public class ClientManager {

    private static BluetoothClient mClient;

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            if (BluetoothContext.get() == null) {
                throw new IllegalStateException("BluetoothContext is not set; DemoApplication sets it in onCreate");
            }
            mClient = new BluetoothClient(BluetoothContext.get());
        }
        return mClient;
    }
}
