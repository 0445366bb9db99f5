package com.inuker.bluetooth.circleprogress.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small helpers for the SOC displays.
 */
public class MiscUtil {

    private MiscUtil() {
    }

    /**
     * Formats a SOC percentage for display: a whole number is shown without decimals ("50"),
     * anything else is rounded half-up to one decimal ("50.3"). The same rule as
     * HttpHelper.getSOCData, which formats the SOC for the upload. NaN and infinities are shown
     * as they are instead of failing.
     */
    public static String getSOCData(float socValue) {
        if (Float.isNaN(socValue) || Float.isInfinite(socValue)) {
            return String.valueOf(socValue);
        }
        if (Math.round(socValue) - socValue == 0) {
            return String.valueOf(Math.round(socValue));
        }
        return new BigDecimal(socValue).setScale(1, RoundingMode.HALF_UP).floatValue() + "";
    }
}
