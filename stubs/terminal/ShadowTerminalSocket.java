// Stand-in for the card-payment terminal (see Terminal): a Robolectric shadow of BluetoothSocket
// that, on connect, links the socket to the terminal installed at the device's address. With none
// there, the connect fails as it does when no terminal answers.
package terminal;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@Implements(BluetoothSocket.class)
public class ShadowTerminalSocket extends ShadowBluetoothSocket {
    @RealObject
    private BluetoothSocket realSocket;
    private final Pipe toTerminal = new Pipe();
    private final Pipe fromTerminal = new Pipe();

    @Implementation
    @Override
    protected void connect() throws IOException {
        String address = realSocket.getRemoteDevice().getAddress();
        Terminal terminal = Terminal.at(address);
        if (terminal == null) {
            throw new IOException("no terminal answers at " + address);
        }
        try {
            Thread.sleep(terminal.connectDelayMs);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        super.connect();
        terminal.serve(toTerminal.in, fromTerminal.out);
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return fromTerminal.in;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return toTerminal.out;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        toTerminal.close();
        fromTerminal.close();
    }
}
