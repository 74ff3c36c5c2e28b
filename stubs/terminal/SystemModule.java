// Stand-in for the card-payment terminal (see Terminal): its system functions (type 0xB0).
package terminal;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SystemModule extends Module {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** Device information by tag, 0x01 to 0x0E. */
    public final Map<Integer, String> info = new HashMap<>();
    public volatile boolean sysLog;
    public volatile boolean appLog;
    public volatile String btName = "M3";
    public final Map<Integer, Integer> leds = new HashMap<>();
    public volatile int beep;
    public volatile boolean activated;
    public volatile int passwordResets;
    private LocalDateTime clock = LocalDateTime.now();
    private long clockSetAt = System.currentTimeMillis();
    private final ByteArrayOutputStream triggersRead = new ByteArrayOutputStream();

    SystemModule(Terminal terminal) {
        super(terminal);
        // The same fixed values in every instance, except tag 0x0E, which takes the terminal's
        // address.
        String[] values = {"M3", "K1.0.2", "A2.3.1", "E4.1", "T0000000001", "3600", "87",
                "HW01", "320x240", "8192", "65536", "pay", "emv", terminal.address};
        for (int i = 0; i < values.length; i++) {
            info.put(i + 1, values[i]);
        }
    }

    /** The terminal's clock: the time last set plus the seconds run since. */
    public synchronized String time() {
        return clock.plusSeconds((System.currentTimeMillis() - clockSetAt) / 1000).format(TIME);
    }

    /** What the terminal holds for a trigger method: a digest of the method and its serial number. */
    public byte[] triggerInfo(byte method) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(method);
            return digest.digest(info.get(5).getBytes(StandardCharsets.US_ASCII));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    byte[] answer(byte cmd, byte[] data) {
        switch (cmd) {
            case 0x01: {
                // The request lists the tags wanted; each comes back as a TLV.
                ByteArrayOutputStream tlv = new ByteArrayOutputStream();
                for (byte tag : data) {
                    String value = info.get(tag & 0xff);
                    if (value != null) {
                        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
                        tlv.write(tag);
                        tlv.write(bytes.length);
                        tlv.write(bytes, 0, bytes.length);
                    }
                }
                return ok(tlv.toByteArray());
            }
            case 0x02:
                sysLog = data[0] == 1;
                appLog = data[1] == 1;
                return ok();
            case 0x03: {
                int len = data[0] & 0xff;
                if (len == 0 || len > 32 || len != data.length - 1) {
                    return withStatus(1);
                }
                btName = new String(data, 1, len, StandardCharsets.UTF_8);
                return ok();
            }
            case 0x04:
                leds.put((int) data[0], (int) data[1]);
                return ok();
            case 0x05:
                beep = data[0];
                return ok();
            case 0x06: {
                // Part 0 is the first half of the trigger information, part 1 the rest.
                byte[] all = triggerInfo(data[0]);
                int half = all.length / 2;
                byte[] part = data[1] == 0 ? Arrays.copyOfRange(all, 0, half) : Arrays.copyOfRange(all, half, all.length);
                synchronized (triggersRead) {
                    triggersRead.write(data[0]);
                }
                return ok(new byte[]{data[0], data[1], (byte) (data[1] == 0 ? 0 : 1)}, part);
            }
            case 0x07:
                activated = true;
                return ok();
            case 0x08: {
                // The trigger methods read so far wait to be uploaded.
                byte[] pending;
                synchronized (triggersRead) {
                    pending = triggersRead.toByteArray();
                }
                return ok(int4(pending.length), pending);
            }
            case 0x09:
                synchronized (this) {
                    clock = LocalDateTime.parse(new String(data, 0, 14, StandardCharsets.US_ASCII), TIME);
                    clockSetAt = System.currentTimeMillis();
                }
                return ok();
            case 0x0A:
                return ok(time().getBytes(StandardCharsets.US_ASCII));
            case 0x0B:
                passwordResets++;
                return ok();
            case 0x0C: {
                // The IO module loops the bytes sent back.
                int len = int4(data, 0);
                return ok(int4(len), Arrays.copyOfRange(data, 4, 4 + len));
            }
            default:
                return withStatus(-1);
        }
    }
}
