/*
 * Receives the outcome of a PIN entry: either the encrypted PIN bytes, or an error code with a
 * message.
 */
package com.quatalio.mposusdk.ped;

public interface GetPinCallback {
    //当输入密码完毕时，调用此函数返回密码密钥密文
    void onGetPin(byte[] encryptPin);
    //当输入有错误时，调用此函数，errorCode:错误码，errorMsg:错误提示
    void onError(int errorCode, String errorMsg);
}
