/*
 * Exposes the SDK EMV module to Dart as synchronous method calls. Configuration calls load AIDs,
 * CAPKs, TLV tags, kernel config, terminal info and transaction parameters, then startProcess,
 * continueProcess and completeProcess drive a transaction and abort stops it. Each call fetches
 * the module from the SDK singleton and answers on the same MethodChannel.Result before returning.
 * Byte arrays pass through unchanged, map arguments are unpacked field by field into SDK entity
 * objects, and process outcomes are flattened into a map with the same seven keys in all three
 * process branches. Nothing here enforces the order of configuration and process calls; that is
 * left to the Dart caller.
 */
package com.obtatec.m3sdk;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvKernelConfig;
import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvTerminalInfo;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEinputType;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOnlineResp;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOutCome;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvTransPraram;
import com.quatalio.mposusdk.adapter.manager.emv.enums.MposEOnlineResult;
import com.quatalio.mposusdk.emv.EmvModule;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * emv插件
 */
public class EmvPlugin extends BasePlugin {
    @Override
    public String getPluginName() {
        return "emv";
    }

    public EmvPlugin(BinaryMessenger messenger) {
        super(messenger);
    }

    EventChannel.EventSink eventSink;

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Fetched once per call before dispatch, so every branch below uses this same reference.
        EmvModule emvModule = TopMposUsdk.getInstance().getEmvModule();

