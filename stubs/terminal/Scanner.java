// Stand-in for the card-payment terminal (see Terminal): its code scanner (type 0xB8).
package terminal;

import java.nio.charset.StandardCharsets;

public class Scanner extends Module {
    /** Status when no code was read before the request's timeout. */
    public static final int NO_CODE = 0x92;

    public volatile boolean preview;
    private String code;

    Scanner(Terminal terminal) {
        super(terminal);
    }

    /** A code held to the scanner: the next scan request reads it. */
    public synchronized void scan(String code) {
        this.code = code;
        notifyAll();
    }

    /** Waits up to timeoutMs for a code and takes it; null when none comes. */
    private synchronized String take(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long left = timeoutMs;
        while (code == null && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            left = end - System.currentTimeMillis();
        }
        String taken = code;
        code = null;
        return taken;
    }

    @Override
    byte[] answer(byte cmd, byte[] data) {
        switch (cmd) {
            case 0x01:
                preview = data[0] == 1;
                return ok();
            case 0x02: {
                // The request carries the timeout in ms; the code follows its 4-byte length.
                String taken = take(int4(data, 0));
                if (taken == null) {
                    return withStatus(NO_CODE);
                }
                byte[] bytes = taken.getBytes(StandardCharsets.UTF_8);
                return ok(int4(bytes.length), bytes);
            }
            case 0x03:
                // Cancelling drops a code not read yet.
                synchronized (this) {
                    code = null;
                }
                return ok();
            default:
                return withStatus(-1);
        }
    }
}
