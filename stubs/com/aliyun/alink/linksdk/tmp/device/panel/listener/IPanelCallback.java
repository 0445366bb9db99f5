/*
 * Stand-in for the Aliyun IoT SDK's device panel: result of a PanelDevice call, on the main looper.
 * data is never null: the answer on success, the reason as text on failure.
 */
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

public interface IPanelCallback {
    void onComplete(boolean success, Object data);
}
