/*
 * Stand-in for the Aliyun IoT SDK's API client: the request scheme. The in-process cloud stand-in
 * answers every request whatever its scheme.
 */
package com.aliyun.iot.aep.sdk.apiclient.emuns;

public enum Scheme {
    HTTP,
    HTTPS
}
