// Stand-in for the card-payment terminal (see Terminal): its firmware update store (type 0xB7).
package terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Flash extends Module {
    /** The terminal replies after each block of this many raw bytes, and once at the end. */
    private static final int BLOCK = 64 * 1024;
    private static final byte[] OK = {'o', 'k'};
    private static final byte[] REFUSED = {'e', 'r'};

    /** The type byte of the last update announced. */
    public volatile byte type;
    /** The last image received whole; null while none is kept. */
    public volatile byte[] image;
    /** Refuses the upload at this block, counted from 1 (the flash fails to write it); 0 never. */
    public volatile int refuseAtBlock;
    /** Drops the link at this block, counted from 1, with no reply (the terminal goes away); 0 never. */
    public volatile int dropAtBlock;

    Flash(Terminal terminal) {
        super(terminal);
    }

    @Override
    byte[] answer(byte cmd, byte[] data) throws IOException {
        switch (cmd) {
            case 0x01: {
                // The announce carries the type byte and the image size; the image follows raw.
                if (data.length < 5 || int4(data, 1) <= 0) {
                    return withStatus(1);
                }
                type = data[0];
                int size = int4(data, 1);
                image = null;
                terminal.reply((byte) 0xB7, cmd, (byte) 0, ok());
                receive(size);
                return null;
            }
            case 0x02:
                image = null;
                return ok();
            default:
                return withStatus(-1);
        }
    }

    /** Takes exactly size raw bytes, replying after each block and at the end. */
    private void receive(int size) throws IOException {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        int block = 0;
        while (received.size() < size) {
            byte[] part = terminal.readRaw(Math.min(BLOCK, size - received.size()));
            received.write(part, 0, part.length);
            block++;
            if (block == dropAtBlock) {
                terminal.drop();
                return;
            }
            if (block == refuseAtBlock) {
                terminal.writeRaw(REFUSED);
                return;
            }
            terminal.writeRaw(OK);
        }
        image = received.toByteArray();
        if (size % BLOCK == 0) {
            // The last block's reply is not the end reply: the SDK reads that one on its own, so
            // it comes after a short gap, and before the SDK leaves the upload mode.
            pause(50);
            terminal.writeRaw(OK);
        }
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
