package com.inuker.bluetooth.data;

/**
 * Reply of the building/floor list request of HttpHelperBySchool, parsed with Gson from
 * {"Code":1,"Message":...}. Code 1 means success; the callers read only Code and Message.
 */
public class ResultBuildFloorInfo {

    private int Code;
    private Object Message;

    public int getCode() {
        return Code;
    }

    public Object getMessage() {
        return Message;
    }
}
