package com.inuker.bluetooth.data;

/**
 * Reply of the project-by-device-name request (Http2/GetProject), parsed with Gson from
 * {"Code":1,"Message":...}. Code 1 means success; the callers read only Code and Message.
 */
public class ResultBindProjectInfo {

    private int Code;
    private Object Message;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }
}
