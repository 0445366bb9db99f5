package com.inuker.bluetooth.data;

/**
 * Reply of the family item list request (Http2/GetFamilyItems), parsed with Gson from
 * {"Code":1,"Message":...}. Code 1 means success; the callers read only Code and Message.
 */
public class ResultProjectInfoByFamily {

    private int Code;
    private Object Message;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }
}
