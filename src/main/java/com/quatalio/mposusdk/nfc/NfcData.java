/*
 * Holds a card found by an NFC check: a one-byte type plus UID and extra bytes. Either array stays
 * null when its length was zero.
 */
package com.quatalio.mposusdk.nfc;

public class NfcData {
    private byte type;//卡类型
    private byte[] uid;//uid
    private byte[] other;//其它

    public byte[] getOther() {
        return other;
    }

    public byte getType() {
        return type;
    }

    public byte[] getUid() {
        return uid;
    }

    public void setOther(byte[] other) {
        this.other = other;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setUid(byte[] uid) {
        this.uid = uid;
    }
}
