/*
 * Builds byte payloads for EMV kernel commands and sends each one to the device through a fresh
 * CmdResp under the EMV command type. For a few commands it also unpacks the reply into a typed
 * result and stores it back on that same CmdResp. The setup calls (init, setKernelConfig,
 * setTerminalInfo, setTransParam, setTlv, setTlvList, updateAID, updateCAPK) only serialise and
 * send. startProcess, continueProcess and completeProcess parse the reply into an MposEmvOutCome,
 * while getTlv, getTlvList and getVersion pull raw tag data or a version string out of it.
 * Payloads are packed with a running offset into an array sized up front, so each size sum must
 * match the writes that follow it. The shared instance holds no per-call state.
 */
package com.quatalio.mposusdk.emv;

import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvKernelConfig;
import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvTerminalInfo;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEinputType;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOnlineResp;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOutCome;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvTransPraram;
import com.quatalio.mposusdk.adapter.manager.emv.enums.MposEOnlineResult;
import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * Emv类
 * 接口含义：
 *      1. 将Emv指令透传给设备侧，并对部分返回结果做解析；
 */
public class EmvModuleImpl {
    /**
     * Tag passed to every LogUtil.d call in this class, so all of its debug output can be filtered
     * together.
     */
    private final static String TAG = "TPW-MUSDK-EmvModuleImpl";

    /**
     * Lazily created shared instance; it is assigned only inside the synchronized getInstance.
     */
    private static EmvModuleImpl emvModuleImpl;

    /**
     * emv单实例
     *
     * @return
     */
    public static synchronized EmvModuleImpl getInstance() {
        // The synchronized modifier makes the null check and the assignment one step, so
        // concurrent first callers all receive the same object.
        if (emvModuleImpl == null) {
            emvModuleImpl = new EmvModuleImpl();
        }
        return emvModuleImpl;
    }

