package com.inuker.bluetooth.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text helpers for advertising data.
 */
public class StringUtils {

    /**
     * Decodes hex text as UTF-8 text, stopping at the first byte below 0x20. The scan code hands
     * in the advertising record from the first byte of a name onwards; the name ends where the
     * record's 00 padding or the length byte of the next block begins (block lengths are at most
     * 0x1F), so "424154540003..." gives "BATT". An odd last character is ignored.
     */
    public static String hexStringToString(String hex) {
        if (hex == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int v = Integer.parseInt(hex.substring(i, i + 2), 16);
            if (v < 0x20) {
                break;
            }
            out.write(v);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
