package com.quatalio.mposusdk.card;

import com.quatalio.mposusdk.adapter.manager.card.entity.MposCardData;

/**
 * Receives the result of CardModule.searchCardStart synchronously on the calling thread.
 */
public interface OnReadCardListener {
    /**
     * 刷卡状态回调（提示消息）
     * @param state MposCardData.EReturnType
     */
    void onNotification(MposCardData.EReturnType state);

    /**
     * 刷卡状态回调（刷卡完成）
     * @param cardData MposCardData
     */
    void getReadState(MposCardData cardData);

}
