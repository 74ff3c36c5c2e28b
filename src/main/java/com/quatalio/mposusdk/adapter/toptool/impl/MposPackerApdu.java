/*
 * Lazily creates one shared APDU packer on first request; the synchronized getter keeps concurrent
 * first calls from making two.
 */
package com.quatalio.mposusdk.adapter.toptool.impl;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIApdu;

/**
 * Process-wide singleton; its interface declares no members yet.
 */
public class MposPackerApdu implements MposIApdu {
    private static MposPackerApdu instance;

    public static synchronized MposPackerApdu getInstance() {
        if (instance == null) {
            instance = new MposPackerApdu();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private MposPackerApdu() {
    }
}
