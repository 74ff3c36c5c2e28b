/*
 * Sends NFC commands as fresh CmdResp requests and decodes replies whose payload starts at byte 4.
 * The decoded value goes into CmdResp's data slot only when the result code and the status are
 * both zero. apdu frames the outgoing command with a 4-byte length and expects the reply framed
 * the same way. check parses a type byte and two length-prefixed fields, and remove reads a single
 * flag byte. Failures leave data null, which NfcModule turns into null or false.
 */
package com.quatalio.mposusdk.nfc;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * Sends NFC commands with group byte TYPE_NFC and sub-commands CMD_NFC_OPEN, CMD_NFC_CLOSE,
 * CMD_NFC_CHECK, CMD_NFC_APDU, CMD_NFC_REMOVE.
 */
public class NfcModuleImpl {
    private static final String TAG = "TPW-MUSDK-NfcModuleImpl";//打印的tag
    //单例
    private static NfcModuleImpl nfcModuleImpl = null;
    public static synchronized NfcModuleImpl getInstance(){
        if(nfcModuleImpl == null){
            nfcModuleImpl = new NfcModuleImpl();
        }
        return nfcModuleImpl;
    }

    /**
     * NFC透传指令，发送数据为4字节长度+指令
     * CmdResp.Data是收到的指令(byte[])
     * @return CmdResp
     */
    public CmdResp apdu(byte[] send){
        LogUtil.d(TAG, "apdu send: "+ StringUtil.hexString(send));
        // The outgoing frame is the length from ConvertUtil.int2bytes in bytes 0 to 3, followed by
        // the command. For example, a 5-byte APDU becomes a 9-byte frame.
        byte[] apdu_len = ConvertUtil.int2bytes(send.length);
        byte[] data = new byte[4+send.length];
        System.arraycopy(apdu_len, 0, data, 0, 4);
        System.arraycopy(send, 0, data, 4, send.length);
        LogUtil.d(TAG, "data: "+StringUtil.hexString(data));
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_NFC,
                ProtocolConstant.CMD_NFC_APDU,
                data, cmdResp
        );
        if(cmdResp.getResultCode()== 0){
            byte[] orgData = cmdResp.getOrgData();
            // Needs at least 8 bytes: the 4 bytes before the payload plus the reply length at
            // bytes 4 to 7.
            if(cmdResp.getStatusInt()==0 && orgData.length>=8){
                byte[] apduLenByte = new byte[4];
                System.arraycopy(orgData, 4, apduLenByte, 0, 4);
                LogUtil.d(TAG, "apduLenByte: "+StringUtil.hexString(apduLenByte));
                int apduLenInt = ConvertUtil.bytes2int(apduLenByte);
                LogUtil.d(TAG, "apduLenInt: "+apduLenInt);
                // The APDU must fit after byte 8. For example, a 14-byte reply can carry up to 6
                // bytes, so a declared length of 7 leaves data null. Bytes beyond the declared
                // length are ignored.
                if(apduLenInt>0 && apduLenInt <= orgData.length-8){
                    byte[] recvApdu = new byte[apduLenInt];
                    System.arraycopy(orgData, 4+4, recvApdu, 0, recvApdu.length);
                    LogUtil.d(TAG, "recvApdu: "+ StringUtil.hexString(recvApdu));
                    cmdResp.setData(recvApdu);
                }
            }
        }
        return cmdResp;
    }

    /**
     * 检测有没寻到卡
     * CmdResp.Data {@link NfcData}
     * @return CmdResp
     */
    public CmdResp check(){
        LogUtil.d(TAG, "check");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_NFC,
                ProtocolConstant.CMD_NFC_CHECK,
                null, cmdResp
        );
        if(cmdResp.getResultCode()== 0){
            byte[] orgData = cmdResp.getOrgData();
            if(cmdResp.getStatusInt()== 0 && orgData.length>4){
                NfcData nfcData = new NfcData();
                // The payload holds the card type at byte 4, then a UID length and the UID, then
                // an other-length and the other bytes. For example, 0x01 0x04 u0 u1 u2 u3 0x00
                // gives type 1, a 4-byte UID and no other data.
                int offset = 4;
                byte card_type = orgData[offset];
                offset++;
                nfcData.setType(card_type);
                LogUtil.d(TAG, "type: "+card_type);

                // A reply that stops after the type byte is treated as malformed, and the partly
                // filled NfcData is dropped.
                if(offset >= orgData.length){
                    LogUtil.e(TAG, "uidLen missing");
                    return cmdResp;
                }
                byte uidLen = orgData[offset];
                offset++;
                LogUtil.d(TAG, "uidLen: "+uidLen);
                // The length is a signed byte, so only 1 to 127 copy a UID. Zero, and 0x80 upward,
                // leave uid null.
                if(uidLen>0){
                    if(offset + uidLen > orgData.length){
                        LogUtil.e(TAG, "uidLen out of range");
                        return cmdResp;
                    }
                    byte[] uid = new byte[uidLen];
                    System.arraycopy(orgData, offset, uid, 0, uid.length);
                    offset += uid.length;
                    nfcData.setUid(uid);
                    LogUtil.d(TAG, "uid: "+StringUtil.hexString(uid));
                }

                // The other-length byte is required even when the UID was empty.
                if(offset >= orgData.length){
                    LogUtil.e(TAG, "otherLen missing");
                    return cmdResp;
                }
                byte otherLen = orgData[offset];
                offset++;
                LogUtil.d(TAG, "otherLen: "+otherLen);
                if(otherLen>0){
                    if(offset + otherLen > orgData.length){
                        LogUtil.e(TAG, "otherLen out of range");
                        return cmdResp;
                    }
                    byte[] other = new byte[otherLen];
                    // Bytes after the other field are ignored.
                    System.arraycopy(orgData, offset, other, 0, other.length);
                    nfcData.setOther(other);
                    LogUtil.d(TAG, "other: "+StringUtil.hexString(other));
                }
                cmdResp.setData(nfcData);
            }
        }
        return cmdResp;
    }

    /**
     * 关闭NFC模块
     * CmdResp.Status如果是0，说明成功，其它失败。则需要参考:{@link com.quatalio.mposusdk.utils.ErrorCode}
     * @return CmdResp
     */
    public CmdResp close(){
        LogUtil.d(TAG, "close");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_NFC,
                ProtocolConstant.CMD_NFC_CLOSE,
                null, cmdResp
        );
        return cmdResp;
    }

    /**
     * 打开NFC模块（上电），可以查询是否有卡之类的了
     * CmdResp.Status如果是0，说明成功，其它失败。则需要参考:{@link com.quatalio.mposusdk.utils.ErrorCode}
     * @return CmdResp
     */
    public CmdResp open(){
        LogUtil.d(TAG, "open");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_NFC,
                ProtocolConstant.CMD_NFC_OPEN,
                null, cmdResp
        );
        return cmdResp;
    }

    /**
     * 检测卡是否已移开
     * 当是成功是，CmdResp.Status为0， CmdResp.Data是boolean类型。若失败，则CmdResp.Status非0，需要参考:{@link com.quatalio.mposusdk.utils.ErrorCode}
     * @return CmdResp
     */
    public CmdResp remove() {
        LogUtil.d(TAG, "remove");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_NFC,
                ProtocolConstant.CMD_NFC_REMOVE,
                null, cmdResp
        );
        if(cmdResp.getResultCode()== 0){
            byte[] orgData = cmdResp.getOrgData();
            if(cmdResp.getStatusInt()== 0 && orgData.length>4){
                // Only the value 1 means removed. Any other value gives false, and so does a reply
                // of 4 bytes or fewer, once NfcModule handles it.
                boolean isRemove = orgData[4]==1;
                cmdResp.setData(isRemove);
                LogUtil.d(TAG, "isRemove: "+orgData[4]);
            }
        }
        return cmdResp;
    }
}
