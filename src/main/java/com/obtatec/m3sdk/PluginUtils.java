package com.obtatec.m3sdk;

import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * Conversions for values that arrive on, or go out on, a Flutter channel.
 */
public class PluginUtils {
    /**
     * A Dart int arrives as an Integer or, when large, a Long.
     */
    public static byte getByte(Object value) {
        // byteValue keeps the low 8 bits: 255 gives -1 and 256 gives 0. Null or a non-number
        // throws.
        return ((Number) value).byteValue();
    }

    public static long getLong(Object value) {
        // Null throws NullPointerException, a non-number ClassCastException.
        return ((Number) value).longValue();
    }

    /**
     * Null gives null.
     */
    public static String bytes2HexString(byte[] data) {
        return data == null ? null : StringUtil.hexString(data);
    }

    public static byte[] hexString2Bytes(String hex) {
        return ConvertUtil.hexStringToBytes(hex);
    }
}
