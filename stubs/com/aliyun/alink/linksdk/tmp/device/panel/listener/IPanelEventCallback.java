/*
 * Stand-in for the Aliyun IoT SDK's device panel: a message from a device, on the main looper.
 * content is the message as JSON text; notifyPath says what it is ("/app/down/thing/properties"
 * for property reports, "/app/down/thing/status" for online state).
 */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelEventCallback {
    void onNotify(String iotId, String notifyPath, Object content);
}
