package com.inuker.bluetooth.data;

/**
 * Upgrade attempts made on a device, kept as JSON {"timces":n} in the shared preferences under
 * its iotId and read back with Gson.
 */
public class DeviceOtatimesBean {

    private int timces;

    public int getTimces() {
        return timces;
    }
}
