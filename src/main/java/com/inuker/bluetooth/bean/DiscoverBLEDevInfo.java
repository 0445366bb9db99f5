package com.inuker.bluetooth.bean;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * A device found by the provisioning scan: the BluetoothDevice, its name and MAC address taken
 * from it, and its scan record as a hex string.
 */
public class DiscoverBLEDevInfo {

    private final BluetoothDevice bluetoothDevice;
    private final String strName;
    private final String strMac;
    private final String strScanRecord;

    /**
     * The caller holds BLUETOOTH_CONNECT when it builds one (the scan callback checks it), so the
     * name can be read here.
     */
    @SuppressLint("MissingPermission")
    public DiscoverBLEDevInfo(BluetoothDevice bluetoothDevice, String strScanRecord) {
        this.bluetoothDevice = bluetoothDevice;
        this.strName = bluetoothDevice.getName();
        this.strMac = bluetoothDevice.getAddress();
        this.strScanRecord = strScanRecord;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getStrName() {
        return strName;
    }

    public String getStrMac() {
        return strMac;
    }

    public String getStrScanRecord() {
        return strScanRecord;
    }
}
