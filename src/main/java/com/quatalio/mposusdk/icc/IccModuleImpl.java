/*
 * Frames contact-card commands for the device, sends each one through a fresh CmdResp, and parses
 * the reply data from offset 4 into Java values stored back on that same CmdResp. open, close and
 * the card-present query send no payload. apdu prefixes the command with its length in four bytes
 * and reads back a four-byte length plus the response APDU, while reset reads a one-byte length
 * plus the ATR.
 */
package com.quatalio.mposusdk.icc;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

public class IccModuleImpl {

    private static final String TAG = "TPW-MUSDK-IccModuleImpl";
    private static IccModuleImpl iccModuleImpl;

    /**
     * 获取当前类实例
     * @return IccModuleImpl
     */
    public static synchronized IccModuleImpl getInstance() {
        if (iccModuleImpl == null) {
            iccModuleImpl = new IccModuleImpl();
        }
        return iccModuleImpl;
    }

    /**
     * 发指令
     * @param send byte[]
     * @return CmdResp
     */
    public CmdResp apdu(byte[] send) {
        LogUtil.d(TAG, "apdu send: " + StringUtil.hexString(send));

        // The request layout is a four-byte length followed by the command. For example, a 5-byte
        // command gives a 9-byte payload whose first four bytes encode 5.
        byte[] data = new byte[send.length + 4];
        System.arraycopy(ConvertUtil.int2bytes(send.length), 0, data, 0, 4);
        System.arraycopy(send, 0, data, 4, send.length);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp resp = new CmdResp();

        resp.send(2, ProtocolConstant.TYPE_ICC, ProtocolConstant.CMD_ICC_APDU, data, resp);

        if (resp.getResultCode() == 0) {
            byte[] orgData = resp.getOrgData();

            // status
            if (resp.getStatusInt() != 0 || orgData.length <= 4) {
                return resp;
            }

            // data
            int position = 4;

            // Four bytes are needed for the length field; shorter replies return the response
            // without data.
            if (orgData.length - position < 4) {
                LogUtil.e(TAG, "apdu response too short: " + orgData.length);
                return resp;
            }

            byte[] apduLenByte = new byte[4];
            System.arraycopy(orgData, position, apduLenByte, 0, 4); position+=4;

            LogUtil.d(TAG, "apduLenByte: " + StringUtil.hexString(apduLenByte));
            int apduLenInt = ConvertUtil.bytes2int(apduLenByte);
            LogUtil.d(TAG, "apduLenInt: " + apduLenInt);

            // A declared length longer than the bytes received is logged and leaves data unset. A
            // length of 0 also leaves data unset rather than storing an empty array.
            if (apduLenInt > orgData.length - position) {
                LogUtil.e(TAG, "apduLenInt exceeds received data: " + (orgData.length - position));
            } else if (apduLenInt > 0) {
                byte[] recvApdu = new byte[apduLenInt];
                System.arraycopy(orgData, position, recvApdu, 0, apduLenInt);
                resp.setData(recvApdu);

                LogUtil.d(TAG, "recvApdu: " + StringUtil.hexString(recvApdu));
            }
        }

        return resp;
    }

    /**
     * 检测卡是否存在
     * @return CmdResp
     */
    public CmdResp check() {
        LogUtil.d(TAG, "check");

        CmdResp resp = new CmdResp();

        resp.send(2, ProtocolConstant.TYPE_ICC, ProtocolConstant.CMD_ICC_STATUS, null, resp);

        if (resp.getResultCode() == 0) {
            // The reply is only parsed when the exchange succeeded. A non-zero status, or no bytes
            // past offset 4, returns without stored data.
            byte[] orgData = resp.getOrgData();

            // status
            if (resp.getStatusInt() != 0 || orgData.length <= 4) {
                return resp;
            }

            // data
            int position = 4;
            // Only the byte 0x01 means a card is present; any other value stores false.
            byte isExist = orgData[position];

            resp.setData(isExist == 0x01);

            LogUtil.d(TAG, "isExist: " + isExist);
        }

        return resp;
    }

    /**
     * 关闭ICC
     * @return CmdResp
     */
    public CmdResp close() {
        LogUtil.d(TAG, "close");
        CmdResp resp = new CmdResp();

        resp.send(2, ProtocolConstant.TYPE_ICC, ProtocolConstant.CMD_ICC_CLOSE, null, resp);

        return resp;
    }

    /**
     * ICC上电
     * @return CmdResp
     */
    public CmdResp open() {
        LogUtil.d(TAG, "open");
        CmdResp resp = new CmdResp();

        resp.send(2, ProtocolConstant.TYPE_ICC, ProtocolConstant.CMD_ICC_OPEN, null, resp);

        return resp;
    }

    /**
     * ICC复位（获取ATR）
     * @return CmdResp
     */
    public CmdResp reset() {
        LogUtil.d(TAG, "reset");
        CmdResp resp = new CmdResp();

        resp.send(2, ProtocolConstant.TYPE_ICC, ProtocolConstant.CMD_ICC_RESET, null, resp);

        if (resp.getResultCode() == 0) {
            byte[] orgData = resp.getOrgData();

            // status
            if (resp.getStatusInt() != 0 || orgData.length <= 4) {
                return resp;
            }

            // data: [atrLen][atr]
            int position = 4;
            // The ATR is copied only when its length is positive and fits in the bytes after the
            // length byte. For example, 20 bytes received with a length of 12 at offset 4 leaves
            // 15 bytes, so it fits.
            byte atrLen = orgData[position++];

            if (atrLen > 0 && atrLen <= orgData.length - position) {
                byte[] atr = new byte[atrLen];
                System.arraycopy(orgData, position, atr, 0, atrLen);

                resp.setData(atr);
                LogUtil.d(TAG, "atr: " + StringUtil.hexString(atr));
            }
        }

        return resp;
    }
}
