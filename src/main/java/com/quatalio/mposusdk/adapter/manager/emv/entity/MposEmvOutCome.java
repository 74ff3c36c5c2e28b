/*
 * Decodes a length-prefixed byte buffer into a transaction outcome holding a status, an L2 error
 * code, a step, a note, ICC data, a PIN block and a KSN. parse reads these fields strictly in that
 * wire order and checks each read with hasRemaining, returning null as soon as one would run past
 * the buffer. The status code is mapped through getMposETransStatusFromInt and the step name
 * through MposETransStep.valueOf. Every decoded field except the PIN block is logged through
 * LogUtil, and the result exposes plain getters, setters and a hex-formatting toString.
 */
package com.quatalio.mposusdk.adapter.manager.emv.entity;

import com.quatalio.mposusdk.adapter.manager.emv.enums.MposETransStatus;
import com.quatalio.mposusdk.adapter.manager.emv.enums.MposETransStep;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

public class MposEmvOutCome {

    private static final String TAG = "TPW-" + MposEmvOutCome.class.getSimpleName();

    /**
     * These defaults stay in place when the buffer's step length is zero or negative, and also for
     * entities built without parse.
     */
    private MposETransStatus eTransStatus = MposETransStatus.NA;
    private int nErrorCodeL2;
    private MposETransStep eTransStep = MposETransStep.EMV_NA;
    private String note;
    private byte[] pinblock;
    private byte[] ksn;
    private byte[] iccData;

    /**
     * 0xFF and any unlisted code both fall to NA, so an unknown status code never throws.
     */
    private static MposETransStatus getMposETransStatusFromInt(int status) {
        switch (status) {
            case 0xFF:
            default:
                return MposETransStatus.NA;
            case 0x01:
                return MposETransStatus.OFFLINE_APPROVE;
            case 0x02:
                return MposETransStatus.ONLINE_APPROVE;
            case 0x03:
                return MposETransStatus.OFFLINE_DECLINED;
            case 0x04:
                return MposETransStatus.ONLINE_DECLINED;
            case 0x05:
                return MposETransStatus.ONLINE_REQUEST;
            case 0x06:
                return MposETransStatus.END_APPLICATION;
            case 0x07:
                return MposETransStatus.SELECT_NEXT_AID;
            case 0x08:
                return MposETransStatus.TRY_ANOTHER_CARD;
            case 0x09:
                return MposETransStatus.TRY_ANOTHER_INTERFACE;
            case 0x0A:
                return MposETransStatus.TRY_AGAIN;
        }
    }

    /**
     * True when len bytes fit starting at offset. Writing the test as len <= src.length - offset
     * avoids the int overflow that offset + len could hit with a huge decoded length. For example,
     * with a length of 10 and an offset of 9, len 1 passes and len 2 fails.
     */
    private static boolean hasRemaining(byte[] src, int offset, int len) {
        return len >= 0 && offset >= 0 && offset <= src.length && len <= src.length - offset;
    }

