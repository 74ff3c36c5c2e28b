/*
 * Sends one device command and blocks until its reply, then keeps the result code, raw reply bytes
 * and four-byte status code for the caller to read. send checks the link, updates the shared
 * update-mode flags in ProtocolConstant, passes the command to InstructionLayer.sendIns and waits
 * on a one-count latch that the reply callback releases. The status code is the first four bytes
 * of the raw reply, and a reply shorter than four bytes leaves it null.
 */
package com.quatalio.mposusdk.protocol;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.bluetooth.BleModule;
import com.quatalio.mposusdk.bluetooth.BleStateManager;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

import java.util.concurrent.CountDownLatch;

public class CmdResp {

    private static final String TAG = "TPW-MUSDK-CmdResp";

    /**
     * 解析通用指令返回状态码为byte数组类型
     *
     * @param data     数据缓存区
     * @param startPos 数据起始位置
     * @return 指令状态码
     */
    public static byte[] parseStatusByte(byte[] data, int startPos) {
        byte[] statusByte = new byte[4];
        // Throws IndexOutOfBoundsException when data holds fewer than startPos + 4 bytes.
        System.arraycopy(data, startPos, statusByte, 0, 4);
        LogUtil.d(TAG, "statusCode: " + StringUtil.hexString(statusByte));
        return statusByte;
    }

    private byte type;// 指令类型
    private byte cmd;// 指令
    private Object data;// 返回数据
    private byte resultCode;// 执行结果
    /**
     * Null until a reply of at least four bytes arrives, and reset to null after a shorter reply.
     */
    private byte[] statusByte = null;// 指令状态码
    private byte[] orgData = null; // 返回的原始数据

    public byte getCmd() {
        return cmd;
    }

    public Object getData() {
        return data;
    }

    public byte[] getOrgData() {
        return orgData;
    }

    public byte getResultCode() {
        return resultCode;
    }

    /**
     * 获取指令状态码（4字节）
     *
     * @return 指令状态码
     */
    public byte[] getStatusByte() {
        return statusByte;
    }

    /**
     * 获取指令状态码（int类型）
     *
     * @return 指令状态码
     */
    public int getStatusInt() {
        return ConvertUtil.bytes2int(statusByte);
    }

    public byte getType() {
        return type;
    }

    /**
     * 发送指令
     *
     * @param timeoutSecond 指令超时等待时间
     * @param type          指令类型
     * @param cmd           指令
     * @param data          数据
     * @param cmdResp       响应返回结构
     */
    public synchronized void send(int timeoutSecond, byte type, byte cmd, byte[] data, final CmdResp cmdResp) {
        // Type, cmd and the early connection error codes are written into the passed cmdResp,
        // while the reply code, raw data and status code are written into this instance.
        cmdResp.setType(type);
        cmdResp.setCmd(cmd);

        if (TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT
                && !BleModule.isConnectDevice(BleStateManager.BT_MAC_ADDR)) {
            LogUtil.e(TAG, "ble is not connected");
            cmdResp.setResultCode((byte) -31);
            return;
        }

        if (TopMposUsdk.getCommunicationType() != ProtocolConstant.COMMUNICATION_TYPE_BT
                && !TopMposUsdk.mCommunicationPort.isConnected()) {
            LogUtil.e(TAG, "communication is not connected");
            cmdResp.setResultCode((byte) -30);
            return;
        }

        // Any command other than the firmware update command resets the shared update mode to END.
        if (!(type == ProtocolConstant.TYPE_UPDATE && cmd == ProtocolConstant.CMD_UPDATE)) {
            ProtocolConstant.globalUpdateMode = ProtocolConstant.UPDATE_MODE_END;
        }

        ProtocolConstant.isNeedModTime = type == ProtocolConstant.TYPE_UPDATE && cmd == ProtocolConstant.CMD_UPDATE && ProtocolConstant.globalUpdateMode == ProtocolConstant.UPDATE_MODE_END;

        final CountDownLatch countDownLatch = new CountDownLatch(ProtocolConstant.COUNT_LATCH);
        // The length byte is data.length cast to byte, so only the low eight bits travel here; for
        // 300 bytes it is 44, and packSendData adds the high part. When sendIns fails at once, it
        // calls the callback on this thread, so the latch is already released before await.
        InstructionLayer.getInstance().sendIns(timeoutSecond, type, cmd, (data == null ? (byte) 0 : (byte) data.length), data, new InstructionSendDataCallback() {
            public void onReceiveData(byte resultCode, byte[] orgData) {
                LogUtil.d(TAG, "mResultCode: " + resultCode + "; mOrgData: " + StringUtil.hexString(orgData));
                CmdResp.this.setResultCode(resultCode);
                CmdResp.this.setOrgData(orgData);
                countDownLatch.countDown();
            }
        });

        try {
            // The latch has no timeout of its own; InstructionTask's timer calls the callback
            // after timeoutSecond if no answer has.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag and goes on; orgData may then still be null, which the
            // check below turns into a null status code.
            Thread.currentThread().interrupt();
        }

        // 指令返回的原始数据长度不够
        if (orgData == null || orgData.length < 4) {
            statusByte = null;
            return;
        }

        // 解析获取通用状态码
        statusByte = new byte[4];
        System.arraycopy(orgData, 0, statusByte, 0, 4);
        LogUtil.d(TAG, "statusByte: " + StringUtil.hexString(statusByte));
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setOrgData(byte[] orgData) {
        this.orgData = orgData;
    }

    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }

    public void setStatusByte(byte[] statusByte) {
        this.statusByte = statusByte;
    }

    public void setType(byte type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "CmdResp{" +
                "resultCode=" + resultCode +
                ", statusByte=" + StringUtil.hexString(statusByte) +
                ", cmd=" + cmd +
                ", type=" + type +
                ", data=" + data +
                '}';
    }
}
