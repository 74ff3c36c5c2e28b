/*
 * Converts between 4-byte arrays and ints in either byte order, and turns bytes into hex text
 * through StringUtil.
 */
package com.quatalio.mposusdk.adapter.cloudpos.struct;

import com.quatalio.mposusdk.utils.StringUtil;

public class MposBytesUtil {
    public static String bytes2HexString(byte[] data) {
        return StringUtil.hexString(data);
    }

    /**
     * Reads 4 bytes; bigEndian false takes the lowest byte first.
     */
    public static int bytes2Int(byte[] data, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The & 0xff stops sign extension. For example, little-endian {0x78,0x56,0x34,0x12}
            // gives 0x12345678. An array shorter than 4 bytes throws
            // ArrayIndexOutOfBoundsException.
            value |= (data[bigEndian ? i : 3 - i] & 0xff) << (8 * (3 - i));
        }
        return value;
    }

    public static byte[] int2Bytes(int value, boolean bigEndian) {
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++) {
            // The cast keeps the low 8 bits of each shift, so int2Bytes(1, true) gives {0,0,0,1}
            // and with false gives {1,0,0,0}.
            data[bigEndian ? i : 3 - i] = (byte) (value >> (8 * (3 - i)));
        }
        return data;
    }
}
