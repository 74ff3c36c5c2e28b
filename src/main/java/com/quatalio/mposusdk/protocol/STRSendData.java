/*
 * Holds the fields of one command frame and converts between them and raw bytes. creatCmdSTR
 * parses a received array into the public fields. getCmdByte serialises the fields into an
 * outgoing frame ending in an XOR check byte and an end flag. recvDataExist pairs a reply with its
 * request by type and command. packetVerificationCodePacket builds a frame variant that carries a
 * four-byte DES-chained code from calcDesCode. The fields are public and mutable, so cLen must
 * match the data in cBuf before serialising.
 */
package com.quatalio.mposusdk.protocol;

import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;
import com.quatalio.mposusdk.utils.Tools;

public class STRSendData {

    private static final String TAG = "TPW-MUSDK-STRSendData";
    public byte cSTX;
    public byte cFrame;
    public byte cType;
    public byte cCMD;
    public byte cSTACode;
    public byte[] cLen = new byte[2];
    public byte[] cTotleLen = new byte[2];
    /**
     * The data field is capped at 1024 bytes; both parsing and serialising depend on this size.
     */
    public byte[] cBuf = new byte[1024];

    //生成4字节校验码,包头至数据域的校验码
    private byte[] calcDesCode(byte[] data) {
        // Pads the input to a multiple of 8, then chains through it in 8-byte rounds. Each round
        // combines the running block with buf via Tools.xorEncrypt, DES-encodes the result, and
        // loads the next input block into buf. The first four bytes of the last output form the
        // code. Example: 13 bytes pad to 16, so times is 2; round one uses block 0 with the
        // untouched buf, and round two uses that output with bytes 8 to 15.
        byte[] key = new byte[8];
        byte[] buf = new byte[8];
        byte[] sourceDataBlock;
        int times;
        final byte[] resultCode = new byte[4];

        // Null input yields four zero bytes instead of throwing.
        if(data == null) {
            LogUtil.e(TAG, "calcDesCode() data is null");
            return resultCode;
        }

        int realDataLength = data.length;
        //判断是否是8的倍数,不足字节补0
        if(realDataLength%8 != 0) {
            realDataLength += (8-(realDataLength % 8));
        }
        byte[] realData = new byte[realDataLength];
        System.arraycopy(data, 0, realData, 0, data.length);

        times = realDataLength/8;

        byte[] dataBlock = new byte[8];
        System.arraycopy(realData, 0, dataBlock, 0, 8);

        for(int index=0; index<times; index++) {
            sourceDataBlock = Tools.xorEncrypt(dataBlock, buf);
            dataBlock = Tools.desEncode(new String(key), sourceDataBlock);
            if(index+1 < times) {
                System.arraycopy(realData, 8*(index+1), buf, 0, 8);
            }
        }

        // If desEncode yields null, the code stays four zero bytes.
        if (dataBlock != null) {
            System.arraycopy(dataBlock, 0, resultCode, 0, 4);
        }

        return resultCode;
    }

