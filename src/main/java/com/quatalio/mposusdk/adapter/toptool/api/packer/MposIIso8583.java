package com.quatalio.mposusdk.adapter.toptool.api.packer;

import java.util.HashMap;
import java.util.List;

/**
 * ISO 8583 packer. Fields are named "h" (header), "m" (message type) and "2" to "128" (data
 * fields); field 1, the bitmap, is built on pack and read on unpack, never set by the caller.
 */
public interface MposIIso8583 {
    /**
     * pack() reads this entity, and unpack() stores its values into it.
     */
    IIso8583Entity getEntity();

    /**
     * Lays out "h" and "m" when they have a value, then the bitmap, then every numbered field that
     * has a value, in ascending order.
     */
    byte[] pack() throws MposIso8583Exception;

    /**
     * As pack(), but the named fields are left out of both the bytes and the bitmap; their values
     * are kept.
     */
    byte[] pack(List<String> fieldsBlackList) throws MposIso8583Exception;

    /**
     * Reads "h" and "m" when they have an unpacking format, then the bitmap and the fields it
     * announces. Returns the unpacked fields by name and stores them as the entity's values; with
     * reset, the values held before are dropped first. On failure the entity is left unchanged.
     */
    HashMap<String, byte[]> unpack(byte[] buf, boolean reset) throws MposIso8583Exception;

    /**
     * Holds the attributes and the value of each field.
     */
    interface IIso8583Entity {
        /**
         * Returns the live attributes of the field, created empty on first call, so setter calls
         * can be chained on the result. Throws IllegalArgumentException for an unknown name.
         */
        IFieldAttrs getFieldAttrs(String field);

        /**
         * Sets the value the field is packed with; null removes it, so the field is not packed.
         * Values of "n" fields are ASCII digits, of "z" fields ASCII hex digits, of text fields
         * their characters and of "b" fields the raw bytes.
         */
        void setFieldValue(String field, byte[] value);

        /**
         * Named by the field attributes. The layout of a length prefix is carried by the format
         * string (always BCD), so no constant is used yet.
         */
        enum EVarLenFormat {
        }

        /**
         * Format notation, case-insensitive, spaces ignored: a type then a length.
         * Types: "n" numeric, two digits per byte (BCD); "z" like "n" but hex digits allowed
         * (track data); "a", "an", "ans", "ns", "s"... text, one byte per character; "b" binary,
         * length counted in bytes.
         * Length: "n6" is fixed (6 digits); "n..19" is variable with a 2-digit length prefix and
         * "ans...999" with a 3-digit one (as many prefix digits as dots). The prefix is BCD,
         * counts digits, characters or bytes as the type does, and is left-padded with 0 to whole
         * bytes.
         * Padding: a fixed field shorter than its length is padded with the padding character up
         * to it, and an odd number of digits gets one padding nibble. For "n", "z" and "b" the
         * padding character is a hex digit ("b" pads whole bytes of it, "F" giving 0xFF). Defaults:
         * "n" 0 on the left, "z" F on the right, text space on the right, "b" 0 on the right.
         * Unpacking removes only the padding nibble; padding of fixed fields stays in the value.
         */
        interface IFieldAttrs {
            /**
             * Per the format notes, the defaults are LEFT for "n" and RIGHT for "z", text and "b".
             */
            enum EPaddingPosition {
                LEFT,
                RIGHT
            }

            /**
             * Example: "n..19" with 16 digits gives the prefix byte 0x16, then 8 bytes of BCD.
             * With 15 digits the prefix is 0x15, and one padding nibble, 0 on the left by default,
             * fills the 8th byte. "ans...999" with 5 characters gives the prefix 0x00 0x05, then 5
             * bytes.
             */
            IFieldAttrs setFormat(String format);

            String getFormat();

            /**
             * For "n", "z" and "b" this is a single hex digit; "F" in a "b" field pads with 0xFF
             * bytes.
             */
            IFieldAttrs setPaddingChar(String paddingchar);

            String getPaddingChar();

            IFieldAttrs setPaddingPosition(EPaddingPosition position);

            EPaddingPosition getPaddingPosition();

            /**
             * EVarLenFormat declares no constants, so only null can be passed here; the prefix
             * layout comes from the format string.
             */
            IFieldAttrs setVarLenFormat(EVarLenFormat eVarLenFormat);

            EVarLenFormat getVarLenFormat();

            /**
             * Used when reading; "h" and "m" are unpacked only when this is set for them.
             */
            IFieldAttrs setFormatUnpack(String format);

            String getFormatUnpack();

            IFieldAttrs setPaddingCharUnpack(String paddingchar);

            String getPaddingCharUnpack();

            IFieldAttrs setPaddingPositionUnpack(EPaddingPosition position);

            EPaddingPosition getPaddingPositionUnpack();

            IFieldAttrs setVarLenFormatUnpack(EVarLenFormat eVarLenFormat);

            EVarLenFormat getVarLenFormatUnpack();

            IFieldAttrs setDescription(String description);

            String getDescription();
        }
    }
}
