/*
 * Flutter plugin on the channel "blue" that drives Bluetooth search and connection through the
 * TopMposUsdk BLE module. Method calls start or stop a search, connect, disconnect, or query the
 * connection state. Search and connect reply at once, and their outcomes arrive later as maps on
 * two event streams, startSearchDevStream and connectDeviceStream. Each SDK callback builds an
 * event map and posts it to the main thread, where it goes to the current sink if Dart is
 * listening.
 */
package com.obtatec.m3sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.bluetooth.BleConnectListener;
import com.quatalio.mposusdk.bluetooth.BleDeviceInfo;
import com.quatalio.mposusdk.bluetooth.BleSearchListener;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BluePlugin extends BasePlugin {
    public BluePlugin(BinaryMessenger messenger) {
        super(messenger);

        // 搜索蓝牙设备事件 EventChannel
        searchDevEvenChannel = new EventChannel(messenger, "startSearchDevStream");
        // The handler keeps the sink only while Dart listens, and onCancel clears it. Every posted
        // event checks the sink, so events sent while no one listens are dropped, not queued.
        searchDevEvenChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                searchDevEventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                searchDevEventSink = null;
            }
        });
        // 连接蓝牙设备事件 EventChannel
        connectDevEventChannel = new EventChannel(messenger, "connectDeviceStream");
        // Connection events use a second, separate stream, so search and connect listeners attach
        // independently.
        connectDevEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                connectDevEventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                connectDevEventSink = null;
            }
        });
    }

    @Override
    public String getPluginName() {
        // This is the name of the method channel, read by the BasePlugin constructor.
        return "blue";
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each branch matches call.method exactly. startSearchDev needs an int timeout argument,
        // because unboxing a missing one throws before any event is sent; the value goes unchanged
        // to the SDK's startSearchDev.
        if (call.method.equals("startSearchDev")) {
            // 搜索蓝牙设备
            int timeout = (int) call.argument("timeout");
            Log.d(getPluginName(), "startSearchDev, timeout=" + timeout);
            // Events are posted to the main looper so that the sinks are only called on the main
            // thread, as Flutter channels require; the SDK callbacks below post the same way.
            Handler handler = new Handler(Looper.getMainLooper());
            // 如果本机已配对蓝牙，先返回这些设备
            Log.d(getPluginName(), "BluePlugin.startSearchDev");
            // Paired devices are reported first, in the same discoverOneDevice shape as scanned
            // ones, with the Bluetooth address as identifier; the Dart side cannot tell the two
            // kinds apart.
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice dev : bondedDevices) {
                Map<String, Object> eventParams = new HashMap<>();
                String eventName = "discoverOneDevice";
                Map<String, Object> infoList = new HashMap<>();
                eventParams.put("name", eventName);
                infoList.put("identifier",dev.getAddress());
                infoList.put("name", dev.getName());
                eventParams.put("bleDeviceInfo", infoList);
                // The sink is checked when the posted task runs, since a cancel may come before.
                handler.post(() -> {
                    if (searchDevEventSink != null) {
                        searchDevEventSink.success(eventParams);
                    }
                });
            }
            // 开始搜索设备
            TopMposUsdk.getInstance().getBleModule().startSearchDev(new BleSearchListener() {
                @Override
                public void discoverComplete() {
                    // 搜索完成 {“name”:"discoverComplete"}
                    Map<String, Object> eventParams = new HashMap<>();
                    eventParams.put("name", "discoverComplete");
                    handler.post(() -> {
                        if (searchDevEventSink != null) {
                            searchDevEventSink.success(eventParams);
                        }
                    });
                }

                @Override
                public void discoverOneDevice(BleDeviceInfo bleDeviceInfo) {
                    // 发现蓝牙设备 {“name”:"discoverOneDevice", "bleDeviceInfo":”{"identifier":"","name":""}”}
                    Map<String, Object> eventParams = new HashMap<>();
                    String eventName = "discoverOneDevice";
                    eventParams.put("name", eventName);
                    Map<String, Object> infoList = new HashMap<>();
                    infoList.put("identifier",bleDeviceInfo.getIdentifier());
                    infoList.put("name", bleDeviceInfo.getName());
                    eventParams.put("bleDeviceInfo", infoList);
                    handler.post(() -> {
                        if (searchDevEventSink != null) {
                            searchDevEventSink.success(eventParams);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // 搜索错误 {“name”:"onError", "errorCode":0x00, "msg" : “错误信息”}
                    Map<String, Object> eventParams = new HashMap<>();
                    String eventName = "onError";
                    eventParams.put("name", eventName);
                    // errorCode and msg sit at the top level of the event map, next to name, not
                    // in a nested map.
                    eventParams.put("errorCode", errorCode);
                    eventParams.put("msg", msg);
                    handler.post(() -> {
                        if (searchDevEventSink != null) {
                            searchDevEventSink.success(eventParams);
                        }
                    });
                }
            }, timeout);
            // This replies true at once, before any device is found. Results arrive only on
            // startSearchDevStream, so Dart should listen there before calling startSearchDev;
            // otherwise the paired-device events are dropped.
            result.success(true);
        } else if (call.method.equals("stopSearchDev")) {
            // 停止搜索
            TopMposUsdk.getInstance().getBleModule().stopSearchDev();
            // Replies null right after asking the SDK to stop; this branch sends no event of its
            // own.
            result.success(null);
        } else if (call.method.equals("connectDevice")) {
            // 连接蓝牙设备
            String identifier = (String) call.argument("identifier");
            // The identifier goes to the SDK unchecked; for a paired device it is the Bluetooth
            // address sent in the search events.
            Log.d(getPluginName(), "blue.connectDevice1");
            // A new main-looper handler is created for each connect; each of the four callbacks
            // posts a map that holds only its own name.
            Handler handler = new Handler(Looper.getMainLooper());
            Log.d(getPluginName(), "blue.connectDevice2");
            // 开始连接蓝牙设备
            TopMposUsdk.getInstance().getBleModule().connectDevice(identifier, new BleConnectListener() {
                @Override
                public void onConnectFail() {
                    // 连接失败 {“name”:"onConnectFail"}
                    Map<String, Object> eventParams = new HashMap<>();
                    String eventName = "onConnectFail";
                    eventParams.put("name", eventName);
                    handler.post(() -> {
                        if (connectDevEventSink != null) {
                            connectDevEventSink.success(eventParams);
                        }
                    });
                }

                @Override
                public void onConnectTimeout() {
                    // 连接超时 {“name”:"onConnectTimeout"}
                    Map<String, Object> eventParams = new HashMap<>();
                    String eventName = "onConnectTimeout";
                    eventParams.put("name", eventName);
                    handler.post(() -> {
                        if (connectDevEventSink != null) {
                            connectDevEventSink.success(eventParams);
                        }
                    });
                }

                @Override
                public void onDisconnect() {
                    // 连接断开 {“name”:"onDisconnect"}
                    Map<String, Object> eventParams = new HashMap<>();
                    String eventName = "onDisconnect";
                    eventParams.put("name", eventName);
                    handler.post(() -> {
                        if (connectDevEventSink != null) {
                            connectDevEventSink.success(eventParams);
                        }
                    });
                }

                @Override
                public void onSuccess() {
                    // 连接成功 {“name”:"onSuccess"}
                    Map<String, Object> eventParams = new HashMap<>();
                    String eventName = "onSuccess";
                    eventParams.put("name", eventName);
                    handler.post(() -> {
                        if (connectDevEventSink != null) {
                            connectDevEventSink.success(eventParams);
                        }
                    });
                }
            });
            // Like startSearchDev, this replies before the outcome is known; success or failure
            // arrives only on connectDeviceStream.
            result.success(null);
        } else if (call.method.equals("disconnectDevice")) {
            // 断开连接
            result.success(TopMposUsdk.getInstance().getBleModule().disconnectDevice());
        } else if (call.method.equals("isConnected")) {
            // 是否连接上
            result.success(TopMposUsdk.getInstance().getBleModule().isConnected());
        } else {
            // An unknown method gets notImplemented, which Flutter reports to Dart as a
            // MissingPluginException.
            result.notImplemented();
        }
    }

    EventChannel searchDevEvenChannel;
    /**
     * Set by onListen and cleared by onCancel, and read inside tasks posted to the main thread,
     * where Flutter also calls the stream handler, so reads and writes happen on one thread.
     */
    EventChannel.EventSink searchDevEventSink;
    EventChannel connectDevEventChannel;
    /**
     * Same lifecycle as searchDevEventSink but for the connect stream; one sink serves every
     * connectDevice call, so events from several connections share it.
     */
    EventChannel.EventSink connectDevEventSink;
}
