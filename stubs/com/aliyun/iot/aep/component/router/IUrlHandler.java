/*
 * Stand-in for the Aliyun IoT SDK's router: opens the page registered for a URL.
 */
package com.aliyun.iot.aep.component.router;

import android.content.Context;
import android.os.Bundle;

public interface IUrlHandler {
    void onUrlHandle(Context context, String url, Bundle extras, boolean startForResult, int requestCode);
}
