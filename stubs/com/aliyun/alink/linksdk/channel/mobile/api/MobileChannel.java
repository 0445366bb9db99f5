/*
 * Stand-in for the Aliyun IoT SDK's mobile channel: the app's link to the in-process IoT cloud
 * stand-in (standin.IoTCloudStandIn), which is always connected. Listeners are called on the main
 * looper whatever the flag passed with them.
 */
package com.aliyun.alink.linksdk.channel.mobile.api;

import standin.IoTCloudStandIn;

public class MobileChannel {

    private static final MobileChannel INSTANCE = new MobileChannel();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    private MobileChannel() {
    }

    /** Messages for the signed-in account's devices go to the listener from now on. */
    public void registerDownstreamListener(boolean onMainThread, IMobileDownstreamListener listener) {
        IoTCloudStandIn.get().addChannelListener(listener);
    }

    /** The listener is told the current state once; the in-process channel never drops. */
    public void registerConnectListener(boolean onMainThread, IMobileConnectListener listener) {
        IoTCloudStandIn.onMain(() -> listener.onConnectStateChange(MobileConnectState.CONNECTED), 0);
    }
}
