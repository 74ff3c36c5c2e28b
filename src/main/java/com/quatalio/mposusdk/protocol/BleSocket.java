/*
 * Keeps one Bluetooth RFCOMM link, or the port in TopMposUsdk.mCommunicationPort when the
 * communication type is not Bluetooth, and runs request/reply exchanges over it. connect opens the
 * socket on a worker thread under a timer, then starts RecvThread, which takes the socket streams
 * and reads frames made of a 6-byte head and a body whose length sits in head bytes 2–3.
 * bleSendData stores a callback under the hex of frame bytes 4–5, writes the frame and blocks on
 * bleSocketCountDownLatch until RecvThread sees a frame with that code, sendTimeOut runs or
 * disConnect runs. In upload mode a file is streamed instead, pausing on uploadCountDownLatch,
 * which RecvThread releases per device reply. The two threads coordinate through these latches,
 * the callback map and flags in ProtocolConstant.
 */
package com.quatalio.mposusdk.protocol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.bluetooth.BleStateManager;
import com.quatalio.mposusdk.update.UploadCallback;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * @Description: BleSocket
 * @Function: BLE通道协议
 */
public class BleSocket {
    private static final String TAG = "TPW-MUSDK-BleSocket";
    //单例对象
    private static BleSocket instance = new BleSocket();
    //BLE蓝牙设备实例
    private BluetoothDevice mBluetoothDevice = null;
    //蓝牙输出流
    private OutputStream mOutputStream = null;
    //蓝牙Socket
    private BluetoothSocket mBluetoothSocket = null;
    //蓝牙输入流
    private InputStream mInputStream = null;
    //发送数据回调函数
    private ConcurrentHashMap<String, BleSocketSendDataCallback> cmdCallbackMap = null;
    //接收数据线程
    private RecvThread recvThread = null;
    //倒计时
    private CountDownLatch bleSocketCountDownLatch = null;
    /**
     * Enforces the connect timeout; it is cancelled and nulled when the connect succeeds, fails,
     * or disConnect runs.
     */
    private Timer bleConnectTimer;
    /**
     * One-shot gate the upload loop waits on at each pause; RecvThread's upload branch counts it
     * down per reply, and disConnect counts it down after flagging an error.
     */
    private CountDownLatch uploadCountDownLatch;
    /**
     * Type code of the frame bleSendData is waiting on; RecvThread releases
     * bleSocketCountDownLatch only for a frame whose code equals it.
     */
    private String currentTypeCmd;

    /**
     * Private so that callers go through getInstance.
     */
    private BleSocket() {
    }

    /**
     * getInstance：获取实例
     *
     * @return BleSocket
     */
    public synchronized static BleSocket getInstance() {
        // The field is already set by its initializer, so on first call this check finds it
        // non-null; synchronized keeps the check and assignment atomic.
        if (instance == null) {
            instance = new BleSocket();
        }
        return instance;
    }

