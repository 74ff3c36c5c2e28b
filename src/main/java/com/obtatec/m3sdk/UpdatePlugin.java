/*
 * Serves the Flutter "update" method channel. clearTempFile is forwarded to the SDK's
 * UpdateModule, while updateFirmware becomes an event stream. updateFirmware reads the file path
 * and type, registers a handler on the "updateFirmware" event channel and answers null at once;
 * the firmware update starts only when Dart subscribes. Each UploadCallback event becomes a map
 * whose "name" key holds the callback's name, and it is posted to the main thread through the
 * shared eventSink field.
 */
package com.obtatec.m3sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.update.UploadCallback;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class UpdatePlugin extends BasePlugin {
    public UpdatePlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    @Override
    public String getPluginName() {
        return "update";
    }

    /**
     * Set on each subscription and read by the callbacks when they fire, so events from any
     * running update go to the most recent subscriber.
     */
    EventChannel.EventSink eventSink;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("clearTempFile")) {
            result.success(TopMposUsdk.getInstance().getUpdateModule().clearTempFile());
        } else if (call.method.equals("updateFirmware")) {
            String filePath = call.argument("filePath");
            // The type is narrowed to a byte via PluginUtils.getByte before being passed to
            // updateFirmware.
            byte type = PluginUtils.getByte(call.argument("type"));
            new EventChannel(messenger, "updateFirmware").setStreamHandler(new EventChannel.StreamHandler() {
                @Override
                public void onListen(Object arguments, EventChannel.EventSink events) {
                    eventSink = events;
                    // Whatever thread the callbacks arrive on, posting through this main-looper
                    // handler keeps event-sink calls on the platform thread Flutter requires.
                    Handler handler = new Handler(Looper.getMainLooper());
                    Log.d(getPluginName(), "updateFirmware");
                    TopMposUsdk.getInstance().getUpdateModule().updateFirmware(filePath, type, new UploadCallback() {
                        @Override
                        public void onUpdateError(int errorCode, String errorMsg) {
                            // Error maps carry the code under "errCode" and the text under "msg",
                            // the same layout onUploadError uses.
                            Map<String, Object> successMap = new HashMap<>();
                            successMap.put("name", "onUpdateError");
                            successMap.put("errCode", errorCode);
                            successMap.put("msg", errorMsg);
                            handler.post(() -> {
                                eventSink.success(successMap);
                            });
                        }

                        @Override
                        public void onUploadComplete() {
                            Map<String, Object> successMap = new HashMap<>();
                            successMap.put("name", "onUploadComplete");
                            handler.post(() -> {
                                eventSink.success(successMap);
                            });
                        }

                        @Override
                        public void onUploadError(int errorCode, String errorMsg) {
                            Map<String, Object> successMap = new HashMap<>();
                            successMap.put("name", "onUploadError");
                            successMap.put("errCode", errorCode);
                            successMap.put("msg", errorMsg);
                            handler.post(() -> {
                                eventSink.success(successMap);
                            });
                        }

                        @Override
                        public void onUploadProgress(int current, int fileLength) {
                            // Progress is passed as raw counts, with fileLength renamed to
                            // "total"; for current 512 and fileLength 2048, Dart gets {name:
                            // onUploadProgress, current: 512, total: 2048} and works out the 25%
                            // itself.
                            Map<String, Object> successMap = new HashMap<>();
                            successMap.put("name", "onUploadProgress");
                            successMap.put("current", current);
                            successMap.put("total", fileLength);
                            handler.post(() -> {
                                eventSink.success(successMap);
                            });
                        }
                    });
                }

                @Override
                public void onCancel(Object arguments) {
                    eventSink.error("", "onCancel", arguments);
                }
            });
            // Replies before the update has started, so success here only means the event channel
            // is registered.
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
