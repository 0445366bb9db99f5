/*
 * Stand-in for the Aliyun IoT SDK's API client: the cloud's answer. The code is 200 on success;
 * data is an org.json.JSONObject (or null); the localized message is never null.
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

public class IoTResponse {
    private final int code;
    private final String localizedMsg;
    private final Object data;

    public IoTResponse(int code, String localizedMsg, Object data) {
        this.code = code;
        this.localizedMsg = localizedMsg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getLocalizedMsg() {
        return localizedMsg;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "IoTResponse{code=" + code + ", msg=" + localizedMsg + ", data=" + data + "}";
    }
}
