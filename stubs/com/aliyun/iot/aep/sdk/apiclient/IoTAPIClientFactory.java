/*
 * Stand-in for the Aliyun IoT SDK's API client factory: hands out a client of the in-process IoT
 * cloud stand-in.
 */
package com.aliyun.iot.aep.sdk.apiclient;

public class IoTAPIClientFactory {
    public IoTAPIClient getClient() {
        return new IoTAPIClient();
    }
}
