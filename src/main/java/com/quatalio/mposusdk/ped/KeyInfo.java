/*
 * Carries one key's type, index, length and algorithm codes plus its key data bytes. It has plain
 * getters and setters and does not check keyLen against the length of the array.
 */
package com.quatalio.mposusdk.ped;

import com.quatalio.mposusdk.utils.StringUtil;

public class KeyInfo {
    private byte keyType;//密钥类型
    private byte keyIndex;//密钥号
    private byte keyLen;//密钥长度
    private byte keyAlg;//密钥算法
    private byte[] priData;//密文激活密钥数据，明文数据

    public byte getKeyAlg() {
        return keyAlg;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public byte getKeyLen() {
        return keyLen;
    }

    public byte getKeyType() {
        return keyType;
    }

    public void setKeyAlg(byte keyAlg) {
        this.keyAlg = keyAlg;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setKeyLen(byte keyLen) {
        this.keyLen = keyLen;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public void setPriData(byte[] priData) {
        this.priData = priData;
    }

    public byte[] getPriData() {
        return priData;
    }

    @Override
    public String toString() {
        // Prints every field, with priData written out in full as hex through
        // StringUtil.hexString.
        return "KeyInfo{" +
                "keyType=" + keyType +
                ", keyIndex=" + keyIndex +
                ", keyLen=" + keyLen +
                ", keyAlg=" + keyAlg +
                ", priData=" + StringUtil.hexString(priData) +
                '}';
    }
}
