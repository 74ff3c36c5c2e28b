package com.obtatec.m3sdk;

import android.content.Context;

import com.quatalio.mposusdk.TopMposUsdk;
import com.quatalio.mposusdk.protocol.ProtocolConstant;

public class TopUsdkManager {
    private static TopUsdkManager instance;

    /**
     * Lazily creates the single manager; the null check sits outside the lock, so it is not
     * re-checked once the lock is held.
     */
    public static TopUsdkManager getInstance() {
        if (instance == null) {
            synchronized (TopUsdkManager.class) {
                instance = new TopUsdkManager();
            }
        }
        return instance;
    }


    public void init(Context context) {
        // 初始化SDK
        TopMposUsdk.getInstance().init(context);
        // The Bluetooth type with a null port means initCommunication will return -1 until a port is
        // set by a later call.
        TopMposUsdk.setCommunicationType(ProtocolConstant.COMMUNICATION_TYPE_BT, null);
    }
}
