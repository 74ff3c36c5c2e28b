// Stand-in for the card-payment terminal (see Terminal): its card readers, the magnetic stripe
// (type 0xB1), the IC card slot (0xB2), the contactless field (0xB3) and the card search over all
// three (0xB4).
package terminal;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class CardReader extends Module {
    /** A reader that is closed, or has no card, answers with these statuses. */
    static final int NOT_OPEN = 0x81;
    static final int NO_CARD = 0x82;
    /** The search found no card before its timeout. */
    static final int TIMEOUT = 0x92;

    /** Open readers: magnetic stripe, IC card, contactless. */
    public final boolean[] open = new boolean[3];
    /** Readers that searchCardInit made ready for a search, in the same order. */
    public final boolean[] searchReady = new boolean[3];
    /** The tracks of a swipe not yet read, or null. */
    public String[] tracks;
    /** The ATR of the card in the IC slot, or null. */
    public byte[] atr;
    /** The card in the contactless field: type, UID (null: none) and other data. */
    public byte nfcType;
    public byte[] uid;
    public byte[] other;
    /** Sends the next msr read answer cut off inside track 2. */
    public volatile boolean cutNextRead;

    CardReader(Terminal terminal) {
        super(terminal);
    }

    public synchronized void swipe(String track1, String track2, String track3) {
        tracks = new String[]{track1, track2, track3};
        notifyAll();
    }

    public synchronized void insert(byte[] atr) {
        this.atr = atr;
        notifyAll();
    }

    public synchronized void tap(int type, byte[] uid, byte[] other) {
        nfcType = (byte) type;
        this.uid = uid;
        this.other = other;
        notifyAll();
    }

    /** Takes the card away from every reader. */
    public synchronized void remove() {
        tracks = null;
        atr = null;
        uid = null;
    }

    @Override
    synchronized byte[] answer(byte cmd, byte[] data) {
        // The commands of the four types share numbers; the request just read tells them apart.
        int type = terminal.requests.get(terminal.requests.size() - 1).type & 0xff;
        if (type == 0xB4) {
            return search(cmd, data);
        }
        int reader = type - 0xB1;
        if (cmd == 0x01 || cmd == 0x02) {
            open[reader] = cmd == 0x01;
            return ok();
        }
        if (!open[reader]) {
            return withStatus(NOT_OPEN);
        }
        switch (type << 8 | cmd) {
            case 0xB103:
                tracks = null;
                return ok();
            case 0xB104: {
                if (tracks == null) {
                    return withStatus(NO_CARD);
                }
                byte[] answer = ok(takeTracks());
                if (cutNextRead) {
                    cutNextRead = false;
                    // Ends one byte before the end of track 2.
                    int track1Len = answer[4] & 0xff;
                    return Arrays.copyOf(answer, 4 + 1 + track1Len + 1 + (answer[5 + track1Len] & 0xff) - 1);
                }
                return answer;
            }
            case 0xB105:
                return ok(new byte[]{(byte) (tracks != null ? 1 : 0)});
            case 0xB203:
                return ok(new byte[]{(byte) (atr != null ? 1 : 0)});
            case 0xB204:
                return atr == null ? withStatus(NO_CARD) : ok(new byte[]{(byte) atr.length}, atr);
            case 0xB205:
                return atr == null ? withStatus(NO_CARD) : apdu(data);
            case 0xB303:
                return uid == null ? withStatus(NO_CARD) : ok(new byte[]{nfcType}, field(uid), field(other));
            case 0xB304:
                return uid == null ? withStatus(NO_CARD) : apdu(data);
            case 0xB305:
                return ok(new byte[]{(byte) (uid == null ? 1 : 0)});
            default:
                return withStatus(-1);
        }
    }

    /** The swiped tracks, each after its length byte; reading them takes the swipe. */
    private byte[] takeTracks() {
        ByteArrayOutputStream fields = new ByteArrayOutputStream();
        for (String track : tracks) {
            byte[] field = field(track == null ? null : track.getBytes(StandardCharsets.US_ASCII));
            fields.write(field, 0, field.length);
        }
        tracks = null;
        return fields.toByteArray();
    }

    /** The card answers a command with the command's bytes and status word 9000. */
    private static byte[] apdu(byte[] data) {
        byte[] response = Arrays.copyOfRange(data, 4, 4 + int4(data, 0) + 2);
        response[response.length - 2] = (byte) 0x90;
        return ok(int4(response.length), response);
    }

    private byte[] search(byte cmd, byte[] data) {
        switch (cmd) {
            case 0x01:
                for (int i = 0; i < 3; i++) {
                    searchReady[i] = data[i] == 1;
                }
                return ok();
            case 0x02: {
                // Waits for a card at a reader both made ready and asked for, until the timeout.
                long end = System.currentTimeMillis() + int4(data, 3);
                while (true) {
                    if (tracks != null && data[0] == 1 && searchReady[0]) {
                        return ok(new byte[]{0x01}, takeTracks());
                    }
                    if (atr != null && data[1] == 1 && searchReady[1]) {
                        return ok(new byte[]{0x02});
                    }
                    if (uid != null && data[2] == 1 && searchReady[2]) {
                        return ok(new byte[]{0x03});
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return withStatus(TIMEOUT);
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return withStatus(TIMEOUT);
                    }
                }
            }
            case 0x03:
                Arrays.fill(searchReady, false);
                return ok();
            default:
                return withStatus(-1);
        }
    }

    /** A field after its one-byte length; null gives length 0. */
    private static byte[] field(byte[] value) {
        byte[] out = new byte[1 + (value == null ? 0 : value.length)];
        out[0] = (byte) (out.length - 1);
        if (value != null) {
            System.arraycopy(value, 0, out, 1, value.length);
        }
        return out;
    }
}
