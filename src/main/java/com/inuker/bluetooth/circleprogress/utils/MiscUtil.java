package com.inuker.bluetooth.circleprogress.utils;

import com.smart.datalibrary.data.http.HttpHelper;

/**
 * Small helpers for the SOC displays.
 */
public class MiscUtil {

    private MiscUtil() {
    }

    /**
     * Formats a SOC percentage for display by the same rule as the upload does: a whole number
     * without decimals ("50"), anything else rounded to one decimal ("50.3").
     */
    public static String getSOCData(float socValue) {
        return HttpHelper.getSOCData(socValue);
    }
}
