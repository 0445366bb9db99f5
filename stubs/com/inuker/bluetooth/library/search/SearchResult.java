/*
 * Stand-in for the BluetoothKit BLE library (a modified copy in the original app): a small
 * replacement of the members this app calls, doing the work over android.bluetooth.
 * A found or remembered device, with the list state the app keeps for it.
 */
package com.inuker.bluetooth.library.search;

import android.bluetooth.BluetoothDevice;

public class SearchResult {

    /** Signal strength; the app's lists sort by it. */
    public int rssi;
    /** The last scan record seen for the device, as hex. */
    public String versions = "";

    private final String address;
    private String name;
    private int state;
    private int devicetype;
    private boolean ispuredevice = true;
    private boolean record;
    private boolean changeName;
    /** Whether a lost link closes the device's regulator (ConnectTypeActivity); only a rename reconnect turns it off. */
    private boolean needClear = true;
    private boolean isb40;

    /** A device just found by a scan; the name is the device's advertised name ("" if none). */
    public SearchResult(BluetoothDevice device) {
        this.address = device.getAddress();
        String deviceName = null;
        try {
            deviceName = device.getName();
        } catch (SecurityException e) {
            // No BLUETOOTH_CONNECT permission: the device stays nameless.
        }
        this.name = deviceName == null ? "" : deviceName;
    }

    /** A device remembered by address and name. */
    public SearchResult(String mac, String name) {
        this.address = mac;
        this.name = name == null ? "" : name;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The full name shown in lists and stored with the address. */
    public String getNameLong() {
        return name;
    }

    /** List state the app sets (0 to 4; 1 connecting, 2 connected). */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public void setIspuredevice(boolean ispuredevice) {
        this.ispuredevice = ispuredevice;
    }

    public String getVersions() {
        return versions;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public boolean isChangeName() {
        return changeName;
    }

    public void setChangeName(boolean changeName) {
        this.changeName = changeName;
    }

    public boolean isNeedClear() {
        return needClear;
    }

    public void setNeedClear(boolean needClear) {
        this.needClear = needClear;
    }

    public void setIsb40(boolean isb40) {
        this.isb40 = isb40;
    }
}
