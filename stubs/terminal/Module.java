// Stand-in for the card-payment terminal (see Terminal): one of its functions, answering the
// requests of its command types.
package terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class Module {
    final Terminal terminal;

    Module(Terminal terminal) {
        this.terminal = terminal;
    }

    /**
     * The data of the answer (the 4-byte status, then the payload), or null when the module sent
     * its answer itself or sends none. Runs on the terminal's serving thread, which alone writes.
     */
    abstract byte[] answer(byte cmd, byte[] data) throws IOException;

    /** Status 0 followed by the given parts. */
    static byte[] ok(byte[]... parts) {
        return withStatus(0, parts);
    }

    static byte[] withStatus(int status, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(int4(status), 0, 4);
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** 4 bytes, big-endian, as the SDK reads lengths and codes. */
    static byte[] int4(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    static int int4(byte[] data, int offset) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16
                | (data[offset + 2] & 0xff) << 8 | (data[offset + 3] & 0xff);
    }
}
