/*
 * Stand-in for the Aliyun IoT SDK's API client: sends a request to the in-process IoT cloud
 * stand-in (standin.IoTCloudStandIn) and answers on the main looper, after send has returned.
 */
package com.aliyun.iot.aep.sdk.apiclient;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

import standin.IoTCloudStandIn;

public class IoTAPIClient {

    IoTAPIClient() {
    }

    public void send(IoTRequest request, IoTCallback callback) {
        IoTCloudStandIn.onMain(() -> {
            IoTResponse response;
            try {
                IoTCloudStandIn.ApiResult result = IoTCloudStandIn.get()
                        .call(request.getPath(), request.getParams());
                response = new IoTResponse(result.code, result.message, result.data);
            } catch (Exception e) {
                callback.onFailure(request, e);
                return;
            }
            callback.onResponse(request, response);
        }, 0);
    }
}
