package com.inuker.bluetooth.data;

/**
 * Message posted on EventBus by the BLE scan (code 24576): the found BluetoothDevice in objects,
 * the RSSI in iParam and the raw scan record in byteArray. Like bean.MessageInfo it keeps a code
 * and an id string (here the device address).
 */
public class MessageInfo {

    private int iCode;
    private String strIotID;
    private int iParam;
    private Object objects;
    private byte[] byteArray;

    public MessageInfo(int iCode, String strIotID) {
        this.iCode = iCode;
        this.strIotID = strIotID;
    }

    public int getICode() {
        return iCode;
    }

    public String getStrIotID() {
        return strIotID;
    }

    public int getIParam() {
        return iParam;
    }

    public void setIParam(int iParam) {
        this.iParam = iParam;
    }

    public Object getObjects() {
        return objects;
    }

    public void setObjects(Object objects) {
        this.objects = objects;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }
}
