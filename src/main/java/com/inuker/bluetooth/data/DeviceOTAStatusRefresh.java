package com.inuker.bluetooth.data;

/**
 * Cloud message carrying upgradeStatus, parsed with fastjson. DemoApplication reads only the
 * iotId and posts the whole object on.
 */
public class DeviceOTAStatusRefresh {

    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
