/*
 * Gives contact-card access as simple Java values on top of the IccModuleImpl singleton. Powering
 * the card on and off returns codes: the result code if it is non-zero, else the status. apdu,
 * reset and check return the data the impl parsed, or null or false when nothing was stored.
 */
package com.quatalio.mposusdk.icc;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;

public class IccModule {

    private static final String TAG = "TPW-MUSDK-IccModule";
    private static IccModule iccModule;

    /**
     * 获取当前类实例
     * @return IccModule
     */
    public static synchronized IccModule getInstance() {
        if (iccModule == null) {
            iccModule = new IccModule();
        }
        return iccModule;
    }

    /**
     * 发指令
     * @param send byte[]
     * @return byte[]
     */
    public byte[] apdu(byte[] send) {
        // Empty or null commands return null without a device exchange, so a null result can mean
        // either rejected input or no parsed reply.
        if (send == null || send.length == 0) {
            LogUtil.e(TAG, "send == null || send.length == 0");
            return null;
        }

        IccModuleImpl iccModuleImpl = IccModuleImpl.getInstance();
        CmdResp cmdResp = iccModuleImpl.apdu(send);

        return (byte[]) cmdResp.getData();
    }

    /**
     * 检测卡是否存在
     * @return true　存在
     */
    public boolean check() {
        IccModuleImpl iccModuleImpl = IccModuleImpl.getInstance();
        CmdResp cmdResp = iccModuleImpl.check();

        // A missing stored value counts as no card, so any failure reads as false.
        return cmdResp.getData() != null && (boolean) cmdResp.getData();
    }

    /**
     * 关闭ICC
     * @return 成功返回0，失败返回相应错误码
     */
    public int close() {
        IccModuleImpl iccModuleImpl = IccModuleImpl.getInstance();
        CmdResp cmdResp = iccModuleImpl.close();

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        }

        return cmdResp.getStatusInt();
    }

    /**
     * ICC上电
     * @return 成功返回0，失败返回相应错误码
     */
    public int open() {
        IccModuleImpl iccModuleImpl = IccModuleImpl.getInstance();
        CmdResp cmdResp = iccModuleImpl.open();

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        }

        return cmdResp.getStatusInt();
    }

    /**
     * ICC复位（获取ATR）
     * @return ATR byte[]
     */
    public byte[] reset() {
        IccModuleImpl iccModuleImpl = IccModuleImpl.getInstance();
        CmdResp cmdResp = iccModuleImpl.reset();

        // Null when no ATR was parsed.
        return (byte[]) cmdResp.getData();
    }
}
