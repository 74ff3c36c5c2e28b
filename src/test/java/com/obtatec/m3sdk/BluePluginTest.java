/*
 * Drives the plugin's Bluetooth ("blue") channel through FlutterHost, with ShadowTerminalSocket
 * registered as a Robolectric shadow and a Terminal installed per device address. The tests cover
 * a device search with a repeated device, connecting and disconnecting, a connect to an address
 * with no terminal, an event dropped once its stream is cancelled, and a link that comes up only
 * after the connect timeout. Channel events are posted to the main looper, so the tests idle or
 * poll it before checking what arrived. Each test that installs a Terminal uninstalls it at the
 * end, either directly or through close.
 */
package com.obtatec.m3sdk;

import static com.obtatec.m3sdk.FlutterHost.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatalio.mposusdk.bluetooth.BleConnectListener;
import com.quatalio.mposusdk.bluetooth.BleStateManager;
import com.quatalio.mposusdk.protocol.BleSocket;

import terminal.ShadowTerminalSocket;
import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTerminalSocket.class)
public class BluePluginTest {
    @Test
    public void searchReportsEachDeviceFoundOnceThenCompletes() {
        FlutterHost host = new FlutterHost().attach(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        FlutterHost.Events events = host.listen("startSearchDevStream");
        // The 500 ms timeout ends discovery, and the test then waits up to 5000 ms for
        // discoverComplete.
        assertEquals(true, host.call("blue", "startSearchDev", args("timeout", 500)));
        // The third address repeats the first, so three broadcasts are expected to yield only two
        // discoverOneDevice events.
        for (String address : new String[]{"00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:01"}) {
            Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
            found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address));
            host.application.sendBroadcast(found);
        }
        assertNotNull(events.await("discoverComplete", 5000));
        assertEquals(Arrays.asList("discoverOneDevice", "discoverOneDevice", "discoverComplete"), events.names());
        // Event 1 is the second distinct device, and its bleDeviceInfo map carries the address as
        // "identifier".
        assertEquals("00:11:22:33:44:02", ((Map<?, ?>) ((Map<?, ?>) events.events.get(1)).get("bleDeviceInfo")).get("identifier"));
    }

    @Test
    public void connectReachesTheTerminalAndDisconnectEndsIt() {
        FlutterHost host = FlutterHost.connected();
        // Listening starts after connected() returns, so only later events such as onDisconnect
        // are recorded here.
        FlutterHost.Events events = host.listen("connectDeviceStream");
        assertEquals(true, host.call("blue", "isConnected", null));
        // A 0 answer and the Terminal's activated flag together show that the command reached the
        // connected terminal.
        assertEquals(0, host.call("system", "activateDevice", null));
        assertTrue(host.terminal.system.activated);

        assertEquals(true, host.call("blue", "disconnectDevice", null));
        assertNotNull(events.await("onDisconnect", 2000));
        assertEquals(false, host.call("blue", "isConnected", null));
        host.close();
    }

    @Test
    public void failedConnectIsReportedAndCommandsStayLocal() {
        FlutterHost host = new FlutterHost().attach(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The only Terminal sits at a different address, so the connect to ADDRESS has nothing to
        // reach.
        Terminal elsewhere = Terminal.install("00:11:22:33:44:66");
        FlutterHost.Events events = host.listen("connectDeviceStream");
        host.call("blue", "connectDevice", args("identifier", FlutterHost.ADDRESS));
        assertNotNull(events.await("onConnectFail", 5000));
        assertEquals(false, host.call("blue", "isConnected", null));

        // With no link, activateDevice must answer one of these two codes, and the other address's
        // Terminal must have received no request.
        List<Integer> refused = Arrays.asList(-31, 64);
        assertTrue(refused.contains((Integer) host.call("system", "activateDevice", null)));
        assertTrue(elsewhere.requests.isEmpty());
        Terminal.uninstall("00:11:22:33:44:66");
    }

    @Test
    public void anEventPostedBeforeTheStreamIsCancelledIsDropped() throws InterruptedException {
        FlutterHost host = new FlutterHost().attach(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The Terminal is installed before connecting so that the connect succeeds and queues an
        // event.
        host.terminal = Terminal.install(FlutterHost.ADDRESS);
        FlutterHost.Events events = host.listen("connectDeviceStream");
        host.call("blue", "connectDevice", args("identifier", FlutterHost.ADDRESS));
        // Waits until the plugin has posted to the main looper without running it, so the event is
        // still queued when the stream is cancelled.
        FlutterHost.awaitPosted(10000);
        // Cancelling happens before the looper runs, so the queued event must be dropped rather
        // than reach the sink.
        host.messenger.cancel("connectDeviceStream", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.events.isEmpty());
        host.close();
    }

    @Test
    public void aLinkThatComesUpAfterTheTimeoutIsClosedAgain() throws InterruptedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // A 1000 ms connect delay puts the link's arrival well past the 200 ms timeout passed to
        // connect below.
        Terminal.install(FlutterHost.ADDRESS).connectDelayMs = 1000;
        List<String> reported = new CopyOnWriteArrayList<>();
        // The listener goes straight onto the BleStateManager singleton, so the socket's own
        // reports are seen without the plugin in between.
        BleStateManager.getInstance().setBLEConnectResultListener(new BleConnectListener() {
            public void onConnectFail() {
                reported.add("fail");
            }

            public void onConnectTimeout() {
                reported.add("timeout");
            }

            public void onDisconnect() {
                reported.add("disconnect");
            }

            public void onSuccess() {
                reported.add("success");
            }
        });
        BleSocket.getInstance().connect(200, adapter.getRemoteDevice(FlutterHost.ADDRESS));
        // 4500 ms leaves time for the late link to arrive and be closed again before the reports
        // are checked.
        Thread.sleep(4500);
        // Only the timeout is reported; closing the late link must not add a success or a
        // disconnect.
        assertEquals(Arrays.asList("timeout"), reported);
        assertFalse(BleStateManager.getInstance().getBluetoothState() == 2);
        Terminal.uninstall(FlutterHost.ADDRESS);
    }
}
