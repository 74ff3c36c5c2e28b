/*
 * Exposes card search as plain int codes on top of the shared CardModuleImpl singleton. Each
 * method forwards its arguments, then returns the transport result code if it is non-zero,
 * otherwise the device status. searchCardStart also hands the decoded MposCardData to the caller's
 * listener before returning, so that callback runs on the calling thread.
 */
package com.quatalio.mposusdk.card;

import com.quatalio.mposusdk.adapter.manager.card.entity.MposCardData;
import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;

public class CardModule {

    private static final String TAG = "TPW-MUSDK-CardModule";
    private static CardModule cardModule;

    /**
     * 获取当前类实例
     * @return CardModule
     */
    public static synchronized CardModule getInstance() {
        // Lazy creation inside the synchronized method means concurrent first callers all receive
        // the same instance.
        if (cardModule == null) {
            cardModule = new CardModule();
        }
        return cardModule;
    }

    /**
     * 取消寻卡流程
     * @return 成功返回0，失败返回相应错误码
     */
    public int cancelSearchCard() {
        CardModuleImpl cardModuleImpl = CardModuleImpl.getInstance();
        CmdResp resp = cardModuleImpl.cancelSearchCard();

        // A non-zero transport result takes precedence, and the device status is only reported
        // when the exchange itself succeeded.
        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * 搜卡初始化
     * @param isMSR MagneticCard
     * @param isICC ICCard
     * @param isRF PiccCard
     * @return 成功返回0，失败返回相应错误码
     */
    public int searchCardInit(boolean isMSR, boolean isICC, boolean isRF) {
        CardModuleImpl cardModuleImpl = CardModuleImpl.getInstance();
        CmdResp resp = cardModuleImpl.searchCardInit(isMSR, isICC, isRF);

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }

    /**
     * 搜卡
     * @param isMag MagneticCard
     * @param isIcc ICCard
     * @param isRf PiccCard
     * @param timeout 搜卡超时，单位ms
     * @param listener 回调监听
     * @return 成功返回0，失败返回相应错误码
     */
    public int searchCardStart(boolean isMag, boolean isIcc, boolean isRf, int timeout, OnReadCardListener listener) {
        // This check runs before anything is sent, so a missing listener returns -1 without
        // starting a search on the device.
        if (listener == null) {
            LogUtil.e(TAG, "listener == null");
            return -1;
        }

        CardModuleImpl cardModuleImpl = CardModuleImpl.getInstance();
        CmdResp resp = cardModuleImpl.searchCardStart(isMag, isIcc, isRf, timeout);

        MposCardData mposCardData = (MposCardData)resp.getData();
        // The impl only stores card data when the result code is 0. With nothing stored, -2 is
        // returned and the listener is not called.
        if (mposCardData == null) {
            LogUtil.e(TAG, "mposCardData == null");
            return -2;
        }

        // Exactly one callback fires: onNotification for a non-OK result such as TIMEOUT or
        // OTHER_ERR, or getReadState with the full data for OK.
        if (mposCardData.geteReturnType() != MposCardData.EReturnType.OK) {
            listener.onNotification(mposCardData.geteReturnType());
        } else {
            listener.getReadState(mposCardData);
        }

        if (resp.getResultCode() != 0) {
            return resp.getResultCode();
        }

        return resp.getStatusInt();
    }
}
