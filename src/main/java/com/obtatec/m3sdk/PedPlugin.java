/*
 * Routes PED calls from Flutter to the PED module of the TopMposUsdk singleton: key-loading,
 * key-query, MAC, crypt, random and PIN calls. Most branches read named arguments, call one SDK
 * method and return its value directly. Branches that fill an output buffer return that buffer
 * when the SDK returns 0 and null otherwise. PIN entry is asynchronous: getPin answers at once,
 * and its outcome is pushed later through the getPin event channel, which delivers only while Dart
 * is listening. Integer arguments are unboxed with (int) casts, so a missing required argument
 * throws a NullPointerException.
 */
package com.obtatec.m3sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.ped.GetPinCallback;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PedPlugin extends BasePlugin {

    /**
     * Sink of the current getPin event listener, set in onListen and cleared in onCancel; the PIN
     * callbacks read it on the main thread and drop their event while it is null.
     */
    EventChannel.EventSink eventSink;
    EventChannel pinChannelStream;

    public PedPlugin(BinaryMessenger messenger) {
        super(messenger);
        // The event channel uses the fixed name getPin, not a name derived from getPluginName, and
        // is registered once for each plugin instance.
        pinChannelStream = new EventChannel(messenger, "getPin");
        pinChannelStream.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }

            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }
        });

    }

    @Override
    public String getPluginName() {
        return "ped";
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Only arguments present in the call are copied into the Bundle, so the SDK sees absent
        // keys rather than default values; keytype and key_type are read as two separate keys.
        if (call.method.equals("getPin")) {
            Bundle bundle = new Bundle();
            if (call.hasArgument("wkeyid")) {
                bundle.putInt("wkeyid", (int) call.argument("wkeyid"));
            }
            if (call.hasArgument("keytype")) {
                bundle.putInt("keytype", (int) call.argument("keytype"));
            }
            if (call.hasArgument("dukpt_aes_alg")) {
                bundle.putInt("dukpt_aes_alg", (int) call.argument("dukpt_aes_alg"));
            }
            if (call.hasArgument("pan")) {
                bundle.putString("pan", (String) call.argument("pan"));
            }
            if (call.hasArgument("key_type")) {
                bundle.putInt("key_type", (int) call.argument("key_type"));
            }
            if (call.hasArgument("input_pin_mode")) {
                bundle.putString("input_pin_mode", (String) call.argument("input_pin_mode"));
            }
            if (call.hasArgument("algorithm")) {
                bundle.putInt("algorithm", (int) call.argument("algorithm"));
            }
            if (call.hasArgument("timeout")) {
                bundle.putInt("timeout", (int) call.argument("timeout"));
            }

            // PIN results arrive off the main thread; events are posted back to it
            Handler handler = new Handler(Looper.getMainLooper());
            Log.d(getPluginName(),"PedModule().getPin");
            // The callback may fire after this method has returned. Each posted runnable reads the
            // eventSink field when it runs, so a listener attached after the call but before the
            // outcome still receives the event.
            TopMposUsdk.getInstance().getPedModule().getPin(bundle, new GetPinCallback() {
                @Override
                public void onError(int errCode, String errDesc) {
                    // Errors travel as an event map named onError, with errCode and errDesc,
                    // because result has already been completed by this point.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", "onError");
                    map.put("errCode", errCode);
                    map.put("errDesc", errDesc);

                    handler.post(() -> {
                        if (eventSink != null) {
                            eventSink.success(map);
                        }
                    });
                }
                @Override
                public void onGetPin(byte[] pinblock) {
                    // A PIN block is sent as an event named onConfirm, carrying the raw pinblock
                    // bytes, which the Flutter standard codec delivers to Dart as a Uint8List.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", "onConfirm");
                    map.put("pinblock", pinblock);
                    handler.post(() -> {
                        if (eventSink != null) {
                            eventSink.success(map);
                        }
                    });
                }
            });

            // Completes the method call before any PIN outcome exists; callers must listen on the
            // getPin event channel to learn the result.
            result.success(null);
        } else if (call.method.equals("loadMainkey")) {
            // A missing keyID makes the (int) unboxing throw, while the key and checkvalue arrays
            // are forwarded as given, null included.
            int keyID = (int) call.argument("keyID");
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadMainkey(keyID, key, checkvalue));
        } else if (call.method.equals("loadWorkKey")) {
            int keyType = (int) call.argument("keyType");
            int masterKeyId = (int) call.argument("masterKeyId");
            int wkeyid = (int) call.argument("wkeyid");
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadWorkKey(keyType, masterKeyId, wkeyid, key, checkvalue));
        } else if (call.method.equals("loadTEK")) {
            int keyID = (int) call.argument("keyID");
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadTEK(keyID, key, checkvalue));

        } else if (call.method.equals("loadTWK")) {
            int keyType = (int) call.argument("keyType");
            // The Dart key here is the lower-case tekkeyid, unlike the local name tekKeyId;
            // loadEncryptMainkey and the Ex variants read the same key.
            int tekKeyId = (int) call.argument("tekkeyid");
            int wkeyid = (int) call.argument("wkeyid");
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadTWK(keyType, tekKeyId, wkeyid, key, checkvalue));
        } else if (call.method.equals("loadEncryptMainkey")) {
            int tekKeyId = (int) call.argument("tekkeyid");
            int keyID = (int) call.argument("keyID");
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadEncryptMainkey(tekKeyId, keyID, key, checkvalue));

        } else if (call.method.equals("loadTEKEx")) {
            int keyID = (int) call.argument("keyID");
            // algoFlag is narrowed through PluginUtils.getByte. The SDK call takes key before
            // algoFlag, which is the reverse of the order the arguments are read here.
            byte algoFlag = PluginUtils.getByte(call.argument("algoFlag"));
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadTEKEx(keyID, key, algoFlag, checkvalue));
        } else if (call.method.equals("loadEncryptMainkeyEx")) {
            int tekKeyId = (int) call.argument("tekkeyid");
            int keyID = (int) call.argument("keyID");
            byte algoFlag = PluginUtils.getByte(call.argument("algoFlag"));
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadEncryptMainkeyEx(tekKeyId, keyID, key, algoFlag, checkvalue));
        } else if (call.method.equals("loadDuKPTkey")) {
            // The DUKPT loaders pass a ksn array where the other loaders pass a check value.
            int keytype = (int) call.argument("keytype");
            int keyIndex = (int) call.argument("keyIndex");
            byte[] key = call.argument("key");
            byte[] ksn = call.argument("ksn");
            result.success(TopMposUsdk.getInstance().getPedModule().loadDuKPTkey(keytype, keyIndex, key, ksn));

        } else if (call.method.equals("loadDukptIPEK")) {
            int keyIndex = (int) call.argument("keyIndex");
            byte[] key = call.argument("key");
            byte[] ksn = call.argument("ksn");
            result.success(TopMposUsdk.getInstance().getPedModule().loadDukptIPEK(keyIndex, key, ksn));
        } else if (call.method.equals("loadDukptBDK")) {
            int keyIndex = (int) call.argument("keyIndex");
            byte[] key = call.argument("key");
            byte[] ksn = call.argument("ksn");
            result.success(TopMposUsdk.getInstance().getPedModule().loadDukptBDK(keyIndex, key, ksn));
        } else if (call.method.equals("loadKey")) {
            int keyID = (int) call.argument("keyID");
            int keyType = (int) call.argument("keyType");
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadKey(keyID, keyType, key, checkvalue));
        } else if (call.method.equals("loadMainkeyEx")) {
            int keyID = (int) call.argument("keyID");
            byte algoFlag = PluginUtils.getByte(call.argument("algoFlag"));
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadMainkeyEx(keyID, key, algoFlag, checkvalue));
        } else if (call.method.equals("loadWorkKeyEx")) {
            int keyType = (int) call.argument("keyType");
            int masterKeyId = (int) call.argument("masterKeyId");
            int wkeyid = (int) call.argument("wkeyid");
            byte algoFlag = PluginUtils.getByte(call.argument("algoFlag"));
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadWorkKeyEx(keyType, masterKeyId, wkeyid, key, algoFlag, checkvalue));

        } else if (call.method.equals("loadTWKEx")) {
            int keyType = (int) call.argument("keyType");
            int tekKeyId = (int) call.argument("tekkeyid");
            int wkeyid = (int) call.argument("wkeyid");
            byte algoFlag = PluginUtils.getByte(call.argument("algoFlag"));
            byte[] key = call.argument("key");
            byte[] checkvalue = call.argument("checkvalue");
            result.success(TopMposUsdk.getInstance().getPedModule().loadTWKEx(keyType, tekKeyId, wkeyid, key, algoFlag, checkvalue));
        } else if (call.method.equals("getMac")) {
            int ret;
            // A fixed 8-byte MAC buffer that the SDK fills. It is returned only when getMac
            // returns 0; otherwise Dart receives null without the return code.
            byte[] mac = new byte[8];

            Bundle macBundle = new Bundle();
            // As with getPin, only the supplied arguments enter the Bundle; data is cast to byte[]
            // and stored with putByteArray.
            if (call.hasArgument("wkeyid")) {
                macBundle.putInt("wkeyid", (int) call.argument("wkeyid"));
            }
            if (call.hasArgument("data")) {
                macBundle.putByteArray("data", (byte[]) call.argument("data"));
            }
            if (call.hasArgument("key_type")) {
                macBundle.putInt("key_type", (int) call.argument("key_type"));
            }
            if (call.hasArgument("type")) {
                macBundle.putInt("type", (int) call.argument("type"));
            }
            if (call.hasArgument("dukpt_aes_alg")) {
                macBundle.putInt("dukpt_aes_alg", (int) call.argument("dukpt_aes_alg"));
            }
            if (call.hasArgument("derived_type")) {
                macBundle.putInt("derived_type", (int) call.argument("derived_type"));
            }
            // ret is compared only with 0, so any other value, positive or negative, yields null.
            ret = TopMposUsdk.getInstance().getPedModule().getMac(macBundle, mac);
            if (ret == 0) {
                result.success(mac);
            } else {
                result.success(null);
            }

        } else if (call.method.equals("getKeyState")) {
            int keyType = (int) call.argument("keyType");
            int keyIndex = (int) call.argument("keyIndex");
            result.success(TopMposUsdk.getInstance().getPedModule().getKeyState(keyType, keyIndex));
        } else if (call.method.equals("getDUKPTKsn")) {
            int keyIndex = (int) call.argument("keyIndex");
            // isIncrease must arrive as a Dart bool here, whereas getDUKPTKsnExt reads it as an
            // int.
            boolean isIncrease = (boolean) call.argument("isIncrease");
            result.success(TopMposUsdk.getInstance().getPedModule().getDUKPTKsn(keyIndex, isIncrease));
        } else if (call.method.equals("cryptByTdk")) {
            byte[] output;
            int ret;
            int keyindex = (int) call.argument("keyindex");
            byte mode = PluginUtils.getByte(call.argument("mode"));
            byte[] data = call.argument("data");
            byte[] iv = call.argument("iv");
            // The output is sized to the input, so 16 data bytes give a 16-byte buffer; a missing
            // data argument throws a NullPointerException here, before the SDK is called.
            output = new byte[data.length];
            ret = TopMposUsdk.getInstance().getPedModule().cryptByTdk(keyindex, mode, data, iv, output);
            if (ret == 0) {
                result.success(output);
            } else {
                result.success(null);
            }

        } else if (call.method.equals("cryptByDukptDataKey")) {
            byte[] output;
            int ret;
            int keyindex = (int) call.argument("keyindex");
            byte mode = PluginUtils.getByte(call.argument("mode"));
            byte[] data = call.argument("data");
            byte[] iv = call.argument("iv");
            // Follows the same pattern as cryptByTdk: the buffer matches the data length, is
            // returned on 0, and null is returned for any other code.
            output = new byte[data.length];
            ret = TopMposUsdk.getInstance().getPedModule().cryptByDukptDataKey(keyindex, mode, data, iv, output);
            if (ret == 0) {
                result.success(output);
            } else {
                result.success(null);
            }

        } else if (call.method.equals("getKeyCheckValue")) {
            int keyIndex = (int) call.argument("keyIndex");
            // keyIndex is read first, but the SDK receives keyType first; keep this argument order
            // when changing the call.
            int keyType = (int) call.argument("keyType");

            result.success(TopMposUsdk.getInstance().getPedModule().getKeyCheckValue(keyType, keyIndex));
        } else if (call.method.equals("setKeyKin")) {
            // This branch reads the snake_case keys key_type, key_idx and pri_data, while
            // getKeyKin below uses camelCase keys.
            int keyType = (int) call.argument("key_type");
            int keyIndex = (int) call.argument("key_idx");
            byte[] priData = call.argument("pri_data");

            result.success(TopMposUsdk.getInstance().getPedModule().setKeyKin(keyType, keyIndex, priData));
        } else if (call.method.equals("getKeyKin")) {
            int recordIndex = (int) call.argument("recordIndex");
            int keyType = (int) call.argument("keyType");
            int keyIndex = (int) call.argument("keyIndex");
            result.success(TopMposUsdk.getInstance().getPedModule().getKeyKin(recordIndex, keyType, keyIndex));
        } else if (call.method.equals("getRandom")) {
            // Takes no arguments and returns the SDK value unchanged.
            result.success(TopMposUsdk.getInstance().getPedModule().getRandom());
        } else if (call.method.equals("cryptByFixedTdk")) {
            byte[] output;
            int ret;
            int keyindex = (int) call.argument("keyindex");
            byte mode = PluginUtils.getByte(call.argument("mode"));
            byte[] data = call.argument("data");
            byte[] iv = call.argument("iv");
            // The output buffer matches the data length, and null goes back to Dart whenever the
            // SDK return is nonzero.
            output = new byte[data.length];
            ret = TopMposUsdk.getInstance().getPedModule().cryptByFixedTdk(keyindex, mode, data, iv, output);
            if (ret == 0) {
                result.success(output);
            } else {
                result.success(null);
            }

        } else if (call.method.equals("checkkey")) {
            int mKeyIdx = (int) call.argument("mKeyIdx");
            int wkeyType = (int) call.argument("wkeyType");
            boolean isSM4 = (boolean) call.argument("isSM4");
            result.success(TopMposUsdk.getInstance().getPedModule().checkkey(mKeyIdx, wkeyType, isSM4));
        } else if (call.method.equals("getDUKPTKsnExt")) {
            int keyIndex = (int) call.argument("keyIndex");
            // Here isIncrease is an int, so Dart must send a number rather than a bool, or the
            // cast throws a ClassCastException.
            int isIncrease = (int) call.argument("isIncrease");
            int keyType = (int) call.argument("keyType");
            result.success(TopMposUsdk.getInstance().getPedModule().getDUKPTKsnExt(keyIndex, isIncrease, keyType));

        } else if (call.method.equals("getKeyCheckValueExt")) {
            int keyIndex = (int) call.argument("keyIndex");
            int keyType = (int) call.argument("keyType");
            // kcvMode is forwarded unchanged; as with getKeyCheckValue, the SDK takes keyType
            // before keyIndex.
            int kcvMode = (int) call.argument("kcvMode");

            result.success(TopMposUsdk.getInstance().getPedModule().getKeyCheckValueExt(keyType, keyIndex, kcvMode));
        } else if (call.method.equals("deletePedKey")) {
            int keyType = (int) call.argument("keyType");
            int keyIndex = (int) call.argument("keyIndex");
            int mode = (int) call.argument("mode");
            result.success(TopMposUsdk.getInstance().getPedModule().deletePedKey(keyType, keyIndex, mode));

        } else if (call.method.equals("tdkCalcCommon")) {
            byte[] output;
            int ret;
            int keyType = (int) call.argument("key_type");
            int keyindex = (int) call.argument("keyindex");
            int derivedType = (int) call.argument("derived_type");
            int outAesAlg = (int) call.argument("out_aes_alg");
            byte mode = PluginUtils.getByte(call.argument("mode"));
            byte[] data = call.argument("data");
            byte[] iv = call.argument("iv");
            // Uses the same output sizing and return rule as the other crypt branches.
            // derived_type and out_aes_alg are required here, whereas getMac treats derived_type
            // as optional.
            output = new byte[data.length];
            ret = TopMposUsdk.getInstance().getPedModule().tdkCalcCommon(keyType, keyindex, derivedType, outAesAlg, mode, data, iv, output);
            if (ret == 0) {
                result.success(output);
            } else {
                result.success(null);
            }
        } else {
            // Any method name not matched above answers notImplemented, which the Dart side sees
            // as a MissingPluginException.
            result.notImplemented();
        }
    }

}
