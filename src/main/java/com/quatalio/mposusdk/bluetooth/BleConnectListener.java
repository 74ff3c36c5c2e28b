/*
 * Callbacks reporting how a terminal connect ended, and a later disconnect.
 */
package com.quatalio.mposusdk.bluetooth;

/**
 * 蓝牙连接回调
 */
public interface BleConnectListener {
    void onConnectFail();

    void onConnectTimeout();

    void onDisconnect();

    void onSuccess();
}
