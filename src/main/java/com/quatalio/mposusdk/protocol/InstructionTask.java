/*
 * Runs one queued command: run sends the packed frame over BleSocket and hands each received chunk
 * to handlerResult, which reassembles a frame with the composData state machine, checks it against
 * the sent command and reports through the callback. A timer started in the constructor reports a
 * timeout instead when no answer arrives in time. isReturn is guarded by the task's monitor, which
 * both the timer and handlerResult hold, and it keeps the report to one. Parsing state lives in
 * fields, so a frame can span several chunks.
 */
package com.quatalio.mposusdk.protocol;

import com.quatalio.mposusdk.priority.BasicTask;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>指令任务
 * <p>通过创建指令任务来执行需要发送的指令
 * <p>通过判断指令接收的数据报文是否与发送时一致以判定是否为设备针对该条指令的返回
 */
public class InstructionTask extends BasicTask {
    private static final String TAG = "TPW-MUSDK-InstructionTask";

    private STRSendData mStrSendData;
    private InstructionSendDataCallback mCallback;
    private boolean isReturn;
    private final Timer timer = new Timer();
    /**
     * Holds one incoming frame; composData rejects a declared length that does not fit the space
     * left after the header.
     */
    private ByteBuffer readData = ByteBuffer.allocate(1050);
    /**
     * composData states: 0 STX, 1 flag, 2 length, 3 payload, 4 LRC, 5 end byte, 6 complete; the
     * state is kept across chunks.
     */
    private int readstatus = 0;
    /**
     * Tells which of the two length bytes comes next: 0 for the high byte, 1 for the low byte.
     */
    private int indLen = 0;
    private int needLen = 0;

