// Stand-in for the card-payment terminal (see Terminal): its EMV level 2 kernel (type 0xB6).
package terminal;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmvKernel extends Module {
    /** Terminal information fields in the order sent; size 0 is a length byte then the bytes, -1 the rest. */
    private static final String[] INFO_NAMES = {"floorLimit", "threshold", "terminalId", "ifdSerialNumber",
            "countryCode", "merchantId", "merchantCategoryCode", "merchantNameLocation", "currencyCode",
            "currencyExp", "refCurrencyCode", "refCurrencyExp", "entryMode", "acquirerId", "appVersion",
            "defaultDdol", "defaultTdol", "tacDenial", "tacOnline", "tacDefault", "terminalType",
            "capabilities", "additionalCapabilities", "targetPercentage", "maxTargetPercentage",
            "accountType", "issuerCodeTableIndex", "rfu"};
    private static final int[] INFO_SIZES = {4, 4, 0, 0, 2, 0, 2, 0, 2, 1, 2, 1, 1, 0, 2, 0, 0, 5, 5, 5, 1, 3, 5,
            1, 1, 1, 1, -1};
    /** The data elements an outcome carries as ICC data, when the kernel holds them. */
    private static final int[] ICC_TAGS = {0x9C, 0x9F02, 0x9F03, 0x5F2A, 0x9A, 0x9F21, 0x9F37, 0x9F41, 0x9F27,
            0x89, 0x8A, 0x91};
    private static final int OFFLINE_APPROVE = 0x01;
    private static final int ONLINE_APPROVE = 0x02;
    private static final int OFFLINE_DECLINED = 0x03;
    private static final int ONLINE_DECLINED = 0x04;
    private static final int ONLINE_REQUEST = 0x05;
    private static final int END_APPLICATION = 0x06;
    private static final int NA = 0xFF;

    public volatile String version = "EMV L2 4.3e";
    public final List<byte[]> aids = new CopyOnWriteArrayList<>();
    public final List<byte[]> capks = new CopyOnWriteArrayList<>();
    /** The 40 bytes of the kernel configuration: 28 flags, then RFU. */
    public volatile byte[] kernelConfig;
    public final Map<String, byte[]> terminalInfo = new ConcurrentHashMap<>();
    /** The data elements by tag, as set and as the transaction fills them in. */
    public final Map<Integer, byte[]> tlvs = new ConcurrentHashMap<>();
    /** bSupSimpleProc, clssForceOnlinePin and bSup2GAC of the last transaction parameters. */
    public volatile byte[] transFlags;
    private volatile long amount = -1;
    /** The step the running transaction stopped at, null when none runs. */
    private volatile String step;

    EmvKernel(Terminal terminal) {
        super(terminal);
    }

    @Override
    byte[] answer(byte cmd, byte[] data) {
        ByteBuffer in = ByteBuffer.wrap(data);
        try {
            switch (cmd) {
                case 0x01:
                    return update(aids, in);
                case 0x02:
                    return update(capks, in);
                case 0x03: {
                    int tag = in.getInt();
                    byte[] value = take(in, in.getInt());
                    end(in);
                    tlvs.put(tag, value);
                    return ok();
                }
                case 0x04: {
                    int tag = in.getInt();
                    end(in);
                    byte[] value = tlvs.get(tag);
                    return value == null ? withStatus(1) : ok(int4(value.length), value);
                }
                case 0x05:
                    // The kernel starts afresh: the data elements and any transaction go.
                    tlvs.clear();
                    amount = -1;
                    step = null;
                    return ok();
                case 0x06:
                    return ok(version.getBytes(StandardCharsets.US_ASCII));
                case 0x07:
                    if (data.length != 40) {
                        return withStatus(1);
                    }
                    kernelConfig = data.clone();
                    return ok();
                case 0x08:
                    return setTerminalInfo(in);
                case 0x09:
                    return setTransParam(in);
                case 0x0A:
                    return start(data[0] == 0);
                case 0x0B:
                    return proceed();
                case 0x0C:
                    return complete(in);
                case 0x0D:
                    step = null;
                    return ok();
                case 0x0E: {
                    Map<Integer, byte[]> list = parseTlv(take(in, in.getInt()));
                    end(in);
                    tlvs.putAll(list);
                    return ok();
                }
                case 0x0F: {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    ByteBuffer tags = ByteBuffer.wrap(take(in, in.getInt()));
                    end(in);
                    while (tags.hasRemaining()) {
                        int tag = tags.getInt();
                        byte[] value = tlvs.get(tag);
                        if (value != null) {
                            writeTlv(out, tag, value);
                        }
                    }
                    return ok(int4(out.size()), out.toByteArray());
                }
                default:
                    return withStatus(-1);
            }
        } catch (RuntimeException e) {
            // A request that does not read in its layout (too short, too long, not a number).
            return withStatus(1);
        }
    }

    /** Mode 1 adds the entry (in place of an equal one), 2 deletes it, 3 clears the list. */
    private static byte[] update(List<byte[]> list, ByteBuffer in) {
        byte mode = in.get();
        byte[] entry = take(in, in.getInt());
        end(in);
        if (mode < 1 || mode > 3) {
            return withStatus(1);
        }
        list.removeIf(e -> Arrays.equals(e, entry));
        if (mode == 1) {
            list.add(entry);
        } else if (mode == 3) {
            list.clear();
        }
        return ok();
    }

    private byte[] setTerminalInfo(ByteBuffer in) {
        Map<String, byte[]> info = new HashMap<>();
        for (int i = 0; i < INFO_NAMES.length; i++) {
            int size = INFO_SIZES[i];
            info.put(INFO_NAMES[i], take(in, size > 0 ? size : size == 0 ? in.get() & 0xff : in.remaining()));
        }
        terminalInfo.putAll(info);
        return ok();
    }

    /** The parameters become the transaction's data elements. */
    private byte[] setTransParam(ByteBuffer in) {
        byte type = in.get();
        long amount = Long.parseLong(text(in));
        long other = Long.parseLong(text(in));
        long transNo = Long.parseLong(text(in));
        String date = text(in);
        String time = text(in);
        String unNumber = text(in);
        String currency = text(in);
        byte[] flags = take(in, 3);
        end(in);
        tlvs.put(0x9C, new byte[]{type});
        tlvs.put(0x9F02, bcd(Long.toString(amount), 6));
        tlvs.put(0x9F03, bcd(Long.toString(other), 6));
        tlvs.put(0x9F41, bcd(Long.toString(transNo), 4));
        putIfSent(0x9A, date, 3);
        putIfSent(0x9F21, time, 3);
        putIfSent(0x9F37, unNumber, 4);
        putIfSent(0x5F2A, currency, 2);
        transFlags = flags;
        this.amount = amount;
        return ok();
    }

    private void putIfSent(int tag, String digits, int size) {
        if (!digits.isEmpty()) {
            tlvs.put(tag, bcd(digits, size));
        }
    }

    /** Application selection and reading the application data on the card presented. */
    private byte[] start(boolean contact) {
        // The card is the one the host side inserted (contact) or tapped (contactless).
        boolean presented;
        synchronized (terminal.cards) {
            presented = contact ? terminal.cards.atr != null : terminal.cards.uid != null;
        }
        step = null;
        if (amount < 0 || !presented) {
            return withStatus(1);
        }
        // What an earlier transaction's analysis and completion left goes.
        for (int tag : new int[]{0x9F27, 0x89, 0x8A, 0x91, 0x71, 0x72}) {
            tlvs.remove(tag);
        }
        if (aids.isEmpty()) {
            return outcome(END_APPLICATION, "EMV_APP_SELECTION");
        }
        step = "EMV_READ_APP_DATA";
        return outcome(NA, step);
    }

    /**
     * Cardholder verification and terminal action analysis: online when the kernel configuration
     * forces it or the amount is over the floor limit, else approved offline.
     */
    private byte[] proceed() {
        if (!"EMV_READ_APP_DATA".equals(step)) {
            return withStatus(1);
        }
        // Byte 19 of the kernel configuration is the forced-online flag.
        byte[] config = kernelConfig;
        byte[] floorLimit = terminalInfo.get("floorLimit");
        boolean online = config != null && config[19] != 0
                || amount > (floorLimit == null ? 0 : int4(floorLimit, 0));
        tlvs.put(0x9F27, new byte[]{(byte) (online ? 0x80 : 0x40)});
        step = online ? "EMV_TERMINAL_ACTION_ANALYSIS" : null;
        return outcome(online ? ONLINE_REQUEST : OFFLINE_APPROVE, "EMV_TERMINAL_ACTION_ANALYSIS");
    }

    /** Completion with the online response: 0 approve, 1 failed, 2 refer, 3 denial, 4 abort. */
    private byte[] complete(ByteBuffer in) {
        if (!"EMV_TERMINAL_ACTION_ANALYSIS".equals(step)) {
            return withStatus(1);
        }
        byte result = in.get();
        // Authorisation code, response code, issuer authentication data, scripts 71 and 72.
        for (int tag : new int[]{0x89, 0x8A, 0x91, 0x71, 0x72}) {
            boolean exists = in.get() != 0;
            byte[] value = take(in, in.get() & 0xff);
            if (exists) {
                tlvs.put(tag, value);
            }
        }
        end(in);
        step = null;
        tlvs.put(0x9F27, new byte[]{(byte) (result == 0 ? 0x40 : 0x00)});
        int status = result == 0 ? ONLINE_APPROVE : result == 1 ? OFFLINE_DECLINED
                : result == 4 ? END_APPLICATION : ONLINE_DECLINED;
        return outcome(status, "EMV_COMPLETION");
    }

    /** Status, L2 error, step name, note, ICC data, PIN block and KSN, as the SDK parses them. */
    private byte[] outcome(int status, String stepName) {
        ByteArrayOutputStream icc = new ByteArrayOutputStream();
        for (int tag : ICC_TAGS) {
            byte[] value = tlvs.get(tag);
            if (value != null) {
                writeTlv(icc, tag, value);
            }
        }
        byte[] name = stepName.getBytes(StandardCharsets.US_ASCII);
        return ok(int4(status), int4(0), new byte[]{(byte) name.length}, name, new byte[1],
                int4(icc.size()), icc.toByteArray(), new byte[2]);
    }

    private static byte[] take(ByteBuffer in, int n) {
        byte[] bytes = new byte[n];
        in.get(bytes);
        return bytes;
    }

    private static String text(ByteBuffer in) {
        return new String(take(in, in.get() & 0xff), StandardCharsets.US_ASCII);
    }

    /** Refuses bytes past the layout. */
    private static void end(ByteBuffer in) {
        if (in.hasRemaining()) {
            throw new IllegalArgumentException(in.remaining() + " bytes past the layout");
        }
    }

    /** Digits right-aligned in size bytes, two a byte. */
    private static byte[] bcd(String digits, int size) {
        if (digits.length() > size * 2) {
            throw new IllegalArgumentException(digits);
        }
        String padded = "0".repeat(size * 2 - digits.length()) + digits;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) Integer.parseInt(padded.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** BER-TLV: multi-byte tags when the low five bits of the first are set, long-form lengths. */
    private static Map<Integer, byte[]> parseTlv(byte[] list) {
        Map<Integer, byte[]> tlv = new LinkedHashMap<>();
        ByteBuffer in = ByteBuffer.wrap(list);
        while (in.hasRemaining()) {
            int tag = in.get() & 0xff;
            if ((tag & 0x1f) == 0x1f) {
                int b;
                do {
                    b = in.get() & 0xff;
                    tag = tag << 8 | b;
                } while ((b & 0x80) != 0);
            }
            int len = in.get() & 0xff;
            if (len > 0x80) {
                int n = len & 0x7f;
                len = 0;
                for (int i = 0; i < n; i++) {
                    len = len << 8 | in.get() & 0xff;
                }
            }
            tlv.put(tag, take(in, len));
        }
        return tlv;
    }

    private static void writeTlv(ByteArrayOutputStream out, int tag, byte[] value) {
        for (int shift = 24; shift > 0; shift -= 8) {
            if (tag >>> shift != 0) {
                out.write(tag >>> shift);
            }
        }
        out.write(tag);
        if (value.length > 0xff) {
            out.write(0x82);
            out.write(value.length >> 8);
        } else if (value.length > 0x7f) {
            out.write(0x81);
        }
        out.write(value.length);
        out.write(value, 0, value.length);
    }
}
