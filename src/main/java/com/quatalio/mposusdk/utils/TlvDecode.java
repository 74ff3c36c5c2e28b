package com.quatalio.mposusdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * BER-TLV 解析
 */
public class TlvDecode {
    /**
     * Tags are keyed by their upper-case hex; parsing stops at the first item that runs past the
     * end of the data.
     */
    public Map<String, byte[]> getTlvInfoMap(byte[] data) {
        // If a tag appears twice, the later value wins.
        Map<String, byte[]> map = new HashMap<>();
        int pos = 0;
        while (pos < data.length) {
            int tagStart = pos;
            // A low-tag-number of 0x1F continues into bytes whose high bit says another follows.
            if ((data[pos++] & 0x1f) == 0x1f) {
                while (pos < data.length && (data[pos++] & 0x80) != 0) {
                }
            }
            // A tag with no length byte after it ends the parsing.
            if (pos >= data.length) {
                break;
            }
            String tag = ConvertUtil.byte2hex(data, tagStart, pos - tagStart);
            int len = data[pos++] & 0xff;
            // Long form: the low 7 bits count the length bytes that follow, so 81 90 gives 144.
            if (len >= 0x80) {
                int count = len & 0x7f;
                if (pos + count > data.length) {
                    break;
                }
                len = 0;
                for (int i = 0; i < count; i++) {
                    len = len << 8 | (data[pos++] & 0xff);
                }
            }
            if (len > data.length - pos) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, pos, value, 0, len);
            map.put(tag, value);
            pos += len;
        }
        return map;
    }
}
