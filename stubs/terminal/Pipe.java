// Stand-in for the card-payment terminal (see Terminal): one direction of the RFCOMM link. It acts
// as a Bluetooth socket's stream does: a read waits for data whatever interrupts come, and closing
// either end makes a waiting read fail at once.
package terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class Pipe {
    private final byte[] buffer = new byte[1 << 16];
    private int head;
    private int size;
    private boolean closed;

    final InputStream in = new InputStream() {
        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        // A read asking for no bytes still waits for data here, and throws once closed, unlike
        // InputStream, which returns 0 at once.
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            synchronized (Pipe.this) {
                boolean interrupted = false;
                while (size == 0 && !closed) {
                    try {
                        Pipe.this.wait();
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                if (size == 0) {
                    throw new IOException("socket closed");
                }
                int n = Math.min(len, size);
                for (int i = 0; i < n; i++) {
                    b[off + i] = buffer[(head + i) % buffer.length];
                }
                head = (head + n) % buffer.length;
                size -= n;
                Pipe.this.notifyAll();
                return n;
            }
        }

        @Override
        public void close() {
            Pipe.this.close();
        }
    };

    final OutputStream out = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            synchronized (Pipe.this) {
                for (int i = 0; i < len; i++) {
                    while (size == buffer.length && !closed) {
                        try {
                            Pipe.this.wait();
                        } catch (InterruptedException e) {
                            throw new IOException(e);
                        }
                    }
                    if (closed) {
                        throw new IOException("socket closed");
                    }
                    buffer[(head + size) % buffer.length] = b[off + i];
                    size++;
                }
                Pipe.this.notifyAll();
            }
        }

        @Override
        public void close() {
            Pipe.this.close();
        }
    };

    synchronized void close() {
        closed = true;
        notifyAll();
    }
}
