/*
 * Stand-in for the OpenAccount SDK's utilities: density-independent pixels to pixels.
 */
package com.alibaba.sdk.android.openaccount.util;

import android.content.Context;

public final class CommonUtils {
    private CommonUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
