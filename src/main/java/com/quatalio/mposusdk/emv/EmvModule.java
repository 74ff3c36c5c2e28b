/*
 * Presents EMV kernel operations by delegating each call to the EmvModuleImpl singleton and
 * reducing the CmdResp it returns. Commands that only succeed or fail return the transport result
 * code when it is non-zero, and the device status otherwise. Queries and process steps instead
 * return whatever object the impl stored as response data, cast to the expected type. No state is
 * kept here beyond the lazily created singleton, so no order of calls is enforced by this class.
 */
package com.quatalio.mposusdk.emv;

import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvKernelConfig;
import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvTerminalInfo;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEinputType;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOnlineResp;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOutCome;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvTransPraram;
import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;

public class EmvModule {

    private static final String TAG = "TPW-MUSDK-EmvModule";
    private static EmvModule emvModule;

    /**
     * 获取当前类实例
     * @return EmvModule
     */
    public static synchronized EmvModule getInstance() {
        // The instance is created on first request, and the method is synchronized so concurrent
        // first callers share one instance.
        if (emvModule == null) {
            emvModule = new EmvModule();
        }
        return emvModule;
    }

    /**
     * 中断EMV流程
     * @return 成功返回0，失败返回相应错误码
     */
    public int abort() {
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.abort();

        // Transport failure codes win over the device status, which is only reported once the
        // exchange succeeded.
        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * EMV完成处理（二次授权）
     * @param mposEmvOnlineResp MposEmvOnlineResp
     * @return MposEmvOutCome
     */
    public MposEmvOutCome completeProcess(MposEmvOnlineResp mposEmvOnlineResp) {
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.completeProcess(mposEmvOnlineResp);
        // The outcome is whatever object the impl stored, and casting null yields null, so callers
        // must handle a null outcome.
        return (MposEmvOutCome)resp.getData();

    }

    /**
     * EMV继续操作
     * @param timeout int
     * @return MposEmvOutCome
     */
    public MposEmvOutCome continueProcess(int timeout) {
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.continueProcess(timeout);
        // Result and status codes are not returned here; the caller sees only the stored outcome,
        // which may be null.
        return (MposEmvOutCome)resp.getData();

    }

    /**
     * 获取EMV参数
     * @param tag int
     * @return byte[]
     */
    public byte[] getTlv(int tag) {
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.getTlv(tag);

        // Returns the stored value bytes, or null when nothing was stored; no error code reaches
        // the caller.
        return (byte[])resp.getData();
    }

    /**
     * 获取多个EMV参数
     * @param tags int[]
     * @return byte[]
     */
    public byte[] getTlvList(int[] tags) {
        // A null tag array returns null without contacting the impl, which callers cannot tell
        // apart from an empty response.
        if (tags == null) {
            LogUtil.e(TAG, "tags == null");
            return null;
        }

        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.getTlvList(tags);

        return (byte[])resp.getData();
    }

    /**
     * 获取EMV版本
     * @return String
     */
    public String getVersion() {
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.getVersion();

        // Returns null when no version string was stored.
        if(resp.getData() == null) {
            return null;
        }

        return (String)resp.getData();
    }

    /**
     * EMV初始化
     * @return 成功返回0，失败返回相应错误码
     */
    public int init() {
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.init();

        // Returns the non-zero result code first, else the device status, with 0 meaning success
        // per the method contract.
        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * EMV设置Kernel配置
     * @param mposEmvKernelConfig MposEmvKernelConfig
     * @return 成功返回0，失败返回相应错误码
     */
    public int setKernelConfig(MposEmvKernelConfig mposEmvKernelConfig) {
        // The config object is passed through as given, without a null check here.
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.setKernelConfig(mposEmvKernelConfig);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * EMV设置终端信息
     * @param mposEmvTerminalInfo MposEmvTerminalInfo
     * @return 成功返回0，失败返回相应错误码
     */
    public int setTerminalInfo(MposEmvTerminalInfo mposEmvTerminalInfo) {
        // Uses the same result-code-then-status reduction as init.
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.setTerminalInfo(mposEmvTerminalInfo);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * 设置EMV参数
     * @param tag int
     * @param value byte[]
     * @return 成功返回0，失败返回相应错误码
     */
    public int setTlv(int tag, byte[] value) {
        // A null value returns -1 before anything is sent.
        if (value == null) {
            LogUtil.e(TAG, "value == null");
            return -1;
        }

        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.setTlv(tag, value);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * 设置多个EMV参数
     * @param tlvList byte[]
     * @return 成功返回0，失败返回相应错误码
     */
    public int setTlvList(byte[] tlvList) {
        // Uses the same local guard as setTlv: a null list returns -1 without a device exchange.
        if (tlvList == null) {
            LogUtil.e(TAG, "paramByte == null");
            return -1;
        }

        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.setTlvList(tlvList);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * EMV事务参数设置
     * @param mposEmvTransPraram MposEmvTransPraram
     * @return 成功返回0，失败返回相应错误码
     */
    public int setTransParam(MposEmvTransPraram mposEmvTransPraram) {
        // Transaction parameters are passed through unchecked, and the return value follows the
        // result-code-then-status rule.
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.setTransParam(mposEmvTransPraram);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * EMV 启动EMV流程
     * @param timeout int
     * @param type MposEinputType
     * @return MposEmvOutCome
     */
    public MposEmvOutCome startProcess(int timeout, MposEinputType type) {
        // Returns the stored outcome directly; the timeout and input type are forwarded without
        // checks.
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.startProcess(timeout, type);

        return (MposEmvOutCome) resp.getData();
    }

    /**
     * EMV AID参数更新
     * @param mode byte
     * @param data byte[]
     * @return 成功返回0，失败返回相应错误码
     */
    public int updateAID(byte mode, byte[] data) {
        // Unlike setTlv, mode and data are not checked for null before being sent.
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.updateAID(mode, data);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * EMV CAPK参数更新
     * @param mode byte
     * @param data byte[]
     * @return 成功返回0，失败返回相应错误码
     */
    public int updateCAPK(byte mode, byte[] data) {
        // Like updateAID, mode and data are forwarded as given, and the reply is reduced to a
        // result code or a status.
        EmvModuleImpl emvModuleImpl = EmvModuleImpl.getInstance();
        CmdResp resp = emvModuleImpl.updateCAPK(mode, data);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }
}
