/*
 * Callbacks for one discovery run: each new device, its end, or an error.
 */
package com.quatalio.mposusdk.bluetooth;

/**
 * 蓝牙搜索回调
 */
public interface BleSearchListener {
    void discoverComplete();

    void discoverOneDevice(BleDeviceInfo bleDeviceInfo);

    void onError(int errorCode, String msg);
}
