package com.quatalio.mposusdk.adapter.toptool.api.packer;

/**
 * TLV packer. No caller uses any member yet, so it declares none.
 */
public interface MposITlv {
}
