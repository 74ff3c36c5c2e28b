/*
 * Bridges the Flutter "scancode" method channel to the SDK's ScanCodeModule singleton.
 * scanCodeInit and cancelScanCode return the module's result directly. scanCodeStart answers null
 * at once and delivers its results on a "startSearchDev" event channel instead. The scan only
 * begins when Dart subscribes, runs on a background thread, and posts each decoded code, or a
 * non-zero start error, to the main thread as a map whose "name" key tells the two apart.
 */
package com.obtatec.m3sdk;

import android.os.Handler;
import android.os.Looper;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.scancode.ScanCodeModule;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ScancodePlugin extends BasePlugin {
    public ScancodePlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    @Override
    public String getPluginName() {
        return "scancode";
    }

    /**
     * Sink of the latest subscription; the callbacks read this field when they run, so a later
     * onListen also redirects events from an earlier scan.
     */
    EventChannel.EventSink eventSink;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("scanCodeInit")) {
            // The argument must be present, because unboxing a null Boolean throws
            // NullPointerException.
            boolean isPreview = call.argument("isPreview");
            result.success(TopMposUsdk.getInstance().getScanCodeModule().scanCodeInit(isPreview));
        } else if (call.method.equals("scanCodeStart")) {
            int timeout = call.argument("timeout");
            ScanCodeModule scanCodeModule = TopMposUsdk.getInstance().getScanCodeModule();
            new EventChannel(messenger, "startSearchDev").setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {
                    eventSink = events;
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Keeps the SDK call off the main thread so onListen returns at once.
                    new Thread(() -> {
                        int errCode = scanCodeModule.scanCodeStart(timeout, codeContent -> {
                            Map<String, Object> success = new HashMap<>();
                            success.put("name", "onSuccess");
                            success.put("codeContent", codeContent);
                            // Posting to the main looper keeps event-sink calls on the platform
                            // thread, where Flutter requires them.
                            handler.post(() -> {
                                eventSink.success(success);
                            });
                        });
                        if (errCode != 0) {
                            Map<String, Object> error = new HashMap<>();
                            error.put("name", "onError");
                            error.put("errCode", errCode);
                            handler.post(() -> {
                                eventSink.success(error);
                            });
                        }
                    }).start();
                }

                @Override
                public void onCancel(Object arguments) {

                }


            });

            result.success(null);
        } else if (call.method.equals("cancelScanCode")) {
            result.success(TopMposUsdk.getInstance().getScanCodeModule().cancelScanCode());
        } else {
            result.notImplemented();
        }
    }
}
