// Stand-in for the card-payment terminal at the far end of the Bluetooth RFCOMM link. A terminal is
// a device and is not rebuilt here: this one reads each request frame from the socket, answers it
// from the request and its own state in the layout the SDK parses, and takes what a person does at
// the terminal (card, PIN, scan, printout) from the host side through its modules' own calls.
package terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Terminal {
    private static final byte STX = 0x02;
    private static final byte ETX = 0x40;
    private static final Map<String, Terminal> terminals = new ConcurrentHashMap<>();

    /** One request as the terminal read it. */
    public static final class Request {
        public final byte type;
        public final byte cmd;
        public final byte[] data;

        Request(byte type, byte cmd, byte[] data) {
            this.type = type;
            this.cmd = cmd;
            this.data = data;
        }
    }

    public final String address;
    public final SystemModule system;
    public final CardReader cards;
    public final PinPad ped;
    public final EmvKernel emv;
    public final Flash flash;
    public final Scanner scanner;
    public final Printer printer;
    /** Every request read, in order. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Reads requests but answers none. */
    public volatile boolean silent;
    /** How long the terminal takes to answer a connect. */
    public volatile long connectDelayMs;
    /** Sends the next answer with a wrong LRC. */
    public volatile boolean corruptNextLrc;

    private InputStream in;
    private OutputStream out;

    private Terminal(String address) {
        this.address = address;
        system = new SystemModule(this);
        cards = new CardReader(this);
        ped = new PinPad(this);
        emv = new EmvKernel(this);
        flash = new Flash(this);
        scanner = new Scanner(this);
        printer = new Printer(this);
    }

    /** Puts a new terminal in reach at the given Bluetooth address, replacing any earlier one. */
    public static Terminal install(String address) {
        Terminal terminal = new Terminal(address);
        terminals.put(address, terminal);
        return terminal;
    }

    public static void uninstall(String address) {
        terminals.remove(address);
    }

    static Terminal at(String address) {
        return terminals.get(address);
    }

    /** How many requests of this type and command the terminal has read. */
    public int count(int type, int cmd) {
        int n = 0;
        for (Request request : requests) {
            if (request.type == (byte) type && request.cmd == (byte) cmd) {
                n++;
            }
        }
        return n;
    }

    /** Serves a connected socket's streams on a thread of its own until the SDK closes them. */
    void serve(InputStream fromSdk, OutputStream toSdk) {
        this.in = fromSdk;
        this.out = toSdk;
        Thread thread = new Thread(this::loop, "terminal-" + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        try {
            while (true) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                if ((byte) b != STX) {
                    continue;
                }
                // STX, frame, LEN(2), then LEN bytes (type, cmd, data length(2), data), LRC, 0x40.
                byte[] head = readRaw(3);
                int len = (head[1] & 0xff) << 8 | (head[2] & 0xff);
                byte[] body = readRaw(len + 2);
                byte lrc = (byte) (head[1] ^ head[2]);
                for (int i = 0; i < len; i++) {
                    lrc ^= body[i];
                }
                if (lrc != body[len] || body[len + 1] != ETX || len < 4) {
                    continue;
                }
                byte[] data = new byte[len - 4];
                System.arraycopy(body, 4, data, 0, data.length);
                Request request = new Request(body[0], body[1], data);
                requests.add(request);
                if (silent) {
                    continue;
                }
                byte[] answer = module(request.type).answer(request.cmd, data);
                if (answer != null) {
                    reply(request.type, request.cmd, (byte) 0, answer);
                }
            }
        } catch (IOException e) {
            // The SDK closed the link.
        }
    }

    private Module module(byte type) {
        switch (type) {
            case (byte) 0xB0:
                return system;
            case (byte) 0xB1:
            case (byte) 0xB2:
            case (byte) 0xB3:
            case (byte) 0xB4:
                return cards;
            case (byte) 0xB5:
                return ped;
            case (byte) 0xB6:
                return emv;
            case (byte) 0xB7:
                return flash;
            case (byte) 0xB8:
                return scanner;
            case (byte) 0xB9:
                return printer;
            default:
                return system;
        }
    }

    /** Reads exactly n bytes that the SDK sent. */
    byte[] readRaw(int n) throws IOException {
        byte[] buf = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(buf, got, n - got);
            if (r < 0) {
                throw new IOException("link closed");
            }
            got += r;
        }
        return buf;
    }

    /** Closes the link from this end, as a terminal that goes away does. */
    void drop() throws IOException {
        in.close();
        out.close();
    }

    /** Writes bytes as they are, outside any frame. */
    void writeRaw(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    /**
     * Answers a request: STX, flag, LEN(2) counting type to the end of data, type, cmd, STA code,
     * data length(2), data, LRC (XOR from the first LEN byte to the end of data), 0x40.
     */
    void reply(byte type, byte cmd, byte sta, byte[] data) throws IOException {
        int len = 5 + data.length;
        byte[] frame = new byte[len + 6];
        frame[0] = STX;
        frame[2] = (byte) (len >> 8);
        frame[3] = (byte) len;
        frame[4] = type;
        frame[5] = cmd;
        frame[6] = sta;
        frame[7] = (byte) (data.length >> 8);
        frame[8] = (byte) data.length;
        System.arraycopy(data, 0, frame, 9, data.length);
        byte lrc = 0;
        for (int i = 2; i < len + 4; i++) {
            lrc ^= frame[i];
        }
        if (corruptNextLrc) {
            corruptNextLrc = false;
            lrc ^= 0x5A;
        }
        frame[len + 4] = lrc;
        frame[len + 5] = ETX;
        writeRaw(frame);
    }
}