    /**
     * With every length zero, the shortest accepted buffer is 16 bytes: 4 for the status, 4 for
     * the error code, then the step and note prefixes, the 4-byte ICC length, and the PIN-block
     * and KSN prefixes. Returns null for a null buffer or any truncated field, while an unknown
     * step name makes valueOf throw IllegalArgumentException out of this method.
     */
    public static MposEmvOutCome parse(byte[] src) {
        if (src == null) {
            return null;
        }

        MposEmvOutCome entity = new MposEmvOutCome();

        int offset = 0;
        // Checks both 4-byte integers and the 1-byte step length at once, so the three reads that
        // follow need no further bounds check.
        if (!hasRemaining(src, offset, 4 + 4 + 1)) {
            return null;
        }
        byte[] eTransStatusByte = new byte[4];
        System.arraycopy(src, offset, eTransStatusByte, 0, eTransStatusByte.length);
        offset += eTransStatusByte.length;
        int eTransStatus = ConvertUtil.bytes2int(eTransStatusByte);
        MposETransStatus mposETransStatus = getMposETransStatusFromInt(eTransStatus);
        entity.seteTransStatus(mposETransStatus);
        LogUtil.d(TAG, "eTransStatusByte: " + StringUtil.hexString(eTransStatusByte) + "; eTransStatus: " + eTransStatus
                + "; mposETransStatus: " + mposETransStatus.toString());

        byte[] nErrorCodeL2Byte = new byte[4];
        System.arraycopy(src, offset, nErrorCodeL2Byte, 0, nErrorCodeL2Byte.length);
        offset += nErrorCodeL2Byte.length;
        int nErrorCodeL2 = ConvertUtil.bytes2int(nErrorCodeL2Byte);
        entity.setnErrorCodeL2(nErrorCodeL2);
        LogUtil.d(TAG, "nErrorCodeL2Byte: " + StringUtil.hexString(nErrorCodeL2Byte) + "; nErrorCodeL2: " + nErrorCodeL2);

        // Lengths are signed bytes, so a prefix such as 0x90 reads as -112 and, like zero, skips
        // the block, advancing offset by only the prefix byte.
        byte eTransStepLen = src[offset];
        offset += 1;
        LogUtil.d(TAG, "eTransStepLen: " + eTransStepLen);
        if (eTransStepLen > 0) {
            if (!hasRemaining(src, offset, eTransStepLen)) {
                return null;
            }
            byte[] eTransStepByte = new byte[eTransStepLen];
            System.arraycopy(src, offset, eTransStepByte, 0, eTransStepByte.length);
            offset += eTransStepByte.length;
            // Decoded with the platform default charset, and the resulting text must then exactly
            // match a MposETransStep constant name.
            String eTransStepString = new String(eTransStepByte);
            MposETransStep mposETransStep = MposETransStep.valueOf(eTransStepString);
            entity.seteTransStep(mposETransStep);
            LogUtil.d(TAG, "eTransStepByte: " + StringUtil.hexString(eTransStepByte) + "; eTransStepString: " + eTransStepString
                    + "; mposETransStep: " + mposETransStep);
        }

        if (!hasRemaining(src, offset, 1)) {
            return null;
        }
        byte noteLen = src[offset];
        offset += 1;
        LogUtil.d(TAG, "noteLen: " + noteLen);
        if (noteLen > 0) {
            if (!hasRemaining(src, offset, noteLen)) {
                return null;
            }
            byte[] noteByte = new byte[noteLen];
            System.arraycopy(src, offset, noteByte, 0, noteByte.length);
            offset += noteByte.length;
            String note = new String(noteByte);
            entity.setNote(note);
            LogUtil.d(TAG, "noteByte: " + StringUtil.hexString(noteByte) + "; note: " + note);
        }

        if (!hasRemaining(src, offset, 4)) {
            return null;
        }
        byte[] iccDataLenByte = new byte[4];
        System.arraycopy(src, offset, iccDataLenByte, 0, iccDataLenByte.length);
        offset += iccDataLenByte.length;
        LogUtil.d(TAG, "iccDataLenByte: " + StringUtil.hexString(iccDataLenByte));
        // The ICC length is a full 4-byte int rather than one byte, so ICC data may exceed 127
        // bytes, and zero or negative means there is none.
        int iccDataLenInt = ConvertUtil.bytes2int(iccDataLenByte);
        LogUtil.d(TAG, "iccDataLenInt: " + iccDataLenInt);
        if (iccDataLenInt > 0) {
            if (!hasRemaining(src, offset, iccDataLenInt)) {
                return null;
            }
            byte[] iccData = new byte[iccDataLenInt];
            System.arraycopy(src, offset, iccData, 0, iccData.length);
            offset += iccData.length;
            entity.setIccData(iccData);
            LogUtil.d(TAG, "iccData: " + StringUtil.hexString(iccData));
        }

        if (!hasRemaining(src, offset, 1)) {
            return null;
        }
        byte pinblockLen = src[offset];
        offset += 1;
        LogUtil.d(TAG, "pinblockLen: " + pinblockLen);
        if (pinblockLen > 0) {
            if (!hasRemaining(src, offset, pinblockLen)) {
                return null;
            }
            byte[] pinblock = new byte[pinblockLen];
            System.arraycopy(src, offset, pinblock, 0, pinblock.length);
            offset += pinblock.length;
            entity.setPinblock(pinblock);
        }

        if (!hasRemaining(src, offset, 1)) {
            return null;
        }
        byte ksnLen = src[offset];
        offset += 1;
        LogUtil.d(TAG, "ksnLen: " + ksnLen);
        if (ksnLen > 0) {
            if (!hasRemaining(src, offset, ksnLen)) {
                return null;
            }
            byte[] ksn = new byte[ksnLen];
            System.arraycopy(src, offset, ksn, 0, ksn.length);
            // The KSN is the last field, so any bytes after it are ignored and offset is not
            // advanced because nothing further is read.
            entity.setKsn(ksn);
            LogUtil.d(TAG, "ksn: " + StringUtil.hexString(ksn));
        }

        // Fields whose length prefix was zero or negative remain null, or keep their enum default.
        return entity;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that modifies it changes this
     * entity.
     */
    public byte[] getIccData() {
        return iccData;
    }

    public byte[] getKsn() {
        return ksn;
    }

    public String getNote() {
        return note;
    }

    public byte[] getPinblock() {
        return pinblock;
    }

    public MposETransStatus geteTransStatus() {
        return eTransStatus;
    }

    public MposETransStep geteTransStep() {
        return eTransStep;
    }

    public int getnErrorCodeL2() {
        return nErrorCodeL2;
    }

    public void setIccData(byte[] iccData) {
        this.iccData = iccData;
    }

    public void setKsn(byte[] ksn) {
        this.ksn = ksn;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPinblock(byte[] pinblock) {
        this.pinblock = pinblock;
    }

    public void seteTransStatus(MposETransStatus eTransStatus) {
        this.eTransStatus = eTransStatus;
    }

    public void seteTransStep(MposETransStep eTransStep) {
        this.eTransStep = eTransStep;
    }

    public void setnErrorCodeL2(int nErrorCodeL2) {
        this.nErrorCodeL2 = nErrorCodeL2;
    }

    /**
     * Byte arrays are shown in hex through StringUtil.hexString and the note in single quotes.
     */
    @Override
    public String toString() {
        return "MposEmvOutCome{" +
                "eTransStatus=" + eTransStatus +
                ", nErrorCodeL2=" + nErrorCodeL2 +
                ", eTransStep=" + eTransStep +
                ", note='" + note + '\'' +
                ", pinblock=" + StringUtil.hexString(pinblock) +
                ", ksn=" + StringUtil.hexString(ksn) +
                ", iccData=" + StringUtil.hexString(iccData) +
                '}';
    }
}
