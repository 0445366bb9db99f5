package com.smart.datalibrary.data.http;

import android.app.Application;
import android.content.Context;

/**
 * Start-up of the data library, run by DataAnalysisHelper.initDataInfo. The library keeps no
 * state of its own, so there is nothing to set up.
 */
public class InitSDK {

    public InitSDK(Context context, Application application) {
    }
}
