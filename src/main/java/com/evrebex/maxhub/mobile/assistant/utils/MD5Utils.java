/*
 * Turns the MD5 digest from FileUtils.makeMd5Bytes into lowercase hex, giving an empty string when
 * that returns null.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import java.io.File;

public class MD5Utils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 文件的md5值，小写十六进制；文件不存在、为空或读取失败时为空字符串
     */
    public static String getFileMD5String(File file) {
        byte[] md5Bytes = FileUtils.makeMd5Bytes(file);
        if (md5Bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(md5Bytes.length * 2);
        for (byte b : md5Bytes) {
            // The 0x0f mask after the shift drops sign bits of negative bytes: byte 0xA7 gives "a"
            // then "7".
            builder.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }
}
