package com.quatalio.mposusdk.adapter.toptool.api.packer;

/**
 * Thrown when an ISO 8583 message cannot be packed or unpacked: a bad format, a value that does
 * not fit its field, or a buffer that does not hold the fields its bitmap announces.
 */
public class MposIso8583Exception extends Exception {
    /**
     * Only the message is kept; no cause is chained.
     */
    public MposIso8583Exception(String message) {
        super(message);
    }
}
