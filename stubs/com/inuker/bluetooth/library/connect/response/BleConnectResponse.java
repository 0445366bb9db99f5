/*
 * Stand-in for the BluetoothKit BLE library (a modified copy in the original app): a small
 * replacement of the members this app calls, doing the work over android.bluetooth.
 * Answers a connect request with the device's GATT profile.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

public interface BleConnectResponse {

    void onResponse(int code, BleGattProfile data);
}