    /**
     * @param timeout:            连接超时时间
     * @param mBluetoothDevice：蓝牙设备实例
     * @Description: 蓝牙连接服务
     */
    public void connect(final int timeout, final BluetoothDevice mBluetoothDevice) {

        // Bad arguments report failure at once with state 0, without touching the current socket
        // fields.
        if (timeout <= 0 || mBluetoothDevice == null) {
            BleStateManager.getInstance().setBluetoothState(0);
            BleStateManager.getInstance().getBLEConnectResultListener().onConnectFail();
            return;
        }
        // References are dropped so that the send path sees a null output stream until the new
        // RecvThread fetches fresh streams.
        this.mOutputStream = null;
        this.mBluetoothSocket = null;
        this.mInputStream = null;
        this.mBluetoothDevice = mBluetoothDevice;
        //清空待回复的回调
        clearMapCallback();
        // Cancelling any earlier timer means only the newest attempt can report a timeout.
        if (bleConnectTimer != null) {
            bleConnectTimer.cancel();
            bleConnectTimer = null;
        }
        bleConnectTimer = new Timer();
        // If the timer fires before connect returns, the timeout listener runs and the link that
        // comes up later is closed again.
        final TimerTask timeoutTask = new TimerTask() {
            @Override
            public void run() {
                bleConnectTimer.cancel();
                BleStateManager.getInstance().setBluetoothState(0);
                BleStateManager.getInstance().getBLEConnectResultListener().onConnectTimeout();
            }
        };
        // Timer.schedule takes milliseconds, so a timeout of 10000 gives connect() ten seconds.
        bleConnectTimer.schedule(timeoutTask, timeout);
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Creates an unauthenticated RFCOMM socket to a fixed service UUID; connect()
                    // below blocks until the link is up or throws IOException.
                    mBluetoothSocket = BleSocket.this.mBluetoothDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    if (mBluetoothSocket == null) {
                        BleStateManager.getInstance().setBluetoothState(0);
                        BleStateManager.getInstance().getBLEConnectResultListener().onConnectFail();
                    } else {
                        mBluetoothSocket.connect();
                        // TimerTask.cancel returns true only while the task has not yet run, so
                        // winning this race is what lets the success path go on.
                        if (!timeoutTask.cancel()) {
                            mBluetoothSocket.close();
                            return;
                        }
                        if (bleConnectTimer != null) {
                            bleConnectTimer.cancel();
                            bleConnectTimer = null;
                        }
                        //延时一秒接收数据
                        SystemClock.sleep(1000);
                        // RecvThread sets state 2 and fetches the streams; the sleep that follows
                        // gives it time before onSuccess is reported.
                        startReceiveDataThread();
                        //将连接状态发给前台
                        SystemClock.sleep(1200);
                        confirmConnect();
                    }
                } catch (IOException e) {
                    // Covers both socket creation and connect(); cancelling the timer here keeps
                    // the timeout listener from also firing after the failure.
                    LogUtil.e(TAG, "IOException e: " + e);
                    BleStateManager.getInstance().setBluetoothState(0);
                    BleStateManager.getInstance().getBLEConnectResultListener().onConnectFail();
                    if (bleConnectTimer != null) {
                        bleConnectTimer.cancel();
                        bleConnectTimer = null;
                    }
                }
            }
        }.start();
    }

    /**
     * disConnect：断开连接
     *
     * @return true
     */
    public boolean disConnect() {
        // State goes to 0 first so RecvThread's loop condition fails, then both latches are
        // released so blocked senders return, then the streams and socket are closed, which ends a
        // blocking socket read with an IOException.
        LogUtil.d(TAG, "Bluetooth disConnect");
        BleStateManager.getInstance().setBluetoothState(0);
        if (bleConnectTimer != null) {
            bleConnectTimer.cancel();
            bleConnectTimer = null;
        }
        //倒计时清空
        if (bleSocketCountDownLatch != null && bleSocketCountDownLatch.getCount() > 0) {
            // Releases a sender blocked in bleSendData; its callback then gets an empty array from
            // clearMapCallback below.
            bleSocketCountDownLatch.countDown();
        }
        // An upload waiting for a block reply stops as failed.
        if (uploadCountDownLatch != null && uploadCountDownLatch.getCount() > 0) {
            ProtocolConstant.isUploadError = true;
            uploadCountDownLatch.countDown();
        }
        //关闭socket
        if (mBluetoothSocket != null) {
            try {
                if (mOutputStream != null) {
                    mOutputStream.close();
                    mOutputStream = null;
                }
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BleStateManager.BT_MAC_ADDR = null;
        clearMapCallback();
        // Returns true on every path, including when closing throws.
        return true;
    }

    /**
     * Each pending callback gets a zero-length array, which sets a dropped request apart from the
     * null passed on send errors and head timeouts.
     */
    private void clearMapCallback() {
        if (cmdCallbackMap != null) {
            //以空数据通知所有等待的回调，然后清空
            for (Map.Entry<String, BleSocketSendDataCallback> entry : cmdCallbackMap.entrySet()) {
                if (entry != null) {
                    entry.getValue().onReceiveData(new byte[0]);
                }
            }
            cmdCallbackMap.clear();
        }
    }

    /**
     * @param data:                       发送数据
     * @param bleSocketSendDataCallback： 数据接收回调函数
     * @Description: 发送数据
     */
    public void bleSendData(byte[] data, BleSocketSendDataCallback bleSocketSendDataCallback) {
        // With no callback nothing is sent, since a reply could not be delivered.
        if (bleSocketSendDataCallback == null) {
            LogUtil.e(TAG, "bleSocketSendDataCallback is null");
            return;
        }
        // Null data is answered with null at once, on the caller's thread.
        if (data == null) {
            LogUtil.e(TAG, "data is null");
            bleSocketSendDataCallback.onReceiveData(null);
            return;
        }
        // The connection-state and output-stream checks apply only when the communication type is
        // COMMUNICATION_TYPE_BT (Bluetooth); other ports skip them.
        if (BleStateManager.getInstance().getBluetoothState() != 2
                && TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT) {
            LogUtil.e(TAG, "ble is not connected");
            bleSocketSendDataCallback.onReceiveData(null);
            return;
        }
        int sendDataLen = data.length;
        LogUtil.d(TAG, "sendDataLen: " + sendDataLen);
        // An empty frame, or a stream RecvThread has not fetched yet, fails at once with null.
        if ((sendDataLen == 0 || mOutputStream == null)
                && TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT) {
            LogUtil.e(TAG, "sendData data is null or OutputStream is null");
            bleSocketSendDataCallback.onReceiveData(null);
            return;
        }
        // In update mode UPLOAD the file at uploadFilePath is streamed in place of data, and no
        // callback is registered under a type code.
        if (ProtocolConstant.globalUpdateMode == ProtocolConstant.UPDATE_MODE_UPLOAD && !ProtocolConstant.isUploadEnd) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(new File(ProtocolConstant.uploadFilePath));
                int readLen = 0;
                int totalReadLen = 0;
                // Reset so an error left from an earlier upload does not stop this one at its
                // first block.
                ProtocolConstant.isUploadError = false;
                // The latch is open before a block goes out, so a reply that comes at once finds it.
                uploadCountDownLatch = new CountDownLatch(1);
                while (true) {
                    // A fresh 512-byte buffer per read; on a short last read the bytes past
                    // readLen stay zero, and the logged hex shows all 512.
                    byte[] readByte = new byte[512];
                    readLen = inputStream.read(readByte);
                    if (readLen > 0) {
                        if (TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT) {
                            mOutputStream.write(readByte, 0, readLen);
                        } else {
                            TopMposUsdk.mCommunicationPort.send(readByte, 0, readLen);
                        }
                        totalReadLen = totalReadLen + readLen;
                        LogUtil.d(TAG, "send file index: " + totalReadLen + "; readLen: " + readLen + "; readByte: " + StringUtil.hexString(readByte));
                        UploadCallback uploadCallback = ProtocolConstant.uploadCallback;
                        if (uploadCallback != null) {
                            // Progress is bytes sent so far against the declared file size,
                            // reported after every write.
                            uploadCallback.onUploadProgress(totalReadLen, ProtocolConstant.uploadFileSize);
                        }
                        // An error RecvThread flagged while this block went out ends the loop
                        // before any wait.
                        if (ProtocolConstant.isUploadError) {
                            LogUtil.e(TAG, "upload error");
                            break;
                        }
                        // Pauses fall where totalReadLen is a multiple of both 512 and
                        // uploadEachSendSize; with size 10240 and each 2048 the loop waits after
                        // 2048, 4096, 6144 and 8192 bytes, and the read reaching 10240 takes the
                        // else branch for a final wait.
                        if (totalReadLen < ProtocolConstant.uploadFileSize) {
                            if (totalReadLen % ProtocolConstant.uploadEachSendSize == 0) {
                                LogUtil.d(TAG, "wait for each ...");
                                try {
                                    uploadCountDownLatch.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // A new latch after each wait, so the next block waits for its own
                                // reply.
                                uploadCountDownLatch = new CountDownLatch(1);
                                // A refused block or a dropped link ends the upload here.
                                if (ProtocolConstant.isUploadError) {
                                    break;
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "wait for end ...");
                            try {
                                uploadCountDownLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    } else {
                        // End of file before uploadFileSize is reached ends the loop without a
                        // final wait.
                        LogUtil.e(TAG, "read file failed error: " + readLen);
                        break;
                    }
                }
                // The callback gets null whatever the outcome; success or failure is read from
                // isUploadError.
                bleSocketSendDataCallback.onReceiveData(null);
                // Also frees any sender still blocked on the normal reply latch.
                if (bleSocketCountDownLatch != null && bleSocketCountDownLatch.getCount() > 0) {
                    bleSocketCountDownLatch.countDown();
                }
                return;
            } catch (IOException e) {
                LogUtil.e(TAG, "upload write exception error: " + e.getMessage());
                e.printStackTrace();
                // A file open or write failure drops the link; this callback is not called on this
                // path, as it was never put in the map.
                if (BleStateManager.getInstance().getBluetoothState() != 0) {
                    //未断开则断开连接
                    disConnect();
                }
                return;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The map is made lazily on the first normal send.
        if (cmdCallbackMap == null) {
            cmdCallbackMap = new ConcurrentHashMap<>();
        }
        // Frame bytes 4 and 5 form the type code, so data must hold at least 6 bytes; the hex of
        // those two bytes is the map key.
        String lastTwo = StringUtil.hexString(new byte[]{data[4], data[5]});
        // A second send with the same code replaces the earlier callback, which then is never
        // called.
        cmdCallbackMap.put(lastTwo, bleSocketSendDataCallback);
        currentTypeCmd = lastTwo;
        // A latch still at 1 from an unfinished earlier send is reused; otherwise a new one is
        // made.
        if (bleSocketCountDownLatch == null || bleSocketCountDownLatch.getCount() <= 0) {
            bleSocketCountDownLatch = new CountDownLatch(1);
        }
        try {
            int sendDataNum = 0;
            while (sendDataNum < sendDataLen) {
                // Writes in pieces of at most 2048 bytes; 5000 bytes go out as 2048, 2048 and 904.
                int sendBufLen = Math.min(sendDataLen - sendDataNum, 2048);
                LogUtil.d2(TAG, "send: " + ConvertUtil.byte2hex(data, sendDataNum, sendBufLen));
                if (TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT) {
                    mOutputStream.write(data, sendDataNum, sendBufLen);

                } else {
                    TopMposUsdk.mCommunicationPort.send(data, sendDataNum, sendBufLen);
                }
                sendDataNum += sendBufLen;
            }
            try {
                // Blocks the caller with no time limit, until RecvThread handles a frame or head
                // timeout for currentTypeCmd, sendTimeOut runs, an upload ends, or disConnect
                // runs.
                bleSocketCountDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "normal write exception error: " + e.getMessage());
            e.printStackTrace();
            if (BleStateManager.getInstance().getBluetoothState() != 0) {
                //未断开则断开连接
                disConnect();
            }
        }

        // Cleared so a later frame with this code no longer counts as the awaited reply.
        currentTypeCmd = null;
    }

    /**
     * sendTimeOut：发送超时
     *
     * @param lastTwo 超时命令的类型码
     */
    public void sendTimeOut(String lastTwo) {
        // Releases the blocked sender and drops the callback without calling it, so a reply that
        // comes later for this code finds no callback.
        if (bleSocketCountDownLatch != null && bleSocketCountDownLatch.getCount() > 0) {
            bleSocketCountDownLatch.countDown();
        }
        if (cmdCallbackMap != null) {
            cmdCallbackMap.remove(lastTwo);
        }
    }

    /**
     * confirmConnect：确认连接
     */
    private void confirmConnect() {
        // State 2 is what bleSendData requires before it sends on Bluetooth.
        BleStateManager.getInstance().setBluetoothState(2);
        BleStateManager.getInstance().getBLEConnectResultListener().onSuccess();
    }

    /**
     * startReceiveDataThread：启动接收数据线程
     */
    public void startReceiveDataThread() {
        // Set before the thread starts, because RecvThread's loop ends at once on Bluetooth if the
        // state is not 2.
        BleStateManager.getInstance().setBluetoothState(2);
        // Stops any earlier receive thread so two readers do not share the stream.
        stopRecvDataThread();
        recvThread = new RecvThread();
        recvThread.start();
    }

    /**
     * stopRecvDataThread：停止接收数据线程
     */
    public void stopRecvDataThread() {
        if (recvThread != null && recvThread.isAlive()) {
            // RecvThread never checks its interrupt flag, so the old thread ends only when its
            // loop condition fails or its read throws.
            recvThread.interrupt();
        }
        recvThread = null;
    }

    /**
     * Gathers packDataLen bytes using readByte as scratch, but stops once 2 s have passed since
     * entry and returns what arrived, so the result can be shorter; a length of 0 returns an empty
     * array at once.
     */
    private byte[] bleReceiveBodyData(InputStream bleTmpInputStream, int packDataLen, byte[] readByte) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int recvLen = 0;
        long beginRecvBodyTime = System.currentTimeMillis();
        while (packDataLen > 0) {
            int timeout = 2000;
            if (System.currentTimeMillis() - beginRecvBodyTime > timeout) {
                LogUtil.e(TAG, "receive body data timeout");
                break;
            }
            if (TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT) {
                // Reads are capped at the bytes still owed so that the next frame's head is not
                // consumed.
                recvLen = bleTmpInputStream.read(readByte, 0, packDataLen);
            } else {
                recvLen = TopMposUsdk.mCommunicationPort.recv(readByte, 0, packDataLen);
            }
            if (recvLen > 0) {
                packDataLen = packDataLen - recvLen;
                byteArrayOutputStream.write(readByte, 0, recvLen);
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns false only when a normal head times out; upload replies, a failed upload read and a
     * complete head all return true, and headBuffer is filled only by a complete head.
     */
    private boolean bleReceiveHeadData(byte[] headBuffer, byte[] readByte) throws IOException {
        LogUtil.d(TAG, "bleReceiveHeadData: " + ProtocolConstant.globalUpdateMode);
        if (ProtocolConstant.globalUpdateMode == ProtocolConstant.UPDATE_MODE_START && !ProtocolConstant.isUploadEnd) {
            int uploadRecvCount = 0;
            while (true) {
                int readLength = 0;
                // Each read of up to 64 bytes is treated as one device reply.
                int readBufLen = 64;
                byte[] aReadByte = new byte[readBufLen];
                if (TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT) {
                    readLength = mInputStream.read(aReadByte, 0, readBufLen);
                } else {
                    readLength = TopMposUsdk.mCommunicationPort.recv(aReadByte, 0, readBufLen);
                }
                // On other ports a zero-length read means nothing arrived yet, so it polls again.
                if (readLength == 0 && TopMposUsdk.getCommunicationType() != ProtocolConstant.COMMUNICATION_TYPE_BT) {
                    continue;
                } else if (readLength < 0) {
                    LogUtil.e(TAG, "read failed");
                    return true;
                }
                // A refusal is recorded before the sender wakes, since it checks isUploadError
                // right after its next chunk.
                if (uploadRecvCount < ProtocolConstant.uploadFileSize / ProtocolConstant.uploadEachSendSize && !(aReadByte[0] == 111 && aReadByte[1] == 107)) {
                    ProtocolConstant.isUploadError = true;
                }
                // A reply of any content wakes the upload loop waiting on its block.
                if (readLength > 0 && uploadCountDownLatch != null && uploadCountDownLatch.getCount() > 0) {
                    uploadCountDownLatch.countDown();
                    LogUtil.d(TAG, "upload read end");
                }
                uploadRecvCount++;
                LogUtil.d(TAG, "count: " + uploadRecvCount + "; readLength: " + readLength + "; index: " + readLength + "; data: " + StringUtil.hexString(aReadByte));
                // In the example above isUploadEnd turns true at the fifth reply, and the sixth
                // reply returns below.
                if (uploadRecvCount >= (ProtocolConstant.uploadFileSize / ProtocolConstant.uploadEachSendSize)) {
                    ProtocolConstant.isUploadEnd = true;
                } else {
                    ProtocolConstant.isUploadEnd = false;
                }
                if (uploadRecvCount >= (ProtocolConstant.uploadFileSize / ProtocolConstant.uploadEachSendSize) + 1) {
                    LogUtil.d(TAG, "upload end");
                    return true;
                }
                //设备回复"ok"则继续接收
                if (aReadByte[0] == 111 && aReadByte[1] == 107) {
                    continue;
                } else {
                    LogUtil.d(TAG, "upload failed");
                    ProtocolConstant.isUploadError = true;
                }
                // Any reply not starting with 111, 107 returns after flagging the error, so the
                // counter restarts at 0 on the next call.
                return true;
            }
        } else {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int recvLen = 0;
            long beginRecvHeadTime = System.currentTimeMillis();
            // A head is always 6 bytes: body length in bytes 2–3, type code in bytes 4–5.
            int headLen = 6;
            while (headLen > 0) {
                // 2 s normally, 10 s while isNeedModTime is set.
                int timeout = 2000;
                if (ProtocolConstant.isNeedModTime){
                    timeout = 10000;
                }
                // Measured from entry; since RecvThread calls this without pause, an idle link
                // returns false every 2 s (or 10 s).
                if (System.currentTimeMillis() - beginRecvHeadTime > timeout) {
                    LogUtil.e(TAG, "receive head data timeout: " + timeout);
                    return false;
                }
                if (TopMposUsdk.getCommunicationType() == ProtocolConstant.COMMUNICATION_TYPE_BT) {
                    recvLen = mInputStream.read(readByte, 0, headLen);
                } else {
                    recvLen = TopMposUsdk.mCommunicationPort.recv(readByte, 0, headLen);
                }
                if (recvLen > 0) {
                    headLen = headLen - recvLen;
                    byteArrayOutputStream.write(readByte, 0, recvLen);
                }
            }
            byte[] recvHeadBuffer = byteArrayOutputStream.toByteArray();
            // Copied only once all 6 bytes have arrived, so on a timeout headBuffer keeps the
            // previous frame's head.
            System.arraycopy(recvHeadBuffer, 0, headBuffer, 0, 6);
        }
        return true;
    }

    /**
     * RecvThread：接收线程
     */
    public class RecvThread extends Thread {
        private RecvThread() {
        }

        public void run() {
            super.run();
            // Sized past 65535, the largest length two bytes can hold, plus the head, so the
            // scratch buffer fits any body.
            byte[] recvTotalBuffer = new byte[65537 + 6];
            byte[] head_byte = new byte[6];
            byte[] body_length_byte = new byte[2];
            try {
                //仅蓝牙通信时获取Socket的输入输出流
                if (ProtocolConstant.globalCommunication == ProtocolConstant.COMMUNICATION_TYPE_BT) {
                    mOutputStream = mBluetoothSocket.getOutputStream();
                    mInputStream = mBluetoothSocket.getInputStream();
                }
                // The loop keeps running while the state is 2 or the global communication is
                // COMMUNICATION_TYPE_OTHER; a null input stream on Bluetooth makes it spin without
                // sleeping.
                while (BleStateManager.getInstance().getBluetoothState() == 2
                        || ProtocolConstant.globalCommunication == ProtocolConstant.COMMUNICATION_TYPE_OTHER) {
                    if (mInputStream == null && ProtocolConstant.globalCommunication == ProtocolConstant.COMMUNICATION_TYPE_BT) {
                        LogUtil.e(TAG, "mInputStream == null");
                        continue;
                    } else {
                        // Returns false only on a head timeout; RecvThread then treats it as a
                        // failed reply.
                        boolean isReadHead = bleReceiveHeadData(head_byte, recvTotalBuffer);
                        if (!isReadHead) {
                            LogUtil.e(TAG, "read head data failed");
                            BleSocketSendDataCallback bleSocketSendDataCallback = null;
                            // head_byte still holds the previous frame's head (zeros before any
                            // frame), so that code's callback gets null, and the sender is
                            // released only if the code matches currentTypeCmd.
                            String lastTwo = StringUtil.hexString(new byte[]{head_byte[4], head_byte[5]});
                            if (cmdCallbackMap != null) {
                                bleSocketSendDataCallback = cmdCallbackMap.remove(lastTwo);
                            }
                            if (lastTwo.equals(currentTypeCmd)) {
                                if (bleSocketCountDownLatch != null) {
                                    bleSocketCountDownLatch.countDown();
                                }
                            }
                            if (bleSocketSendDataCallback != null) {
                                bleSocketSendDataCallback.onReceiveData(null);
                            }
                            continue;
                        }
                        // In update mode UPLOAD any head read, including an upload reply, releases the
                        // waiting sender and no body is read.
                        if (ProtocolConstant.globalUpdateMode == ProtocolConstant.UPDATE_MODE_UPLOAD) {
                            if (bleSocketCountDownLatch != null && bleSocketCountDownLatch.getCount() > 0) {
                                bleSocketCountDownLatch.countDown();
                            }
                            continue;
                        }
                        //得到包体长度
                        System.arraycopy(head_byte, 2, body_length_byte, 0, 2);
                        // Big-endian length: head bytes 0x01 and 0x2C give 300.
                        int body_length = (body_length_byte[0] & 0xff) << 8 | (body_length_byte[1] & 0xff);
                        byte[] recvDataBuffer = bleReceiveBodyData(mInputStream, body_length, recvTotalBuffer);
                        int totalSize = body_length + 6;
                        // If the body read timed out short, the tail of returnData stays zero.
                        byte[] returnData = new byte[totalSize];
                        System.arraycopy(head_byte, 0, returnData, 0, 6);
                        System.arraycopy(recvDataBuffer, 0, returnData, 6, recvDataBuffer.length);
                        LogUtil.d2(TAG, "recv: " + ConvertUtil.byte2hex(returnData, 0, totalSize));
                        String lastTwo = StringUtil.hexString(new byte[]{head_byte[4], head_byte[5]});
                        BleSocketSendDataCallback bleSocketSendDataCallback = null;
                        if (cmdCallbackMap != null) {
                            // Removing the callback makes it fire at most once per registration.
                            bleSocketSendDataCallback = cmdCallbackMap.remove(lastTwo);
                        }
                        // Only a frame for the awaited code releases the sender; other frames
                        // still reach their callbacks.
                        if (lastTwo.equals(currentTypeCmd)) {
                            if (bleSocketCountDownLatch != null) {
                                bleSocketCountDownLatch.countDown();
                            }
                        }
                        if (bleSocketSendDataCallback != null) {
                            // Runs on the receive thread, so a slow callback delays reading the
                            // next frame.
                            bleSocketSendDataCallback.onReceiveData(returnData);
                        }
                    }
                }
            } catch (IOException e) {
                // A read error ends the thread and drops the link, unless the state already shows
                // 0.
                e.printStackTrace();
                LogUtil.e(TAG, "read failed e: " + e);
                if (BleStateManager.getInstance().getBluetoothState() != 0) {
                    //未断开则断开连接
                    disConnect();
                }
            }
        }
    }
}