    /**
     * 终止EMV处理
     */
    public CmdResp abort() {
        LogUtil.d(TAG, "emvAbort");

        // Abort carries no payload, and the reply is returned without parsing. The leading 2 is
        // the first send argument that every fixed-length command here uses, except setTransParam.
        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_ABORT, null, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 完成交易流程
     *
     * @param mposEmvOnlineResp
     */
    public CmdResp completeProcess(MposEmvOnlineResp mposEmvOnlineResp) {
        LogUtil.d(TAG, "CompleteEmvProcess resp: " + mposEmvOnlineResp.toString());

        // A null field is sent as length zero with no value bytes. Its presence flag still comes
        // from the separate isExist getter, so a flag can be 1 while the length is 0.
        int authCodeLen = mposEmvOnlineResp.getAuthCode() == null ? 0 : mposEmvOnlineResp.getAuthCode().length;
        int authRespCodeLen = mposEmvOnlineResp.getAuthRespCode() == null ? 0 : mposEmvOnlineResp.getAuthRespCode().length;
        int issueAuthDataLen = mposEmvOnlineResp.getIssueAuthData() == null ? 0 : mposEmvOnlineResp.getIssueAuthData().length;
        int issueScript71Len = mposEmvOnlineResp.getIssueScript71() == null ? 0 : mposEmvOnlineResp.getIssueScript71().length;
        int issueScript72Len = mposEmvOnlineResp.getIssueScript72() == null ? 0 : mposEmvOnlineResp.getIssueScript72().length;

        // Fixed overhead: three header bytes (result, auth-code flag, auth-code length) plus a
        // flag and a length byte before each of the other four fields. Example: 6-byte auth code,
        // 2-byte response code and nothing else gives 3+6+2+2+2+0+2+0+2+0 = 19 bytes.
        int totalLen = 3 + authCodeLen + 2 + authRespCodeLen + 2 + issueAuthDataLen + 2 + issueScript71Len + 2 + issueScript72Len;
        // data[0] holds the online result code from getByteFromOnlineEnum, data[1] the auth-code
        // presence flag and data[2] the auth-code length, so the auth code itself starts at offset
        // 3.
        byte[] data = new byte[totalLen];
        data[0] = getByteFromOnlineEnum(mposEmvOnlineResp.geteOnlineResult());
        data[1] = (byte) (mposEmvOnlineResp.isExistAuthCode() ? 1 : 0);
        data[2] = (byte) authCodeLen;
        // offset always points at the next free byte. Each later field writes its flag at offset
        // and its length at offset+1, then advances by 2 plus the value length.
        int offset = 3;
        if (authCodeLen > 0) {
            System.arraycopy(mposEmvOnlineResp.getAuthCode(), 0, data, offset, authCodeLen);
            offset += authCodeLen;
        }
        // Every length is written into a single byte, so the cast keeps only the low eight bits of
        // each length value.
        data[offset] = (byte) (mposEmvOnlineResp.isExistAuthRespCode() ? 1 : 0);

        data[offset + 1] = (byte) authRespCodeLen;
        offset += 2;
        if (authRespCodeLen > 0) {
            System.arraycopy(mposEmvOnlineResp.getAuthRespCode(), 0, data, offset, authRespCodeLen);
            offset += authRespCodeLen;
        }

        data[offset] = (byte) (mposEmvOnlineResp.isExistIssAuthData() ? 1 : 0);
        data[offset + 1] = (byte) issueAuthDataLen;
        offset += 2;
        if (issueAuthDataLen > 0) {
            System.arraycopy(mposEmvOnlineResp.getIssueAuthData(), 0, data, offset, issueAuthDataLen);
            offset += issueAuthDataLen;
        }

        data[offset] = (byte) (mposEmvOnlineResp.isExistIssScr71() ? 1 : 0);
        data[offset + 1] = (byte) issueScript71Len;
        offset += 2;
        if (issueScript71Len > 0) {
            System.arraycopy(mposEmvOnlineResp.getIssueScript71(), 0, data, offset, issueScript71Len);
            offset += issueScript71Len;
        }

        data[offset] = (byte) (mposEmvOnlineResp.isExistIssScr72() ? 1 : 0);
        data[offset + 1] = (byte) issueScript72Len;
        offset += 2;
        // The offset is not advanced after this last copy because nothing else is written.
        if (issueScript72Len > 0) {
            System.arraycopy(mposEmvOnlineResp.getIssueScript72(), 0, data, offset, issueScript72Len);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        CmdResp cmdResultResp = new CmdResp();

        // The reply is inspected only when send reports result code 0. Otherwise the CmdResp comes
        // back with no data attached, and the caller must check its result code.
        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_END, data, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            // The outcome is parsed only when getStatusInt is 0 and the raw reply is longer than
            // four bytes, which guarantees at least one byte after the four leading bytes.
            byte[] mposEmvOutComeByte = cmdResultResp.getOrgData();
            //EMV结果
            if (cmdResultResp.getStatusInt() == 0 && mposEmvOutComeByte.length > 4) {//有Value值，就解析

                // The three subtracted terms add up to the four leading bytes skipped by the copy
                // below. A 20-byte reply gives 20-1-1-2 = 16 body bytes, copied from offset 4.
                int mposEmvOutComeByteLen = mposEmvOutComeByte.length - 1 - 1 - 2;
                LogUtil.d(TAG, "mposEmvOutComeByteLen: " + mposEmvOutComeByteLen);
                byte[] mposEmvOutComeByteNew = new byte[mposEmvOutComeByteLen];
                System.arraycopy(mposEmvOutComeByte, 4, mposEmvOutComeByteNew, 0, mposEmvOutComeByteNew.length);
                LogUtil.d(TAG, "mposEmvOutComeByte: " + StringUtil.hexString(mposEmvOutComeByteNew));
                // Parsing is delegated to MposEmvOutCome.parse and the result is stored with
                // setData, so callers read the outcome from the returned CmdResp, not from a
                // return value.
                MposEmvOutCome mposEmvOutCome = MposEmvOutCome.parse(mposEmvOutComeByteNew);
                cmdResultResp.setData(mposEmvOutCome);
                LogUtil.d(TAG, "mposEmvOutCome: " + mposEmvOutCome);
            }

        }
        return cmdResultResp;
    }

    /**
     * 继续EMV处理
     */
    public CmdResp continueProcess(int timeLimitMsec) {
        LogUtil.d(TAG, "emvContinueProcess");
        // Each call uses a fresh CmdResp, which is both the receiver of send and its last
        // argument.
        CmdResp cmdResultResp = new CmdResp();
        // The first send argument grows with the caller's limit: 2 plus whole seconds. So 30000 ms
        // gives 32, and 1500 ms gives 3 because integer division drops the remainder.
        cmdResultResp.send(2 + timeLimitMsec / 1000, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_CONTINUE, null, cmdResultResp);

        // Reply handling matches completeProcess: with status 0 and more than four bytes, the
        // leading four bytes are dropped and the rest is parsed as an MposEmvOutCome.
        if (cmdResultResp.getResultCode() == 0) {
            byte[] mposEmvOutComeByte = cmdResultResp.getOrgData();
            //EMV结果
            if (cmdResultResp.getStatusInt() == 0 && mposEmvOutComeByte.length > 4) {//有Value值，就解析

                int mposEmvOutComeByteLen = mposEmvOutComeByte.length - 1 - 1 - 2;
                LogUtil.d(TAG, "mposEmvOutComeByteLen: " + mposEmvOutComeByteLen);
                byte[] mposEmvOutComeByteNew = new byte[mposEmvOutComeByteLen];
                System.arraycopy(mposEmvOutComeByte, 4, mposEmvOutComeByteNew, 0, mposEmvOutComeByteNew.length);
                LogUtil.d(TAG, "mposEmvOutComeByte: " + StringUtil.hexString(mposEmvOutComeByteNew));
                MposEmvOutCome mposEmvOutCome = MposEmvOutCome.parse(mposEmvOutComeByteNew);
                cmdResultResp.setData(mposEmvOutCome);
                LogUtil.d(TAG, "mposEmvOutCome: " + mposEmvOutCome);
            }
        }

        return cmdResultResp;
    }

    /**
     * 根据Tag获取数据
     *
     * @param tag
     * @return
     */
    public CmdResp getTlv(int tag) {
        LogUtil.d(TAG, "getTlv paramInt: " + tag);

        // The request is just the tag, encoded as the four bytes produced by
        // ConvertUtil.int2bytes. The copy into a fresh four-byte array needs int2bytes to return
        // at least four bytes.
        byte[] data = new byte[4];
        byte[] tagIntByte = ConvertUtil.int2bytes(tag);//转成四位对应的byte数组
        System.arraycopy(tagIntByte, 0, data, 0, 4);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_GET_TLV, data, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            byte[] tlvListByte = cmdResultResp.getOrgData();

            // At least eight bytes are required, because the tag data is preceded by four leading
            // bytes and a four-byte length field.
            if (cmdResultResp.getStatusInt() == 0 && tlvListByte.length >= 8) {//有Value值，就解析
                byte[] tlvDataLenByte = new byte[4];
                // Bytes 4 to 7 hold the length of the returned tag data, decoded by
                // ConvertUtil.bytes2int.
                System.arraycopy(tlvListByte, 4, tlvDataLenByte, 0, 4);
                LogUtil.d(TAG, "tlvDataLenByte: " + StringUtil.hexString(tlvDataLenByte));
                int tlvDataLen = ConvertUtil.bytes2int(tlvDataLenByte);
                LogUtil.d(TAG, "tlvDataLen: " + tlvDataLen);

                // The decoded length is accepted only if it is non-negative and fits in the bytes
                // after offset 8. For an 18-byte reply, a length of 10 copies bytes 8 to 17, while
                // 11 leaves the response without data.
                if (tlvDataLen >= 0 && tlvDataLen <= tlvListByte.length - 8) {
                    byte[] tlvData = new byte[tlvDataLen];
                    System.arraycopy(tlvListByte, 8, tlvData, 0, tlvDataLen);
                    cmdResultResp.setData(tlvData);
                    LogUtil.d(TAG, "tlvData: " + StringUtil.hexString(tlvData));
                }
            }
        }

        return cmdResultResp;
    }

