package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

/**
 * Byte helpers for log lines.
 */
public class ByteUtils {

    /**
     * Hex of the first maxLength bytes, space separated: {0, 0, 0, 1, 103} with 4 gives
     * "00 00 00 01".
     */
    public static String byteArrayToStr(byte[] data, int maxLength) {
        if (data == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        int length = Math.min(maxLength, data.length);
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                builder.append(' ');
            }
            builder.append(String.format("%02x", data[i] & 0xFF));
        }
        return builder.toString();
    }
}
