/*
 * Stand-in for the Aliyun IoT SDK's device panel: reads and writes one device's properties and
 * subscribes to its messages in the in-process IoT cloud stand-in (standin.IoTCloudStandIn).
 * Every answer comes on the main looper after the call has returned.
 */
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import java.util.concurrent.Callable;

import standin.IoTCloudStandIn;

public class PanelDevice {

    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void init(Context context, IPanelCallback callback) {
        answer(callback, () -> IoTCloudStandIn.get().checkDevice(iotId));
    }

    /** Answers {"data":{name:{"value":..,"time":..},..}}. */
    public void getProperties(IPanelCallback callback) {
        answer(callback, () -> IoTCloudStandIn.get().getProperties(iotId));
    }

    /** json is {"iotId":..,"items":{name:value,..}}; the items go to this panel's device. */
    public void setProperties(String json, IPanelCallback callback) {
        answer(callback, () -> IoTCloudStandIn.get().setProperties(iotId, json));
    }

    /** A device keeps one subscription: a later one for the same iotId replaces this one. */
    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        answer(callback, () -> IoTCloudStandIn.get().subscribe(iotId, eventCallback));
    }

    private static void answer(IPanelCallback callback, Callable<String> work) {
        IoTCloudStandIn.onMain(() -> {
            String result;
            try {
                result = work.call();
            } catch (Exception e) {
                if (callback != null) {
                    callback.onComplete(false, String.valueOf(e.getMessage()));
                }
                return;
            }
            if (callback != null) {
                callback.onComplete(true, result);
            }
        }, 0);
    }
}
