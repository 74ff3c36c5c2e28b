package com.obtatec.m3sdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import terminal.ShadowTerminalSocket;

/** Connects each test to a terminal stand-in over the "blue" channel and disconnects after it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTerminalSocket.class)
public abstract class ConnectedTest {
    protected FlutterHost host;

    /**
     * Runs before every test, so each test gets its own host and link.
     */
    @Before
    public void connect() {
        host = FlutterHost.connected();
    }

    @After
    public void disconnect() {
        // close also waits for the receive thread to end, so the next test's connect is not torn
        // down by it.
        host.close();
    }
}
