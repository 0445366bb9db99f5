package com.inuker.bluetooth.otaHelp;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * The phone's Bluetooth adapter as the scan screens found it. The scan screens build one on each
 * Bluetooth check and keep it in their mBLE field; the adapter may be null on a phone without
 * Bluetooth.
 */
public class BluetoothLeClass {

    private final Context mContext;
    private final BluetoothAdapter mBluetoothAdapter;

    public BluetoothLeClass(Context context, BluetoothAdapter bluetoothAdapter) {
        this.mContext = context;
        this.mBluetoothAdapter = bluetoothAdapter;
    }
}
