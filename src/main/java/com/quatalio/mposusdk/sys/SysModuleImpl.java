/*
 * Sends system-management commands to the device and turns the replies into typed results. Each
 * public method builds a byte payload and calls send on a fresh CmdResp. That same object then
 * holds the result code, status and raw reply. Only when both the result code and the status are
 * zero does the method slice the raw reply, from offset 4 or 8, and store the slice or a parsed
 * object through setData. The methods share no state apart from the lazily created singleton, and
 * callers read every outcome from the returned CmdResp. A length check comes before each copy from
 * a reply, so a short reply leaves data unset instead of throwing.
 */
package com.quatalio.mposusdk.sys;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * @ClassName: {@link SysModuleImpl}
 * @Description: 系统管理模块
 */

public class SysModuleImpl {

    private static final String TAG = "TPW-MUSDK-SysModuleImpl";

    // 单例
    private static SysModuleImpl sysModuleImpl;

    /**
     * Lazily creates the shared instance; synchronized so two threads calling it first still
     * receive the same object.
     */
    public static synchronized SysModuleImpl getInstance() {
        if (sysModuleImpl == null) {
            sysModuleImpl = new SysModuleImpl();
        }
        return sysModuleImpl;
    }

    /**
     * ESC+P0(0xB0H)+07H → 激活设备
     * @return
     */
    public CmdResp activateDevice() {
        LogUtil.d(TAG, "activateDevice");
        // No payload is sent and the reply is not parsed, so callers judge success only from the
        // result code and status on the returned object.
        CmdResp cmdResp = new CmdResp();

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_ACTIVATE_DEVICE, null, cmdResp);
        return cmdResp;
    }

    /**
     * 获取设备信息
     * @return
     */
    public CmdResp getDeviceInfo() {
        LogUtil.d(TAG, "getDeviceInfo");
        // 待下发数据
        byte[] deviceInfoDataByte = ConvertUtil.hexStringToBytes("0102030405060708090A0B0C0D0E");
        LogUtil.d(TAG, "data: " + StringUtil.hexString(deviceInfoDataByte));

        CmdResp cmdResp = new CmdResp();
        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_GET_DEVICE_INFO, deviceInfoDataByte, cmdResp);
        // send fills this same object, so the result code, status and raw reply are read back from
        // it; data is set only when both result code and status are zero.
        if (cmdResp.getResultCode() == 0) {
            byte[] deviceInfoTmp = cmdResp.getOrgData();
            if (cmdResp.getStatusInt() == 0 && deviceInfoTmp.length > 4) {
                // The first four reply bytes are skipped and everything after them is parsed; a
                // 30-byte reply, for example, gives a 26-byte slice to MPosDeviceInfo.parse, while
                // four bytes or fewer leave data unset.
                int deviceInfoLen = deviceInfoTmp.length - 4;
                LogUtil.d(TAG, "deviceInfoLen: " + deviceInfoLen);
                deviceInfoDataByte = new byte[deviceInfoLen];
                System.arraycopy(deviceInfoTmp, 4, deviceInfoDataByte, 0, deviceInfoLen);
                cmdResp.setData(MPosDeviceInfo.parse(deviceInfoDataByte));
            }
        }
        return cmdResp;
    }

    /**
     * 获取系统时间
     * Description ESC+P0+0x0A → 获取系统时间:
     * @return CmdResp:
     * 返回系统时间
     * 时间格式:YYYYMMDDHHMMSS
     *               yyyy MM DD HH MM SS
     * 示例:2018年10月20日13:15 => 20181020131500
     */
    public CmdResp getSystemTime() {
        LogUtil.d(TAG, "getSystemTime");
        CmdResp cmdResp = new CmdResp();
        // 待下发数据
        byte[] getSystemTimeByte = null;

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_GET_TIME, getSystemTimeByte, cmdResp);


        if (cmdResp.getResultCode() == 0) {
            byte[] getSystemTimeByteTemp = cmdResp.getOrgData();
            // Needs at least 18 bytes, four skipped plus 14 time characters; any bytes past offset
            // 17 are ignored.
            if (cmdResp.getStatusInt() == 0x00 && getSystemTimeByteTemp.length >= 18) {
                getSystemTimeByte = new byte[14];
                System.arraycopy(getSystemTimeByteTemp, 4, getSystemTimeByte, 0, 14);
                // Decoded with the platform default charset into the YYYYMMDDHHMMSS form, such as
                // 20181020131500.
                String time = new String(getSystemTimeByte);
                LogUtil.d(TAG, "timeStr: " + time);
                cmdResp.setData(time);
            }
        }
        return cmdResp;
    }

    /**
     * 获取触发信息
     *
     * @return
     */
    public CmdResp getTriggerInfo(byte packageType, byte packageIndex) {
        LogUtil.d(TAG, "getTriggerInfo index: " + packageIndex);
        // 待下发数据
        byte[] orgData = null;
        // The request is two bytes, type then index; this array also keeps the sent values for the
        // echo checks below, because the parameters themselves are overwritten from the reply.
        byte[] sendTriggerInfoByte = new byte[]{packageType, packageIndex};
        LogUtil.d(TAG, "data: " + StringUtil.hexString(sendTriggerInfoByte));

        CmdResp cmdResp = new CmdResp();
        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_GET_TRIGGER_INFO, sendTriggerInfoByte, cmdResp);

        if (cmdResp.getResultCode() == 0) {
            orgData = cmdResp.getOrgData();
            // A usable reply holds more than six bytes: four skipped bytes, the echoed type at
            // offset 4, the echoed index at 5 and the done flag at 6.
            if (cmdResp.getStatusInt() == 0x00  && orgData.length > 6){
                // 获取触发类型
                packageType = orgData[4];
                // A type differing from the requested one sets result code -2 and returns with no
                // data; an index mismatch likewise sets -3.
                LogUtil.d(TAG, "packageType: " + packageType);
                // 校验触发类型
                if (packageType != sendTriggerInfoByte[0]) {
                    // 参数错误
                    cmdResp.setResultCode((byte) -2);
                    return cmdResp;
                }

                // 获取包序号
                packageIndex = orgData[5];
                LogUtil.d(TAG, "packageIndex: " + packageIndex);
                // 校验包序号
                if (packageIndex != sendTriggerInfoByte[1]) {
                    // 参数错误
                    cmdResp.setResultCode((byte) -3);
                    return cmdResp;
                }

                TriggerInfo triggerInfo = new TriggerInfo();
                // 是否接收完
                byte bIsRecvDone = orgData[6];
                // Only the value 0x01 marks the package as the last; any other byte is treated as
                // not done.
                triggerInfo.setEnd(bIsRecvDone == 0x01);
                LogUtil.d(TAG, "isRecvDone: " + bIsRecvDone);

                // 获取触发数据
                int iTriggerInfoLen = orgData.length - 7;
                LogUtil.d(TAG, "packageDataLen: " + iTriggerInfoLen);
                if (iTriggerInfoLen > 0) {
                    byte[] tmp = new byte[iTriggerInfoLen];
                    System.arraycopy(orgData, 7, tmp, 0, tmp.length);
                    triggerInfo.setData(tmp);
                    LogUtil.d(TAG, "triggerInfo: " + StringUtil.hexString(tmp));
                }
                // Data is attached only after both echo checks have passed.
                cmdResp.setData(triggerInfo);
            }
        }
        return cmdResp;
    }

    /**
     * 获取待上传的触发信息
     *
     * @return
     */
    public CmdResp getUploadTriggerInfo() {
        LogUtil.d(TAG, "getUploadTriggerInfo");
        // 待下发数据
        byte[] uploadTriggerInfo = null;

        CmdResp cmdResp = new CmdResp();
        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_GET_UPLOAD_TRIGGER_INFO, null, cmdResp);

        if (cmdResp.getResultCode() == 0) {
            byte[] uploadTriggerInfoTmp = cmdResp.getOrgData();
            // Bytes 4 through 7 are skipped and the payload starts at offset 8; a reply of exactly
            // 8 bytes stores an empty array rather than null.
            if (cmdResp.getStatusInt() == 0x00 && uploadTriggerInfoTmp.length >= 8) {
                int iTriggerInfoLen = uploadTriggerInfoTmp.length - 8;
                LogUtil.d(TAG, "triggerInfoLen: " + iTriggerInfoLen);
                uploadTriggerInfo = new byte[iTriggerInfoLen];
                System.arraycopy(uploadTriggerInfoTmp, 8, uploadTriggerInfo, 0, uploadTriggerInfo.length);
                cmdResp.setData(uploadTriggerInfo);
                LogUtil.d(TAG, "triggerInfoByte: " + StringUtil.hexString(uploadTriggerInfo));
            }
        }
        return cmdResp;
    }

    public CmdResp ioctl(byte[] para) {
        LogUtil.d(TAG, "ioctl send: " + StringUtil.hexString(para));
        // 待下发数据
        byte[] IOControlByte = null;
        // The request is the parameter bytes prefixed with their length as encoded by int2bytes,
        // so a 3-byte para becomes head.length plus 3 bytes; para must be non-null.
        byte[] head = ConvertUtil.int2bytes(para.length);
        IOControlByte = new byte[head.length + para.length];
        System.arraycopy(head, 0, IOControlByte, 0, head.length);
        System.arraycopy(para, 0, IOControlByte, head.length, para.length);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(IOControlByte));

        CmdResp cmdResp = new CmdResp();
        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_IOCTL, IOControlByte, cmdResp);

        if (cmdResp.getResultCode() == 0) {
            byte[] tmp = cmdResp.getOrgData();
            if (cmdResp.getStatusInt() == 0 && tmp.length >= 8) {
                byte[] recvLenByte = new byte[4];
                System.arraycopy(tmp, 4, recvLenByte, 0, recvLenByte.length);
                LogUtil.d(TAG, "recvLenByte: " + StringUtil.hexString(recvLenByte));
                // The reply declares its own payload length in offsets 4 to 7, decoded by
                // bytes2int.
                int recvLenInt = ConvertUtil.bytes2int(recvLenByte);
                LogUtil.d(TAG, "recvLenInt: " + recvLenInt);
                // The declared length is used only if positive and no larger than what follows
                // offset 8; for a 20-byte reply, lengths 1 to 12 copy that many bytes, while 0 or
                // 13 leave data unset.
                if (recvLenInt > 0 && recvLenInt <= tmp.length - 8) {
                    byte[] recv = new byte[recvLenInt];
                    System.arraycopy(tmp, 8, recv, 0, recvLenInt);
                    cmdResp.setData(recv);
                    LogUtil.d(TAG, "recv: " + StringUtil.hexString(recv));
                }
            }
        }
        return cmdResp;
    }

    /**
     * ESC+P0(0xB0H)+0BH → 恢复敏感操作口令
     *
     */
    public CmdResp resetSensitivePassword() {
        LogUtil.d(TAG, "resetSensitivePassword");
        // As with activateDevice, no payload is sent and the reply is not parsed.
        CmdResp cmdResp = new CmdResp();

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_RESET_SENSITIVE_PASSWORD, null, cmdResp);

        return cmdResp;
    }

    public CmdResp serialTest(int pkgIndex, byte status, byte[] para) {
        LogUtil.d(TAG, "serialTest pkgIndex: " + pkgIndex + "; status: " + status + "; body: " + StringUtil.hexString(para));
        // 待下发数据
        byte[] serialTestSendByte = null;
        byte[] head = ConvertUtil.int2bytes(pkgIndex);
        // Layout is the int2bytes encoding of pkgIndex, one status byte, then the body; an empty
        // body sends only the index and status.
        serialTestSendByte = new byte[head.length + 1 + para.length];
        System.arraycopy(head, 0, serialTestSendByte, 0, head.length);
        serialTestSendByte[head.length] = status;
        if (para.length > 0) {
            System.arraycopy(para, 0, serialTestSendByte, head.length + 1, para.length);
        }
        LogUtil.d(TAG, "data: " + StringUtil.hexString(serialTestSendByte));

        // Sent under the serial type instead of the system type; the reply is sliced exactly as in
        // ioctl, length at offsets 4 to 7 and payload from offset 8.
        CmdResp cmdResp = new CmdResp();
        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SERIAL, ProtocolConstant.CMD_SERIAL, serialTestSendByte, cmdResp);

        if (cmdResp.getResultCode() == 0) {
            byte[] tmp = cmdResp.getOrgData();
            if (cmdResp.getStatusInt() == 0 && tmp.length >= 8) {
                byte[] recvLenByte = new byte[4];
                System.arraycopy(tmp, 4, recvLenByte, 0, recvLenByte.length);
                LogUtil.d(TAG, "recvLenByte: " + StringUtil.hexString(recvLenByte));
                int recvLenInt = ConvertUtil.bytes2int(recvLenByte);
                LogUtil.d(TAG, "recvLenInt: " + recvLenInt);
                if (recvLenInt > 0 && recvLenInt <= tmp.length - 8) {
                    byte[] recv = new byte[recvLenInt];
                    System.arraycopy(tmp, 8, recv, 0, recvLenInt);
                    cmdResp.setData(recv);
                    LogUtil.d(TAG, "recv: " + StringUtil.hexString(recv));
                }
            }
        }
        return cmdResp;
    }

    /**
     * 控制LED灯
     * Description ESC+P0H+04H →设定LED灯状态
     *
     * @param ledIndex
     * @param status
     * @param delay
     * @return
     */
    public CmdResp setLedStatus(byte ledIndex, byte status, int delay) {
        LogUtil.d(TAG, "setLedStatus ledIndex: " + ledIndex + "; status: " + status + "; timeout: " + delay);
        CmdResp cmdResp = new CmdResp();
        // 待下发数据
        byte[] setLedStatusByte = new byte[1 + 1 + 4];
        // Six-byte body: LED index, status, then the first four bytes of the int2bytes encoding of
        // delay; the reply is not parsed.
        setLedStatusByte[0] = ledIndex;
        setLedStatusByte[1] = status;
        System.arraycopy(ConvertUtil.int2bytes(delay), 0, setLedStatusByte, 2, 4);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(setLedStatusByte));

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_SET_LED_STATUS, setLedStatusByte, cmdResp);

        return cmdResp;
    }

    /**
     * 控制蜂鸣器
     * Description ESC+P0H+05H →设定蜂鸣器状态 描述 设置beep
     *
     * @param beepStatus
     * @param beepDelay
     * @return
     */
    public CmdResp setBeepStatus(byte beepStatus, int beepDelay) {
        LogUtil.d(TAG, "setBeepStatus type: " + beepStatus + "; timeout: " + beepDelay);
        CmdResp cmdResp = new CmdResp();
        // 待下发数据
        byte[] setBeepStatusByte = new byte[1 + 4];
        // Five-byte body: beep status followed by four bytes of the delay; the reply is not
        // parsed.
        setBeepStatusByte[0] = beepStatus;
        System.arraycopy(ConvertUtil.int2bytes(beepDelay), 0, setBeepStatusByte, 1, 4);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(setBeepStatusByte));

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_SET_BEEP_STATUS, setBeepStatusByte, cmdResp);

        return cmdResp;
    }

    /**
     * 控制日志输出状态
     * Description ESC+P0H+02H →日志状态的设定 描述 打开系统日志和关闭系统日志 打开应用日志和关闭应用日志
     *
     * @param isOpenSysLog
     * @param isOpenAppLog
     * @return
     */
    public CmdResp setLogStatus(boolean isOpenSysLog, boolean isOpenAppLog) {
        LogUtil.d(TAG, "setLogStatus isOpenSysLog: " + isOpenSysLog + "; isOpenAppLog: " + isOpenAppLog);
        // The body is always two bytes, the system-log flag first and the application-log flag
        // second.
        CmdResp cmdResp = new CmdResp();
        // 待下发数据
        byte[] setLogStatusByte = new byte[1 + 1];
        setLogStatusByte[0] = (byte) (isOpenSysLog ? 0x01 : 0x00); //0：关闭；1：打开
        setLogStatusByte[1] = (byte) (isOpenAppLog ? 0x01 : 0x00); //0：关闭；1：打开
        LogUtil.d(TAG, "data: " + StringUtil.hexString(setLogStatusByte));

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_SET_LOG_STATUS, setLogStatusByte, cmdResp);

        return cmdResp;
    }


    /**
     * 设置系统时间
     * Description ESC+P0+0x09 → 设置系统时间:
     *
     * <p>
     * 时间格式:YYYYMMDDHHMMSS
     * yyyy MM DD HH MM SS
     * 示例:2018年10月20日13:15 => 20181020131500
     */
    public CmdResp setSystemTime(String time) {
        LogUtil.d(TAG, "setSystemTime time: " + time);
        CmdResp cmdResp = new CmdResp();
        // 待下发数据
        byte[] setSystemTimeByte = new byte[14];
        // Only the first 14 bytes of the default-charset encoding of time are sent; time must
        // encode to at least 14 bytes or arraycopy throws, and anything after them is dropped.
        System.arraycopy(time.getBytes(), 0, setSystemTimeByte, 0, 14);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(setSystemTimeByte));

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_SET_TIME, setSystemTimeByte, cmdResp);
        return cmdResp;
    }

    /**
     * 设置蓝牙名称
     * Description ESC+P0H+03H →蓝牙名称的设定
     *
     * @param btName
     * @return
     */
    public CmdResp setBtName(String btName) {
        LogUtil.d(TAG, "setBtName btName: " + btName);
        CmdResp cmdResp = new CmdResp();
        // 待下发数据
        byte[] btNameByte = btName.getBytes();
        byte[] setBtNameByte = new byte[1 + btNameByte.length];
        // The length prefix is cast to one byte, so only its low eight bits are sent; a 6-byte
        // name gives a 7-byte body starting with 0x06.
        setBtNameByte[0] = (byte) btNameByte.length;
        System.arraycopy(btNameByte, 0, setBtNameByte, 1, btNameByte.length);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(setBtNameByte));

        // 下发获取结果
        cmdResp.send(2, ProtocolConstant.TYPE_SYS, ProtocolConstant.CMD_SYS_SET_BT_NAME, setBtNameByte, cmdResp);
        return cmdResp;
    }
}
