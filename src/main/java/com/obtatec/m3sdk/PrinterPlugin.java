/*
 * Exposes four printer calls of the TopMposUsdk singleton to Flutter, each returning the SDK's
 * value unchanged. The class keeps no state, so calls reach the SDK in whatever order Dart makes
 * them.
 */
package com.obtatec.m3sdk;

import com.quatalio.mposusdk.TopMposUsdk;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PrinterPlugin extends BasePlugin {

    public PrinterPlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    @Override
    public String getPluginName() {
        return "printer";
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("printerInit")) {
            // bufferLen and timeout must arrive as Dart ints within the 32-bit range, and a
            // missing value fails the (int) unboxing with a NullPointerException.
            int bufferLen = (int) call.argument("bufferLen");
            result.success(TopMposUsdk.getInstance().getPrinterModule().printerInit(bufferLen));
        } else if (call.method.equals("printerPadding")) {
            // The content bytes are forwarded to the SDK exactly as received.
            byte[] content = call.argument("content");
            result.success(TopMposUsdk.getInstance().getPrinterModule().printerPadding(content));
        } else if (call.method.equals("printerStart")) {
            int timeout = (int) call.argument("timeout");
            result.success(TopMposUsdk.getInstance().getPrinterModule().printerStart(timeout));
        } else if (call.method.equals("printerClose")) {
            result.success(TopMposUsdk.getInstance().getPrinterModule().printerClose());
        } else {
            result.notImplemented();
        }
    }
}
