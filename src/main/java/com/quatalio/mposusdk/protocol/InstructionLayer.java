/*
 * Turns a command type, command code and payload into a framed STRSendData, wraps it in an
 * InstructionTask with a priority and timeout, and feeds it to one lazily started TaskQueue.
 * sendIns is the entry point: createInstructionTask builds the [type, cmd, length, payload] array,
 * packSendData moves those bytes into the frame fields, and packSend derives the total length.
 * Failures before queuing are reported straight through the callback on the calling thread.
 */
package com.quatalio.mposusdk.protocol;

import com.quatalio.mposusdk.bluetooth.BleStateManager;
import com.quatalio.mposusdk.priority.Priority;
import com.quatalio.mposusdk.priority.TaskQueue;
import com.quatalio.mposusdk.utils.Tools;

/**
 * <p>指令层
 * <p>负责管理正在执行的任务队列
 */
public class InstructionLayer {
    private static final String TAG = "TPW-MUSDK-InstructionLayer";
    private static InstructionLayer instance = new InstructionLayer();
    private TaskQueue taskQueue;

    private InstructionLayer() {
    }

    private InstructionTask createInstructionTask(int timeoutSecond, byte type, byte cmd, byte length, byte[] data, InstructionSendDataCallback callback) {
        byte[] dataByte;
        if (data != null) {
            // The three header bytes come first so that packSendData can read type, cmd and length
            // at the fixed indexes 0, 1 and 2.
            dataByte = new byte[data.length + 3];
            dataByte[0] = type;
            dataByte[1] = cmd;
            dataByte[2] = length;
            System.arraycopy(data, 0, dataByte, 3, data.length);
        } else {
            dataByte = new byte[]{type, cmd, length};
        }

        Priority priority = getPriorityForType(type, cmd);
        STRSendData strSendData = packSendData(dataByte);
        InstructionTask instructionTask = new InstructionTask(strSendData, timeoutSecond, callback);
        instructionTask.setPriority(priority);
        return instructionTask;
    }

    /**
     * 获取指令层实例
     *
     * @return 指令层实例
     */
    public static synchronized InstructionLayer getInstance() {
        if (instance == null) {
            instance = new InstructionLayer();
        }
        return instance;
    }

    /**
     * Only NFC commands and the system device-info command are raised to HIGH; every other
     * command, including the other system commands, stays DEFAULT.
     */
    private Priority getPriorityForType(int type, int cmd) {
        Priority priority = Priority.DEFAULT;
        switch (type) {
            case ProtocolConstant.TYPE_NFC:
                return Priority.HIGH;

            case ProtocolConstant.TYPE_SYS:
                switch (cmd) {
                    case ProtocolConstant.CMD_SYS_GET_DEVICE_INFO:
                        return Priority.HIGH;

                    default:
                        break;
                }
                break;
        }
        return priority;
    }

    /**
     * 计算并写入数据包总长度
     *
     * @param pSTRSendData 待发送数据
     */
    public void packSend(STRSendData pSTRSendData) {
        // The total is the two-byte payload length plus 4; for example, a length of 0x0005 gives
        // 9.
        short len = (short) (Tools.ByteToShort(pSTRSendData.cLen) + 4);
        Tools.ShortToByte(pSTRSendData.cTotleLen, len);
    }

    /**
     * 将待发送数据封装为准备发送数据结构
     *
     * @param data 待发送数据
     * @return 准备发送数据结构
     */
    public STRSendData packSendData(byte[] data) {
        STRSendData strSendData = new STRSendData();

        // A null array returns the fresh STRSendData without setting STX, type, command or any
        // length.
        if (data == null) {
            return strSendData;
        }

        strSendData.cSTX = ProtocolConfig.STX;
        strSendData.cFrame = 0x00;
        if (data.length > 0xff) {// 大于255
            // The high length byte comes from the payload length, without the three header bytes.
            strSendData.cLen[0] = (byte) ((data.length - 3) / 256);// 数据长度高位
        } else {
            strSendData.cLen[0] = 0;
        }
        // The low length byte is the caller's byte and is not recomputed. With a 300-byte payload
        // the array is 303 long, the high byte is 300 / 256 = 1 and the low byte is 44, giving
        // 0x012C = 300.
        strSendData.cLen[1] = data[2];

        strSendData.cType = data[0];
        strSendData.cCMD = data[1];
        if (data.length > 3) {
            System.arraycopy(data, 3, strSendData.cBuf, 0, data.length - 3);
        }

        packSend(strSendData);
        return strSendData;
    }

    /**
     * 提交指令
     *
     * @param timeoutSecond 设置指令执行超时时间（单位：秒）
     * @param type          指令类型
     * @param cmd           指令
     * @param length        数据长度
     * @param data          数据
     * @param callback      指令结果回调
     */
    public synchronized void sendIns(int timeoutSecond, byte type, byte cmd, byte length, byte[] data, InstructionSendDataCallback callback) {
        if (taskQueue == null) {
            // Created and started on the first sendIns, then reused for every later command.
            taskQueue = new TaskQueue(1);
            taskQueue.start();
        }

        // When the Bluetooth state is not 2 and globalCommunication is COMMUNICATION_TYPE_BT, the
        // command fails with RESULT_NO_CONNECTION without being queued.
        if (BleStateManager.getInstance().getBluetoothState() != 2 && ProtocolConstant.globalCommunication == ProtocolConstant.COMMUNICATION_TYPE_BT) {
            callback.onReceiveData(ResultCodeDef.RESULT_NO_CONNECTION, null);
            return;
        }

        // A -1 from add becomes an immediate callback with code 65, so a caller waiting on the
        // reply is still released.
        int result = taskQueue.add(createInstructionTask(timeoutSecond, type, cmd, length, data, callback));
        if (result == -1) {
            callback.onReceiveData((byte) 65, null);
        }
    }
}
