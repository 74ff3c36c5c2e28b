package com.quatalio.mposusdk.adapter.manager.emv.enums;

/**
 * Result of the online authorisation handed to completeProcess. EmvModuleImpl sends APPROVE,
 * FAILED, REFER and DENIAL as 0 to 3 and ONLINE_ABORT as 4; the Dart side picks a constant by
 * ordinal, which therefore equals the byte sent.
 */
public enum MposEOnlineResult {
    /**
     * New constants go at the end; reordering would shift both the byte sent and the constant the
     * Dart side picks.
     */
    ONLINE_APPROVE,
    ONLINE_FAILED,
    ONLINE_REFER,
    ONLINE_DENIAL,
    ONLINE_ABORT,
}
