/*
 * Stand-in for the Aliyun IoT SDK's API client: the answer to IoTAPIClient.send. Called on the
 * main looper: onFailure when the request could not be served (e.g. "request auth error." when
 * nobody is signed in), onResponse with the cloud's code and data otherwise.
 */
package com.aliyun.iot.aep.sdk.apiclient.callback;

import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;

public interface IoTCallback {
    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);
}
