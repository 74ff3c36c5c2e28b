/*
 * Entry point of the SDK: a lazily created singleton that holds the application context and hands
 * out the singleton of each device module. Communication state is static. setCommunicationType
 * stores the type in ProtocolConstant.globalCommunication and the port in mCommunicationPort.
 * initCommunication then opens that port and starts the BleSocket receive thread, and
 * releaseCommunication stops that thread before closing the port. init must run before
 * getBleModule, the only getter that uses the stored context.
 */
package com.quatalio.mposusdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.quatalio.mposusdk.bluetooth.BleModule;
import com.quatalio.mposusdk.card.CardModule;
import com.quatalio.mposusdk.communication.CommunicationPort;
import com.quatalio.mposusdk.emv.EmvModule;
import com.quatalio.mposusdk.icc.IccModule;
import com.quatalio.mposusdk.msr.MsrModule;
import com.quatalio.mposusdk.nfc.NfcModule;
import com.quatalio.mposusdk.ped.PedModule;
import com.quatalio.mposusdk.printer.PrinterModule;
import com.quatalio.mposusdk.protocol.BleSocket;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.scancode.ScanCodeModule;
import com.quatalio.mposusdk.sys.SysModule;
import com.quatalio.mposusdk.update.UpdateModule;
import com.quatalio.mposusdk.utils.LogUtil;

/**
 * <p>
 * SDK入口，提供各功能模块
 */

public class TopMposUsdk {

    private static final String TAG = "TPW-MUSDK-TopMposUsdk";
    private Context mContext;
    /**
     * Shared by initCommunication and releaseCommunication; while it is null, both return -1
     * without touching BleSocket.
     */
    public static CommunicationPort mCommunicationPort;

    @SuppressLint("StaticFieldLeak")
    private static TopMposUsdk instance;

    public static TopMposUsdk getInstance() {
        // The whole check-and-create runs under the class lock, so concurrent first calls build
        // only one instance; if construction throws, null is returned and the next call tries
        // again.
        synchronized (TopMposUsdk.class) {
            if (instance == null) {
                try {
                    instance = new TopMposUsdk();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return instance;
        }
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, since the static singleton
        // outlives any Activity.
        this.mContext = context.getApplicationContext();
    }


    /**
     * SetCommunicationType
     * <p>
     * 设置通信类型及通信通道
     *
     * @param communicationType 通信类型
     */
    public static void setCommunicationType(int communicationType, CommunicationPort communicationPort) {
        LogUtil.d(TAG, "SetCommunicationType communicationType: " + communicationType);
        // Overwrites any earlier type and port; it neither closes the old port nor opens the new
        // one.
        ProtocolConstant.globalCommunication = communicationType;
        mCommunicationPort = communicationPort;
    }

    public static int getCommunicationType() {
        return ProtocolConstant.globalCommunication;
    }

    /**
     * initCommunication
     * <p>
     * 打开通道并启动数据接收线程
     *
     * @return int (-1:未设置通道，否则为open的返回值)
     */
    public static int initCommunication() {
        if (mCommunicationPort == null) {
            LogUtil.e(TAG, "initCommunication mCommunicationPort == null");
            return -1;
        }
        // Returns open's own result unchanged, leaving callers to compare it themselves.
        int ret = mCommunicationPort.open();
        LogUtil.d(TAG, "open ret: " + ret);
        BleSocket.getInstance().startReceiveDataThread();
        return ret;
    }

    /**
     * ReleaseCommunication
     * <p>
     * 释放通道指令通道；
     *
     * @return int (-1:未设置通道，否则为close的返回值)
     */
    public static int releaseCommunication() {
        if (mCommunicationPort == null) {
            LogUtil.e(TAG, "releaseCommunication mCommunicationPort == null");
            return -1;
        }
        // The receive thread is stopped before the port closes, reversing initCommunication's
        // order.
        BleSocket.getInstance().stopRecvDataThread();
        return mCommunicationPort.close();
    }


    /**
     * 获取蓝牙模块
     */
    public BleModule getBleModule() {
        // Before init, mContext is still null and is passed to BleModule as such.
        return BleModule.getInstance(mContext);
    }

    /**
     * 获取系统模块
     */
    public SysModule getSysModule() {
        // Like the getters below, delegates to the module's getInstance and keeps no reference
        // here.
        return SysModule.getInstance();
    }

    /**
     * 获取NFC模块
     */
    public NfcModule getNfcModule() {
        return NfcModule.getInstance();
    }

    /**
     * 获取IC卡模块
     */
    public IccModule getIccModule() {
        return IccModule.getInstance();
    }

    /**
     * 获取MSR模块
     */
    public MsrModule getMsrModule() {
        return MsrModule.getInstance();
    }

    /**
     * 获取刷卡模块
     */
    public CardModule getCardModule() {
        return CardModule.getInstance();
    }

    /**
     * 获取PED模块(密码)
     */
    public PedModule getPedModule() {
        return PedModule.getInstance();
    }


    /**
     * EMV模块
     */
    public EmvModule getEmvModule() {
        return EmvModule.getInstance();
    }

    /**
     * 获取打印模块
     */
    public PrinterModule getPrinterModule() {
        return PrinterModule.getInstance();
    }

    /**
     * 获取扫码模块
     */
    public ScanCodeModule getScanCodeModule() {
        return ScanCodeModule.getInstance();
    }

    /**
     * 获取更新模块
     */
    public UpdateModule getUpdateModule() {
        return UpdateModule.getInstance();
    }


}
