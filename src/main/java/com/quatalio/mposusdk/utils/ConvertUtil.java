/*
 * Converts between ints, byte arrays and upper-case hex strings; byte2hex does the hex formatting
 * that StringUtil.hexString relies on.
 */
package com.quatalio.mposusdk.utils;

public class ConvertUtil {
    /**
     * 4 bytes, big-endian.
     */
    public static byte[] int2bytes(int value) {
        // E.g. 0x00012345 gives 00 01 23 45; each cast keeps only the low 8 bits of the shifted
        // value.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Reads the first 4 bytes as a big-endian int.
     */
    public static int bytes2int(byte[] data) {
        // Masking with 0xff stops bytes above 0x7F from sign-extending into the higher bytes.
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
    }

    /**
     * Reads data[offset] up to data[offset+length-1]; a range past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String byte2hex(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] data) {
        return StringUtil.hexString(data);
    }

    public static byte[] hexStringToBytes(String hex) {
        // Two hex digits per byte; an odd trailing digit is dropped since length/2 rounds down,
        // e.g. "ABC" gives the single byte 0xAB.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
