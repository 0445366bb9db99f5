/*
 * Stand-in for the Aliyun IoT SDK's mobile channel: state of the app's channel to the cloud.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public enum MobileConnectState {
    CONNECTED,
    DISCONNECTED
}
