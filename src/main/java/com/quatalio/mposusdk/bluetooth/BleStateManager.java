/*
 * Holds the connection state, target address and connect listener that BleModule's connect,
 * disconnect and status checks share; all are volatile, so a value written on one thread is seen
 * on others without locking.
 */
package com.quatalio.mposusdk.bluetooth;

/**
 * 蓝牙连接状态：0 未连接，1 连接中，2 已连接
 */
public class BleStateManager {
    /**
     * The address of the terminal connected to, or being connected to.
     */
    public static volatile String BT_MAC_ADDR;
    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final BleStateManager instance = new BleStateManager();
    /**
     * Starts at 0; BleModule sets 1 when a connect begins and treats 2 as connected.
     */
    private volatile int bluetoothState = 0;
    private volatile BleConnectListener bleConnectResultListener;

    public static BleStateManager getInstance() {
        return instance;
    }

    public int getBluetoothState() {
        return bluetoothState;
    }

    public void setBluetoothState(int bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    public BleConnectListener getBLEConnectResultListener() {
        return bleConnectResultListener;
    }

    public void setBLEConnectResultListener(BleConnectListener listener) {
        this.bleConnectResultListener = listener;
    }
}
