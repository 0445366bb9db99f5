/*
 * Stand-in for the BluetoothKit BLE library (a modified copy in the original app): a small
 * replacement of the members this app calls, doing the work over android.bluetooth.
 * Result, connection-status and setting values.
 */
package com.inuker.bluetooth.library;

public class Constants {

    /** The app's package name, set by the application at start. */
    public static String PACKAGE_NAME = "";

    public static final int REQUEST_SUCCESS = Code.REQUEST_SUCCESS;
    public static final int REQUEST_FAILED = Code.REQUEST_FAILED;

    /** Values handed to BleConnectStatusListener.onConnectStatusChanged. */
    public static final int STATUS_CONNECTED = 0x10;
    public static final int STATUS_DISCONNECTED = 0x20;

    /** Values returned by BluetoothClient.getConnectStatus (as android.bluetooth.BluetoothProfile). */
    public static final int STATUS_DEVICE_DISCONNECTED = 0;
    public static final int STATUS_DEVICE_CONNECTING = 1;
    public static final int STATUS_DEVICE_CONNECTED = 2;
}