    /**
     * Reads STX, frame number, two-byte total length, type, command, a status byte at offset 6, a
     * big-endian data length at offsets 7 to 8, and data from offset 9. Because of the status byte
     * this layout sits one byte later than the one getCmdByte writes. Input shorter than 9 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    public static STRSendData creatCmdSTR(byte[] cmdBuf) {
        STRSendData sendData = new STRSendData();
        int iDataFiledLen = 0;

        sendData.cSTX = cmdBuf[0];
        sendData.cFrame = cmdBuf[1];
        System.arraycopy(cmdBuf, 2, sendData.cTotleLen, 0, 2);
        sendData.cType = cmdBuf[4];
        sendData.cCMD = cmdBuf[5];
        sendData.cSTACode = cmdBuf[6];
        System.arraycopy(cmdBuf, 7, sendData.cLen, 0, 2);
        // The masks stop sign extension; the bytes 0x01, 0x02 give 258.
        iDataFiledLen =  ( (sendData.cLen[0] << 8) & 0xFF00 ) | (sendData.cLen[1] & 0xFF);

        // Example: a 20-byte input leaves 11 data bytes. A declared length of 32 is cut to 11 and
        // cLen is rewritten to 0x00 0x0B, so getCmdByte and toString later use the real length.
        int available = Math.max(0, Math.min(sendData.cBuf.length, cmdBuf.length - 9));
        if (iDataFiledLen > available) {
            LogUtil.e(TAG, "creatCmdSTR() data field length " + iDataFiledLen + " exceeds available " + available);
            iDataFiledLen = available;
            sendData.cLen[0] = (byte) ((iDataFiledLen >> 8) & 0xFF);
            sendData.cLen[1] = (byte) (iDataFiledLen & 0xFF);
        }

        System.arraycopy(cmdBuf, 9, sendData.cBuf, 0, iDataFiledLen);

        return sendData;
    }

    /**
     * Takes header-to-data bytes followed by one end-flag byte and inserts the four-byte code
     * between them. Example: with 12 input bytes the output is 16 bytes, with bytes 0 to 10
     * copied, the code at 11 to 14 and the end flag at 15. Empty input throws
     * NegativeArraySizeException.
     */
    private byte[] packetVerificationCodePacket(byte[] verificationCodePacket) {
        int length = verificationCodePacket.length;
        byte[] dataPacketWithVerificationCode = new byte[length + 4];
        byte[] dataPacketWithoutVerificationCode = new byte[length - 1];

        // 结束标志字节
        dataPacketWithVerificationCode[dataPacketWithVerificationCode.length - 1]
                = verificationCodePacket[dataPacketWithoutVerificationCode.length];
        // 拷贝包头至数据域
        System.arraycopy(verificationCodePacket, 0, dataPacketWithVerificationCode, 0, dataPacketWithoutVerificationCode.length);
        System.arraycopy(verificationCodePacket, 0, dataPacketWithoutVerificationCode, 0, dataPacketWithoutVerificationCode.length);
        // 计算校验码
        byte[] result = calcDesCode(dataPacketWithoutVerificationCode);
        // 拷贝校验码
        System.arraycopy(result, 0, dataPacketWithVerificationCode, dataPacketWithoutVerificationCode.length, 4);

        return dataPacketWithVerificationCode;
    }

    public byte[] getCmdByte() {
        // A cLen above 1024 makes the cBuf copy below throw.
        int iDataFiledLen = ( (cLen[0] << 8) & 0xFF00 ) | (cLen[1] & 0xFF);
        // 数据域字节数 + 包头8字节(STX,帧序列,总长度2字节,Type,命令,数据域长度2字节) + 1字节校验码 + 1字节结束标志
        int length = iDataFiledLen + 10;

        // 发送命令数据帧
        byte[] cmdBuf = new byte[length];
        byte checkCode = 0;

        cmdBuf[0] = cSTX;
        cmdBuf[1] = cFrame;
        System.arraycopy(cTotleLen, 0, cmdBuf, 2, 2);
        cmdBuf[4] = cType;
        cmdBuf[5] = cCMD;
        // No status byte is written, so cSTACode is never sent, cLen sits at offsets 6 to 7 and
        // data starts at 8.
        System.arraycopy(cLen, 0, cmdBuf, 6, 2);
        System.arraycopy(cBuf, 0, cmdBuf, 8, iDataFiledLen);

        // 校验码
        for (int i = 2; i < iDataFiledLen + 8; i++) {
            checkCode ^= cmdBuf[i];
        }
        cmdBuf[iDataFiledLen + 8] = checkCode;
        // end flag
        cmdBuf[iDataFiledLen + 9] = 0x40;

        return cmdBuf;
    }

    public boolean recvDataExist(STRSendData recvAck) {
        // Frame number and status are ignored, so any reply with the same type and command
        // matches.
        return recvAck != null && recvAck.cCMD == this.cCMD && recvAck.cType == this.cType;
    }

    @Override
    public String toString() {
        // Hex-formatting and then parsing in base 16 gives the big-endian value. cBuf is shown
        // only up to the length clamped to 1024, and a zero length passes null to hexString.
        int cLen_int = Integer.parseInt(StringUtil.hexString(cLen), 16);
        byte[] cBuf_db = null;

        if(cLen_int>0) {
            int copyLen = Math.min(cLen_int, cBuf.length);
            cBuf_db = new byte[copyLen];
            System.arraycopy(cBuf, 0, cBuf_db, 0, copyLen);
        }

        return "cSTX: " + StringUtil.hexString(new byte[]{cSTX}) +
                "; cFrame: " + StringUtil.hexString(new byte[]{cFrame}) +
                "; cTotleLen: " + String.format("%04d", Integer.parseInt(StringUtil.hexString(cTotleLen), 16)) +
                "; cType: " + StringUtil.hexString(new byte[]{cType}) +
                "; cCMD: " + StringUtil.hexString(new byte[]{cCMD}) +
                "; cSTACode: " + StringUtil.hexString(new byte[]{cSTACode})  +
                "; cLen: " + String.format("%04d", cLen_int) +
                "; cBuf: " + StringUtil.hexString(cBuf_db);
    }

}
