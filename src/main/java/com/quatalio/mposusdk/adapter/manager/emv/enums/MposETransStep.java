package com.quatalio.mposusdk.adapter.manager.emv.enums;

/**
 * EMV step at which the device reported an outcome. MposEmvOutCome takes the step by valueOf on
 * the name the device sends, so the device sends only these names:
 * EMV_APP_SELECTION, EMV_READ_APP_DATA, EMV_CARDHOLDER_VERIFICATION,
 * EMV_TERMINAL_ACTION_ANALYSIS, EMV_COMPLETION.
 * EMV_NA is the default when no step is sent. The Dart side receives the ordinal, so the order is
 * part of that interface.
 */
public enum MposETransStep {
    /**
     * EMV_NA stays first: the device never sends it by name, and moving it would shift every
     * ordinal the Dart side receives.
     */
    EMV_NA,
    EMV_APP_SELECTION,//应用选择
    EMV_READ_APP_DATA,//读应用数据
    EMV_CARDHOLDER_VERIFICATION,//持卡人验证
    EMV_TERMINAL_ACTION_ANALYSIS,//终端行为分析（首次GAC）
    EMV_COMPLETION,//交易结束（二次GAC）
}
