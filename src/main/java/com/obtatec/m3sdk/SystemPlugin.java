/*
 * Serves the Flutter "system" method channel by forwarding each known method to one SysModule call
 * on the SDK singleton and returning that call's result synchronously; unknown names get
 * notImplemented. Arguments are read by key from the call, and where the SDK takes a byte they go
 * through PluginUtils.getByte first. Only getDeviceInfo reshapes its result, flattening the device
 * info object into a string-keyed map the channel can encode.
 */
package com.obtatec.m3sdk;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.sys.MPosDeviceInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SystemPlugin extends BasePlugin {
    public SystemPlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    @Override
    public String getPluginName() {
        return "system";
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Returns a map of fourteen fields, or null when the SDK reports no device info, so the
        // Dart side must handle both.
        if (call.method.equals("getDeviceInfo")) {
            MPosDeviceInfo mPosDeviceInfo = TopMposUsdk.getInstance().getSysModule().getDeviceInfo();
            if (mPosDeviceInfo != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("productModel", mPosDeviceInfo.getProductModel());
                data.put("kernelVersion", mPosDeviceInfo.getKernelVersion());
                data.put("appVersion", mPosDeviceInfo.getAppVersion());
                data.put("emvVersion", mPosDeviceInfo.getEmvVersion());
                data.put("tusn", mPosDeviceInfo.getTusn());
                data.put("runningTime", mPosDeviceInfo.getRunningTime());
                data.put("batteryLevel", mPosDeviceInfo.getBatteryLevel());
                data.put("hardwareCode", mPosDeviceInfo.getHardwareCode());
                data.put("screenRes", mPosDeviceInfo.getScreenRes());
                data.put("availRam", mPosDeviceInfo.getAvailRam());
                data.put("availStorage", mPosDeviceInfo.getAvailStorage());
                data.put("appName", mPosDeviceInfo.getAppName());
                data.put("emvName", mPosDeviceInfo.getEmvName());
                data.put("macAddr", mPosDeviceInfo.getMacAddr());
                result.success(data);
            } else {
                result.success(null);
            }
        } else if (call.method.equals("setLogStatus")) {
            // Both flags must be supplied, since a missing one unboxes null and throws
            // NullPointerException before the SDK is called.
            boolean isOpenSysLog = call.argument("isOpenSysLog");
            boolean isOpenAppLog = call.argument("isOpenAppLog");
            result.success(TopMposUsdk.getInstance().getSysModule().setLogStatus(isOpenSysLog, isOpenAppLog));
        } else if (call.method.equals("resetSensitivePassword")) {
            result.success(TopMposUsdk.getInstance().getSysModule().resetSensitivePassword());
        } else if (call.method.equals("setBtName")) {
            // A missing btName arrives as null and is handed to the SDK as is.
            String btName = call.argument("btName");
            result.success(TopMposUsdk.getInstance().getSysModule().setBtName(btName));
        } else if (call.method.equals("setLedStatus")) {
            byte ledIndex = PluginUtils.getByte(call.argument("ledIndex"));
            byte status = PluginUtils.getByte(call.argument("status"));
            // The Dart key is "timeout" but its value is passed to the SDK as the time argument;
            // like the other int arguments it must be present to unbox.
            int time = call.argument("timeout");
            result.success(TopMposUsdk.getInstance().getSysModule().setLedStatus(ledIndex, status, time));
        } else if (call.method.equals("setBeepStatus")) {
            byte mode = PluginUtils.getByte(call.argument("mode"));
            int time = call.argument("timeout");
            result.success(TopMposUsdk.getInstance().getSysModule().setBeepStatus(mode, time));
        } else if (call.method.equals("getTriggerInfo")) {
            // The Dart argument is named "type" but is passed as the SDK's key byte.
            byte key = PluginUtils.getByte(call.argument("type"));
            result.success(TopMposUsdk.getInstance().getSysModule().getTriggerInfo(key));
        } else if (call.method.equals("activateDevice")) {
            result.success(TopMposUsdk.getInstance().getSysModule().activateDevice());
        } else if (call.method.equals("getUploadTriggerInfo")) {
            result.success(TopMposUsdk.getInstance().getSysModule().getUploadTriggerInfo());
        } else if (call.method.equals("setSystemTime")) {
            // The time string is passed to the SDK exactly as received, with no parsing here.
            String time = call.argument("time");
            result.success(TopMposUsdk.getInstance().getSysModule().setSystemTime(time));
        } else if (call.method.equals("getSystemTime")) {
            result.success(TopMposUsdk.getInstance().getSysModule().getSystemTime());
        } else if (call.method.equals("ioctl")) {
            // Raw bytes from Dart (a Uint8List arrives as byte[]) go to ioctl unchanged, and its
            // result is returned as is.
            byte[] send = call.argument("send");
            result.success(TopMposUsdk.getInstance().getSysModule().ioctl(send));
        } else {
            result.notImplemented();
        }
    }
}
