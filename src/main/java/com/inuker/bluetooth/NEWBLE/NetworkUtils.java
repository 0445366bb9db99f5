package com.inuker.bluetooth.NEWBLE;

/**
 * Hex helpers for the frames the app receives over TCP and for the OTA replies.
 */
public class NetworkUtils {

    /**
     * Lower-case hex, two characters per byte, e.g. {0x0A, (byte) 0xFF} gives "0aff".
     * A null or empty array gives "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder sb = new StringBuilder();
        if (src == null) {
            return "";
        }
        for (byte b : src) {
            int v = b & 0xFF;
            if (v < 0x10) {
                sb.append('0');
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    /**
     * Checksum of an OTA frame given as hex text: the sum of its bytes, low 8 bits, as two
     * upper-case hex characters. For example "A54001080000000000000000" sums to 0xEE and gives
     * "EE". This is the same sum WIFILiveDataActivity.makeCheckSumByBytes puts in the frames it
     * sends. An odd last character is ignored.
     */
    public static String makeCheckSum(String hexData) {
        int sum = 0;
        if (hexData != null) {
            for (int i = 0; i + 1 < hexData.length(); i += 2) {
                sum += Integer.parseInt(hexData.substring(i, i + 2), 16);
            }
        }
        return String.format("%02X", sum & 0xFF);
    }
}
