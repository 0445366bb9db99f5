/*
 * Starts the Alibaba Cloud IoT SDK by handing the Application to IoTSmart.init.
 */
package com.inuker.bluetooth.util;

import android.app.Application;

import com.aliyun.iot.aep.sdk.IoTSmart;

/**
 * 阿里云 IoT SDK 初始化
 */
public class SDKInitHelper {

    public static void init(Application app) {
        IoTSmart.init(app);
    }
}
