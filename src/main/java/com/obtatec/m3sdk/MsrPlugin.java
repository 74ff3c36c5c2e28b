/*
 * Exposes the SDK magnetic stripe reader to Dart on the plugin's channel, one synchronous call per
 * operation, with unknown method names reported as not implemented.
 */
package com.obtatec.m3sdk;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.msr.MsrData;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * msr插件
 */
public class MsrPlugin extends BasePlugin {
    @Override
    public String getPluginName() {
        return "msr";
    }

    public MsrPlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each call forwards to the SDK magnetic stripe module and returns its result unchanged.
        if (call.method.equals("open")) {
            int ret = TopMposUsdk.getInstance().getMsrModule().open();
            result.success(ret);
        } else if (call.method.equals("close")) {
            int ret = TopMposUsdk.getInstance().getMsrModule().close();
            result.success(ret);
        } else if (call.method.equals("check")) {
            boolean ret = TopMposUsdk.getInstance().getMsrModule().check();
            result.success(ret);
        } else if (call.method.equals("reset")) {
            // Unlike the ICC reset, this reset returns an int code rather than bytes.
            int ret = TopMposUsdk.getInstance().getMsrModule().reset();
            result.success(ret);
        } else if (call.method.equals("read")) {
            // read returns the three track values in a map keyed track1, track2 and track3, or
            // null when the SDK has no data, so Dart must handle both shapes.
            MsrData ret = TopMposUsdk.getInstance().getMsrModule().read();
            if (ret != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("track1", ret.getTrack1());
                map.put("track2", ret.getTrack2());
                map.put("track3", ret.getTrack3());
                result.success(map);
            } else {
                result.success(null);
            }
        } else {
            result.notImplemented();
        }
    }
}
