package com.inuker.bluetooth.bean;

/**
 * Reply of the project list request of HttpHelperBySchool (Http2/projectlist), parsed with Gson
 * from {"Code":1,"Message":...}. Code 1 means success; the callers read only Code and Message.
 */
public class ResultProjectInfo {

    private int Code;
    private Object Message;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }
}
