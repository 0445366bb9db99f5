package com.inuker.bluetooth.data;

/**
 * Reply of the template list request of HttpHelperBySchool, parsed with Gson from
 * {"Code":1,"Message":...}. Code 1 means success; the callers read only Code and Message.
 */
public class ResultModelList {

    private int Code;
    private Object Message;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }
}