    /**
     * 获取多个Tag数据
     *
     * @param tags
     * @return
     */
    public CmdResp getTlvList(int[] tags) {
        LogUtil.d(TAG, "getMultiTlv");
        // Each tag takes four bytes, so the payload is a four-byte byte count followed by the
        // tags. Three tags give a count of 12 and a 16-byte payload; an empty array sends only the
        // count of zero. A null array throws NullPointerException here.
        int tagIntArrayLen = tags.length * 4;
        byte[] data = new byte[tagIntArrayLen + 4];
        byte[] tagIntArrayLenByte = ConvertUtil.int2bytes(tagIntArrayLen);
        System.arraycopy(tagIntArrayLenByte, 0, data, 0, 4);

        LogUtil.d(TAG, "tagIntArrayLenByte: " + StringUtil.hexString(tagIntArrayLenByte));

        byte[] tagByteArray = new byte[tagIntArrayLen];
        // Looping to tagIntArrayLen / 4 is the same as looping to tags.length. Tag i lands at
        // offset i*4 of tagByteArray.
        for (int i = 0; i < tagIntArrayLen / 4; i++) {
            byte[] tagIntByte = ConvertUtil.int2bytes(tags[i]);//转成四位对应的byte数组
            System.arraycopy(tagIntByte, 0, tagByteArray, i * 4, 4);
        }
        LogUtil.d(TAG, "tagByteArray: " + StringUtil.hexString(tagByteArray));

        // With no tags the copy is skipped and data holds only the length prefix.
        if (tagIntArrayLen > 0) {
            System.arraycopy(tagByteArray, 0, data, 4, tagIntArrayLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_GET_TLV_LIST, data, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            byte[] tlvListByte = cmdResultResp.getOrgData();

            // The reply is decoded as in getTlv: the length is read from bytes 4 to 7 and the
            // concatenated tag data starts at byte 8. It is kept only when that length fits.
            if (cmdResultResp.getStatusInt() == 0 && tlvListByte.length >= 8) {//有Value值，就解析
                byte[] tlvDataLenByte = new byte[4];
                System.arraycopy(tlvListByte, 4, tlvDataLenByte, 0, 4);
                LogUtil.d(TAG, "tlvDataLenByte: " + StringUtil.hexString(tlvDataLenByte));
                int tlvDataLen = ConvertUtil.bytes2int(tlvDataLenByte);
                LogUtil.d(TAG, "tlvDataLen: " + tlvDataLen);

                if (tlvDataLen >= 0 && tlvDataLen <= tlvListByte.length - 8) {
                    byte[] tlvData = new byte[tlvDataLen];
                    System.arraycopy(tlvListByte, 8, tlvData, 0, tlvDataLen);
                    cmdResultResp.setData(tlvData);
                    LogUtil.d(TAG, "tlvData: " + StringUtil.hexString(tlvData));
                }
            }
        }

        return cmdResultResp;
    }

    /**
     * 获取EMV版本号
     *
     * @return
     */
    public CmdResp getVersion() {
        LogUtil.d(TAG, "getVersion");

        CmdResp cmdResultResp = new CmdResp();

        // No payload is sent; the version text comes from the reply body.
        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_GET_VERSION, null, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            byte[] versionRespByte = cmdResultResp.getOrgData();

            if (cmdResultResp.getStatusInt() == 0 && versionRespByte.length > 4) {//有Value值，就解析
                int versionDataLen = versionRespByte.length - 1 - 1 - 2;
                LogUtil.d(TAG, "versionDataLen: " + versionDataLen);
                byte[] versionData = new byte[versionDataLen];
                // As with the outcome replies, the first four bytes are dropped, so a 12-byte
                // reply leaves an 8-byte version.
                System.arraycopy(versionRespByte, 4, versionData, 0, versionDataLen);
                // new String(byte[]) decodes with the platform default charset, so how non-ASCII
                // bytes read depends on the runtime's setting.
                String version = new String(versionData);
                cmdResultResp.setData(version);
                LogUtil.d(TAG, "versionData: " + version);
            }
        }

        return cmdResultResp;
    }

