/*
 * Thin singleton facade that forwards entity access, packing and unpacking to the one
 * MposPackerIso8583Entity instance. Because of this, getEntity, pack and unpack all operate on the
 * same shared object.
 */
package com.quatalio.mposusdk.adapter.toptool.impl;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIso8583Exception;

import java.util.HashMap;
import java.util.List;

public class MposPackerIso8583 implements MposIIso8583 {

    private static MposPackerIso8583 instance;

    public static synchronized MposPackerIso8583 getInstance() {
        if (instance == null) {
            instance = new MposPackerIso8583();
        }

        return instance;
    }

    private MposPackerIso8583() {
    }

    @Override
    public IIso8583Entity getEntity() {
        return MposPackerIso8583Entity.getInstance();
    }

    @Override
    public byte[] pack() throws MposIso8583Exception {
        return MposPackerIso8583Entity.getInstance().pack();
    }

    /**
     * The list is passed through unchanged. How listed fields are skipped is decided by the
     * entity's pack.
     */
    @Override
    public byte[] pack(List<String> fieldsBlackList) throws MposIso8583Exception {
        return MposPackerIso8583Entity.getInstance().pack(fieldsBlackList);
    }

    /**
     * Both the buffer and the reset flag go straight to the shared entity, whose unpack builds the
     * returned map.
     */
    @Override
    public HashMap<String, byte[]> unpack(byte[] buf, boolean reset) throws MposIso8583Exception {
        return MposPackerIso8583Entity.getInstance().unpack(buf, reset);
    }
}
