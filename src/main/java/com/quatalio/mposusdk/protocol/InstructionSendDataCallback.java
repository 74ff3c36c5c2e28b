package com.quatalio.mposusdk.protocol;

/**
 * <p>指令通信结果回调
 */
public interface InstructionSendDataCallback {
    /**
     * 指令返回原始数据
     *
     * @param resultCode 数据传输的结果
     * @param orgData    指令返回的原始数据
     */
    void onReceiveData(byte resultCode, byte[] orgData);
}
