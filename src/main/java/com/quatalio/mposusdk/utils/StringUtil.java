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

    /**
     * A card number for the log: its first 6 and last 4 digits, the rest as '*'; a number of 10
     * digits or fewer wholly as '*'. Null gives null.
     */
    public static String maskPan(String pan) {
        // "4111111111111111" gives "411111******1111". Every character is masked, not only digits,
        // since "." matches any.
        if (pan == null || pan.length() <= 10) {
            return pan == null ? null : pan.replaceAll(".", "*");
        }
        return pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
    }
}
