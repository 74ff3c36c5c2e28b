/*
 * Runs one Robolectric test that acts as the Flutter engine for the plugin. It grants the
 * Bluetooth and location permissions, turns on the shadowed adapter and installs Terminal at
 * ADDRESS, then attaches the plugin to a BinaryMessenger and to a started activity. Every call
 * goes through messenger.invokeMethod by channel and method name, and each answer goes to a
 * printer Result. The connect stream is listened to before connectDevice is sent. The main looper
 * is then pumped until that stream reports onSuccess or the wait runs out, and only then are
 * device info and disconnect requested.
 */
package com.obtatec.m3sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.obtatec.m3sdk.M3sdkPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import terminal.ShadowTerminalSocket;
import terminal.Terminal;

/**
 * Does the Flutter engine's part, and no more: starts the plugin under Robolectric, connects to
 * the terminal stand-in and asks for its device information, printing each reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTerminalSocket.class)
public class Example {
    /**
     * The same value is passed to Terminal.install and as the identifier argument of
     * connectDevice, so the plugin is asked to connect to the terminal installed here.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Nothing is asserted: each outcome is only printed after the call's label, for example
     * "blue.connectDevice -> error X".
     */
    private static MethodChannel.Result printer(String call) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println(call + " -> " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println(call + " -> error " + errorCode);
            }

            @Override
            public void notImplemented() {
                System.out.println(call + " -> not implemented");
            }
        };
    }

    @Test
    public void run() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Both the older Bluetooth permissions and the scan and connect ones are granted, so a
        // check for any of them succeeds whatever SDK level the test runs at.
        shadowOf(application).grantPermissions("android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Installed before the plugin is attached, so the terminal is already there when
        // connectDevice runs.
        Terminal.install(ADDRESS);

        BinaryMessenger messenger = new BinaryMessenger();
        M3sdkPlugin plugin = new M3sdkPlugin();
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(application, messenger));
        plugin.onAttachedToActivity(new ActivityPluginBinding(Robolectric.buildActivity(Activity.class).setup().get()));
        // Sent only after both attach calls, which hand the plugin its messenger and its activity.
        messenger.invokeMethod("m3sdk", "initPlugin", null, printer("m3sdk.initPlugin"));

        // Shared by the event sink and the wait loop. AtomicBoolean keeps the write visible if the
        // sink runs on another thread.
        AtomicBoolean connected = new AtomicBoolean();
        // The listener is registered before connectDevice is invoked, so the first connection
        // event cannot arrive before anyone is listening.
        messenger.listen("connectDeviceStream", null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                System.out.println("connectDeviceStream: " + event);
                // Each event overwrites the flag, so a later event whose name is not "onSuccess"
                // sets it back to false. An event that is not a Map throws ClassCastException.
                connected.set("onSuccess".equals(((Map<?, ?>) event).get("name")));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("connectDeviceStream: error " + errorCode);
            }
        });
        messenger.invokeMethod("blue", "connectDevice", Collections.singletonMap("identifier", ADDRESS), printer("blue.connectDevice"));
        // The loop makes at most 500 rounds with 20 ms of sleep each, about 10 seconds, and ends
        // early once connected. If no connection is made, the calls below still run.
        for (int i = 0; i < 500 && !connected.get(); i++) {
            // Runs the tasks posted to the main looper, which Robolectric does not run by itself;
            // the sleep gives other threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        messenger.invokeMethod("system", "getDeviceInfo", null, printer("system.getDeviceInfo"));
        messenger.invokeMethod("blue", "disconnectDevice", null, printer("blue.disconnectDevice"));
    }
}
