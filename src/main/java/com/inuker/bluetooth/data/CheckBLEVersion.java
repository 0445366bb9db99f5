package com.inuker.bluetooth.data;

/**
 * Cloud message carrying Version_WiFi_To_App, parsed with fastjson. DemoApplication reads only the
 * iotId and posts the whole object on.
 */
public class CheckBLEVersion {

    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
