package com.inuker.bluetooth.bean;

/**
 * A device bound to the account, one entry of the "data" list of the IoT cloud's
 * /uc/listBindingByAccount reply, parsed with fastjson from
 * {"iotId":"...","deviceName":"...","productKey":"...","nickName":"...","status":1,"owned":1}.
 * status 1 means online; owned is 1 when the account owns the device. setGrouping (in the
 * current group) and iNowPosition (1-based place in the cloud's order) are kept by the app.
 */
public class CKDeviceInfoBean {

    private String iotId;
    private String deviceName;
    private String productKey;
    private String nickName;
    private int status;
    private int owned;
    private boolean setGrouping;
    private int iNowPosition;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOwned() {
        return owned;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public boolean isSetGrouping() {
        return setGrouping;
    }

    public void setSetGrouping(boolean setGrouping) {
        this.setGrouping = setGrouping;
    }

    public int getINowPosition() {
        return iNowPosition;
    }

    public void setINowPosition(int iNowPosition) {
        this.iNowPosition = iNowPosition;
    }
}
