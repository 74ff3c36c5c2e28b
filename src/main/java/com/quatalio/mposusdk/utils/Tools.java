/*
 * Converts a short to and from two big-endian bytes, XORs data with a key that repeats, and
 * DES-encrypts 8-byte blocks in ECB mode, logging any failure and returning null.
 */
package com.quatalio.mposusdk.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Tools {
    /**
     * 2 bytes, big-endian.
     */
    public static short ByteToShort(byte[] data) {
        // Masking with 0xff stops sign extension, so {0x01, (byte) 0xFF} gives 0x01FF = 511
        // instead of -1.
        return (short) ((data[0] & 0xff) << 8 | (data[1] & 0xff));
    }

    public static void ShortToByte(byte[] data, short value) {
        data[0] = (byte) (value >> 8);
        data[1] = (byte) value;
    }

    public static byte[] xorEncrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats by index modulo its length, so a 2-byte key applies to bytes 0,1,0,1
            // and so on.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /**
     * DES/ECB without padding over 8-byte blocks; null when the cipher fails.
     */
    public static byte[] desEncode(String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())));
            // With NoPadding, data whose length is not a multiple of 8 makes doFinal throw, so the
            // catch returns null.
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtil.e("TPW-MUSDK-Tools", "desEncode: " + e);
            return null;
        }
    }
}
