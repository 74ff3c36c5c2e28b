package com.obtatec.m3sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.quatalio.mposusdk.protocol.BleSocket;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import terminal.Terminal;

/**
 * Plays the Flutter engine and the Dart side for the tests: attaches M3sdkPlugin to the engine
 * stand-in and an Activity, and calls and listens on its channels.
 */
public class FlutterHost {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String[] PERMISSIONS = {
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    /**
     * One messenger carries every channel; call, listen and cancel all go through it.
     */
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final M3sdkPlugin plugin = new M3sdkPlugin();
    public final Application application = RuntimeEnvironment.getApplication();
    public Activity activity;
    public ActivityPluginBinding activityBinding;
    public FlutterPlugin.FlutterPluginBinding engineBinding;
    public Terminal terminal;

    /** What a method call answered. */
    public static class Reply implements MethodChannel.Result {
        /**
         * call reads done right after invoke, so a reply given later counts as no answer.
         */
        public volatile boolean done;
        public volatile Object value;
        public volatile String errorCode;
        public volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            value = result;
            done = true;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
            done = true;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done = true;
        }
    }

    /** Records the events of one event channel. */
    public static class Events implements EventChannel.EventSink {
        /**
         * The lists are read by await while the plugin may still be adding events.
         */
        public final List<Object> events = new CopyOnWriteArrayList<>();
        public final List<String> errors = new CopyOnWriteArrayList<>();

        @Override
        public void success(Object event) {
            events.add(event);
        }

        @Override
        public void error(String code, String message, Object details) {
            errors.add(code + ":" + message);
        }

        /** Names of the events so far, for events that are maps with a "name". */
        public List<Object> names() {
            List<Object> names = new CopyOnWriteArrayList<>();
            for (Object event : events) {
                // An event that is not a map is listed as itself.
                names.add(event instanceof Map ? ((Map<?, ?>) event).get("name") : event);
            }
            return names;
        }

        /** The first event named so, idling the main looper until it comes or the time is up. */
        @SuppressWarnings("unchecked")
        public Map<String, Object> await(String name, long timeoutMs) {
            // A one-element array, because the lambda can only capture effectively final locals.
            Map<String, Object>[] found = new Map[1];
            waitFor(() -> {
                for (Object event : events) {
                    if (event instanceof Map && name.equals(((Map<?, ?>) event).get("name"))) {
                        found[0] = (Map<String, Object>) event;
                        return true;
                    }
                }
                return false;
            }, timeoutMs);
            // Never null here: a timeout fails inside waitFor.
            return found[0];
        }
    }

    /** Idles the main looper until the condition holds; fails when the time is up. */
    public static void waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The main looper is idled before each check, so queued events are delivered before
            // the condition is tested. The condition is checked at least once even with a zero
            // timeout.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition met at the last moment
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The pause lets SDK threads post their work before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, without running the main looper, until a task is posted to it. */
    public static void awaitPosted(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // isIdle only looks at the queue without running it, so the test can act before the queued
        // tasks are delivered.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Alternating key, value pairs. An odd count throws, a non-String key throws, a repeated key
     * keeps its last value, and null values are kept.
     */
    public static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Attaches the plugin to the engine and an Activity, as the engine does at start. */
    public FlutterHost attach(boolean grantPermissions) {
        // attach(false) leaves the Bluetooth and location permissions ungranted.
        if (grantPermissions) {
            shadowOf(application).grantPermissions(PERMISSIONS);
        }
        // setup takes the Activity through to resumed before the plugin sees it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engineBinding = new FlutterPlugin.FlutterPluginBinding(application, messenger);
        // The engine attach comes before the Activity attach, the order the engine itself uses.
        plugin.onAttachedToEngine(engineBinding);
        activityBinding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(activityBinding);
        return this;
    }

    /** Calls a method the way Dart does; the plugin answers on this thread. */
    public Reply invoke(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        messenger.invokeMethod(channel, method, arguments, reply);
        return reply;
    }

    /** The value a method answered with. */
    public Object call(String channel, String method, Object arguments) {
        Reply reply = invoke(channel, method, arguments);
        // Any error, notImplemented or missing reply fails the test, naming the channel and
        // method.
        assertTrue(channel + "." + method + " answered nothing", reply.done && reply.errorCode == null && !reply.notImplemented);
        return reply.value;
    }

    public Events listen(String channel) {
        Events events = new Events();
        messenger.listen(channel, null, events);
        return events;
    }

    /**
     * Attaches with the permissions granted, initialises the plugin and connects to a terminal
     * stand-in over the "blue" channel.
     */
    public static FlutterHost connected() {
        FlutterHost host = new FlutterHost().attach(true);
        // initPlugin runs before any connect.
        host.call("m3sdk", "initPlugin", null);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is enabled and the terminal installed before connectDevice, or the connect
        // has nothing to reach.
        host.terminal = Terminal.install(ADDRESS);
        Events events = host.listen("connectDeviceStream");
        host.call("blue", "connectDevice", args("identifier", ADDRESS));
        // await fails the test after 10 s without onSuccess, so a returned host is always
        // connected.
        events.await("onSuccess", 10000);
        return host;
    }

    /**
     * Disconnects over the "blue" channel and takes the terminal away, once the SDK's receive
     * thread has ended: one still running when the next test connects would tear that link down.
     */
    public void close() {
        // call asserts a reply, so disconnectDevice must answer even here.
        call("blue", "disconnectDevice", null);
        Terminal.uninstall(ADDRESS);
        // Waits up to 5 s until no BleSocket.RecvThread is alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof BleSocket.RecvThread), 5000);
    }
}
