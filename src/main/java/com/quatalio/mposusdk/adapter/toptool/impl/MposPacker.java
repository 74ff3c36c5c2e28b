/*
 * Lazily created process-wide singleton that acts as the entry point to the APDU, TLV and message
 * packers. Each getter fetches the matching packer's own singleton on every call rather than
 * caching it here.
 */
package com.quatalio.mposusdk.adapter.toptool.impl;

import android.content.Context;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIApdu;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIPacker;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposITlv;

public class MposPacker implements MposIPacker {
    private static MposPacker instance;
    private Context context;

    /**
     * Synchronized so that concurrent first calls build only one instance. The private constructor
     * stops any other code from creating another.
     */
    public static synchronized MposPacker getInstance() {
        if (instance == null) {
            instance = new MposPacker();
        }

        return instance;
    }

    private MposPacker() {

    }

    @Override
    public MposIApdu getApdu() {
        return MposPackerApdu.getInstance();
    }

    @Override
    public MposITlv getTlv() {
        return MposPackerTlv.getInstance();
    }

    @Override
    public MposIIso8583 getIso8583() {
        return MposPackerIso8583.getInstance();
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
