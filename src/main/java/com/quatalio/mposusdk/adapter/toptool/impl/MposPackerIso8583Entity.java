/*
 * Packs field values into an ISO 8583 message and reads messages back into values, using per-field
 * format attributes kept in this one shared object. Callers set attributes through getFieldAttrs
 * and values through setFieldValue. pack sorts the present fields as header, message type, then
 * numbered fields, writes the bitmap just before the first numbered field, and encodes each field
 * with packField. unpack reads header and message type only when they have an unpacking format,
 * then the bitmap, then each flagged field through unpackField. A Layout is parsed afresh from the
 * attributes for every field on every call, so attribute changes apply to the next pack or unpack.
 */
package com.quatalio.mposusdk.adapter.toptool.impl;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity.IFieldAttrs.EPaddingPosition;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIso8583Exception;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide singleton holding every field's attributes and value; pack and unpack work on that
 * state. Layouts follow the format notation described on IFieldAttrs: pack reads the packing side
 * of the attributes, unpack the unpacking side only.
 */
public class MposPackerIso8583Entity implements IIso8583Entity {
    /**
     * Field names: "h" is the header and "m" the message type; neither has a bitmap bit, and both
     * go before the bitmap.
     */
    private static final String HEADER = "h";
    private static final String MSG_TYPE = "m";
    /**
     * Groups: the type (n, z, b, or any mix of a, n and s as text), zero to three dots giving the
     * length-prefix digits, then 1 to 4 length digits; e.g. "n..19" is up to 19 BCD digits after a
     * 2-digit length prefix.
     */
    private static final Pattern FORMAT = Pattern.compile("(n|z|b|[ans]+)(\\.{0,3})(\\d{1,4})");

    private static MposPackerIso8583Entity instance;
    /**
     * Created on demand by getFieldAttrs and never removed.
     */
    private final Map<String, MposFieldAttrs> attrs = new HashMap<>();
    /**
     * n and z values are held as ASCII digit strings and turned into BCD only in the packed bytes;
     * unpack stores them back as ASCII.
     */
    private final Map<String, byte[]> values = new HashMap<>();

    public static synchronized MposPackerIso8583Entity getInstance() {
        if (instance == null) {
            instance = new MposPackerIso8583Entity();
        }

        return instance;
    }

    private MposPackerIso8583Entity() {
    }