    /**
     * 初始化EMV L2
     *
     */
    public CmdResp init() {
        LogUtil.d(TAG, "init");

        CmdResp cmdResultResp = new CmdResp();
        // Sends the initialise command with no payload and returns the raw response without
        // parsing.
        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_EMV_INIT, null, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 设置Kernel配置信息
     *
     * @param mposEmvKernelConfig
     */
    public CmdResp setKernelConfig(MposEmvKernelConfig mposEmvKernelConfig) {
        LogUtil.d(TAG, "emvSetKernelConfig emvKernelConfig: " + mposEmvKernelConfig.toString());

        // Fixed 40-byte layout: 28 one-byte switches at offsets 0 to 27, then the RFU bytes from
        // offset 28. Any bytes the RFU array does not reach stay zero, because Java zero-fills new
        // arrays.
        byte[] data = new byte[1 * 40];//40

        // The order of these assignments is the wire layout, so moving a getter to another index
        // changes which option sits at that position.
        data[0] = mposEmvKernelConfig.getbPSE();
        data[1] = mposEmvKernelConfig.getbCardHolderConfirm();
        data[2] = mposEmvKernelConfig.getbPreferredDisplayOrder();
        data[3] = mposEmvKernelConfig.getbLanguateSelect();
        data[4] = mposEmvKernelConfig.getbRevocationOfIssuerPublicKey();
        data[5] = mposEmvKernelConfig.getbDefaultDDOL();
        data[6] = mposEmvKernelConfig.getbBypassPINEntry();
        data[7] = mposEmvKernelConfig.getbSubBypassPINEntry();
        data[8] = mposEmvKernelConfig.getbGetdataForPINTryCounter();
        data[9] = mposEmvKernelConfig.getbFloorLimitCheck();
        data[10] = mposEmvKernelConfig.getbRandomTransSelection();
        data[11] = mposEmvKernelConfig.getbVelocityCheck();
        data[12] = mposEmvKernelConfig.getbTransactionLog();
        data[13] = mposEmvKernelConfig.getbExceptionFile();
        data[14] = mposEmvKernelConfig.getbTerminalActionCode();
        data[15] = mposEmvKernelConfig.getbDefaultActionCodeMethod();
        data[16] = mposEmvKernelConfig.getbTACIACDefaultSkipedWhenUnableToGoOnline();
        data[17] = mposEmvKernelConfig.getbCDAFailureDetectedPriorTerminalActionAnalysis();
        data[18] = mposEmvKernelConfig.getbCDAMethod();
        data[19] = mposEmvKernelConfig.getbForcedOnline();
        data[20] = mposEmvKernelConfig.getbForcedAcceptance();
        data[21] = mposEmvKernelConfig.getbAdvices();
        data[22] = mposEmvKernelConfig.getbIssuerReferral();
        data[23] = mposEmvKernelConfig.getbBatchDataCapture();
        data[24] = mposEmvKernelConfig.getbOnlineDataCapture();
        data[25] = mposEmvKernelConfig.getbDefaultTDOL();
        data[26] = mposEmvKernelConfig.getbTerminalSupportAccountTypeSelection();
        data[27] = mposEmvKernelConfig.getbPCIPINEntry();


        // The RFU array is copied whole, so it must be non-null and at most 12 bytes long to fit
        // in the 40-byte buffer.
        byte[] aucRFU = mposEmvKernelConfig.getAucRFU();
        System.arraycopy(aucRFU, 0, data, 28, aucRFU.length);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_SET_KERNEL_INFO, data, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 设置终端信息
     *
     * @param mposEmvTerminalInfo
     */
    public CmdResp setTerminalInfo(MposEmvTerminalInfo mposEmvTerminalInfo) {
        LogUtil.d(TAG, "emvSetTerminalInfo emvTerminalInfo: " + mposEmvTerminalInfo.toString());

        // Text fields are measured with String.length() and written from getBytes(). A null string
        // counts as zero length and writes only its length byte.
        int terminalIdLen = mposEmvTerminalInfo.getAucTerminalID() == null ? 0 : mposEmvTerminalInfo.getAucTerminalID().length();
        int ifdSerialNumberLen = mposEmvTerminalInfo.getAucIFDSerialNumber() == null ? 0 : mposEmvTerminalInfo.getAucIFDSerialNumber().length();
        int merchantIdLen = mposEmvTerminalInfo.getAucMerchantID() == null ? 0 : mposEmvTerminalInfo.getAucMerchantID().length();
        int terminalAcquireIdLen = mposEmvTerminalInfo.getAucTerminalAcquireID() == null ? 0 : mposEmvTerminalInfo.getAucTerminalAcquireID().length();
        int merchantNameLocationLen = mposEmvTerminalInfo.getAucMerchantNameLocation() == null ? 0 : mposEmvTerminalInfo.getAucMerchantNameLocation().length;
        int defaultDdolLen = mposEmvTerminalInfo.getAucDefaultDDOL() == null ? 0 : mposEmvTerminalInfo.getAucDefaultDDOL().length;
        int defaultTdolLen = mposEmvTerminalInfo.getAucDefaultTDOL() == null ? 0 : mposEmvTerminalInfo.getAucDefaultTDOL().length;
        int rfuLen = mposEmvTerminalInfo.getAucRFU() == null ? 0 : mposEmvTerminalInfo.getAucRFU().length;

        // The fixed part totals 56 bytes: two 4-byte integers, seven one-byte length prefixes,
        // five 2-byte codes, three 5-byte TACs, a 3-byte and a 5-byte capability field, and eight
        // single-byte values. The variable lengths are added on top.
        int totalLen = 4 + 4 + terminalIdLen + 1 + ifdSerialNumberLen + 1 + 2 + merchantIdLen + 1 + 2 + terminalAcquireIdLen + 1 + merchantNameLocationLen + 1 + 2 + 1 + 2 + 1 + 2 + 2 + defaultDdolLen + 1 + defaultTdolLen + 5 + 5 + 5 + 1 + 3 + 5 + 1 + 1 + 1 + 1 + rfuLen;
        byte[] data = new byte[totalLen];

        // Floor limit and threshold come first, four bytes each from ConvertUtil.int2bytes, so the
        // running offset starts at 8.
        System.arraycopy(ConvertUtil.int2bytes(mposEmvTerminalInfo.getUnTerminalFloorLimit()), 0, data, 0, 4);
        System.arraycopy(ConvertUtil.int2bytes(mposEmvTerminalInfo.getUnThresholdValue()), 0, data, 4, 4);

        int offset = 8;
        // Each variable field is a one-byte length followed by its value, and offset moves past
        // both. The copy is skipped for zero length, so a null source is never read.
        data[offset++] = (byte) terminalIdLen;
        if (terminalIdLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucTerminalID().getBytes(), 0, data, offset, terminalIdLen);
            offset += terminalIdLen;
        }

        data[offset++] = (byte) ifdSerialNumberLen;
        if (ifdSerialNumberLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucIFDSerialNumber().getBytes(), 0, data, offset, ifdSerialNumberLen);
            offset += ifdSerialNumberLen;
        }

        // Fixed-width codes are copied without a length byte, so their getters must return arrays
        // at least as long as the copied size: 2 here, 5 for each TAC, and 3 and 5 for the
        // capability arrays.
        System.arraycopy(mposEmvTerminalInfo.getAucTerminalCountryCode(), 0, data, offset, 2);
        offset += 2;

        data[offset++] = (byte) merchantIdLen;
        if (merchantIdLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucMerchantID().getBytes(), 0, data, offset, merchantIdLen);
            offset += merchantIdLen;
        }
        System.arraycopy(mposEmvTerminalInfo.getAucMerchantCategoryCode(), 0, data, offset, 2);
        offset += 2;

