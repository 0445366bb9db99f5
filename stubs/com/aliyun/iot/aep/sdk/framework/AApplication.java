/*
 * Stand-in for the Aliyun IoT SDK's application base class: a plain android.app.Application; the
 * app's own subclass sets the SDK up itself.
 */
package com.aliyun.iot.aep.sdk.framework;

import android.app.Application;

public class AApplication extends Application {
}
