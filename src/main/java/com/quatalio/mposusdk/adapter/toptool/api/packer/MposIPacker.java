package com.quatalio.mposusdk.adapter.toptool.api.packer;

/**
 * Hands out the packers. Each getter returns a shared instance, so every caller works on the same
 * packer state.
 */
public interface MposIPacker {
    /**
     * Returns the APDU packer; its interface declares no members yet.
     */
    MposIApdu getApdu();

    MposITlv getTlv();

    MposIIso8583 getIso8583();
}
