package com.quatalio.mposusdk.adapter.manager.emv.enums;

/**
 * Outcome status of an EMV process step. Each constant carries the code the device sends for it
 * (see MposEmvOutCome), and that code, not the ordinal, is what the Dart side receives.
 */
public enum MposETransStatus {
    /**
     * NA's code is 0xFF, outside the 0x01 to 0x0A used by the others. New codes must stay
     * distinct, since the Dart side gets the code, not the ordinal.
     */
    NA(0xFF),
    OFFLINE_APPROVE(0x01),
    ONLINE_APPROVE(0x02),
    OFFLINE_DECLINED(0x03),
    ONLINE_DECLINED(0x04),
    ONLINE_REQUEST(0x05),
    END_APPLICATION(0x06),
    SELECT_NEXT_AID(0x07),
    TRY_ANOTHER_CARD(0x08),
    TRY_ANOTHER_INTERFACE(0x09),
    TRY_AGAIN(0x0A);

    private final int transStatus;

    MposETransStatus(int transStatus) {
        this.transStatus = transStatus;
    }

    public int getTransStatus() {
        return transStatus;
    }
}
