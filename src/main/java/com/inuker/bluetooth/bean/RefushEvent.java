package com.inuker.bluetooth.bean;

/**
 * EventBus event asking the device list to refresh; WifiMainActivity posts it with 0.
 */
public class RefushEvent {

    private final int iType;

    public RefushEvent(int iType) {
        this.iType = iType;
    }

    public int getIType() {
        return iType;
    }
}
