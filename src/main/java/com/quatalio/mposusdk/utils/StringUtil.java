package com.quatalio.mposusdk.utils;

public class StringUtil {
    /**
     * Plain upper-case hex with no separators; null gives an empty string.
     */
    public static String hexString(byte[] data) {
        if (data == null) {
            return "";
        }
        return ConvertUtil.byte2hex(data, 0, data.length);
    }
}
