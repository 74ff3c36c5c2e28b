/*
 * Gives the NFC reader a plain-value API over the NfcModuleImpl singleton. Command methods return
 * the transport result code when it is non-zero and otherwise the device status. apdu, check and
 * remove return the decoded payload, or null or false when the reply could not be decoded.
 */
package com.quatalio.mposusdk.nfc;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;

public class NfcModule {
    private static final String TAG = "TPW-MUSDK-NfcModule";//打印的tag
    //单例
    private static NfcModule nfcModule = null;
    public static synchronized NfcModule getInstance(){
        if(nfcModule == null){
            nfcModule = new NfcModule();
        }
        return nfcModule;
    }

    /**
     * NFC透传指令接口
     * @param send 要发送的指令
     * @return 收到的指令;null:失败
     */
    public byte[] apdu(byte[] send){
        // Rejected here because NfcModuleImpl.apdu reads send.length before anything is sent.
        if(send == null){
            LogUtil.e(TAG, "send == null");
            return null;
        }
        CmdResp cmdResp = NfcModuleImpl.getInstance().apdu(send);
        // Null when the command failed, the reply was too short, or it declared a zero or
        // out-of-range APDU length.
        return (byte[])cmdResp.getData();
    }

    /**
     * 检测有没寻到卡
     * @return {@link NfcData}
     */
    public NfcData check(){
        CmdResp cmdResp = NfcModuleImpl.getInstance().check();
        // Null unless the type byte and both length-prefixed fields of the check reply were
        // present and in range.
        return (NfcData)cmdResp.getData();
    }

    /**
     * 关闭NFC模块
     * @return 0:成功  非0:失败  请参考{@link com.quatalio.mposusdk.utils.ErrorCode}
     */
    public int close(){
        CmdResp cmdResp = NfcModuleImpl.getInstance().close();
        return cmdResp.getResultCode()!=0? cmdResp.getResultCode() : cmdResp.getStatusInt();
    }

    /**
     * 打开NFC模块（上电），可以查询是否有卡之类的了
     * @return 0:成功  非0:失败  请参考{@link com.quatalio.mposusdk.utils.ErrorCode}
     */
    public int open(){
        CmdResp cmdResp = NfcModuleImpl.getInstance().open();
        return cmdResp.getResultCode()!=0? cmdResp.getResultCode() : cmdResp.getStatusInt();
    }

    /**
     * 检测卡是否已移开
     * @return true：卡已移开
     */
    public boolean remove(){
        CmdResp cmdResp = NfcModuleImpl.getInstance().remove();
        // A missing result, from a failed command or a short reply, reads as not removed.
        return cmdResp.getData()!=null && (boolean)cmdResp.getData();
    }
}
