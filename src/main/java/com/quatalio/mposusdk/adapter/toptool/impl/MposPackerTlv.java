/*
 * Lazily creates one shared TLV packer on first request; the synchronized getter keeps concurrent
 * first calls from making two.
 */
package com.quatalio.mposusdk.adapter.toptool.impl;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposITlv;

/**
 * Process-wide singleton; its interface declares no members yet.
 */
public class MposPackerTlv implements MposITlv {
    private static MposPackerTlv instance;

    public static synchronized MposPackerTlv getInstance() {
        if (instance == null) {
            instance = new MposPackerTlv();
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private MposPackerTlv() {
    }
}
