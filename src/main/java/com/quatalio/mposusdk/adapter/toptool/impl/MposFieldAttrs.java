/*
 * Holds two independent sets of field attributes, one used when packing and one used when
 * unpacking, plus a free-text description. Plain setters and getters act on the packing set, while
 * the ...Unpack variants act on the unpacking set. Every working setter returns this, so calls can
 * be chained. resetAll clears both sets but leaves the description untouched.
 */
package com.quatalio.mposusdk.adapter.toptool.impl;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity.EVarLenFormat;
import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity.IFieldAttrs;

class MposFieldAttrs implements IIso8583Entity.IFieldAttrs {
    /**
     * Packing-side attributes. getFieldAttrForPack returns this same object, so changes made
     * through it also show up in getFormat, getPaddingChar and getPaddingPosition.
     */
    private MposFieldAttr fa = new MposFieldAttr();
    /**
     * Unpacking-side counterpart of fa. It is read and written only by the ...Unpack methods and
     * by getFieldAttrForUnpack.
     */
    private MposFieldAttr faUnpack = new MposFieldAttr();
    /**
     * Kept outside both attribute sets, so resetAll does not clear it.
     */
    private String description;

    public MposFieldAttr getFieldAttrForPack() {
        return fa;
    }

    public MposFieldAttr getFieldAttrForUnpack() {
        return faUnpack;
    }

    @Override
    public IFieldAttrs setFormat(String format) {
        fa.setFormat(format);
        return this;
    }

    @Override
    public String getFormat() {
        return fa.getFormat();
    }

    @Override
    public IFieldAttrs setPaddingChar(String paddingchar) {
        fa.setPaddingChar(paddingchar);
        return this;
    }

    @Override
    public String getPaddingChar() {
        return fa.getPaddingChar();
    }

    @Override
    public IFieldAttrs setPaddingPosition(EPaddingPosition position) {
        fa.setPaddingPosition(position);
        return this;
    }

    @Override
    public EPaddingPosition getPaddingPosition() {
        return fa.getPaddingPosition();
    }

    @Override
    public IFieldAttrs setVarLenFormat(EVarLenFormat eVarLenFormat) {
        return null;
    }

    @Override
    public EVarLenFormat getVarLenFormat() {
        return null;
    }

    /**
     * Writes only to the unpacking set. A format given earlier through setFormat stays in effect
     * for packing.
     */
    @Override
    public IFieldAttrs setFormatUnpack(String format) {
        faUnpack.setFormat(format);
        return this;
    }

    @Override
    public String getFormatUnpack() {
        return faUnpack.getFormat();
    }

    @Override
    public IFieldAttrs setPaddingCharUnpack(String paddingchar) {
        faUnpack.setPaddingChar(paddingchar);
        return this;
    }

    @Override
    public String getPaddingCharUnpack() {
        return faUnpack.getPaddingChar();
    }

    @Override
    public IFieldAttrs setPaddingPositionUnpack(EPaddingPosition position) {
        faUnpack.setPaddingPosition(position);
        return this;
    }

    @Override
    public EPaddingPosition getPaddingPositionUnpack() {
        return faUnpack.getPaddingPosition();
    }

    @Override
    public IFieldAttrs setVarLenFormatUnpack(EVarLenFormat eVarLenFormat) {
        return null;
    }

    @Override
    public EVarLenFormat getVarLenFormatUnpack() {
        return null;
    }

    @Override
    public IFieldAttrs setDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Delegates to each set's own reset, so what counts as default is decided by MposFieldAttr.
     * Both directions are always cleared together.
     */
    public void resetAll() {
        fa.reset();
        faUnpack.reset();
    }

    @Override
    public String toString() {
        // Produces two lines, packing first and unpacking second. Each line relies on
        // MposFieldAttr's own string form.
        StringBuilder bs = new StringBuilder();
        bs.append("Packing: ").append(fa);
        bs.append('\n');
        bs.append("Unpacking: ").append(faUnpack);
        return bs.toString();
    }
}
