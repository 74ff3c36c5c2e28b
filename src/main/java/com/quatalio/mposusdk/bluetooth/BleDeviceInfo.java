/*
 * Immutable address and name of one device found by discovery; BleModule creates one for each
 * newly seen address.
 */
package com.quatalio.mposusdk.bluetooth;

/**
 * 搜索到的蓝牙设备
 */
public class BleDeviceInfo {
    private final String identifier;// 设备地址
    private final String name;

    public BleDeviceInfo(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }
}
