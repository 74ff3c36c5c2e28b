/*
 * Holds the device's EMV kernel options as raw bytes. They are filled only by fromBytes and read
 * through one getter per field. There are no setters, so values change only when a new buffer is
 * parsed. One instance can be parsed more than once: the flag bytes are overwritten each time, but
 * RFU bytes beyond a short buffer survive from earlier parses.
 */
package com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2;

import com.quatalio.mposusdk.adapter.cloudpos.struct.MposBaseStruct;

/**
 * EMV kernel options in the fixed 40-byte layout the device takes: 28 one-byte flags at offsets 0
 * to 27 in field order, then 12 RFU bytes at 28 to 39. Every field defaults to zero.
 */
public class MposEmvKernelConfig extends MposBaseStruct {
    /**
     * This is offset 0. Each later flag's offset is its position in this field list, which is also
     * the order fromBytes reads them in.
     */
    private byte bPSE = 0;

    private byte bCardHolderConfirm = 0;

    private byte bPreferredDisplayOrder = 0;

    private byte bLanguateSelect = 0;

    private byte bRevocationOfIssuerPublicKey = 0;

    private byte bDefaultDDOL = 0;

    private byte bBypassPINEntry = 0;

    private byte bSubBypassPINEntry = 0;

    private byte bGetdataForPINTryCounter = 0;

    private byte bFloorLimitCheck = 0;

    private byte bRandomTransSelection = 0;

    private byte bVelocityCheck = 0;

    private byte bTransactionLog = 0;

    private byte bExceptionFile = 0;

    private byte bTerminalActionCode = 0;

    private byte bDefaultActionCodeMethod = 0;

    private byte bTACIACDefaultSkipedWhenUnableToGoOnline = 0;

    private byte bCDAFailureDetectedPriorTerminalActionAnalysis = 0;

    private byte bCDAMethod = 0;

    private byte bForcedOnline = 0;

    private byte bForcedAcceptance = 0;

    private byte bAdvices = 0;

    private byte bIssuerReferral = 0;

    private byte bBatchDataCapture = 0;

    private byte bOnlineDataCapture = 0;

    private byte bDefaultTDOL = 0;

    private byte bTerminalSupportAccountTypeSelection = 0;

    private byte bPCIPINEntry = 0;

    /**
     * The array is created once and never replaced, so fromBytes copies into it instead of
     * assigning a new one.
     */
    private byte[] aucRFU = new byte[12];

    /**
     * Parses the 40-byte layout. Input that is null or shorter than the 28 flag bytes is ignored
     * and every field keeps its current value. RFU is optional: with 40 bytes or more all 12 are
     * taken, with 32 bytes only the first 4, and the rest of aucRFU keeps its earlier content.
     */
    public void fromBytes(byte[] data) {
        // The shortest accepted input is 28 bytes. A 27-byte array returns here with nothing
        // changed and no exception.
        if ((data == null) || (data.length < 28)) {
            return;
        }
        // Offsets 0 to 27 map one-to-one onto the fields in declaration order, so moving one of
        // these lines changes which option a byte sets.
        bPSE = data[0];
        bCardHolderConfirm = data[1];
        bPreferredDisplayOrder = data[2];
        bLanguateSelect = data[3];
        bRevocationOfIssuerPublicKey = data[4];
        bDefaultDDOL = data[5];
        bBypassPINEntry = data[6];
        bSubBypassPINEntry = data[7];
        bGetdataForPINTryCounter = data[8];
        bFloorLimitCheck = data[9];
        bRandomTransSelection = data[10];
        bVelocityCheck = data[11];
        bTransactionLog = data[12];
        bExceptionFile = data[13];
        bTerminalActionCode = data[14];
        bDefaultActionCodeMethod = data[15];
        bTACIACDefaultSkipedWhenUnableToGoOnline = data[16];
        bCDAFailureDetectedPriorTerminalActionAnalysis = data[17];
        bCDAMethod = data[18];
        bForcedOnline = data[19];
        bForcedAcceptance = data[20];
        bAdvices = data[21];
        bIssuerReferral = data[22];
        bBatchDataCapture = data[23];
        bOnlineDataCapture = data[24];
        bDefaultTDOL = data[25];
        bTerminalSupportAccountTypeSelection = data[26];
        bPCIPINEntry = data[27];

        // len is the number of RFU bytes that follow the flags, capped at 12: 40 or more bytes
        // give 12, 35 bytes give 7 and exactly 28 bytes give 0.
        int len;
        if (data.length >= 28 + 12) {
            len = 12;
        } else {
            len = data.length - 28;
        }
        // When len is 0, nothing is copied. Bytes past offset 39 are never read.
        System.arraycopy(data, 28, aucRFU, 0, len);
    }

    /**
     * Returns the held array itself, so writing to the result changes this object's RFU bytes.
     */
    public byte[] getAucRFU() {
        return aucRFU;
    }

    /**
     * Each getter returns the signed byte as stored, so a flag sent as 0xFF reads as -1.
     */
    public byte getbPSE() {
        return bPSE;
    }

    public byte getbCardHolderConfirm() {
        return bCardHolderConfirm;
    }

    public byte getbPreferredDisplayOrder() {
        return bPreferredDisplayOrder;
    }

    public byte getbLanguateSelect() {
        return bLanguateSelect;
    }

    public byte getbRevocationOfIssuerPublicKey() {
        return bRevocationOfIssuerPublicKey;
    }

    public byte getbDefaultDDOL() {
        return bDefaultDDOL;
    }

    public byte getbBypassPINEntry() {
        return bBypassPINEntry;
    }

    public byte getbSubBypassPINEntry() {
        return bSubBypassPINEntry;
    }

    public byte getbGetdataForPINTryCounter() {
        return bGetdataForPINTryCounter;
    }

    public byte getbFloorLimitCheck() {
        return bFloorLimitCheck;
    }

    public byte getbRandomTransSelection() {
        return bRandomTransSelection;
    }

    public byte getbVelocityCheck() {
        return bVelocityCheck;
    }

    public byte getbTransactionLog() {
        return bTransactionLog;
    }

    public byte getbExceptionFile() {
        return bExceptionFile;
    }

    public byte getbTerminalActionCode() {
        return bTerminalActionCode;
    }

    public byte getbDefaultActionCodeMethod() {
        return bDefaultActionCodeMethod;
    }

    public byte getbTACIACDefaultSkipedWhenUnableToGoOnline() {
        return bTACIACDefaultSkipedWhenUnableToGoOnline;
    }

    public byte getbCDAFailureDetectedPriorTerminalActionAnalysis() {
        return bCDAFailureDetectedPriorTerminalActionAnalysis;
    }

    public byte getbCDAMethod() {
        return bCDAMethod;
    }

    public byte getbForcedOnline() {
        return bForcedOnline;
    }

    public byte getbForcedAcceptance() {
        return bForcedAcceptance;
    }

    public byte getbAdvices() {
        return bAdvices;
    }

    public byte getbIssuerReferral() {
        return bIssuerReferral;
    }

    public byte getbBatchDataCapture() {
        return bBatchDataCapture;
    }

    public byte getbOnlineDataCapture() {
        return bOnlineDataCapture;
    }

    public byte getbDefaultTDOL() {
        return bDefaultTDOL;
    }

    public byte getbTerminalSupportAccountTypeSelection() {
        return bTerminalSupportAccountTypeSelection;
    }

    public byte getbPCIPINEntry() {
        return bPCIPINEntry;
    }
}
