/*
 * Stand-in for the Aliyun IoT SDK's mobile channel: a message the cloud sends down to the app
 * (device properties, online state, bind/unbind), as JSON text, on the main looper. onCommand is
 * called only for topics shouldHandle accepts.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

public interface IMobileDownstreamListener {
    void onCommand(String topic, String data);

    boolean shouldHandle(String topic);
}
