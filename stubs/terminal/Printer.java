// Stand-in for the card-payment terminal (see Terminal): its printer (type 0xB9).
package terminal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Printer extends Module {
    /** What the printer has handed out, each printout the padded contents in order. */
    public final List<List<byte[]>> printouts = new CopyOnWriteArrayList<>();
    /** The buffer size set by init; 0 until then and after close. */
    public volatile int bufferLen;
    private final List<byte[]> job = new ArrayList<>();
    private int used;

    Printer(Terminal terminal) {
        super(terminal);
    }

    @Override
    byte[] answer(byte cmd, byte[] data) {
        switch (cmd) {
            case 0x01:
                bufferLen = int4(data, 0);
                job.clear();
                used = 0;
                return ok();
            case 0x02: {
                // The content follows its 4-byte length and must fit in what is left of the buffer.
                int len = int4(data, 0);
                if (used + len > bufferLen) {
                    return withStatus(1);
                }
                job.add(Arrays.copyOfRange(data, 4, 4 + len));
                used += len;
                return ok();
            }
            case 0x03:
                if (!job.isEmpty()) {
                    printouts.add(new ArrayList<>(job));
                }
                job.clear();
                used = 0;
                return ok();
            case 0x04:
                bufferLen = 0;
                job.clear();
                used = 0;
                return ok();
            default:
                return withStatus(-1);
        }
    }
}