    @Override
    public synchronized IFieldAttrs getFieldAttrs(String field) {
        // checkName throws IllegalArgumentException for names other than h, m and 2 to 128; the
        // object returned is the stored one, so setting its attributes changes later packs and
        // unpacks.
        MposFieldAttrs fa = attrs.get(checkName(field));
        if (fa == null) {
            fa = new MposFieldAttrs();
            attrs.put(field, fa);
        }
        return fa;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not reach the message.
     */
    @Override
    public synchronized void setFieldValue(String field, byte[] value) {
        // Removing the field means pack no longer sets its bit.
        if (value == null) {
            values.remove(checkName(field));
        } else {
            values.put(checkName(field), value.clone());
        }
    }

    public byte[] pack() throws MposIso8583Exception {
        return pack(null);
    }

    /**
     * A null list leaves nothing out. The bitmap is 8 bytes, or 16 with bit 1 set when a field
     * above 64 is present.
     */
    public synchronized byte[] pack(List<String> fieldsBlackList) throws MposIso8583Exception {
        // Names in values passed checkName, so none maps to -1; blacklist entries that match no
        // stored name have no effect.
        List<Integer> present = new ArrayList<>();
        for (String name : values.keySet()) {
            if (fieldsBlackList == null || !fieldsBlackList.contains(name)) {
                present.add(order(name));
            }
        }
        Collections.sort(present);
        // E.g. fields m, 3 and 70 give last 70, so a 16-byte bitmap.
        int last = present.isEmpty() ? 0 : present.get(present.size() - 1);
        byte[] bitmap = new byte[last > 64 ? 16 : 8];
        for (int f : present) {
            // Field f sets bit (f-1)%8, counted from the top, of byte (f-1)/8: field 3 gives byte
            // 0, mask 0x20; field 70 gives byte 8, mask 0x04.
            if (f > 1) {
                bitmap[(f - 1) / 8] |= (byte) (0x80 >>> ((f - 1) % 8));
            }
        }
        // Bit 1 flags the second bitmap; no field 1 exists to set it otherwise.
        if (bitmap.length == 16) {
            bitmap[0] |= (byte) 0x80;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap goes after h and m but before field 2 onward; the check after the loop writes
        // it when only h, m or nothing is present, so an empty message packs to 8 zero bytes.
        boolean bitmapWritten = false;
        for (int f : present) {
            if (f > 1 && !bitmapWritten) {
                out.write(bitmap, 0, bitmap.length);
                bitmapWritten = true;
            }
            String name = f == 0 ? HEADER : f == 1 ? MSG_TYPE : String.valueOf(f);
            MposFieldAttrs fa = attrs.get(name);
            // A field with no attributes gets a null MposFieldAttr, which Layout.parse rejects as
            // a bad format, so every present field needs a packing format.
            byte[] v = packField(Layout.parse(name, fa == null ? null : fa.getFieldAttrForPack()),
                    values.get(name));
            out.write(v, 0, v.length);
        }
        if (!bitmapWritten) {
            out.write(bitmap, 0, bitmap.length);
        }
        return out.toByteArray();
    }

    /**
     * Fails when a field runs past the end of buf or bytes are left after the last field; the
     * values held are only changed once the whole buffer has been read.
     */
    public synchronized HashMap<String, byte[]> unpack(byte[] buf, boolean reset)
            throws MposIso8583Exception {
        if (buf == null) {
            throw new MposIso8583Exception("nothing to unpack");
        }
        ByteBuffer in = ByteBuffer.wrap(buf);
        HashMap<String, byte[]> fields = new HashMap<>();
        // Without an unpacking format these two are skipped, and the buffer is taken to start at
        // the bitmap.
        for (String name : new String[] {HEADER, MSG_TYPE}) {
            MposFieldAttrs fa = attrs.get(name);
            if (fa != null && fa.getFormatUnpack() != null) {
                fields.put(name, unpackField(in, Layout.parse(name, fa.getFieldAttrForUnpack())));
            }
        }
        // The first 8 bitmap bytes are always read; "1" names the bitmap in error messages, and
        // its top bit says 8 more bitmap bytes follow.
        byte[] bitmap = take(in, 8, "1");
        if ((bitmap[0] & 0x80) != 0) {
            byte[] second = take(in, 8, "1");
            bitmap = Arrays.copyOf(bitmap, 16);
            System.arraycopy(second, 0, bitmap, 8, 8);
        }
        // Fields are read in ascending number, so the buffer must hold them in that order; each
        // set bit needs an unpacking format or parse fails.
        for (int f = 2; f <= bitmap.length * 8; f++) {
            if ((bitmap[(f - 1) / 8] & (0x80 >>> ((f - 1) % 8))) != 0) {
                String name = String.valueOf(f);
                MposFieldAttrs fa = attrs.get(name);
                fields.put(name, unpackField(in,
                        Layout.parse(name, fa == null ? null : fa.getFieldAttrForUnpack())));
            }
        }
        // Trailing bytes fail the whole unpack before any stored value is touched.
        if (in.hasRemaining()) {
            throw new MposIso8583Exception(in.remaining() + " bytes left after the last field");
        }

        // With reset false, fields absent from this message keep their old values.
        if (reset) {
            values.clear();
        }
        for (Map.Entry<String, byte[]> e : fields.entrySet()) {
            // Cloned, so changes the caller makes to the returned arrays do not reach the stored
            // values.
            values.put(e.getKey(), e.getValue().clone());
        }
        return fields;
    }

    private static byte[] packField(Layout l, byte[] v) throws MposIso8583Exception {
        // Compared with the value's byte count before padding or BCD, so for n and z len counts
        // digits and for b and text it counts bytes.
        if (v.length > l.len) {
            throw new MposIso8583Exception("field " + l.field + ": " + v.length
                    + " is longer than " + l.len);
        }
        byte[] prefix = new byte[0];
        // A variable field is never padded; its prefix is the value length as BCD in whole bytes,
        // e.g. 3 prefix digits round to 4, so length 19 gives "0019", bytes 00 19.
        if (l.prefixDigits > 0) {
            int digits = (l.prefixDigits + 1) / 2 * 2;
            prefix = toBcd(String.format(Locale.ROOT, "%0" + digits + "d", v.length));
        } else if (v.length < l.len) {
            byte[] padded = new byte[l.len];
            Arrays.fill(padded, l.type == 'b' ? (byte) (Character.digit(l.pad, 16) * 0x11)
                    : (byte) l.pad);
            // padLeft right-aligns the value, e.g. "123" in n6 with pad '0' becomes "000123".
            System.arraycopy(v, 0, padded, l.padLeft ? l.len - v.length : 0, v.length);
            v = padded;
        }
        // n allows only 0-9 and z any hex digit; digits are packed two per byte, an odd count
        // getting one pad digit on the padLeft side, e.g. n..19 with "123" gives prefix 03 and
        // body 01 23.
        if (l.isBcd()) {
            String s = new String(v, StandardCharsets.US_ASCII);
            for (int i = 0; i < s.length(); i++) {
                int d = Character.digit(s.charAt(i), 16);
                if (d < 0 || (l.type == 'n' && d > 9)) {
                    throw new MposIso8583Exception("field " + l.field + ": bad digit in " + s);
                }
            }
            if (s.length() % 2 == 1) {
                s = l.padLeft ? l.pad + s : s + l.pad;
            }
            v = toBcd(s);
        }
        // Prefix first, then the body.
        byte[] out = Arrays.copyOf(prefix, prefix.length + v.length);
        System.arraycopy(v, 0, out, prefix.length, v.length);
        return out;
    }

    private static byte[] unpackField(ByteBuffer in, Layout l) throws MposIso8583Exception {
        // Fixed fields read len units; for variable ones the BCD prefix gives the count, e.g. a
        // 2-digit prefix byte 0x19 gives 19.
        int count = l.len;
        if (l.prefixDigits > 0) {
            String p = fromBcd(take(in, (l.prefixDigits + 1) / 2, l.field));
            // Non-decimal nibbles in the prefix become MAX_VALUE, so they fail the length check
            // below instead of throwing NumberFormatException.
            count = p.matches("\\d+") ? Integer.parseInt(p) : Integer.MAX_VALUE;
            if (count > l.len) {
                throw new MposIso8583Exception("field " + l.field + ": bad length " + p);
            }
        }
        // For b and text, count is bytes.
        if (!l.isBcd()) {
            return take(in, count, l.field);
        }
        // count digits take (count+1)/2 bytes; an odd count drops the pad nibble on the padLeft
        // side, e.g. count 3 with bytes 01 23 and padLeft gives "123".
        String s = fromBcd(take(in, (count + 1) / 2, l.field));
        if (count % 2 == 1) {
            s = l.padLeft ? s.substring(1) : s.substring(0, count);
        }
        // z digits come back as upper-case hex; only n is checked for decimal digits.
        if (l.type == 'n' && !s.matches("\\d*")) {
            throw new MposIso8583Exception("field " + l.field + ": bad digit in " + s);
        }
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Reads n bytes and moves the position on; field only names the culprit in the error.
     */
    private static byte[] take(ByteBuffer in, int n, String field) throws MposIso8583Exception {
        if (in.remaining() < n) {
            throw new MposIso8583Exception("field " + field + ": buffer ends after "
                    + in.position() + " bytes");
        }
        byte[] b = new byte[n];
        in.get(b);
        return b;
    }

    /**
     * s holds an even number of hex digits.
     */
    private static byte[] toBcd(String s) {
        // Two hex digits per byte, high nibble first, e.g. "0123" gives 01 23.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (Character.digit(s.charAt(2 * i), 16) << 4
                    | Character.digit(s.charAt(2 * i + 1), 16));
        }
        return b;
    }

    /**
     * Each byte gives two upper-case hex digits, high nibble first, e.g. 0x1F gives "1F"; masking
     * with 0xF stops sign extension from leaking into the high digit.
     */
    private static String fromBcd(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xF, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(x & 0xF, 16)));
        }
        return sb.toString();
    }

    /**
     * "h" sorts as 0, "m" as 1, "2" to "128" as their number; any other name gives -1.
     */
    private static int order(String field) {
        if (HEADER.equals(field)) {
            return 0;
        }
        if (MSG_TYPE.equals(field)) {
            return 1;
        }
        try {
            int f = Integer.parseInt(field);
            // The round-trip check rejects forms parseInt accepts but that differ from the plain
            // number, e.g. "007" or "+7".
            return f >= 2 && f <= 128 && String.valueOf(f).equals(field) ? f : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Applied to each name callers hand in, so both maps only hold valid names.
     */
    private static String checkName(String field) {
        if (order(field) < 0) {
            throw new IllegalArgumentException("unknown field " + field);
        }
        return field;
    }

    /**
     * One side of a field's attributes, parsed. type is 'n', 'z', 'b' or 't' (text); len is the
     * fixed length or the maximum; prefixDigits is 0 for a fixed field.
     */
    private static final class Layout {
        String field;
        char type;
        int len;
        int prefixDigits;
        char pad;
        boolean padLeft;

        static Layout parse(String field, MposFieldAttr a) throws MposIso8583Exception {
            String format = a == null ? null : a.getFormat();
            // Spaces are removed and case folded before matching, so "N ..19" reads as "n..19"; a
            // missing format matches nothing and fails.
            Matcher m = FORMAT.matcher(format == null ? ""
                    : format.replace(" ", "").toLowerCase(Locale.ROOT));
            if (!m.matches()) {
                throw new MposIso8583Exception("field " + field + ": bad format " + format);
            }
            Layout l = new Layout();
            l.field = field;
            // Any a/n/s mix other than a lone n is text, e.g. "an" or "ans".
            l.type = m.group(1).matches("[nzb]") ? m.group(1).charAt(0) : 't';
            l.prefixDigits = m.group(2).length();
            l.len = Integer.parseInt(m.group(3));
            // A zero length, or a maximum with more digits than the prefix holds, is rejected,
            // e.g. "n.100" fails since one prefix digit cannot show 100.
            if (l.len == 0
                    || l.prefixDigits > 0 && String.valueOf(l.len).length() > l.prefixDigits) {
                throw new MposIso8583Exception("field " + field + ": bad length in " + format);
            }
            String pc = a.getPaddingChar();
            // Defaults: z pads with 'F', text with a space, n and b with '0'; a padding string of
            // other than one char becomes '?' and is rejected just below.
            l.pad = pc == null ? (l.type == 'z' ? 'F' : l.type == 't' ? ' ' : '0')
                    : pc.length() == 1 ? pc.charAt(0) : '?';
            // Non-text types need a hex-digit pad, since it becomes a nibble or, for b, both
            // nibbles of a byte; text takes any single char.
            if (l.type != 't' && Character.digit(l.pad, 16) < 0 || pc != null && pc.length() != 1) {
                throw new MposIso8583Exception("field " + field + ": bad padding char " + pc);
            }
            // With no position set, only n pads on the left; z, b and text pad on the right.
            l.padLeft = a.getPaddingPosition() == null ? l.type == 'n' : a.getPaddingPosition() == EPaddingPosition.LEFT;
            return l;
        }

        /**
         * Only n and z are packed as BCD; b and text go as raw bytes.
         */
        boolean isBcd() {
            return type == 'n' || type == 'z';
        }
    }
}
