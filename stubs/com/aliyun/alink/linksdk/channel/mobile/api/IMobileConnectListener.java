/*
 * Stand-in for the Aliyun IoT SDK's mobile channel: told the channel's state, on the main looper.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileConnectListener {
    void onConnectStateChange(MobileConnectState state);
}
