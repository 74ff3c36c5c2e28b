/*
 * Forwards IC card slot calls from Dart to the SDK's ICC module. Each call gets the module from
 * the SDK singleton and answers synchronously, and unknown method names are reported as not
 * implemented.
 */
package com.obtatec.m3sdk;

import com.quatalio.mposusdk.TopMposUsdk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * icc插件
 */
public class IccPlugin extends BasePlugin {
    @Override
    public String getPluginName() {
        return "icc";
    }

    public IccPlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("open")) {
            int ret = TopMposUsdk.getInstance().getIccModule().open();
            result.success(ret);
        } else if (call.method.equals("close")) {
            int ret = TopMposUsdk.getInstance().getIccModule().close();
            result.success(ret);
        } else if (call.method.equals("check")) {
            boolean ret = TopMposUsdk.getInstance().getIccModule().check();
            result.success(ret);
        } else if (call.method.equals("reset")) {
            // "reset" returns bytes from the SDK (null is passed through), unlike the int codes of
            // open and close and the boolean of check.
            byte[] ret = TopMposUsdk.getInstance().getIccModule().reset();
            result.success(ret);
        } else if (call.method.equals("apdu")) {
            // send is the command as raw bytes; the response bytes, or null, go back to Dart
            // unchanged.
            byte[] send = call.argument("send");
            byte[] ret = TopMposUsdk.getInstance().getIccModule().apdu(send);
            result.success(ret);
        } else {
            result.notImplemented();
        }
    }
}