    /**
     * 指令任务
     *
     * @param strSendData   待发送数据
     * @param timeoutSecond 超时时间（单位：秒）
     * @param callback      返回结果回调
     */
    public InstructionTask(STRSendData strSendData, int timeoutSecond, InstructionSendDataCallback callback) {
        mStrSendData = strSendData;
        mCallback = callback;
        isReturn = false;
        // Each task gets its own timer started at construction, so the timeout counts queue
        // waiting time as well as the exchange; an answer cancels it.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                synchronized (InstructionTask.this) {
                    if (isReturn) {
                        return;
                    }

                    // Reported before BleSocket is told of the timeout, with type and cmd given as
                    // a hex string; isReturn then makes later replies and a still-queued run do
                    // nothing.
                    mCallback.onReceiveData((byte) -95, null);
                    BleSocket.getInstance().sendTimeOut(StringUtil.hexString(new byte[]{mStrSendData.cType, mStrSendData.cCMD}));
                    isReturn = true;
                }
            }
        }, timeoutSecond * 1000L);
    }

    private boolean composData(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            byte cCheckSum = 0;
            byte b = data[i];
            switch (readstatus) {
                case 0: // STX
                    if (b == ProtocolConfig.STX) {
                        readData.put(b);
                        readstatus = 1;
                    } else {
                        ((Buffer) readData).clear();
                    }
                    break;
                case 1: // FLAG
                    readData.put(b);
                    readstatus = 2;
                    break;
                case 2: // len
                    readData.put(b);
                    if (indLen == 1) {
                        indLen = 0;
                        int len = b & 0xff;
                        // Combines the high byte kept earlier with this low byte: 0x01 followed by
                        // 0x2C gives needLen 0x012C = 300.
                        needLen = (needLen << 8) & 0xff00 | len;
                        if (needLen >= readData.remaining()) {
                            ((Buffer) readData).clear();
                            readstatus = 0;
                            needLen = 0;
                            return false;
                        }
                        readstatus = 3;
                    } else {
                        needLen = b;
                        indLen++;
                    }
                    break;
                case 3: // 数据
                    if (needLen > 0) {
                        // If the rest of the chunk fits within the outstanding length, all of it
                        // is taken and the remainder is awaited in the next chunk. Otherwise
                        // exactly needLen bytes are taken, and i is set so that the loop's
                        // increment lands on the LRC byte.
                        if (data.length - i <= needLen) {
                            readData.put(data, i, data.length - i);
                            needLen = needLen - (data.length - i);
                            i = data.length;
                        } else {
                            readData.put(data, i, needLen);
                            i = (i + needLen) - 1;
                            needLen = 0;
                        }
                    }

                    if (needLen == 0) {
                        readstatus = 4;
                    }
                    break;
                case 4: // LRC
                    cCheckSum = b;
                    byte lrc = 0;
                    // The LRC is an XOR over the buffer from index 2, the high length byte,
                    // onward, so STX and the flag are left out.
                    for (int j = 2; j <= readData.position(); j++) {
                        lrc = (byte) (lrc ^ readData.get(j));
                    }
                    if (cCheckSum != lrc) {
                        ((Buffer) readData).clear();
                        readstatus = 0;
                        return false;
                    }
                    readstatus = 5;
                    break;
                case 5: // 结束符
                    // Only an end byte of 64 completes a frame and returns true; any other byte
                    // drops the frame.
                    if (b == 64) {
                        readstatus = 6;
                        return true;
                    } else {
                        ((Buffer) readData).clear();
                        readstatus = 0;
                        return false;
                    }
                default:
                    break;
            }
        }

        return false;
    }

    // 获取通信后返回的有效数据
    private byte[] getValidData(STRSendData pSTRRecvData) {
        // cTotleLen is turned into hex digits and parsed base 16, so 0x00 0x09 gives 9, and after
        // subtracting 5 the first 4 bytes of cBuf are returned. A total of 5 or less, or one not
        // below cBuf's size, gives an empty array.
        int PackLen = Integer.parseInt(ConvertUtil.bytesToHexString(pSTRRecvData.cTotleLen), 16);
        if (PackLen >= pSTRRecvData.cBuf.length) {
            return new byte[0];
        }

        PackLen -= 5;
        if (PackLen <= 0) {
            return new byte[0];
        }

        byte[] validData = new byte[PackLen];
        System.arraycopy(pSTRRecvData.cBuf, 0, validData, 0, PackLen);
        return validData;
    }

    private synchronized void handlerResult(byte[] data) {
        if (isReturn) {
            LogUtil.d(TAG, "MposBluetoothSocket.getInstance().sendTimeOut() return");
            return;
        }

        if (data == null) {
            LogUtil.e(TAG, "data is null");
            isReturn = true;
            timer.cancel();
            mCallback.onReceiveData((byte) -96, null);
            return;
        }

        // 数据包组包: a frame that goes on in a later chunk is awaited, a broken one is reported
        boolean isWhole = composData(data);
        // false with readstatus other than 0 means the frame is still incomplete, so nothing is
        // reported and the timer keeps running; false with readstatus 0 means the frame was
        // malformed.
        if (!isWhole && readstatus != 0) {
            return;
        }
        isReturn = true;
        timer.cancel();
        if (!isWhole) {
            LogUtil.d(TAG, "compos data  fail");
            mCallback.onReceiveData(ResultCodeDef.RESULT_DATA_ERROR, null);
            return;
        }
        ((Buffer) readData).flip();
        byte[] readDataByte = new byte[readData.remaining()];
        readData.get(readDataByte, 0, readDataByte.length);

        STRSendData recvData = STRSendData.creatCmdSTR(readDataByte);

        ((Buffer) readData).clear();
        readstatus = 0;

        LogUtil.d(TAG, "recv: " + recvData.toString());

        // 指令判断
        if (!mStrSendData.recvDataExist(recvData)) {
            mCallback.onReceiveData((byte) -96, null);
            return;
        }

        mCallback.onReceiveData(recvData.cSTACode, getValidData(recvData));
    }

    /**
     * 执行待发送指令
     */
    @Override
    public void run() {
        if (mCallback == null) {
            return;
        }

        // The timeout may already have fired while the task waited in the queue; in that case
        // nothing is sent.
        if (isReturn) {
            LogUtil.d(TAG, "InstructionTask: run() isReturn = true");
            return;
        }

        LogUtil.d(TAG, "send          : " + mStrSendData.toString());

        BleSocketSendDataCallback callback = new BleSocketSendDataCallback() {
            @Override
            public void onReceiveData(byte[] data) {
                handlerResult(data);
            }
        };

        BleSocket.getInstance().bleSendData(mStrSendData.getCmdByte(), callback);
    }
}
