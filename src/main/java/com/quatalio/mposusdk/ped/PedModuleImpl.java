/*
 * Builds the payloads of a set of TYPE_PED commands, sends each through CmdResp and decodes the
 * replies of the commands that return data. Each command method writes its arguments into a new
 * byte array in a fixed order, calls CmdResp.send with class TYPE_PED, its own instruction
 * constant and a timeout value, and returns that same CmdResp to the caller. For read commands,
 * parsing starts only when both the exchange result code and the device status are zero. It then
 * skips the first four bytes of the raw reply and copies out a length-prefixed field, or a fixed
 * layout for key info and key status, setting result code -1 when a declared length does not fit.
 * The only shared state is the lazily created singleton; the get2810…From510… helpers convert
 * values on their own and no command calls them.
 */
package com.quatalio.mposusdk.ped;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * Holds no instance fields, so callers share nothing but the object itself. Every command makes a
 * fresh CmdResp, which means no result, status or data carries over from one call to the next.
 */
public class PedModuleImpl {
    /**
     * Prefix for every debug log line written by this class.
     */
    private static final String TAG = "TPW-MUSDK-PedModuleImpl";

    /**
     * Created on the first getInstance call and then kept; nothing in this class clears or
     * replaces it.
     */
    private static PedModuleImpl pedModuleImpl;

    /**
     * synchronized so that two threads making the first call together cannot both see null and
     * build two instances; every later call takes the lock and returns the same object.
     */
    public static synchronized PedModuleImpl getInstance() {
        if (pedModuleImpl == null) {
            pedModuleImpl = new PedModuleImpl();
        }
        return pedModuleImpl;
    }

    /**
     * Tests whether len bytes starting at offset lie inside orgData. It compares len with length
     * minus offset instead of offset plus len with length, so a huge len cannot overflow into a
     * passing check. Example: for a 24-byte array, offset 8 with len 16 passes, len 17 fails, and
     * a negative offset or len always fails.
     */
    private static boolean isRangeInData(byte[] orgData, int offset, int len) {
        return offset >= 0 && len >= 0 && offset <= orgData.length && len <= orgData.length - offset;
    }

    /**
     * Every case assigns its own label, and any other value keeps the starting copy, so the result
     * always equals the argument, e.g. 17 gives 17 and 5 gives 5.
     */
    public int get2810ModeFrom510Mode(int mode) {
        int mode2810 = mode;
        // 510 and 2810 use the same values for these modes
        switch (mode) {
            case 13: {
                mode2810 = 13;
                break;
            }
            case 14: {
                mode2810 = 14;
                break;
            }
            case 16: {
                mode2810 = 16;
                break;
            }
            case 17: {
                mode2810 = 17;
                break;
            }
            case 18: {
                mode2810 = 18;
                break;
            }
            case 19: {
                mode2810 = 19;
                break;
            }
            case 20: {
                mode2810 = 20;
                break;
            }
            case 21: {
                mode2810 = 21;
                break;
            }
            case 22: {
                mode2810 = 22;
                break;
            }
        }
        return mode2810;
    }

    /**
     * As with the mode mapping, each case returns its own label and any other value passes through
     * unchanged, so 26 gives 26 and 3 gives 3.
     */
    public int get2810KeyTypeFrom510KeyType(int keyType) {
        int keyType2810 = keyType;
        switch (keyType) {
            case 25: {
                keyType2810 = 25;
                break;
            }
            case 26: {
                keyType2810 = 26;
                break;
            }
            case 27: {
                keyType2810 = 27;
                break;
            }
        }
        return keyType2810;
    }

    /**
     * Groups the byte into three bands of four: 0x01 to 0x04 give 1, 0x05 to 0x08 give 2, 0x09 to
     * 0x0C give 3. Example: 0x0A gives 3. Any other byte is returned sign-extended, so 0x00 gives
     * 0 and (byte) 0x80 gives -128.
     */
    public int get2810AlgoFlagFrom510Flag(byte algFlagByte) {
        int flag2810 = algFlagByte;
        switch (algFlagByte) {
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04: {
                flag2810 = 1;
                break;
            }
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08: {
                flag2810 = 2;
                break;
            }
            case 0x09:
            case 0x0A:
            case 0x0B:
            case 0x0C: {
                flag2810 = 3;
                break;
            }
        }
        return flag2810;
    }

    /**
     * Only 0 is translated, to PedKeyParam.KCV_MODE_ENCRYPT0; every other value is returned as
     * given.
     */
    public int get2810KcvModeFrom510KcvMode(int kcvMode) {
        int mode2810 = kcvMode;
        switch (kcvMode) {
            case 0: {
                mode2810 = PedKeyParam.KCV_MODE_ENCRYPT0;
                break;
            }
        }
        return mode2810;
    }

