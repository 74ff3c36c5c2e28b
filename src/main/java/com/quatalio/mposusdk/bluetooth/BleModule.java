/*
 * Finds terminals by classic Bluetooth discovery and starts and ends connections through
 * BleSocket, recording address, listener and state in BleStateManager. A search registers an
 * ACTION_FOUND receiver, starts discovery and schedules a Timer; stopSearchDev undoes all three,
 * and it runs before each new search and when the timer fires, so at most one search is active.
 * Search methods are synchronized on the instance, while connect and disconnect are not. The
 * Context used for receivers is the one from the latest getInstance call.
 */
package com.quatalio.mposusdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatalio.mposusdk.protocol.BleSocket;
import com.quatalio.mposusdk.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙模块：经典蓝牙搜索终端，RFCOMM 连接
 */
public class BleModule {
    private static final String TAG = "TPW-MUSDK-BleModule";
    /**
     * Connect timeout in milliseconds, handed to BleSocket.connect.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static BleModule instance;
    private Context mContext;
    private BroadcastReceiver searchReceiver;
    private Timer searchTimer;

    public static synchronized BleModule getInstance(Context context) {
        if (instance == null) {
            instance = new BleModule();
        }
        // The latest context is kept, since the manager hands in the one of the engine now attached.
        instance.mContext = context;
        return instance;
    }

    /**
     * 搜索蓝牙设备
     *
     * @param timeout 搜索时间（毫秒），到时结束搜索并回调 discoverComplete
     */
    public synchronized void startSearchDev(final BleSearchListener listener, int timeout) {
        // Ends any earlier search first so its receiver and timer do not keep running next to this
        // one.
        stopSearchDev();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Error codes: -1 no adapter, -2 Bluetooth off, -3 discovery refused; none of these leaves
        // a receiver registered.
        if (adapter == null) {
            listener.onError(-1, "no bluetooth adapter");
            return;
        }
        if (!adapter.isEnabled()) {
            listener.onError(-2, "bluetooth is off");
            return;
        }
        // A fresh set per search, so a device seen in an earlier search is reported again.
        final Set<String> found = new HashSet<>();
        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Each address is reported once, however often discovery sees it.
                if (device != null && found.add(device.getAddress())) {
                    listener.discoverOneDevice(new BleDeviceInfo(device.getAddress(), device.getName()));
                }
            }
        };
        // Registered before discovery starts so that broadcasts sent as soon as it starts are
        // received.
        mContext.registerReceiver(searchReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        if (!adapter.startDiscovery()) {
            // Unregisters the receiver just registered; searchTimer is still null here.
            stopSearchDev();
            listener.onError(-3, "discovery did not start");
            return;
        }
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread; stopSearchDev takes the instance lock, so it waits
                // for any search call in progress, and discoverComplete is called on this thread.
                stopSearchDev();
                listener.discoverComplete();
            }
        }, timeout);
    }

    /**
     * 停止搜索
     */
    public synchronized void stopSearchDev() {
        // Cancelling drops a completion task that has not yet run, so a search stopped early never
        // calls discoverComplete.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // cancelDiscovery runs only after a receiver was registered, which happens only once an
        // adapter was found.
        if (searchReceiver != null) {
            mContext.unregisterReceiver(searchReceiver);
            searchReceiver = null;
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    /**
     * 连接蓝牙设备，结果经 listener 回调
     *
     * @param identifier 设备地址
     */
    public void connectDevice(String identifier, BleConnectListener listener) {
        LogUtil.d(TAG, "connectDevice: " + identifier);
        // Listener, address and state 1 (connecting) are recorded before BleSocket.connect runs,
        // even for an address checkBluetoothAddress rejects.
        BleStateManager.getInstance().setBLEConnectResultListener(listener);
        BleStateManager.BT_MAC_ADDR = identifier;
        BleStateManager.getInstance().setBluetoothState(1);
        BluetoothDevice device = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress accepts only the upper-case colon-separated form, e.g.
        // 00:11:22:AA:BB:CC; lower-case letters are rejected.
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(identifier)) {
            device = adapter.getRemoteDevice(identifier);
        }
        // A null device is reported by BleSocket as a failed connect.
        BleSocket.getInstance().connect(CONNECT_TIMEOUT, device);
    }

    /**
     * 断开连接
     */
    public boolean disconnectDevice() {
        // onDisconnect goes to the listener of the last connectDevice whatever disConnect returns;
        // this method does not change bluetoothState itself.
        boolean ret = BleSocket.getInstance().disConnect();
        BleConnectListener listener = BleStateManager.getInstance().getBLEConnectResultListener();
        if (listener != null) {
            listener.onDisconnect();
        }
        return ret;
    }

    public boolean isConnected() {
        // A connect still in progress (state 1) counts as not connected.
        return BleStateManager.getInstance().getBluetoothState() == 2;
    }

    /**
     * @return true only for the address of the terminal connected to now
     */
    public static boolean isConnectDevice(String mac) {
        // mac must equal BT_MAC_ADDR exactly, letter case included.
        return mac != null && mac.equals(BleStateManager.BT_MAC_ADDR)
                && BleStateManager.getInstance().getBluetoothState() == 2;
    }
}
