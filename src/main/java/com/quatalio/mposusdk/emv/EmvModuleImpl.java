package com.quatalio.mposusdk.emv;

import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvKernelConfig;
import com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2.MposEmvTerminalInfo;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEinputType;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOnlineResp;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvOutCome;
import com.quatalio.mposusdk.adapter.manager.emv.entity.MposEmvTransPraram;
import com.quatalio.mposusdk.adapter.manager.emv.enums.MposEOnlineResult;
import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * Emv类
 * 接口含义：
 *      1. 将Emv指令透传给设备侧，并对部分返回结果做解析；
 */
public class EmvModuleImpl {
    private final static String TAG = "TPW-MUSDK-EmvModuleImpl";

    private static EmvModuleImpl emvModuleImpl;

    /**
     * emv单实例
     *
     * @return
     */
    public static synchronized EmvModuleImpl getInstance() {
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

        byte[] data = null;
        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x0D, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 完成交易流程
     *
     * @param mposEmvOnlineResp
     */
    public CmdResp completeProcess(MposEmvOnlineResp mposEmvOnlineResp) {
        LogUtil.d(TAG, "CompleteEmvProcess resp: " + mposEmvOnlineResp.toString());

        int authCodeLen = mposEmvOnlineResp.getAuthCode() == null ? 0 : mposEmvOnlineResp.getAuthCode().length;
        int authRespCodeLen = mposEmvOnlineResp.getAuthRespCode() == null ? 0 : mposEmvOnlineResp.getAuthRespCode().length;
        int issueAuthDataLen = mposEmvOnlineResp.getIssueAuthData() == null ? 0 : mposEmvOnlineResp.getIssueAuthData().length;
        int issueScript71Len = mposEmvOnlineResp.getIssueScript71() == null ? 0 : mposEmvOnlineResp.getIssueScript71().length;
        int issueScript72Len = mposEmvOnlineResp.getIssueScript72() == null ? 0 : mposEmvOnlineResp.getIssueScript72().length;

        // Fixed overhead: three header bytes (result, auth-code flag, auth-code length) plus a
        // flag and a length byte before each of the other four fields. Example: 6-byte auth code,
        // 2-byte response code and nothing else gives 3+6+2+2+2+0+2+0+2+0 = 19 bytes.
        int totalLen = 3 + authCodeLen + 2 + authRespCodeLen + 2 + issueAuthDataLen + 2 + issueScript71Len + 2 + issueScript72Len;
        byte[] data = new byte[totalLen];
        data[0] = getByteFromOnlineEnum(mposEmvOnlineResp.geteOnlineResult());
        // The presence flag is sent independently of the length, so a flag of 1 with a zero length
        // is possible and is passed through unchanged.
        data[1] = (byte) (mposEmvOnlineResp.isExistAuthCode() ? 1 : 0);
        // Each length goes out as a single byte, so a field longer than 255 bytes has its length
        // truncated while all of its bytes are still copied, and the frame no longer matches its
        // length bytes.
        data[2] = (byte) authCodeLen;
        int offset = 3;
        if (authCodeLen > 0) {
            System.arraycopy(mposEmvOnlineResp.getAuthCode(), 0, data, offset, authCodeLen);
            offset += authCodeLen;
        }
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
        // This is the last field, so the offset is not advanced after it; data ends exactly here.
        if (issueScript72Len > 0) {
            System.arraycopy(mposEmvOnlineResp.getIssueScript72(), 0, data, offset, issueScript72Len);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x0C, data, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            byte[] mposEmvOutComeByte = cmdResultResp.getOrgData();
            //EMV结果
            if (cmdResultResp.getStatusInt() == 0 && mposEmvOutComeByte.length > 4) {//有Value值，就解析

                // Strips the 4 leading header bytes (1 + 1 + 2). Example: a 20-byte response
                // yields a 16-byte outcome starting at index 4.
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
     * 继续EMV处理
     */
    public CmdResp continueProcess(int timeLimitMsec) {
        LogUtil.d(TAG, "emvContinueProcess");
        byte[] data = null;
        CmdResp cmdResultResp = new CmdResp();
        // The send timeout grows with the caller's limit: 2 plus whole seconds, so 30000 ms gives
        // 32 and 999 ms still gives 2.
        cmdResultResp.send(2 + timeLimitMsec / 1000, (byte) 0xB6, (byte) 0x0B, data, cmdResultResp);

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
     * @param paramInt
     * @return
     */
    public CmdResp getTlv(int paramInt) {
        LogUtil.d(TAG, "getTlv paramInt: " + paramInt);

        byte[] data = new byte[4];
        byte[] tagIntByte = ConvertUtil.int2bytes(paramInt);//转成四位对应的byte数组
        System.arraycopy(tagIntByte, 0, data, 0, 4);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x04, data, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            byte[] tlvListByte = cmdResultResp.getOrgData();

            // The response must hold the 4-byte header and a 4-byte length before the length can
            // be read.
            if (cmdResultResp.getStatusInt() == 0 && tlvListByte.length >= 8) {//有Value值，就解析
                byte[] tlvDataLenByte = new byte[4];
                System.arraycopy(tlvListByte, 4, tlvDataLenByte, 0, 4);
                LogUtil.d(TAG, "tlvDataLenByte: " + StringUtil.hexString(tlvDataLenByte));
                int tlvDataLen = ConvertUtil.bytes2int(tlvDataLenByte);
                LogUtil.d(TAG, "tlvDataLen: " + tlvDataLen);

                // The declared length is used only when it is non-negative and fits in what was
                // received after the 8 header bytes; a length that is too large or negative leaves
                // the response without data rather than overrunning the array.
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
     * @param paramArrayOfInt
     * @return
     */
    public CmdResp getTlvList(int[] paramArrayOfInt) {
        LogUtil.d(TAG, "getMultiTlv");
        // Each tag takes 4 bytes. The request is a 4-byte byte count followed by the tags, so
        // three tags give 4 + 12 = 16 bytes; an empty array sends just the 4-byte zero count.
        int tagIntArrayLen = paramArrayOfInt.length * 4;
        byte[] data = new byte[tagIntArrayLen + 4];
        byte[] tagIntArrayLenByte = ConvertUtil.int2bytes(tagIntArrayLen);
        System.arraycopy(tagIntArrayLenByte, 0, data, 0, 4);

        LogUtil.d(TAG, "tagIntArrayLenByte: " + StringUtil.hexString(tagIntArrayLenByte));

        byte[] tagByteArray = new byte[tagIntArrayLen];
        for (int i = 0; i < tagIntArrayLen / 4; i++) {
            byte[] tagIntByte = ConvertUtil.int2bytes(paramArrayOfInt[i]);//转成四位对应的byte数组
            System.arraycopy(tagIntByte, 0, tagByteArray, i * 4, 4);
        }
        LogUtil.d(TAG, "tagByteArray: " + StringUtil.hexString(tagByteArray));

        if (tagIntArrayLen > 0) {
            System.arraycopy(tagByteArray, 0, data, 4, tagIntArrayLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x0F, data, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            byte[] tlvListByte = cmdResultResp.getOrgData();

            if (cmdResultResp.getStatusInt() == 0 && tlvListByte.length >= 8) {//有Value值，就解析
                byte[] tlvDataLenByte = new byte[4];
                System.arraycopy(tlvListByte, 4, tlvDataLenByte, 0, 4);
                LogUtil.d(TAG, "tlvDataLenByte: " + StringUtil.hexString(tlvDataLenByte));
                int tlvDataLen = ConvertUtil.bytes2int(tlvDataLenByte);
                LogUtil.d(TAG, "tlvDataLen: " + tlvDataLen);

                // Same bound check as in getTlv: the length read from bytes 4..7 must fit in the
                // bytes that follow.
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

        byte[] data = null;
        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x06, data, cmdResultResp);
        if (cmdResultResp.getResultCode() == 0) {
            byte[] versionRespByte = cmdResultResp.getOrgData();

            if (cmdResultResp.getStatusInt() == 0 && versionRespByte.length > 4) {//有Value值，就解析
                // The version text is everything after the 4 header bytes, decoded with the
                // platform default charset.
                int versionDataLen = versionRespByte.length - 1 - 1 - 2;
                LogUtil.d(TAG, "versionDataLen: " + versionDataLen);
                byte[] versionData = new byte[versionDataLen];
                System.arraycopy(versionRespByte, 4, versionData, 0, versionDataLen);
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

        byte[] data = null;
        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x05, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 设置Kernel配置信息
     *
     * @param mposEmvKernelConfig
     */
    public CmdResp setKernelConfig(MposEmvKernelConfig mposEmvKernelConfig) {
        LogUtil.d(TAG, "emvSetKernelConfig emvKernelConfig: " + mposEmvKernelConfig.toString());

        // The frame is a fixed 40 bytes: 28 flag bytes at indices 0..27, then the RFU block from
        // index 28.
        byte[] data = new byte[1 * 40];//40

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


        byte bc1[] = mposEmvKernelConfig.getAucRFU();
        // The RFU array must be at most 12 bytes (40 - 28) or the copy throws; a shorter array
        // leaves the remaining bytes zero.
        System.arraycopy(bc1, 0, data, 28, bc1.length);
        int int1 = bc1.length;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x07, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 设置终端信息
     *
     * @param mposEmvTerminalInfo
     */
    public CmdResp setTerminalInfo(MposEmvTerminalInfo mposEmvTerminalInfo) {
        LogUtil.d(TAG, "emvSetTerminalInfo emvTerminalInfo: " + mposEmvTerminalInfo.toString());

        int int1 = mposEmvTerminalInfo.getAucTerminalID() == null ? 0 : mposEmvTerminalInfo.getAucTerminalID().length();
        int int2 = mposEmvTerminalInfo.getAucIFDSerialNumber() == null ? 0 : mposEmvTerminalInfo.getAucIFDSerialNumber().length();
        int int3 = mposEmvTerminalInfo.getAucMerchantID() == null ? 0 : mposEmvTerminalInfo.getAucMerchantID().length();
        int int4 = mposEmvTerminalInfo.getAucTerminalAcquireID() == null ? 0 : mposEmvTerminalInfo.getAucTerminalAcquireID().length();
        int int5 = mposEmvTerminalInfo.getAucMerchantNameLocation() == null ? 0 : mposEmvTerminalInfo.getAucMerchantNameLocation().length;
        int int6 = mposEmvTerminalInfo.getAucDefaultDDOL() == null ? 0 : mposEmvTerminalInfo.getAucDefaultDDOL().length;
        int int7 = mposEmvTerminalInfo.getAucDefaultTDOL() == null ? 0 : mposEmvTerminalInfo.getAucDefaultTDOL().length;
        int int8 = mposEmvTerminalInfo.getAucRFU() == null ? 0 : mposEmvTerminalInfo.getAucRFU().length;

        // The length adds the variable string and array lengths to the fixed-size fields in the
        // order they are written below: two 4-byte ints, 1-byte length prefixes, 2-byte codes,
        // three 5-byte TACs, 3-byte capabilities, 5-byte additional capabilities and four single
        // bytes. Any field added or reordered must be changed both here and in the writes.
        int totalLen = 4 + 4 + int1 + 1 + int2 + 1 + 2 + int3 + 1 + 2 + int4 + 1 + int5 + 1 + 2 + 1 + 2 + 1 + 2 + 2 + int6 + 1 + int7 + 5 + 5 + 5 + 1 + 3 + 5 + 1 + 1 + 1 + 1 + int8;
        byte[] data = new byte[totalLen];

        System.arraycopy(ConvertUtil.int2bytes(mposEmvTerminalInfo.getUnTerminalFloorLimit()), 0, data, 0, 4);
        System.arraycopy(ConvertUtil.int2bytes(mposEmvTerminalInfo.getUnThresholdValue()), 0, data, 4, 4);

        int offset = 8;
        data[offset++] = (byte) int1;
        if (int1 > 0) {
            // Lengths are String.length(), a count of chars, while getBytes() uses the default
            // charset. Non-ASCII text would therefore encode to more bytes than were counted.
            System.arraycopy(mposEmvTerminalInfo.getAucTerminalID().getBytes(), 0, data, offset, int1);
            offset += int1;
        }

        data[offset++] = (byte) int2;
        if (int2 > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucIFDSerialNumber().getBytes(), 0, data, offset, int2);
            offset += int2;
        }

        byte bc1[] = mposEmvTerminalInfo.getAucTerminalCountryCode();//2
        // The fixed-width fields (2, 5 and 3 bytes) are copied without a null check, so these
        // getters must return arrays at least that long.
        System.arraycopy(bc1, 0, data, offset, 2);
        offset += 2;

        data[offset++] = (byte) int3;
        if (int3 > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucMerchantID().getBytes(), 0, data, offset, int3);
            offset += int3;
        }
        byte bc2[] = mposEmvTerminalInfo.getAucMerchantCategoryCode();//2
        System.arraycopy(bc2, 0, data, offset, 2);
        offset += 2;

        data[offset++] = (byte) int5;

        if (int5 > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucMerchantNameLocation(), 0, data, offset, int5);
            offset += int5;
        }

        byte bc3[] = mposEmvTerminalInfo.getAucTransCurrencyCode();//2
        System.arraycopy(bc3, 0, data, offset, 2);
        offset += 2;

        data[offset++] = mposEmvTerminalInfo.getUcTransCurrencyExp();

        byte bc4[] = mposEmvTerminalInfo.getAucTransRefCurrencyCode();//2
        System.arraycopy(bc4, 0, data, offset, 2);
        offset += 2;

        data[offset++] = mposEmvTerminalInfo.getUcTransRefCurrencyExp();

        data[offset++] = mposEmvTerminalInfo.getUcTerminalEntryMode();

        // The acquirer ID is written here, after the entry mode, even though its length was taken
        // fourth; the write order, not the order the lengths are taken, defines the frame.
        data[offset++] = (byte) int4;
        if (int4 > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucTerminalAcquireID().getBytes(), 0, data, offset, int4);
            offset += int4;
        }
        byte bc5[] = mposEmvTerminalInfo.getAucAppVersion();//2
        System.arraycopy(bc5, 0, data, offset, 2);
        offset += 2;

        data[offset++] = (byte) int6;
        if (int6 > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucDefaultDDOL(), 0, data, offset, int6);
            offset += int6;
        }

        data[offset++] = (byte) int7;
        if (int7 > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucDefaultTDOL(), 0, data, offset, int7);
            offset += int7;
        }

        byte bc6[] = mposEmvTerminalInfo.getAucTACDenial();//5
        System.arraycopy(bc6, 0, data, offset, 5);
        offset += 5;

        byte bc7[] = mposEmvTerminalInfo.getAucTACOnline();//5
        System.arraycopy(bc7, 0, data, offset, 5);
        offset += 5;

        byte bc8[] = mposEmvTerminalInfo.getAucTACDefault();//5
        System.arraycopy(bc8, 0, data, offset, 5);
        offset += 5;

        data[offset++] = mposEmvTerminalInfo.getUcTerminalType();

        byte bc9[] = mposEmvTerminalInfo.getAucTerminalCapabilities();//3
        System.arraycopy(bc9, 0, data, offset, 3);
        offset += 3;

        byte bc10[] = mposEmvTerminalInfo.getAucAddtionalTerminalCapabilities();//5
        System.arraycopy(bc10, 0, data, offset, 5);
        offset += 5;


        data[offset++] = mposEmvTerminalInfo.getUcTargetPercentage();
        data[offset++] = mposEmvTerminalInfo.getUcMaxTargetPercentage();
        data[offset++] = mposEmvTerminalInfo.getUcAccountType();
        data[offset++] = mposEmvTerminalInfo.getUcIssuerCodeTableIndex();

        // RFU is the last field, so its length is not written and the offset is not advanced.
        if (int8 > 0) {
            System.arraycopy(mposEmvTerminalInfo.getAucRFU(), 0, data, offset, int8);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x08, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 设置Tag数据
     *
     * @param paramInt3
     * @param paramArrayOfByte
     * @return
     */
    public CmdResp setTlv(int paramInt3, byte[] paramArrayOfByte) {
        LogUtil.d(TAG, "setTlv tag: " + paramInt3 + "; value: " + StringUtil.hexString(paramArrayOfByte));

        int int1 = paramArrayOfByte.length;
        // Frame layout: 4-byte tag, 4-byte value length, then the value. A null value array throws
        // here.
        byte[] data = new byte[4 + 4 + int1];
        byte[] tagIntByte = ConvertUtil.int2bytes(paramInt3);//转成四位对应的byte数组
        System.arraycopy(tagIntByte, 0, data, 0, 4);

        byte[] lengByte = ConvertUtil.int2bytes(int1);//转成四位对应的byte数组
        System.arraycopy(lengByte, 0, data, 4, 4);

        if (int1 > 0) {
            System.arraycopy(paramArrayOfByte, 0, data, 8, int1);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x03, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 设置多个Tag数据
     *
     * @param paramArrayOfByte
     * @return
     */
    public CmdResp setTlvList(byte[] paramArrayOfByte) {
        LogUtil.d(TAG, "setTlvList tlvListByte: " + StringUtil.hexString(paramArrayOfByte));

        int tlvListByteLen = paramArrayOfByte.length;
        // Frame layout: 4-byte total length, then the caller's TLV bytes unchanged; they are not
        // parsed or checked here.
        byte[] data = new byte[4 + tlvListByteLen];
        byte[] tlvListByteLenByte = ConvertUtil.int2bytes(tlvListByteLen);//转成四位对应的byte数组
        System.arraycopy(tlvListByteLenByte, 0, data, 0, 4);

        LogUtil.d(TAG, "tlvListByteLenByte: " + StringUtil.hexString(tlvListByteLenByte));

        if (tlvListByteLen > 0) {
            System.arraycopy(paramArrayOfByte, 0, data, 4, tlvListByteLen);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x0E, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 设置交易参数
     *
     * @param mposEmvTransPraram
     */
    public CmdResp setTransParam(MposEmvTransPraram mposEmvTransPraram) {
        LogUtil.d(TAG, "emvSetTransPraram mMposEmvTransPraram: " + mposEmvTransPraram.toString());

        int int1 = mposEmvTransPraram.getAucTransDate() == null ? 0 : mposEmvTransPraram.getAucTransDate().length();
        int int2 = mposEmvTransPraram.getAucTransTime() == null ? 0 : mposEmvTransPraram.getAucTransTime().length();
        int int3 = mposEmvTransPraram.getAucUnNumber() == null ? 0 : mposEmvTransPraram.getAucUnNumber().length();
        int int4 = mposEmvTransPraram.getAucTransCurCode() == null ? 0 : mposEmvTransPraram.getAucTransCurCode().length();

        // Amount, other amount and transaction number are sent as decimal ASCII text, each
        // preceded by a 1-byte length. For example, an amount of 1250 is sent as length 4 and then
        // "1250". The final three 1s are the trailing boolean bytes.
        int totalDataLen = 1 + 1 + String.valueOf(mposEmvTransPraram.getAmount()).length() + 1 +
                String.valueOf(mposEmvTransPraram.getAmountOther()).length() + 1 + String.valueOf(mposEmvTransPraram.getTransNo()).length() + 1 +
                int1 + 1 + int2 + 1 + int3 + 1 + int4 +
                1 + 1 + 1;

        byte[] data = new byte[totalDataLen];

        data[0] = mposEmvTransPraram.getTransType();
        int offset = 1;

        data[offset++] = (byte) String.valueOf(mposEmvTransPraram.getAmount()).length();
        // String.valueOf is recomputed on every use; this relies on the getter returning the same
        // value each time, or the lengths and bytes could disagree.
        System.arraycopy(String.valueOf(mposEmvTransPraram.getAmount()).getBytes(), 0, data, offset, String.valueOf(mposEmvTransPraram.getAmount()).length());
        offset += String.valueOf(mposEmvTransPraram.getAmount()).length();

        data[offset++] = (byte) String.valueOf(mposEmvTransPraram.getAmountOther()).length();
        System.arraycopy(String.valueOf(mposEmvTransPraram.getAmountOther()).getBytes(), 0, data, offset, String.valueOf(mposEmvTransPraram.getAmountOther()).length());
        offset += String.valueOf(mposEmvTransPraram.getAmountOther()).length();

        data[offset++] = (byte) String.valueOf(mposEmvTransPraram.getTransNo()).length();
        System.arraycopy(String.valueOf(mposEmvTransPraram.getTransNo()).getBytes(), 0, data, offset, String.valueOf(mposEmvTransPraram.getTransNo()).length());
        offset += String.valueOf(mposEmvTransPraram.getTransNo()).length();

        data[offset++] = (byte) int1;
        if (int1 > 0) {
            System.arraycopy(mposEmvTransPraram.getAucTransDate().getBytes(), 0, data, offset, int1);
            offset += int1;
        }

        data[offset++] = (byte) int2;
        if (int2 > 0) {
            System.arraycopy(mposEmvTransPraram.getAucTransTime().getBytes(), 0, data, offset, int2);
            offset += int2;
        }

        data[offset++] = (byte) int3;
        if (int3 > 0) {
            System.arraycopy(mposEmvTransPraram.getAucUnNumber().getBytes(), 0, data, offset, int3);
            offset += int3;
        }

        data[offset++] = (byte) int4;
        if (int4 > 0) {
            System.arraycopy(mposEmvTransPraram.getAucTransCurCode().getBytes(), 0, data, offset, int4);
            offset += int4;
        }

        data[offset++] = (byte) (mposEmvTransPraram.isbSupSimpleProc() ? 1 : 0);
        data[offset++] = (byte) (mposEmvTransPraram.isClssForceOnlinePin() ? 1 : 0);
        data[offset++] = (byte) (mposEmvTransPraram.isbSup2GAC() ? 1 : 0);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        // This command gets a 7-second timeout instead of the usual 2.
        cmdResultResp.send(7, (byte) 0xB6, (byte) 0x09, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 开始交易流程
     */
    public CmdResp startProcess(int timeLimitMsec, MposEinputType mposEinputType) {
        LogUtil.d(TAG, "StartEmvProcess");

        // Only CT maps to 0; every other input type, including null, is sent as 1.
        byte bc = (byte) (mposEinputType == MposEinputType.CT ? 0 : 1);

        byte[] data = {bc};
        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();
        // The timeout is computed the same way as in continueProcess: 2 plus whole seconds of the
        // limit.
        cmdResultResp.send(2 + timeLimitMsec / 1000, (byte) 0xB6, (byte) 0x0A, data, cmdResultResp);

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
     * @param paramByte
     * @param paramArrayOfByte
     * @return
     */
    public CmdResp updateAID(byte paramByte, byte[] paramArrayOfByte) {
        LogUtil.d(TAG, "updateAID, optflag: " + paramByte);
        int int1 = paramArrayOfByte == null ? 0 : paramArrayOfByte.length;
        // Frame layout: 1-byte operation flag, 4-byte length, then the data. A null array is sent
        // as length 0.
        byte[] data = new byte[1 + 4 + int1];
        data[0] = paramByte;
        int offset = 1;
        byte[] int1Byte = ConvertUtil.int2bytes(int1);//转成四位对应的byte数组
        System.arraycopy(int1Byte, 0, data, offset, 4);
        offset += 4;

        if (int1 > 0) {
            System.arraycopy(paramArrayOfByte, 0, data, offset, int1);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();
        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x01, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }

    /**
     * 更新公钥
     *
     * @param paramByte        参数更新标识
     * @param paramArrayOfByte 参数更新（公钥列表数据）
     * @return
     */
    public CmdResp updateCAPK(byte paramByte, byte[] paramArrayOfByte) {
        LogUtil.d(TAG, "updateCAPK, optflag: " + paramByte);
        int int1 = paramArrayOfByte == null ? 0 : paramArrayOfByte.length;
        // Same layout as updateAID: flag, 4-byte length, then the key list data; a null array
        // gives length 0.
        byte[] data = new byte[1 + 4 + int1];
        data[0] = paramByte;
        int offset = 1;
        byte[] int1Byte = ConvertUtil.int2bytes(int1);//转成四位对应的byte数组
        System.arraycopy(int1Byte, 0, data, offset, 4);
        offset += 4;

        if (int1 > 0) {
            System.arraycopy(paramArrayOfByte, 0, data, offset, int1);
        }

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp cmdResultResp = new CmdResp();

        cmdResultResp.send(2, (byte) 0xB6, (byte) 0x02, data, cmdResultResp);
        cmdResultResp.getResultCode();

        return cmdResultResp;
    }


    private byte getByteFromOnlineEnum(MposEOnlineResult mposEOnlineResult) {
        // 4 is the value sent for any result not listed below. A null argument throws in the
        // switch.
        byte bc = (byte) 4;
        switch (mposEOnlineResult) {
            case ONLINE_APPROVE:
                bc = (byte) 0;
                break;
            case ONLINE_FAILED:
                bc = (byte) 1;
                break;
            case ONLINE_REFER:
                bc = (byte) 2;
                break;
            case ONLINE_DENIAL:
                bc = (byte) 3;
                break;
        }
        return bc;
    }


}
