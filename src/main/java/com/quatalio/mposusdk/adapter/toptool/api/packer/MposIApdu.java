package com.quatalio.mposusdk.adapter.toptool.api.packer;

/**
 * APDU packer. No caller uses any member yet, so it declares none.
 */
public interface MposIApdu {
}