    /**
     * GetRandom 命令;
     */
    public CmdResp getRandom(int len) {
        // Asks the device for len random bytes; the payload is the int2bytes form of len and
        // nothing else. On a fully successful reply the random bytes become the CmdResp data.
        LogUtil.d(TAG, "getRandom len: " + len);
        byte[] data = ConvertUtil.int2bytes(len);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_GET_RANDOM;
        cmdResp.send(tsec, cmdCla, cmdIns, data, cmdResp);
        int resultCode = cmdResp.getResultCode();
        // A zero result code means the exchange itself completed; only then is the raw reply read,
        // and only a device status of 0 leads to parsing. With a nonzero status the caller gets
        // result 0 but no data, so both values must be checked.
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // getRandom 正常返回
                int startIndex = 4;
                // The payload begins at byte 4 of orgData with a 4-byte length. A reply shorter
                // than 8 bytes is left unparsed: data stays unset and the result code stays 0.
                if (orgData.length >= startIndex + 4) {
                    // 解析得到 len
                    byte[] lenByte = new byte[4];
                    System.arraycopy(orgData, startIndex, lenByte, 0, 4);
                    LogUtil.d(TAG, "randomLenByte: " + StringUtil.hexString(lenByte));
                    int randomLen = ConvertUtil.bytes2int(lenByte);
                    LogUtil.d(TAG, "randomLenInt: " + randomLen);

                    // 解析得到 randomData
                    if (!isRangeInData(orgData, startIndex + 4, randomLen)) {
                        // Turns a length that is negative or runs past the end into result code
                        // -1, so arraycopy never throws. Example: a 24-byte reply declaring 16
                        // yields bytes 8 to 23, while declaring 17 fails.
                        cmdResp.setResultCode((byte) -1);
                        return cmdResp;
                    }
                    // A declared length of 0 passes the range check and sets an empty array as
                    // data.
                    byte[] randomData = new byte[randomLen];
                    System.arraycopy(orgData, startIndex + 4, randomData, 0, randomLen);
                    cmdResp.setData(randomData);
                    LogUtil.d(TAG, "randomData: " + StringUtil.hexString(randomData));
                }
            }
        }
        return cmdResp;
    }

    /**
     * DUKPT KsnIncrease 命令；
     */
    public CmdResp pedDukptKsnIncrease(byte key_type, byte key_idx) {
        // Sends a two-byte payload, key_type then key_idx. The reply is not parsed, so the caller
        // learns only the result code and status from the returned CmdResp.
        LogUtil.d(TAG, "pedDukptKsnIncrease key_type: " + key_type + "; key_idx: " + key_idx);
        byte[] data = new byte[2];

        int key_typeIndex = 0;
        data[key_typeIndex] = key_type;
        int key_idxIndex = 1;
        data[key_idxIndex] = key_idx;
        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_DUKPT_KSN_INC;
        cmdResp.send(tsec, cmdCla, cmdIns, data, cmdResp);

        return cmdResp;
    }

    /**
     * DUKPT get_ksn 命令;
     */
    public CmdResp pedGetDukptKsn(byte key_type, byte key_idx) {
        // Uses the same two-byte request as pedDukptKsnIncrease. The reply is decoded the same way
        // as in getRandom, with the KSN bytes set as data.
        LogUtil.d(TAG, "pedGetDukptKsn key_type: " + key_type + "; key_idx: " + key_idx);
        byte[] data = new byte[2];

        int key_typeIndex = 0;
        data[key_typeIndex] = key_type;
        int key_idxIndex = 1;
        data[key_idxIndex] = key_idx;
        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_GET_DUKPT_KSN;
        cmdResp.send(tsec, cmdCla, cmdIns, data, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // getKsn 正常返回
                int startIndex = 4;
                // The layout rules are the same as in getRandom: a 4-byte length at offset 4, then
                // the KSN itself. A reply shorter than 8 bytes leaves data unset.
                if (orgData.length >= startIndex + 4) {
                    // 解析得到 ksnLen
                    byte[] ksnLenByte = new byte[4];
                    System.arraycopy(orgData, startIndex, ksnLenByte, 0, 4);
                    LogUtil.d(TAG, "ksnLenByte: " + StringUtil.hexString(ksnLenByte));
                    int ksnLenInt = ConvertUtil.bytes2int(ksnLenByte);
                    LogUtil.d(TAG, "ksnLenInt: " + ksnLenInt);

                    // 解析得到 ksn
                    if (!isRangeInData(orgData, startIndex + 4, ksnLenInt)) {
                        // A KSN length that does not fit inside the reply makes the call fail with
                        // -1 instead of copying.
                        cmdResp.setResultCode((byte) -1);
                        return cmdResp;
                    }
                    byte[] ksnData = new byte[ksnLenInt];
                    System.arraycopy(orgData, startIndex + 4, ksnData, 0, ksnLenInt);
                    cmdResp.setData(ksnData);
                    LogUtil.d(TAG, "ksnData: " + StringUtil.hexString(ksnData));
                }
            }
        }
        return cmdResp;
    }

    /**
     * DUKPT MAC 命令；
     */
    public CmdResp pedDukptGetMac(byte calc_section, byte packet_index, byte key_type, byte key_idx, byte out_key_alg_mode, byte derived_type, byte[] data, byte mode) {
        // Sends one request in a MAC exchange. The reply must echo calc_section and packet_index
        // before the MAC bytes are accepted as data.
        LogUtil.d(TAG, "pedDukptGetMac key_type: " + key_type + "; key_idx: " + key_idx + "; out_key_alg_mode: " + out_key_alg_mode + "; derived_type: " + derived_type + "; mode: " + mode);

        // Null data is sent as a zero length with no data bytes, so the mode byte follows the
        // length field directly.
        int dataLen = 0;
        if (data != null) {
            dataLen = data.length;
        }

        int index = 0;
        // The 11 fixed bytes are six single-byte fields, a 4-byte length and the trailing mode
        // byte. Example: 8 data bytes make a 19-byte payload, with the data at 10 to 17 and mode
        // at 18.
        byte[] dataSend = new byte[11 + dataLen];

        int calcSectionIndex = index;
        dataSend[calcSectionIndex] = calc_section;
        index++;

        int packetIndexIndex = index;
        dataSend[packetIndexIndex] = packet_index;
        index++;

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index++;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;
        index++;

        int out_key_alg_modeIndex = index;
        dataSend[out_key_alg_modeIndex] = out_key_alg_mode;
        index++;

        int derived_typeIndex = index;
        dataSend[derived_typeIndex] = derived_type;
        index++;

        int dataLenLen = 4;
        // Copies the first 4 bytes of int2bytes(dataLen) into offsets 6 to 9, right after
        // derived_type.
        System.arraycopy(ConvertUtil.int2bytes(dataLen), 0, dataSend, index, dataLenLen);
        index += dataLenLen;

        if (dataLen > 0) {
            System.arraycopy(data, 0, dataSend, index, dataLen);
            index += dataLen;
        }

        int modeIndex = index;
        dataSend[modeIndex] = mode;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_CALC_MAC;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // getMac 正常返回
                int startIndex = 4;
                // Needs at least 10 bytes: the echoed calc section at 4, the packet index at 5, a
                // 4-byte MAC length at 6 to 9, and the MAC from 10 on.
                if (orgData.length >= startIndex + 6) {
                    index = startIndex;
                    int calcSectionIndexOrg = index;
                    byte mCalcSection = orgData[calcSectionIndexOrg];
                    LogUtil.d(TAG, "mCalcSection: " + mCalcSection);
                    // If the echoed calc section differs from the one sent, the call fails with -1
                    // before the MAC length is read.
                    if (mCalcSection != calc_section) {
                        resultCode = -1;
                        cmdResp.setResultCode((byte) resultCode);
                        return cmdResp;
                    }
                    index++;

                    int packetIndexIndexOrg = index;
                    byte mPacketIndex = orgData[packetIndexIndexOrg];
                    LogUtil.d(TAG, "mPacketIndex: " + mPacketIndex);
                    // The packet index is checked the same way; a mismatch also fails with -1.
                    if (mPacketIndex != packet_index) {
                        resultCode = -1;
                        cmdResp.setResultCode((byte) resultCode);
                        return cmdResp;
                    }
                    index++;

                    // 解析得到 macDataLen
                    byte[] macDataLenByte = new byte[4];
                    System.arraycopy(orgData, index, macDataLenByte, 0, 4);
                    LogUtil.d(TAG, "macDataLenByte: " + StringUtil.hexString(macDataLenByte));
                    int macDataLen = ConvertUtil.bytes2int(macDataLenByte);
                    LogUtil.d(TAG, "macDataLen: " + macDataLen);
                    index += 4;

                    // 解析得到 macData
                    if (macDataLen > 0) {
                        // Only a positive length reaches this check. A zero or negative MAC length
                        // skips the copy, leaving data unset with result 0, unlike the other
                        // parsers, which fail on a negative length.
                        if (!isRangeInData(orgData, index, macDataLen)) {
                            cmdResp.setResultCode((byte) -1);
                            return cmdResp;
                        }
                        byte[] macData = new byte[macDataLen];
                        System.arraycopy(orgData, index, macData, 0, macDataLen);
                        cmdResp.setData(macData);
                        LogUtil.d(TAG, "macData: " + StringUtil.hexString(macData));
                    }
                }
            }
        }
        return cmdResp;
    }

    /**
     * GetKcv 命令；
     */
    public CmdResp pedGetKcv(char key_type, byte key_idx, byte check_mode) {
        // key_type arrives as a char and is narrowed to its low 8 bits. The payload is three
        // bytes: key_type, key_idx, check_mode.
        LogUtil.d(TAG, "pedGetKcv key_type: " + key_type + "; key_idx: " + key_idx + "; check_mode: " + check_mode);

        int index = 0;
        byte[] dataSend = new byte[3];

        int key_typeIndex = index;
        dataSend[key_typeIndex] = (byte) key_type;
        index++;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;
        index++;

        int check_modeIndex = index;
        dataSend[check_modeIndex] = check_mode;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_CALC_KCV;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // getKcv 正常返回
                int startIndex = 4;
                // The KCV is read with the same length-prefixed layout as the other parsers, and
                // an out-of-range length fails with -1.
                if (orgData.length >= startIndex + 4) {
                    // 解析得到 kcvLen
                    byte[] kcvLenByte = new byte[4];
                    System.arraycopy(orgData, startIndex, kcvLenByte, 0, 4);
                    LogUtil.d(TAG, "kcvLenByte: " + StringUtil.hexString(kcvLenByte));
                    int kcvLen = ConvertUtil.bytes2int(kcvLenByte);
                    LogUtil.d(TAG, "kcvLen: " + kcvLen);

                    // 解析得到 kcv
                    if (!isRangeInData(orgData, startIndex + 4, kcvLen)) {
                        cmdResp.setResultCode((byte) -1);
                        return cmdResp;
                    }
                    byte[] kcvData = new byte[kcvLen];
                    System.arraycopy(orgData, startIndex + 4, kcvData, 0, kcvLen);
                    cmdResp.setData(kcvData);
                    LogUtil.d(TAG, "kcvData: " + StringUtil.hexString(kcvData));
                }
            }
        }
        return cmdResp;
    }

    /**
     * GetKeyInfo 命令;
     */
    public CmdResp pedGetKeyInfo(byte key_type, byte key_idx) {
        // Sends CMD_PED_READ_KEY_DATA. On success the data is a KeyInfo holding the requested type
        // and index, plus the algorithm byte and 8 private-data bytes taken from the reply.
        LogUtil.d(TAG, "pedGetKeyStatus key_type: " + key_type + "; key_idx: " + key_idx);

        int index = 0;
        byte[] dataSend = new byte[2];

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index++;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_READ_KEY_DATA;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            // Built whenever the exchange succeeds, but attached as data only if the status is 0
            // and the reply is long enough; otherwise it is dropped.
            KeyInfo keyInfo = new KeyInfo();
            keyInfo.setKeyType(key_type);
            keyInfo.setKeyIndex(key_idx);

            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // getKeyInfo 正常返回
                int startIndex = 4;
                // 15 is the 4-byte prefix, a 2-byte key length, 1 algorithm byte and 8
                // private-data bytes. The key length is only logged and does not change the fixed
                // offsets.
                if (orgData.length >= startIndex + 11) {
                    // 解析得到 keyLen
                    int keyLenLen = 2;
                    byte[] keyLenByte = new byte[keyLenLen];
                    System.arraycopy(orgData, startIndex, keyLenByte, 0, keyLenLen);
                    LogUtil.d(TAG, "keyLenByte: " + StringUtil.hexString(keyLenByte));

                    int keyAlgIndex = startIndex + keyLenLen;
                    // 解析得到 keyAlg
                    byte keyAlg = orgData[keyAlgIndex];
                    // The algorithm byte sits at offset 6, right after the two length bytes.
                    LogUtil.d(TAG, "keyAlg: " + keyAlg);
                    keyInfo.setKeyAlg(keyAlg);

                    int priDataLen = 8;
                    // 解析得到 priData
                    byte[] priData = new byte[priDataLen];
                    // The private data is always taken as the 8 bytes at offsets 7 to 14, whatever
                    // the key length says.
                    System.arraycopy(orgData, keyAlgIndex + 1, priData, 0, priDataLen);
                    keyInfo.setPriData(priData);
                    LogUtil.d(TAG, "priData: " + StringUtil.hexString(priData));

                    cmdResp.setData(keyInfo);
                }
            }
        }
        return cmdResp;
    }

    /**
     * GetKeyStatus 命令;
     */
    public CmdResp pedGetKeyStatus(byte key_type, byte key_idx) {
        // Sends the same two-byte request as pedGetKeyInfo but with CMD_PED_GET_KEY_STATUS. On
        // success the data is a Boolean.
        LogUtil.d(TAG, "pedGetKeyStatus key_type: " + key_type + "; key_idx: " + key_idx);

        int index = 0;
        byte[] dataSend = new byte[2];

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index++;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_GET_KEY_STATUS;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // getKeyStatus 正常返回
                int startIndex = 4;
                // Needs only one byte past the 4-byte prefix. A reply of exactly 4 bytes sets no
                // data.
                if (orgData.length > startIndex) {
                    // 解析得到 isExist
                    byte isExist = orgData[startIndex];
                    // Only the value 1 counts as present; 0, 2 or any other byte gives false.
                    boolean isKeyExist = false;
                    if (isExist == 1) {
                        isKeyExist = true;
                    }
                    cmdResp.setData(isKeyExist);
                    LogUtil.d(TAG, "isExist: " + isExist);
                }
            }
        }
        return cmdResp;
    }

    /**
     * WriteDukptKey 命令
     */
    public CmdResp pedWriteDukptKey(byte key_type, byte key_idx, byte[] bdk, byte[] ksn) {
        // Null bdk or ksn is sent as a zero length with no bytes. The KSN is logged in hex, while
        // the BDK bytes are not logged.
        LogUtil.d(TAG, "pedWriteDukptKey key_type: " + key_type + "; key_idx: " + key_idx + "; ksn: " + StringUtil.hexString(ksn));
        int bdkLen = 0;
        if (bdk != null) {
            bdkLen = bdk.length;
        }

        int ksnLen = 0;
        if (ksn != null) {
            ksnLen = ksn.length;
        }

        int keyTypeLen = 1;
        int keyIdxLen = 1;
        int bdkLenLen = 1;
        int ksnLenLen = 1;

        int index = 0;
        // Example: a 16-byte bdk and a 10-byte ksn give 1 + 1 + 1 + 16 + 1 + 10 = 30 bytes.
        int dataSendLen = keyTypeLen + keyIdxLen + bdkLenLen + bdkLen + ksnLenLen + ksnLen;
        byte[] dataSend = new byte[dataSendLen];

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index += keyTypeLen;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;
        index += keyIdxLen;

        int bdkLenIndex = index;
        // Each length is one byte and keeps only the low 8 bits, so bdk and ksn must each be at
        // most 255 bytes for the length to match the data sent.
        dataSend[bdkLenIndex] = (byte) bdkLen;
        index += bdkLenLen;

        if (bdkLen > 0) {
            System.arraycopy(bdk, 0, dataSend, index, bdkLen);
            index += bdkLen;
        }

        int ksnLenIndex = index;
        dataSend[ksnLenIndex] = (byte) ksnLen;
        index += ksnLenLen;

        if (ksnLen > 0) {
            System.arraycopy(ksn, 0, dataSend, index, ksnLen);
        }
        // the payload carries the plain BDK, so only its length is logged
        LogUtil.d(TAG, "dataLen: " + dataSend.length);

        // The reply is not parsed; the caller reads the outcome from the result code and status.
        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_WRITE_DUKPT_KEY;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);

        return cmdResp;
    }

    /**
     * WriteKey 命令
     */
    public CmdResp pedWriteKey(PedKeyParam pedKeyParam) {
        LogUtil.d(TAG, "pedWriteKey pedKeyParam: " + pedKeyParam);

        // PedKeyParam.getSendData builds the whole payload. This method only logs it and sends it
        // under CMD_PED_WRITE_KEY, with no reply parsing.
        byte[] dataSend = PedKeyParam.getSendData(pedKeyParam);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_WRITE_KEY;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);

        return cmdResp;
    }

    /**
     * get_pinblock 命令
     */
    public CmdResp pedGetPinBlock(byte pin_type, byte key_type, byte key_idx, byte out_key_alg_mode, byte[] pinExpLen, String pan, byte mode, int timeoutMs) {
        // Builds a PIN request in which the allowed PIN lengths travel as text and the PAN travels
        // as characters. On success the data is the PIN block from the reply, and the PAN is
        // logged only in masked form.
        LogUtil.d(TAG, "pedGetPinBlock pin_type: " + pin_type + "; key_type: " + key_type + "; key_idx: " + key_idx + "; out_key_alg_mode: " + out_key_alg_mode + "; pinExpLen: " + StringUtil.hexString(pinExpLen) + "; pan: " + StringUtil.maskPan(pan) + "; mode: " + mode + "; timeout: " + timeoutMs);
        int pinExpLenCount = 0;
        if (pinExpLen != null) {
            pinExpLenCount = pinExpLen.length;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Writes each allowed length as a decimal number with commas between them. Example: {4,
        // 12} becomes "4,12", four characters, and an empty or null array gives an empty string.
        for (int i = 0; i < pinExpLenCount; i++) {
            if (i != pinExpLen.length - 1) {
                stringBuilder.append(pinExpLen[i]).append(",");
            } else {
                stringBuilder.append(pinExpLen[i]);
            }
        }
        String pinExpLenStr = stringBuilder.toString();
        int pinExpLenStrLen = pinExpLenStr.length();

        int panLen = 0;
        if (pan != null) {
            panLen = pan.length();
        }

        int keyTypeLen = 1;
        int keyIdxLen = 1;
        int timeoutLen = 4;

        int index = 0;
        // pin_type, key_type, key_idx, out_key_alg_mode, pinExpLen length, pinExpLen, pan length, pan, mode, timeout
        int dataSendLen = 4 + 1 + pinExpLenStrLen + 1 + panLen + 1 + timeoutLen;
        byte[] dataSend = new byte[dataSendLen];

        int pin_typeIndex = index;
        dataSend[pin_typeIndex] = pin_type;
        index += keyTypeLen;

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index += keyTypeLen;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;
        index += keyIdxLen;

        int out_key_alg_modeIndex = index;
        dataSend[out_key_alg_modeIndex] = out_key_alg_mode;
        index++;

        int pinExpLenLenIndex = index;
        // Both this count and the PAN length are single bytes holding the low 8 bits, so each text
        // must stay within 255 characters.
        dataSend[pinExpLenLenIndex] = (byte) pinExpLenStrLen;
        index++;

        if (pinExpLenStrLen > 0) {
            System.arraycopy(pinExpLenStr.getBytes(), 0, dataSend, index, pinExpLenStrLen);
            index += pinExpLenStrLen;
        }

        int panLenIndex = index;
        dataSend[panLenIndex] = (byte) panLen;
        index += 1;

        if (panLen > 0) {
            System.arraycopy(pan.getBytes(), 0, dataSend, index, panLen);
            index += panLen;
        }

        int modeIndex = index;
        dataSend[modeIndex] = mode;
        index++;

        int timeoutIndex = index;
        // The millisecond timeout fills the last 4 bytes.
        System.arraycopy(ConvertUtil.int2bytes(timeoutMs), 0, dataSend, timeoutIndex, timeoutLen);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        // The exchange timeout grows with the PIN-entry timeout, using integer division. Example:
        // 30000 ms gives 2 + 30 = 32, and 1500 ms gives 3.
        int tsec = 2 + timeoutMs / 1000;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_CALC_PIN;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // getPinBlock 正常返回
                int startIndex = 4;
                // The PIN block is parsed the same way as the other length-prefixed replies, and
                // an oversized length fails with -1.
                if (orgData.length >= startIndex + 4) {
                    // 解析得到 pinLen
                    byte[] pinLenByte = new byte[4];
                    System.arraycopy(orgData, startIndex, pinLenByte, 0, 4);
                    LogUtil.d(TAG, "pinLenByte: " + StringUtil.hexString(pinLenByte));
                    int pinLenInt = ConvertUtil.bytes2int(pinLenByte);
                    LogUtil.d(TAG, "pinLenInt: " + pinLenInt);

                    // 解析得到 pinblock
                    if (!isRangeInData(orgData, startIndex + 4, pinLenInt)) {
                        cmdResp.setResultCode((byte) -1);
                        return cmdResp;
                    }
                    byte[] pinblock = new byte[pinLenInt];
                    System.arraycopy(orgData, startIndex + 4, pinblock, 0, pinLenInt);
                    cmdResp.setData(pinblock);
                    LogUtil.d(TAG, "pinblock: " + StringUtil.hexString(pinblock));
                }
            }
        }
        return cmdResp;
    }

    /**
     * removeKey 命令
     */
    public CmdResp pedRemoveKey(int key_type, int key_idx, int mode) {
        // Unlike the byte-based commands, all three arguments are sent as 4-byte ints, making a
        // 12-byte payload: type at 0, index at 4, mode at 8. No reply data is parsed.
        LogUtil.d(TAG, "pedRemoveKey key_type: " + key_type + "; key_idx: " + key_idx + "; mode: " + mode);

        int keyTypeIntLen = 4;
        int keyIdxIntLen = 4;
        int modeIntLen = 4;

        int index = 0;
        int dataSendLen = keyTypeIntLen + keyIdxIntLen + modeIntLen;
        byte[] dataSend = new byte[dataSendLen];

        int key_typeIndex = index;
        System.arraycopy(ConvertUtil.int2bytes(key_type), 0, dataSend, key_typeIndex, keyTypeIntLen);
        index += keyTypeIntLen;

        int key_idxIndex = index;
        System.arraycopy(ConvertUtil.int2bytes(key_idx), 0, dataSend, key_idxIndex, keyIdxIntLen);
        index += keyIdxIntLen;

        int modeIndex = index;
        System.arraycopy(ConvertUtil.int2bytes(mode), 0, dataSend, modeIndex, modeIntLen);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_DELETE_KEY;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        return cmdResp;
    }

    /**
     * tdk_calc 命令
     */
    public CmdResp pedTdkCalc(byte key_type, byte key_idx, byte[] data1, byte[] data2, byte[] data3, byte mode) {
        // data1 and data2 each get a one-byte length, while data3 gets a 4-byte length, so only
        // data3 may exceed 255 bytes. Null inputs are sent as zero lengths.
        LogUtil.d(TAG, "pedTdkCalc key_idx: " + key_idx + "; mode: " + mode);
        int data1Len = 0;
        if (data1 != null) {
            data1Len = data1.length;
        }

        int data2Len = 0;
        if (data2 != null) {
            data2Len = data2.length;
        }

        int data3Len = 0;
        if (data3 != null) {
            data3Len = data3.length;
        }

        int keyTypeLen = 1;
        int keyIdxLen = 1;
        int data1LenLen = 1;
        int data2LenLen = 1;
        int data3LenLen = 4;
        int modeLen = 1;

        int index = 0;
        // Example: null data1, 8-byte data2 and 16-byte data3 give 1 + 1 + 1 + 0 + 1 + 8 + 4 + 16
        // + 1 = 33 bytes, ending with mode.
        int dataSendLen = keyTypeLen + keyIdxLen + data1LenLen + data1Len + data2LenLen + data2Len + data3LenLen + data3Len + modeLen;
        byte[] dataSend = new byte[dataSendLen];

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index += keyTypeLen;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;
        index += keyIdxLen;

        int data1LenIndex = index;
        dataSend[data1LenIndex] = (byte) data1Len;
        index += data1LenLen;

        if (data1Len > 0) {
            System.arraycopy(data1, 0, dataSend, index, data1Len);
            index += data1Len;
        }

        int data2LenIndex = index;
        dataSend[data2LenIndex] = (byte) data2Len;
        index += data2LenLen;

        if (data2Len > 0) {
            System.arraycopy(data2, 0, dataSend, index, data2Len);
            index += data2Len;
        }

        int data3LenIndex = index;
        System.arraycopy(ConvertUtil.int2bytes(data3Len), 0, dataSend, data3LenIndex, data3LenLen);
        index += data3LenLen;

        if (data3Len > 0) {
            System.arraycopy(data3, 0, dataSend, index, data3Len);
            index += data3Len;
        }

        int modeIndex = index;
        dataSend[modeIndex] = mode;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_CALC_TDK;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // tdkCalc 正常返回
                int startIndex = 4;
                // The result is read as a 4-byte length at offset 4 followed by the data, which is
                // then set as the CmdResp data.
                if (orgData.length >= startIndex + 4) {
                    // 解析得到 tdkLen
                    byte[] tdkLenByte = new byte[4];
                    System.arraycopy(orgData, startIndex, tdkLenByte, 0, 4);
                    LogUtil.d(TAG, "tdkLenByte: " + StringUtil.hexString(tdkLenByte));
                    int tdkLenInt = ConvertUtil.bytes2int(tdkLenByte);
                    LogUtil.d(TAG, "tdkLenInt: " + tdkLenInt);

                    // 解析得到 tdkData
                    if (!isRangeInData(orgData, startIndex + 4, tdkLenInt)) {
                        cmdResp.setResultCode((byte) -1);
                        return cmdResp;
                    }
                    byte[] tdkData = new byte[tdkLenInt];
                    System.arraycopy(orgData, startIndex + 4, tdkData, 0, tdkLenInt);
                    cmdResp.setData(tdkData);
                    LogUtil.d(TAG, "tdkData: " + StringUtil.hexString(tdkData));
                }
            }
        }
        return cmdResp;
    }

    /**
     * TdkCalcCommon 命令
     */
    public CmdResp pedTdkCalcCommon(byte key_type, byte key_idx, byte derived_type, byte out_key_alg_mode, byte[] data1, byte[] data2, byte[] data3, byte mode) {
        // Uses the same layout as pedTdkCalc, with derived_type and out_key_alg_mode inserted
        // after key_idx, and is sent as CMD_PED_CALC_DUKPT. The reply is parsed in the same way.
        LogUtil.d(TAG, "pedTdkCalc key_type: " + key_type + "; key_idx: " + key_idx + "; derived_type: " + derived_type + "; out_key_alg_mode: " + out_key_alg_mode + "; mode: " + mode);
        int data1Len = 0;
        if (data1 != null) {
            data1Len = data1.length;
        }

        int data2Len = 0;
        if (data2 != null) {
            data2Len = data2.length;
        }

        int data3Len = 0;
        if (data3 != null) {
            data3Len = data3.length;
        }

        int keyTypeLen = 1;
        int keyIdxLen = 1;
        int derivedTypeLen = 1;
        int out_key_alg_modeLen = 1;
        int data1LenLen = 1;
        int data2LenLen = 1;
        int data3LenLen = 4;
        int modeLen = 1;

        int index = 0;
        // Example: 8-byte data1, null data2 and 16-byte data3 give 1 + 1 + 1 + 1 + 1 + 8 + 1 + 0 +
        // 4 + 16 + 1 = 35 bytes.
        int dataSendLen = keyTypeLen + keyIdxLen + derivedTypeLen + out_key_alg_modeLen + data1LenLen + data1Len + data2LenLen + data2Len + data3LenLen + data3Len + modeLen;
        byte[] dataSend = new byte[dataSendLen];

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index += keyTypeLen;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;
        index += keyIdxLen;

        int derivedTypeIndex = index;
        dataSend[derivedTypeIndex] = derived_type;
        index += derivedTypeLen;

        int out_key_alg_modeIndex = index;
        dataSend[out_key_alg_modeIndex] = out_key_alg_mode;
        index += out_key_alg_modeLen;

        int data1LenIndex = index;
        dataSend[data1LenIndex] = (byte) data1Len;
        index += data1LenLen;

        if (data1Len > 0) {
            System.arraycopy(data1, 0, dataSend, index, data1Len);
            index += data1Len;
        }

        int data2LenIndex = index;
        dataSend[data2LenIndex] = (byte) data2Len;
        index += data2LenLen;

        if (data2Len > 0) {
            System.arraycopy(data2, 0, dataSend, index, data2Len);
            index += data2Len;
        }

        int data3LenIndex = index;
        System.arraycopy(ConvertUtil.int2bytes(data3Len), 0, dataSend, data3LenIndex, data3LenLen);
        index += data3LenLen;

        if (data3Len > 0) {
            System.arraycopy(data3, 0, dataSend, index, data3Len);
            index += data3Len;
        }

        int modeIndex = index;
        dataSend[modeIndex] = mode;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_CALC_DUKPT;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        int resultCode = cmdResp.getResultCode();
        if (resultCode == 0) {
            byte[] orgData = cmdResp.getOrgData();
            int statusCode = cmdResp.getStatusInt();
            if (statusCode == 0) {
                // tdkCalc 正常返回
                int startIndex = 4;
                // Needs the 4-byte prefix and a 4-byte length, as in pedTdkCalc. A shorter reply
                // leaves data unset with result 0.
                if (orgData.length >= startIndex + 4) {
                    // 解析得到 dataLen
                    byte[] dataLenByte = new byte[4];
                    System.arraycopy(orgData, startIndex, dataLenByte, 0, 4);
                    LogUtil.d(TAG, "dataLenByte: " + StringUtil.hexString(dataLenByte));
                    int dataLenInt = ConvertUtil.bytes2int(dataLenByte);
                    LogUtil.d(TAG, "dataLenInt: " + dataLenInt);

                    // 解析得到 data
                    if (!isRangeInData(orgData, startIndex + 4, dataLenInt)) {
                        cmdResp.setResultCode((byte) -1);
                        return cmdResp;
                    }
                    byte[] dataData = new byte[dataLenInt];
                    System.arraycopy(orgData, startIndex + 4, dataData, 0, dataLenInt);
                    cmdResp.setData(dataData);
                    LogUtil.d(TAG, "tdkData: " + StringUtil.hexString(dataData));
                }
            }
        }
        return cmdResp;
    }

    /**
     * WritePrivateData 命令
     */
    public CmdResp pedWritePrivateData(byte key_type, byte key_idx, byte[] priData) {
        // priData must not be null, because its length is read directly. Its length goes out as
        // one byte, so it should be at most 255 bytes.
        LogUtil.d(TAG, "pedWritePrivateData key_type: " + key_type + "; key_idx: " + key_idx);
        int priDataLen = priData.length;

        int index = 0;
        // Example: 8 bytes of private data give an 11-byte payload, with the data at 3 to 10. No
        // reply data is parsed.
        byte[] dataSend = new byte[3 + priDataLen];

        int key_typeIndex = index;
        dataSend[key_typeIndex] = key_type;
        index++;

        int key_idxIndex = index;
        dataSend[key_idxIndex] = key_idx;
        index++;

        int priDataLenIndex = index;
        dataSend[priDataLenIndex] = (byte) priDataLen;
        index++;

        System.arraycopy(priData, 0, dataSend, index, priDataLen);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(dataSend));

        int tsec = 2;
        CmdResp cmdResp = new CmdResp();
        byte cmdCla = ProtocolConstant.TYPE_PED;
        byte cmdIns = ProtocolConstant.CMD_PED_WRITE_PRI_DATA;
        cmdResp.send(tsec, cmdCla, cmdIns, dataSend, cmdResp);
        return cmdResp;
    }

}
