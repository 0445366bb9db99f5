/*
 * Holds one online-state push, with iotId and the nested status filled by fastjson through the
 * setters. Only value is kept from status, so the message's time key is dropped.
 */
package com.inuker.bluetooth.data;

/**
 * Online-state message pushed by the IoT cloud, parsed with fastjson:
 * {"iotId":"...","status":{"value":1,"time":...}}. Value 1 means online.
 */
public class ResultStatus {

    private String iotId;
    private StatusBean status;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public StatusBean getStatus() {
        return status;
    }

    public void setStatus(StatusBean status) {
        this.status = status;
    }

    public static class StatusBean {

        /**
         * Stays 0 when the message has no value, which is not the online value 1.
         */
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
