/*
 * Bridges the Flutter method channel named by getPluginName to the NFC module of the TopMposUsdk
 * singleton. Each call name maps to one SDK call whose return value goes back through
 * result.success, and unknown names get notImplemented.
 */
package com.obtatec.m3sdk;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.nfc.NfcData;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class NfcPlugin extends BasePlugin {

    public NfcPlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    @Override
    public String getPluginName() {
        return "nfc";
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("open")) {
            result.success(TopMposUsdk.getInstance().getNfcModule().open());
        } else if (call.method.equals("close")) {
            result.success(TopMposUsdk.getInstance().getNfcModule().close());
        } else if (call.method.equals("check")) {
            NfcData nfcData = TopMposUsdk.getInstance().getNfcModule().check();
            // A null check result is sent to Dart as null; otherwise the card data becomes a map
            // holding type, with uid and other passed through PluginUtils.bytes2HexString.
            if (nfcData != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("type", nfcData.getType());
                map.put("uid", PluginUtils.bytes2HexString(nfcData.getUid()));
                map.put("other", PluginUtils.bytes2HexString(nfcData.getOther()));
                result.success(map);
            } else {
                result.success(null);
            }

        } else if (call.method.equals("apdu")) {
            // The send bytes go to the SDK exactly as received; a missing argument arrives here as
            // null.
            byte[] send = call.argument("send");
            result.success(TopMposUsdk.getInstance().getNfcModule().apdu(send));
        } else if (call.method.equals("remove")) {
            result.success(TopMposUsdk.getInstance().getNfcModule().remove());
        } else {
            result.notImplemented();
        }
    }
}
