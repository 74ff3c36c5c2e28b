package com.quatalio.mposusdk.adapter.toptool.impl;

import com.quatalio.mposusdk.adapter.toptool.api.packer.MposIIso8583.IIso8583Entity.IFieldAttrs.EPaddingPosition;

/**
 * One side (packing or unpacking) of a field's attributes. A null member means "not set": the
 * format is then missing, and the padding character and position take the defaults of the type.
 */
class MposFieldAttr {
    /**
     * Spaces are removed and case is ignored when Layout.parse reads this, so "N..19" and "n..19"
     * mean the same.
     */
    private String format;
    /**
     * Must be exactly one character when set, or Layout.parse refuses it.
     */
    private String paddingChar;
    private EPaddingPosition paddingPosition;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getPaddingChar() {
        return paddingChar;
    }

    public void setPaddingChar(String paddingChar) {
        this.paddingChar = paddingChar;
    }

    public EPaddingPosition getPaddingPosition() {
        return paddingPosition;
    }

    public void setPaddingPosition(EPaddingPosition paddingPosition) {
        this.paddingPosition = paddingPosition;
    }

    /**
     * Puts every member back to "not set".
     */
    public void reset() {
        format = null;
        paddingChar = null;
        paddingPosition = null;
    }

    @Override
    public String toString() {
        return "format=" + format + ", paddingChar=" + paddingChar + ", paddingPosition=" + paddingPosition;
    }
}
