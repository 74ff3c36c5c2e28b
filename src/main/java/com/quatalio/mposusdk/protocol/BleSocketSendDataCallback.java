package com.quatalio.mposusdk.protocol;

/**
* @Description: BLE Socket发送回调函数
*/
public interface BleSocketSendDataCallback {
	/**
	 * onReceiveData：接收数据回调函数
	 * @param data 接收到的数据
	 */
	void onReceiveData(byte[] data);
}