        data[offset++] = (byte) merchantNameLocationLen;

        if (merchantNameLocationLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucMerchantNameLocation(), 0, data, offset, merchantNameLocationLen);
            offset += merchantNameLocationLen;
        }

        System.arraycopy(mposEmvTerminalInfo.getAucTransCurrencyCode(), 0, data, offset, 2);
        offset += 2;

        data[offset++] = mposEmvTerminalInfo.getUcTransCurrencyExp();

        System.arraycopy(mposEmvTerminalInfo.getAucTransRefCurrencyCode(), 0, data, offset, 2);
        offset += 2;

        data[offset++] = mposEmvTerminalInfo.getUcTransRefCurrencyExp();

        // The order of the writes is what fixes the layout; the size sum above lists its terms in
        // a different order and only has to add up to the same total.
        data[offset++] = mposEmvTerminalInfo.getUcTerminalEntryMode();

        data[offset++] = (byte) terminalAcquireIdLen;
        if (terminalAcquireIdLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucTerminalAcquireID().getBytes(), 0, data, offset, terminalAcquireIdLen);
            offset += terminalAcquireIdLen;
        }
        System.arraycopy(mposEmvTerminalInfo.getAucAppVersion(), 0, data, offset, 2);
        offset += 2;

        data[offset++] = (byte) defaultDdolLen;
        if (defaultDdolLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucDefaultDDOL(), 0, data, offset, defaultDdolLen);
            offset += defaultDdolLen;
        }

        data[offset++] = (byte) defaultTdolLen;
        if (defaultTdolLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucDefaultTDOL(), 0, data, offset, defaultTdolLen);
            offset += defaultTdolLen;
        }

        System.arraycopy(mposEmvTerminalInfo.getAucTACDenial(), 0, data, offset, 5);
        offset += 5;

        System.arraycopy(mposEmvTerminalInfo.getAucTACOnline(), 0, data, offset, 5);
        offset += 5;

        System.arraycopy(mposEmvTerminalInfo.getAucTACDefault(), 0, data, offset, 5);
        offset += 5;

        data[offset++] = mposEmvTerminalInfo.getUcTerminalType();

        System.arraycopy(mposEmvTerminalInfo.getAucTerminalCapabilities(), 0, data, offset, 3);
        offset += 3;

        System.arraycopy(mposEmvTerminalInfo.getAucAddtionalTerminalCapabilities(), 0, data, offset, 5);
        offset += 5;


        // Four one-byte settings close the fixed part. Any RFU bytes then fill exactly the last
        // rfuLen bytes, so offset is not advanced afterwards.
        data[offset++] = mposEmvTerminalInfo.getUcTargetPercentage();
        data[offset++] = mposEmvTerminalInfo.getUcMaxTargetPercentage();
        data[offset++] = mposEmvTerminalInfo.getUcAccountType();
        data[offset++] = mposEmvTerminalInfo.getUcIssuerCodeTableIndex();

        if (rfuLen > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucRFU(), 0, data, offset, rfuLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_SET_TERMINAL_INFO, data, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 设置Tag数据
     *
     * @param tag
     * @param value
     * @return
     */
    public CmdResp setTlv(int tag, byte[] value) {
        LogUtil.d(TAG, "setTlv tag: " + tag + "; value: " + StringUtil.hexString(value));

        // value must be non-null because its length is read directly. An empty array sends only
        // the tag and a zero length.
        int valueLen = value.length;
        // Layout is the tag (4 bytes), the value length (4 bytes), then the value, so a 2-byte
        // value gives a 10-byte payload.
        byte[] data = new byte[4 + 4 + valueLen];
        byte[] tagIntByte = ConvertUtil.int2bytes(tag);//转成四位对应的byte数组
        System.arraycopy(tagIntByte, 0, data, 0, 4);

        byte[] valueLenByte = ConvertUtil.int2bytes(valueLen);//转成四位对应的byte数组
        System.arraycopy(valueLenByte, 0, data, 4, 4);

        if (valueLen > 0) {
            System.arraycopy(value, 0, data, 8, valueLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_SET_TLV, data, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 设置多个Tag数据
     *
     * @param tlvListByte
     * @return
     */
    public CmdResp setTlvList(byte[] tlvListByte) {
        LogUtil.d(TAG, "setTlvList tlvListByte: " + StringUtil.hexString(tlvListByte));

        // The TLV bytes are sent as given, prefixed by their total length in four bytes. A 30-byte
        // list becomes a 34-byte payload, and a null array throws when its length is read.
        int tlvListByteLen = tlvListByte.length;
        byte[] data = new byte[4 + tlvListByteLen];
        byte[] tlvListByteLenByte = ConvertUtil.int2bytes(tlvListByteLen);//转成四位对应的byte数组
        System.arraycopy(tlvListByteLenByte, 0, data, 0, 4);

        LogUtil.d(TAG, "tlvListByteLenByte: " + StringUtil.hexString(tlvListByteLenByte));

        if (tlvListByteLen > 0) {
            System.arraycopy(tlvListByte, 0, data, 4, tlvListByteLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_SET_TLV_LIST, data, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 设置交易参数
     *
     * @param mposEmvTransPraram
     */
    public CmdResp setTransParam(MposEmvTransPraram mposEmvTransPraram) {
        LogUtil.d(TAG, "emvSetTransPraram mMposEmvTransPraram: " + mposEmvTransPraram.toString());

        // Text fields are measured in characters and sent as their getBytes() output. Null strings
        // become a zero length byte with no value.
        int transDateLen = mposEmvTransPraram.getAucTransDate() == null ? 0 : mposEmvTransPraram.getAucTransDate().length();
        int transTimeLen = mposEmvTransPraram.getAucTransTime() == null ? 0 : mposEmvTransPraram.getAucTransTime().length();
        int unNumberLen = mposEmvTransPraram.getAucUnNumber() == null ? 0 : mposEmvTransPraram.getAucUnNumber().length();
        int transCurCodeLen = mposEmvTransPraram.getAucTransCurCode() == null ? 0 : mposEmvTransPraram.getAucTransCurCode().length();

        // Fixed overhead is 11 bytes: the transaction type, seven length prefixes and three flags.
        // For example, amount 1000 (4 chars), other amount 0 (1), transaction number 12 (2), date
        // and time of 6 characters each, an 8-character number and a 4-character currency code
        // give 11+4+1+2+6+6+8+4 = 42 bytes.
        int totalDataLen = 1 + 1 + String.valueOf(mposEmvTransPraram.getAmount()).length() + 1 +
                String.valueOf(mposEmvTransPraram.getAmountOther()).length() + 1 + String.valueOf(mposEmvTransPraram.getTransNo()).length() + 1 +
                transDateLen + 1 + transTimeLen + 1 + unNumberLen + 1 + transCurCodeLen +
                1 + 1 + 1;

        byte[] data = new byte[totalDataLen];

        data[0] = mposEmvTransPraram.getTransType();
        int offset = 1;

        // The amounts and the transaction number are sent as their decimal text from
        // String.valueOf, each after a one-byte length, so a negative value includes its minus
        // sign.
        data[offset++] = (byte) String.valueOf(mposEmvTransPraram.getAmount()).length();
        System.arraycopy(String.valueOf(mposEmvTransPraram.getAmount()).getBytes(), 0, data, offset, String.valueOf(mposEmvTransPraram.getAmount()).length());
        offset += String.valueOf(mposEmvTransPraram.getAmount()).length();

        data[offset++] = (byte) String.valueOf(mposEmvTransPraram.getAmountOther()).length();
        System.arraycopy(String.valueOf(mposEmvTransPraram.getAmountOther()).getBytes(), 0, data, offset, String.valueOf(mposEmvTransPraram.getAmountOther()).length());
        offset += String.valueOf(mposEmvTransPraram.getAmountOther()).length();

        data[offset++] = (byte) String.valueOf(mposEmvTransPraram.getTransNo()).length();
        System.arraycopy(String.valueOf(mposEmvTransPraram.getTransNo()).getBytes(), 0, data, offset, String.valueOf(mposEmvTransPraram.getTransNo()).length());
        offset += String.valueOf(mposEmvTransPraram.getTransNo()).length();

        data[offset++] = (byte) transDateLen;
        if (transDateLen > 0) {
            System.arraycopy(mposEmvTransPraram.getAucTransDate().getBytes(), 0, data, offset, transDateLen);
            offset += transDateLen;
        }

        data[offset++] = (byte) transTimeLen;
        if (transTimeLen > 0) {
            System.arraycopy(mposEmvTransPraram.getAucTransTime().getBytes(), 0, data, offset, transTimeLen);
            offset += transTimeLen;
        }

        data[offset++] = (byte) unNumberLen;
        if (unNumberLen > 0) {
            System.arraycopy(mposEmvTransPraram.getAucUnNumber().getBytes(), 0, data, offset, unNumberLen);
            offset += unNumberLen;
        }

        data[offset++] = (byte) transCurCodeLen;
        if (transCurCodeLen > 0) {
            System.arraycopy(mposEmvTransPraram.getAucTransCurCode().getBytes(), 0, data, offset, transCurCodeLen);
            offset += transCurCodeLen;
        }

        // The three boolean options fill the last three bytes as 1 or 0.
        data[offset++] = (byte) (mposEmvTransPraram.isbSupSimpleProc() ? 1 : 0);
        data[offset++] = (byte) (mposEmvTransPraram.isClssForceOnlinePin() ? 1 : 0);
        data[offset++] = (byte) (mposEmvTransPraram.isbSup2GAC() ? 1 : 0);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        // This command passes 7 as the first argument to send, where the other fixed commands pass
        // 2.
        cmdResultResp.send(7, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_SET_TRANS_INFO, data, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 开始交易流程
     */
    public CmdResp startProcess(int timeLimitMsec, MposEinputType mposEinputType) {
        LogUtil.d(TAG, "StartEmvProcess");

        // Single-byte payload: 0 when the input type is CT and 1 for any other value, including
        // null, since == compares references.
        byte[] data = {(byte) (mposEinputType == MposEinputType.CT ? 0 : 1)};
        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();
        // Same scaling as continueProcess: 2 plus the whole seconds of timeLimitMsec.
        cmdResultResp.send(2 + timeLimitMsec / 1000, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_START, data, cmdResultResp);

        // On result code 0, with status 0 and a reply longer than four bytes, the body after the
        // first four bytes is parsed into an MposEmvOutCome and attached with setData.
        if (cmdResultResp.getResultCode() == 0) {
            byte[] mposEmvOutComeByte = cmdResultResp.getOrgData();

            //EMV结果
            if (cmdResultResp.getStatusInt() == 0 && mposEmvOutComeByte.length > 4) {//有Value值，就解析

                int mposEmvOutComeByteLen = mposEmvOutComeByte.length - 1 - 1 - 2;
                LogUtil.d(TAG, "mposEmvOutComeByteLen: " + mposEmvOutComeByteLen);
                byte[] mposEmvOutComeByteNew = new byte[mposEmvOutComeByteLen];
                System.arraycopy(mposEmvOutComeByte, 4, mposEmvOutComeByteNew, 0, mposEmvOutComeByteNew.length);
                LogUtil.d(TAG, "mposEmvOutComeByte: " + StringUtil.hexString(mposEmvOutComeByteNew));
                MposEmvOutCome mposEmvOutCome = MposEmvOutCome.parse(mposEmvOutComeByteNew);
                cmdResultResp.setData(mposEmvOutCome);
                LogUtil.d(TAG, "mposEmvOutCome: " + mposEmvOutCome);
            }
        }

        return cmdResultResp;
    }

    /**
     * 更新AID
     *
     * @param mode
     * @param aidData
     * @return
     */
    public CmdResp updateAID(byte mode, byte[] aidData) {
        LogUtil.d(TAG, "updateAID, optflag: " + mode);
        // A null aidData is treated as zero length, giving a five-byte payload: the mode byte plus
        // the encoded length.
        int dataLen = aidData == null ? 0 : aidData.length;
        // Layout is the mode byte, a four-byte data length, then the data, so 100 bytes of AID
        // data make a 105-byte payload.
        byte[] data = new byte[1 + 4 + dataLen];
        data[0] = mode;
        int offset = 1;
        byte[] dataLenByte = ConvertUtil.int2bytes(dataLen);//转成四位对应的byte数组
        System.arraycopy(dataLenByte, 0, data, offset, 4);
        offset += 4;

        if (dataLen > 0) {
            System.arraycopy(aidData, 0, data, offset, dataLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_UPDATE_AID, data, cmdResultResp);

        return cmdResultResp;
    }

    /**
     * 更新公钥
     *
     * @param mode     参数更新标识
     * @param capkData 参数更新（公钥列表数据）
     * @return
     */
    public CmdResp updateCAPK(byte mode, byte[] capkData) {
        LogUtil.d(TAG, "updateCAPK, optflag: " + mode);
        // Same layout as updateAID: mode byte, four-byte length, then the CAPK bytes. A null
        // capkData sends a length of zero.
        int dataLen = capkData == null ? 0 : capkData.length;
        byte[] data = new byte[1 + 4 + dataLen];
        data[0] = mode;
        int offset = 1;
        byte[] dataLenByte = ConvertUtil.int2bytes(dataLen);//转成四位对应的byte数组
        System.arraycopy(dataLenByte, 0, data, offset, 4);
        offset += 4;

        if (dataLen > 0) {
            System.arraycopy(capkData, 0, data, offset, dataLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, ProtocolConstant.TYPE_EMV, ProtocolConstant.CMD_EMV_UPDATE_CAPK, data, cmdResultResp);

        return cmdResultResp;
    }


    /**
     * Maps the online result to its wire code: approve 0, failed 1, refer 2, denial 3, and 4 for
     * any other constant. A null argument makes the switch throw NullPointerException.
     */
    private byte getByteFromOnlineEnum(MposEOnlineResult mposEOnlineResult) {
        // Starts at 4 so that enum values without a case keep that code.
        byte resultByte = (byte) 4;
        switch (mposEOnlineResult) {
            case ONLINE_APPROVE:
                resultByte = (byte) 0;
                break;
            case ONLINE_FAILED:
                resultByte = (byte) 1;
                break;
            case ONLINE_REFER:
                resultByte = (byte) 2;
                break;
            case ONLINE_DENIAL:
                resultByte = (byte) 3;
                break;
        }
        return resultByte;
    }


}
