/*
 * Stand-in for the Bugly crash-reporting SDK (a reporting service, not served here): setting it up
 * does nothing, and nothing is reported anywhere.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
