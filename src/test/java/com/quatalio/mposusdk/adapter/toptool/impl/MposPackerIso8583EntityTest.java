/*
 * Packs and unpacks an ISO 8583 message through the shared packer entity. setUp sets the field
 * formats and values before each test, and each test checks the exact packed bytes or the round
 * trip.
 */
package com.quatalio.mposusdk.adapter.toptool.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity.IFieldAttrs.EPaddingPosition;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIso8583Exception;

import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class MposPackerIso8583EntityTest {
    /**
     * Field 52's binary value, packed as is.
     */
    private static final byte[] PIN_BLOCK = {1, 2, 3, 4, 5, 6, 7, (byte) 0x89};

    private MposIIso8583 iso;

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] bytes(int... b) {
        byte[] out = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            out[i] = (byte) b[i];
        }
        return out;
    }

    /**
     * Message type "0200", field 2 (n..19, odd length, padded with F on the right), field 3 (n6)
     * and field 52 (b8), with the same attributes on both sides. The entity is shared, so every
     * value used is set again here.
     */
    @Before
    public void setUp() {
        iso = MposPacker.getInstance().getIso8583();
        IIso8583Entity entity = iso.getEntity();
        entity.getFieldAttrs("m").setFormat("n4").setFormatUnpack("n4");
        entity.getFieldAttrs("2").setFormat("n..19").setFormatUnpack("n..19")
                .setPaddingChar("F").setPaddingCharUnpack("F")
                .setPaddingPosition(EPaddingPosition.RIGHT)
                .setPaddingPositionUnpack(EPaddingPosition.RIGHT);
        entity.getFieldAttrs("3").setFormat("n6").setFormatUnpack("n6");
        entity.getFieldAttrs("52").setFormat("b8").setFormatUnpack("b8");
        entity.setFieldValue("m", ascii("0200"));
        entity.setFieldValue("2", ascii("12345678901234567"));
        entity.setFieldValue("3", ascii("003000"));
        entity.setFieldValue("52", PIN_BLOCK);
    }

    @Test
    public void packsFieldsByFormatAndUnpacksThemBack() throws MposIso8583Exception {
        byte[] packed = iso.pack();

        // Traced: "0200" as n4 gives 02 00. The bitmap sets bits 2 and 3 in its first byte (0x60)
        // and bit 52 in its seventh (0x10). Field 2 has the length byte 0x17, that is 17, then its
        // 17 digits packed two per byte with F filling the last nibble. Field 3 gives 00 30 00,
        // and field 52 follows as its 8 bytes.
        assertArrayEquals(bytes(0x02, 0x00,
                0x60, 0, 0, 0, 0, 0, 0x10, 0,
                0x17, 0x12, 0x34, 0x56, 0x78, 0x90, 0x12, 0x34, 0x56, 0x7F,
                0x00, 0x30, 0x00,
                1, 2, 3, 4, 5, 6, 7, 0x89), packed);
        // Unpacking returns one entry per present field, keyed by field name with "m" for the
        // message type, each value as it was set.
        HashMap<String, byte[]> fields = iso.unpack(packed, true);
        assertEquals(4, fields.size());
        assertArrayEquals(ascii("0200"), fields.get("m"));
        assertArrayEquals(ascii("12345678901234567"), fields.get("2"));
        assertArrayEquals(ascii("003000"), fields.get("3"));
        assertArrayEquals(PIN_BLOCK, fields.get("52"));
    }

    /**
     * Unpacking the shorter message with reset also drops the field 3 value held before, so a
     * plain pack afterwards gives the same bytes.
     */
    @Test
    public void blackListedFieldIsLeftOutOfBytesAndBitmap() throws MposIso8583Exception {
        byte[] full = iso.pack();
        byte[] packed = iso.pack(Collections.singletonList("3"));

        // Of the 31 full bytes, field 3's three are dropped: the first 20 (type, bitmap, field 2)
        // are kept, then field 52's 8 bytes from offset 23.
        byte[] expected = new byte[full.length - 3];
        System.arraycopy(full, 0, expected, 0, 20);
        System.arraycopy(full, 23, expected, 20, 8);
        // Bitmap byte 0x40 keeps bit 2 and clears bit 3.
        expected[2] = 0x40;
        assertArrayEquals(expected, packed);
        iso.unpack(packed, true);
        assertArrayEquals(packed, iso.pack());
    }

    @Test(expected = MposIso8583Exception.class)
    public void unpackOfShortBufferThrows() throws MposIso8583Exception {
        byte[] packed = iso.pack();
        // One byte short leaves field 52 incomplete, which must throw.
        iso.unpack(Arrays.copyOf(packed, packed.length - 1), true);
    }
}