        if (call.method.equals("getVersion")) {
            result.success(emvModule.getVersion());
        } else if (call.method.equals("updateAID")) {
            // The mode arrives as a Dart number and is converted to a byte by PluginUtils.getByte;
            // the aid bytes are forwarded as received.
            byte mode = PluginUtils.getByte(call.argument("mode"));//AID处理模式
            byte[] aid = call.argument("aid");//AID数据
            result.success(emvModule.updateAID(mode, aid));

        } else if (call.method.equals("updateCAPK")) {
            byte mode = PluginUtils.getByte(call.argument("mode"));//CAPK处理模式
            byte[] capk = call.argument("capk");//CAPK数据
            result.success(emvModule.updateCAPK(mode, capk));

        } else if (call.method.equals("setTlv")) {
            // tag must arrive as a non-null int because it is unboxed; value is forwarded as raw
            // bytes.
            int tag = call.argument("tag");
            byte[] value = call.argument("value");
            result.success(emvModule.setTlv(tag, value));

        } else if (call.method.equals("getTlv")) {
            int tag = call.argument("tag");
            // The raw value bytes go to Dart as a byte list, and a null from the SDK goes through
            // as null.
            byte[] value = emvModule.getTlv(tag);
            result.success(value);
        } else if (call.method.equals("init")) {
            result.success(emvModule.init());
        } else if (call.method.equals("setKernelConfig")) {
            byte[] emvKernelConfig = call.argument("emvKernelConfig");
            // A fresh config object is filled from the byte layout Dart sent before it is handed
            // to the SDK.
            MposEmvKernelConfig kernelConfig = new MposEmvKernelConfig();
            kernelConfig.fromBytes(emvKernelConfig);
            result.success(emvModule.setKernelConfig(kernelConfig));

        } else if (call.method.equals("setTerminalInfo")) {
            byte[] info = call.argument("emvTerminalInfo");
            // Logs the incoming bytes and then the bytes re-serialized from the parsed object, so
            // the two can be compared when the layout does not round-trip.
            Log.d(getPluginName(), "info=" + PluginUtils.bytes2HexString(info));
            MposEmvTerminalInfo emvTerminalInfo = new MposEmvTerminalInfo();
            emvTerminalInfo.fromBytes(info);
            Log.d(getPluginName(), "emvTerminalInfo=" + emvTerminalInfo.toString());
            Log.d(getPluginName(), "emvTerminalInfo.getBytes=" + PluginUtils.bytes2HexString(emvTerminalInfo.getBytes()));
            result.success(emvModule.setTerminalInfo(emvTerminalInfo));

        } else if (call.method.equals("setTransParam")) {
            Map<String, Object> emvTransParam = call.argument("emvTransParam");
            // A missing map answers -1 without calling the SDK.
            if (emvTransParam != null) {
                // transType is required by the constructor. The amounts and transNo go through
                // PluginUtils.getLong because the standard codec sends a Dart int as Integer or
                // Long depending on its size.
                MposEmvTransPraram mposEmvTransPraram = new MposEmvTransPraram(PluginUtils.getByte(emvTransParam.get("transType")));
                mposEmvTransPraram.setAmount(PluginUtils.getLong(emvTransParam.get("amount")));
                mposEmvTransPraram.setAmountOther(PluginUtils.getLong(emvTransParam.get("amountOther")));
                mposEmvTransPraram.setTransNo(PluginUtils.getLong(emvTransParam.get("transNo")));
                // The four auc fields are passed through as strings without conversion.
                mposEmvTransPraram.setAucTransDate((String) emvTransParam.get("aucTransDate"));
                mposEmvTransPraram.setAucTransTime((String) emvTransParam.get("aucTransTime"));
                mposEmvTransPraram.setAucUnNumber((String) emvTransParam.get("aucUnNumber"));
                mposEmvTransPraram.setAucTransCurCode((String) emvTransParam.get("aucTransCurCode"));
                // These two flags are cast as sent; only bSup2GAC below is optional and is skipped
                // when absent.
                mposEmvTransPraram.setbSupSimpleProc((Boolean) emvTransParam.get("bSupSimpleProc"));
                mposEmvTransPraram.setClssForceOnlinePin((Boolean) emvTransParam.get("clssForceOnlinePin"));
                if (emvTransParam.get("bSup2GAC") != null) {
                    mposEmvTransPraram.setbSup2GAC((Boolean) emvTransParam.get("bSup2GAC"));
                }
                result.success(emvModule.setTransParam(mposEmvTransPraram));
            } else {
                result.success(-1);
            }
        } else if (call.method.equals("startProcess")) {
            // einputType is an index into MposEinputType.values(), so it must lie between 0 and
            // the number of constants minus one, and Dart must follow the SDK declaration order.
            int timeout = call.argument("timeout");
            int typeIndex = call.argument("einputType");
            MposEinputType einputType = MposEinputType.values()[typeIndex];
            // Runs synchronously on the calling thread and returns the outcome when the SDK
            // finishes or the timeout ends.
            MposEmvOutCome emvOutCome = emvModule.startProcess(timeout, einputType);
            if (emvOutCome != null) {
                Map<String, Object> map = new HashMap<>();
                // eTransStatus is sent as the value from getTransStatus, while eTransStep is sent
                // as an ordinal, so the Dart side decodes the two differently.
                map.put("eTransStatus", emvOutCome.geteTransStatus().getTransStatus());
                map.put("nErrorCodeL2", emvOutCome.getnErrorCodeL2());
                map.put("eTransStep", emvOutCome.geteTransStep().ordinal());
                map.put("note", emvOutCome.getNote());
                map.put("pinblock", emvOutCome.getPinblock());
                map.put("ksn", emvOutCome.getKsn());
                // The same seven keys are built in continueProcess and completeProcess, so a
                // change to this map has to be made in all three places.
                map.put("iccData", emvOutCome.getIccData());
                result.success(map);
            } else {
                // A null outcome reaches Dart as null, not as an error.
                result.success(null);
            }
        } else if (call.method.equals("continueProcess")) {
            int timeout = call.argument("timeout");
            // Continues the transaction begun by startProcess, with its own timeout.
            MposEmvOutCome emvOutCome = emvModule.continueProcess(timeout);
            if (emvOutCome != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("eTransStatus", emvOutCome.geteTransStatus().getTransStatus());
                map.put("nErrorCodeL2", emvOutCome.getnErrorCodeL2());
                map.put("eTransStep", emvOutCome.geteTransStep().ordinal());
                map.put("note", emvOutCome.getNote());
                map.put("pinblock", emvOutCome.getPinblock());
                map.put("ksn", emvOutCome.getKsn());
                map.put("iccData", emvOutCome.getIccData());
                result.success(map);
            } else {
                result.success(null);
            }
        } else if (call.method.equals("completeProcess")) {
            // resp holds the online response fields. Every key is optional, and only keys that are
            // present are set on the SDK object, so the others keep the object's defaults.
            Map<String, Object> respMap = call.argument("resp");
            if (respMap != null) {
                MposEmvOnlineResp resp = new MposEmvOnlineResp();
                if (respMap.get("eOnlineResult") != null) {
                    // eOnlineResult is an ordinal into MposEOnlineResult.values() and follows the
                    // same range rule as einputType.
                    int typeIndex = (int) respMap.get("eOnlineResult");
                    MposEOnlineResult eOnlineResult = MposEOnlineResult.values()[typeIndex];
                    resp.seteOnlineResult(eOnlineResult);
                }
                if (respMap.get("existAuthCode") != null) {
                    resp.setExistAuthCode((Boolean) respMap.get("existAuthCode"));
                }
                if (respMap.get("authCode") != null) {
                    // Byte fields arrive as hex strings and are converted with
                    // PluginUtils.hexString2Bytes; each exist flag is set separately from its
                    // data.
                    resp.setAuthCode(PluginUtils.hexString2Bytes((String) respMap.get("authCode")));
                }
                if (respMap.get("existAuthRespCode") != null) {
                    resp.setExistAuthRespCode((Boolean) respMap.get("existAuthRespCode"));
                }
                if (respMap.get("authRespCode") != null) {
                    resp.setAuthRespCode(PluginUtils.hexString2Bytes((String) respMap.get("authRespCode")));
                }
                if (respMap.get("existIssAuthData") != null) {
                    resp.setExistIssAuthData((Boolean) respMap.get("existIssAuthData"));
                }
                if (respMap.get("issueAuthData") != null) {
                    resp.setIssueAuthData(PluginUtils.hexString2Bytes((String) respMap.get("issueAuthData")));
                }
                if (respMap.get("existIssScr71") != null) {
                    resp.setExistIssScr71((Boolean) respMap.get("existIssScr71"));
                }
                if (respMap.get("issueScript71") != null) {
                    resp.setIssueScript71(PluginUtils.hexString2Bytes((String) respMap.get("issueScript71")));
                }
                if (respMap.get("existIssScr72") != null) {
                    resp.setExistIssScr72((Boolean) respMap.get("existIssScr72"));
                }
                if (respMap.get("issueScript72") != null) {
                    resp.setIssueScript72(PluginUtils.hexString2Bytes((String) respMap.get("issueScript72")));
                }
                MposEmvOutCome emvOutCome = emvModule.completeProcess(resp);
                if (emvOutCome != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("eTransStatus", emvOutCome.geteTransStatus().getTransStatus());
                    map.put("nErrorCodeL2", emvOutCome.getnErrorCodeL2());
                    map.put("eTransStep", emvOutCome.geteTransStep().ordinal());
                    map.put("note", emvOutCome.getNote());
                    map.put("pinblock", emvOutCome.getPinblock());
                    map.put("ksn", emvOutCome.getKsn());
                    map.put("iccData", emvOutCome.getIccData());
                    result.success(map);
                } else {
                    result.success(null);
                }
            } else {
                // Without a resp map the SDK is not called and Dart gets null.
                result.success(null);
            }
        } else if (call.method.equals("abort")) {
            result.success(emvModule.abort());
        } else if (call.method.equals("setTlvList")) {
            // tlv is a single byte array handed to the SDK unchanged.
            byte[]  tlvList = call.argument("tlv");
            result.success(emvModule.setTlvList(tlvList));
        } else if (call.method.equals("getTlvList")) {
            List<Integer> tagList = call.argument("tags");
            // Unboxes the Dart list into an int[] for the SDK, so [1, 2] becomes {1, 2}; tags must
            // not be null.
            int[]  tagintls = tagList.stream().mapToInt(Integer::intValue).toArray();
            result.success(emvModule.getTlvList(tagintls));
        } else {
            result.notImplemented();
        }
    }
}
