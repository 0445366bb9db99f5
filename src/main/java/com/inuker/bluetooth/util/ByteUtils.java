package com.inuker.bluetooth.util;

/**
 * Byte helpers used by the scan code.
 */
public class ByteUtils {

    /** Same decoding as {@link StringUtils#hexStringToString(String)}. */
    public static String hexStringToString(String hex) {
        return StringUtils.hexStringToString(hex);
    }
}
