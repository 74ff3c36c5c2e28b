/*
 * Builds card-search command payloads, exchanges them with the device through CmdResp, and turns
 * the raw reply into MposCardData. The three search flags are encoded as one byte each, 0x01 for
 * set and 0x00 for clear. searchCardStart appends the search timeout, then parses the reply from
 * offset 4: it reads a card-type byte and, for magnetic cards, three length-prefixed tracks via
 * readLengthPrefixed. Each call builds its own CmdResp, so no response state is shared between
 * calls.
 */
package com.quatalio.mposusdk.card;

import com.quatalio.mposusdk.adapter.manager.card.entity.MposCardData;
import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

public class CardModuleImpl {

    private static final String TAG = "TPW-MUSDK-CardModuleImpl";
    private static CardModuleImpl cardModuleImpl;

    /**
     * 获取当前类实例
     * @return CardModuleImpl
     */
    public static synchronized CardModuleImpl getInstance() {
        if (cardModuleImpl == null) {
            cardModuleImpl = new CardModuleImpl();
        }
        return cardModuleImpl;
    }

    /**
     * 取消寻卡流程
     * @return CmdResp
     */
    public CmdResp cancelSearchCard() {
        LogUtil.d(TAG, "cancelSearchCard");
        CmdResp resp = new CmdResp();

        // Cancel carries no payload and is sent with a command timeout of 2 seconds.
        resp.send(2, ProtocolConstant.TYPE_CARD, ProtocolConstant.CMD_CARD_CANCEL, null, resp);

        return resp;
    }

    /**
     * 搜卡初始化
     * @param isMSR MagneticCard
     * @param isICC ICCard
     * @param isRF PiccCard
     * @return CmdResp
     */
    public CmdResp searchCardInit(boolean isMSR, boolean isICC, boolean isRF) {
        LogUtil.d(TAG, "searchCardInit isMSR: " + isMSR +
                "; isICC: " + isICC + "; isPICC: " + isRF);

        // The payload is three flag bytes in the order magnetic, IC, contactless. For example,
        // isMSR=true, isICC=false, isRF=true gives 01 00 01.
        byte[] data = new byte[3];
        data[0] = isMSR ? (byte) 0x01 : 0x00;
        data[1] = isICC ? (byte) 0x01 : 0x00;
        data[2] = isRF ? (byte) 0x01 : 0x00;

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp resp = new CmdResp();

        resp.send(2, ProtocolConstant.TYPE_CARD, ProtocolConstant.CMD_CARD_INIT, data, resp);

        return resp;
    }

    /**
     * 搜卡
     * @param isMag MagneticCard
     * @param isIcc ICCard
     * @param isRf PiccCard
     * @param timeout 搜卡超时，单位ms
     * @return CmdResp
     */
    public CmdResp searchCardStart(boolean isMag, boolean isIcc, boolean isRf, int timeout) {
        LogUtil.d(TAG, "searchCardStart isMag: " + isMag + "; isIcc: " + isIcc +
                "; isRf: " + isRf + "; timeout: " + timeout);

        // The layout is three flag bytes followed by the four bytes of the millisecond timeout at
        // offsets 3 to 6, so the array must stay seven bytes long.
        byte[] data = new byte[7];
        data[0] = isMag ? (byte) 0x01 : 0x00;
        data[1] = isIcc ? (byte) 0x01 : 0x00;
        data[2] = isRf ? (byte) 0x01 : 0x00;
        byte[] timeoutByte = ConvertUtil.int2bytes(timeout);
        System.arraycopy(timeoutByte, 0, data, 3, 4);

        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));
        CmdResp resp = new CmdResp();

        // The command timeout (seconds) grows with the timeout so the wait outlasts the device
        // search, for example 30000 ms gives 30 + 2 = 32 and 500 ms gives 0 + 2 = 2.
        int timeoutSecond = timeout / 1000 + 2;
        resp.send(timeoutSecond, ProtocolConstant.TYPE_CARD, ProtocolConstant.CMD_CARD_START, data, resp);

        if (resp.getResultCode() == 0) {
            // Reply data starts at offset 4. A non-zero status, or a reply with nothing past those
            // four bytes, is reported as TIMEOUT (status 0x92) or OTHER_ERR instead of being
            // parsed.
            byte[] orgData = resp.getOrgData();

            // status
            if (resp.getStatusInt() != 0 || orgData.length <= 4) {
                int statusCode = resp.getStatusInt();
                LogUtil.d(TAG, "statusCode: " + statusCode);

                if (statusCode == 0x92) {
                    // timeout
                    resp.setData(new MposCardData(MposCardData.EReturnType.TIMEOUT));
                } else {
                    // other error
                    resp.setData(new MposCardData(MposCardData.EReturnType.OTHER_ERR));
                }
                return resp;
            }

            // data
            int position = 4;
            // Card type values 1, 2 and 3 map to MAG, IC and RF. Any other value leaves the
            // response data unset.
            byte cardType = orgData[position]; position++;
            LogUtil.d(TAG, "cardType: " + cardType);

            if (cardType == 0x01) {
                // MAG
                byte[] track1 = readLengthPrefixed(orgData, position);
                // Each track takes one length byte plus its bytes, so position advances by 1 +
                // length. For example, a 10-byte track 1 read at offset 5 moves the next read to
                // offset 16.
                if (track1 != null) position += 1 + track1.length;

                // Once a track fails to fit, later tracks are not read and stay null, so the
                // single null check on track3 covers all three.
                byte[] track2 = track1 == null ? null : readLengthPrefixed(orgData, position);
                if (track2 != null) position += 1 + track2.length;

                byte[] track3 = track2 == null ? null : readLengthPrefixed(orgData, position);
                if (track3 == null) {
                    LogUtil.e(TAG, "track data exceeds received data");
                    resp.setData(new MposCardData(MposCardData.EReturnType.OTHER_ERR));
                    return resp;
                }

                // Track bytes become strings using the platform default charset.
                String track1Str= new String(track1);
                String track2Str= new String(track2);
                String track3Str= new String(track3);

                resp.setData(new MposCardData(MposCardData.EReturnType.OK,
                        MposCardData.ECardType.MAG,
                        track1Str,
                        track2Str,
                        track3Str));

            } else if (cardType == 0x02) {
                // IC
                resp.setData(new MposCardData(MposCardData.EReturnType.OK,
                        MposCardData.ECardType.IC,null, null, null));

            } else if (cardType == 0x03) {
                // RF
                resp.setData(new MposCardData(MposCardData.EReturnType.OK,
                        MposCardData.ECardType.RF,null, null, null));
            }
        }

        return resp;
    }

    /**
     * Returns the field whose length is the unsigned byte at position, or null when position is
     * past the end or the length runs beyond the array. For example, in a 10-byte array a length
     * byte of 4 at position 5 needs bytes 6 to 9 and fits, while a length of 5 does not.
     */
    private static byte[] readLengthPrefixed(byte[] data, int position) {
        if (position < 0 || position >= data.length) {
            return null;
        }
        // Masking with 0xFF reads lengths 128 to 255 as positive values instead of negative ones.
        int len = data[position] & 0xFF;
        if (len > data.length - position - 1) {
            return null;
        }
        byte[] field = new byte[len];
        System.arraycopy(data, position + 1, field, 0, len);
        return field;
    }
}
