/*
 * Plain holder of a device's name, version, IotId and isweiawang flag.
 */
package com.inuker.bluetooth.data;

public class SeletDevicetypeBean {
    public String DeviceName;
    public String version;
    public String IotId;

    public boolean isweiawang;
}
