/*
 * Holds an EMV terminal configuration record and converts it to and from two forms: a fixed
 * 888-byte binary layout (fromBytes/getBytes) and an Android Parcel (the Parcel
 * constructor/writeToParcel, used through CREATOR). Each field sits at a fixed byte offset in the
 * binary layout. Text fields occupy zero-padded slots and are cut at the first zero byte when read
 * back. The three variable-length byte fields take a reserved area plus a separate length byte.
 * getBytes and fromBytes must agree on every offset, and the Parcel reader must consume fields in
 * exactly the order writeToParcel emits them.
 */
package com.quatalio.mposusdk.adapter.cloudpos.aidl.emv.level2;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalio.mposusdk.adapter.cloudpos.struct.MposBaseStruct;
import com.quatalio.mposusdk.adapter.cloudpos.struct.MposBytesUtil;

import java.nio.charset.StandardCharsets;

public class MposEmvTerminalInfo extends MposBaseStruct implements Parcelable {
    /**
     * Binary offsets 0-3, converted through MposBytesUtil with the flag false in both directions.
     */
    private int unTerminalFloorLimit = 0;

    /**
     * Binary offsets 4-7, encoded the same way as the floor limit.
     */
    private int unThresholdValue = 0;

    /**
     * Up to 8 UTF-8 bytes at offset 8. Offset 16 is never written, so it stays zero after the
     * slot.
     */
    private String aucTerminalID = "";

    /**
     * Up to 8 UTF-8 bytes at offset 17. Offset 25 is never written.
     */
    private String aucIFDSerialNumber = "";

    private byte[] aucTerminalCountryCode = new byte[2];

    /**
     * Up to 15 UTF-8 bytes at offset 28. Offset 43 is never written.
     */
    private String aucMerchantID = "";

    private byte[] aucMerchantCategoryCode = new byte[2];

    /**
     * Variable length: up to 255 bytes from offset 46, with its length byte at offset 301. It is
     * empty until set or parsed.
     */
    private byte[] aucMerchantNameLocation = new byte[0];

    private byte[] aucTransCurrencyCode = new byte[2];

    private byte ucTransCurrencyExp = 0;

    private byte[] aucTransRefCurrencyCode = new byte[2];

    private byte ucTransRefCurrencyExp = 0;

    private byte ucTerminalEntryMode = 0;

    /**
     * Up to 6 UTF-8 bytes at offset 309. Offset 315 is never written.
     */
    private String aucTerminalAcquireID = "";
    private byte[] aucAppVersion = new byte[2];

    /**
     * Variable length: up to 255 bytes from offset 318, with its length byte at offset 573.
     */
    private byte[] aucDefaultDDOL = new byte[0];

    /**
     * Variable length: up to 255 bytes from offset 574, with its length byte at offset 829.
     */
    private byte[] aucDefaultTDOL = new byte[0];

    private byte[] aucTACDenial = new byte[5];

    private byte[] aucTACOnline = new byte[5];

    private byte[] aucTACDefault = new byte[5];

    private byte ucTerminalType = 0;

    private byte[] aucTerminalCapabilities = new byte[3];

    private byte[] aucAddtionalTerminalCapabilities = new byte[5];

    private byte ucTargetPercentage = 0;

    private byte ucMaxTargetPercentage = 0;

    private byte ucAccountType = 0;

    private byte ucIssuerCodeTableIndex = 0;

    /**
     * Trailing 30 bytes at offsets 858-887, which make up the end of the 888-byte layout.
     */
    private byte[] aucRFU = new byte[30];

    /**
     * Parses a binary record. If data is null or shorter than 858 bytes, fromBytes returns early
     * and every field keeps its initializer value.
     */
    public MposEmvTerminalInfo(byte[] data) {
        this.fromBytes(data);
    }

    public MposEmvTerminalInfo() {
    }

    /**
     * Decodes UTF-8 up to but not including the first zero byte. For example, {0x41, 0x42, 0x00,
     * 0x43} gives "AB". If there is no zero byte, the whole array is decoded, and an empty array
     * gives "".
     */
    public String byteArrayToString(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == 0x00) {
                return new String(data, 0, i, StandardCharsets.UTF_8);
            }
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Fills every field from the binary layout, in the same offsets getBytes writes. Input shorter
     * than 858 bytes changes nothing and reports nothing. The caller cannot tell a rejected buffer
     * from a parsed one.
     */
    public void fromBytes(byte[] data) {
        if ((data == null) || (data.length < 858)) {
            return;
        }
        byte[] buffer = new byte[4];
        System.arraycopy(data, 0, buffer, 0, 4);
        unTerminalFloorLimit = MposBytesUtil.bytes2Int(buffer, false);
        buffer = new byte[4];
        System.arraycopy(data, 4, buffer, 0, 4);
        unThresholdValue = MposBytesUtil.bytes2Int(buffer, false);

        buffer = new byte[8];
        System.arraycopy(data, 8, buffer, 0, 8);
        // Padding zeros written by getBytes end the string here, so a 3-character ID comes back as
        // 3 characters, not 8.
        aucTerminalID = byteArrayToString(buffer);

        buffer = new byte[8];
        System.arraycopy(data, 17, buffer, 0, 8);
        aucIFDSerialNumber = byteArrayToString(buffer);

        aucTerminalCountryCode = new byte[2];
        System.arraycopy(data, 26, aucTerminalCountryCode, 0, 2);

        buffer = new byte[15];
        System.arraycopy(data, 28, buffer, 0, 15);
        aucMerchantID = byteArrayToString(buffer);

        aucMerchantCategoryCode = new byte[2];
        System.arraycopy(data, 44, aucMerchantCategoryCode, 0, 2);

        // length byte at 301, data from 46
        int len = data[301] & 0xff;
        aucMerchantNameLocation = new byte[len];
        System.arraycopy(data, 46, aucMerchantNameLocation, 0, len);

        aucTransCurrencyCode = new byte[2];
        System.arraycopy(data, 302, aucTransCurrencyCode, 0, 2);
        ucTransCurrencyExp = data[304];

        aucTransRefCurrencyCode = new byte[2];
        System.arraycopy(data, 305, aucTransRefCurrencyCode, 0, 2);
        ucTransRefCurrencyExp = data[307];

        ucTerminalEntryMode = data[308];

        buffer = new byte[6];
        System.arraycopy(data, 309, buffer, 0, 6);
        aucTerminalAcquireID = byteArrayToString(buffer);

        aucAppVersion = new byte[2];
        System.arraycopy(data, 316, aucAppVersion, 0, 2);

        //573 这里最大255
        len = data[573] & 0xff;
        aucDefaultDDOL = new byte[len];
        System.arraycopy(data, 318, aucDefaultDDOL, 0, len);
        len = data[829] & 0xff;
        aucDefaultTDOL = new byte[len];
        System.arraycopy(data, 574, aucDefaultTDOL, 0, len);

        aucTACDenial = new byte[5];
        System.arraycopy(data, 830, aucTACDenial, 0, 5);

        aucTACOnline = new byte[5];
        System.arraycopy(data, 835, aucTACOnline, 0, 5);

        aucTACDefault = new byte[5];
        System.arraycopy(data, 840, aucTACDefault, 0, 5);

        ucTerminalType = data[845];

        aucTerminalCapabilities = new byte[3];
        System.arraycopy(data, 846, aucTerminalCapabilities, 0, 3);

        aucAddtionalTerminalCapabilities = new byte[5];
        System.arraycopy(data, 849, aucAddtionalTerminalCapabilities, 0, 5);

        ucTargetPercentage = data[854];
        ucMaxTargetPercentage = data[855];
        ucAccountType = data[856];
        ucIssuerCodeTableIndex = data[857];
        // The reserved tail is optional in the input. With 870 bytes, len is 12 and only the first
        // 12 bytes of aucRFU are overwritten. With exactly 858 bytes, len is 0 and aucRFU is left
        // as it was. Bytes are copied into the existing aucRFU array rather than a new one.
        if (data.length >= 858 + 30) {
            len = 30;
        } else {
            len = data.length - 858;
        }
        System.arraycopy(data, 858, aucRFU, 0, len);
    }

    public byte[] getAucAddtionalTerminalCapabilities() {
        return aucAddtionalTerminalCapabilities;
    }

    public byte[] getAucAppVersion() {
        return aucAppVersion;
    }

    public byte[] getAucDefaultDDOL() {
        return aucDefaultDDOL;
    }

    public byte[] getAucDefaultTDOL() {
        return aucDefaultTDOL;
    }

    public String getAucIFDSerialNumber() {
        return aucIFDSerialNumber;
    }

    public byte[] getAucMerchantCategoryCode() {
        return aucMerchantCategoryCode;
    }

    public String getAucMerchantID() {
        return aucMerchantID;
    }

    public byte[] getAucMerchantNameLocation() {
        return aucMerchantNameLocation;
    }

    public byte[] getAucRFU() {
        return aucRFU;
    }

    public byte[] getAucTACDefault() {
        return aucTACDefault;
    }

    public byte[] getAucTACDenial() {
        return aucTACDenial;
    }

    public byte[] getAucTACOnline() {
        return aucTACOnline;
    }

    public String getAucTerminalAcquireID() {
        return aucTerminalAcquireID;
    }

    public byte[] getAucTerminalCapabilities() {
        return aucTerminalCapabilities;
    }

    public byte[] getAucTerminalCountryCode() {
        return aucTerminalCountryCode;
    }

    public String getAucTerminalID() {
        return aucTerminalID;
    }

    public byte[] getAucTransCurrencyCode() {
        return aucTransCurrencyCode;
    }

    public byte[] getAucTransRefCurrencyCode() {
        return aucTransRefCurrencyCode;
    }

    /**
     * Builds the 888-byte layout read by fromBytes. The array starts zero-filled, so the unused
     * tail of each text slot and every gap byte stays zero, which byteArrayToString treats as the
     * end of a string. Text longer than its slot is cut to the slot's byte count.
     */
    public byte[] getBytes() {
        byte[] data = new byte[888];
        byte[] buffer;

        buffer = MposBytesUtil.int2Bytes(unTerminalFloorLimit, false);
        System.arraycopy(buffer, 0, data, 0, 4);

        buffer = MposBytesUtil.int2Bytes(unThresholdValue, false);
        System.arraycopy(buffer, 0, data, 4, 4);

        buffer = aucTerminalID.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(buffer, 0, data, 8, buffer.length <= 8 ? buffer.length : 8);

        buffer = aucIFDSerialNumber.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(buffer, 0, data, 17, buffer.length <= 8 ? buffer.length : 8);

        System.arraycopy(this.aucTerminalCountryCode, 0, data, 26, 2);

        buffer = aucMerchantID.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(buffer, 0, data, 28, buffer.length <= 15 ? buffer.length : 15);

        System.arraycopy(this.aucMerchantCategoryCode, 0, data, 44, 2);

        // A length must fit in one byte. A 300-byte value therefore writes only its first 255
        // bytes, and stores 255 at offset 301.
        int len = (this.aucMerchantNameLocation.length <= 0xff) ? this.aucMerchantNameLocation.length : 0xff;
        System.arraycopy(this.aucMerchantNameLocation, 0, data, 46, len);
        data[301] = (byte) (len);

        System.arraycopy(this.aucTransCurrencyCode, 0, data, 302, 2);
        data[304] = this.ucTransCurrencyExp;

        System.arraycopy(this.aucTransRefCurrencyCode, 0, data, 305, 2);
        data[307] = this.ucTransRefCurrencyExp;
        data[308] = this.ucTerminalEntryMode;

        buffer = this.aucTerminalAcquireID.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(buffer, 0, data, 309, buffer.length <= 6 ? buffer.length : 6);

        System.arraycopy(this.aucAppVersion, 0, data, 316, 2);

        //573 偏移 最大 255
        len = (this.aucDefaultDDOL.length <= 0xff) ? this.aucDefaultDDOL.length : 0xff;
        System.arraycopy(this.aucDefaultDDOL, 0, data, 318, len);
        data[573] = (byte) len;
        len = (this.aucDefaultTDOL.length <= 0xff) ? this.aucDefaultTDOL.length : 0xff;
        System.arraycopy(this.aucDefaultTDOL, 0, data, 574, len);
        data[829] = (byte) len;

        System.arraycopy(this.aucTACDenial, 0, data, 830, 5);

        System.arraycopy(this.aucTACOnline, 0, data, 835, 5);

        System.arraycopy(this.aucTACDefault, 0, data, 840, 5);
        data[845] = this.ucTerminalType;

        System.arraycopy(this.aucTerminalCapabilities, 0, data, 846, 3);

        System.arraycopy(this.aucAddtionalTerminalCapabilities, 0, data, 849, 5);

        data[854] = this.ucTargetPercentage;
        data[855] = this.ucMaxTargetPercentage;
        data[856] = this.ucAccountType;
        data[857] = this.ucIssuerCodeTableIndex;

        // At most 30 bytes fit before the end of the 888-byte array. A shorter aucRFU leaves the
        // remaining bytes zero.
        len = this.aucRFU.length <= 30 ? this.aucRFU.length : 30;
        System.arraycopy(this.aucRFU, 0, data, 858, len);
        return data;
    }

    public byte getUcAccountType() {
        return ucAccountType;
    }

    public byte getUcIssuerCodeTableIndex() {
        return ucIssuerCodeTableIndex;
    }

    public byte getUcMaxTargetPercentage() {
        return ucMaxTargetPercentage;
    }

    public byte getUcTargetPercentage() {
        return ucTargetPercentage;
    }

    public byte getUcTerminalEntryMode() {
        return ucTerminalEntryMode;
    }

    public byte getUcTerminalType() {
        return ucTerminalType;
    }

    public byte getUcTransCurrencyExp() {
        return ucTransCurrencyExp;
    }

    public byte getUcTransRefCurrencyExp() {
        return ucTransRefCurrencyExp;
    }

    public int getUnTerminalFloorLimit() {
        return unTerminalFloorLimit;
    }

    public int getUnThresholdValue() {
        return unThresholdValue;
    }

    /**
     * Like every array and String setter here, a null argument is ignored and the previous value
     * stays. A non-null array is stored as the same object, not copied, so later changes by the
     * caller show through.
     */
    public void setAucAddtionalTerminalCapabilities(byte[] aucAddtionalTerminalCapabilities) {
        if (aucAddtionalTerminalCapabilities != null) {
            this.aucAddtionalTerminalCapabilities = aucAddtionalTerminalCapabilities;
        }
    }

    public void setAucAppVersion(byte[] aucAppVersion) {
        if (aucAppVersion != null) {
            this.aucAppVersion = aucAppVersion;
        }
    }

    public void setAucDefaultDDOL(byte[] aucDefaultDDOL) {
        if (aucDefaultDDOL != null) {
            this.aucDefaultDDOL = aucDefaultDDOL;
        }
    }

    public void setAucDefaultTDOL(byte[] aucDefaultTDOL) {
        if (aucDefaultTDOL != null) {
            this.aucDefaultTDOL = aucDefaultTDOL;
        }
    }

    public void setAucIFDSerialNumber(String aucIFDSerialNumber) {
        if (aucIFDSerialNumber != null) {
            this.aucIFDSerialNumber = aucIFDSerialNumber;
        }
    }

    public void setAucMerchantCategoryCode(byte[] aucMerchantCategoryCode) {
        if (aucMerchantCategoryCode != null) {
            this.aucMerchantCategoryCode = aucMerchantCategoryCode;
        }
    }

    public void setAucMerchantID(String aucMerchantID) {
        if (aucMerchantID != null) {
            this.aucMerchantID = aucMerchantID;
        }
    }

    /**
     * Any length is accepted here, but getBytes keeps only the first 255 bytes.
     */
    public void setAucMerchantNameLocation(byte[] aucMerchantNameLocation) {
        if (aucMerchantNameLocation != null) {
            this.aucMerchantNameLocation = aucMerchantNameLocation;
        }
    }

    /**
     * getBytes writes at most 30 bytes of this array. In fromBytes, the tail is copied into
     * whatever array is stored here at that time.
     */
    public void setAucRFU(byte[] aucRFU) {
        if (aucRFU != null) {
            this.aucRFU = aucRFU;
        }
    }

    public void setAucTACDefault(byte[] aucTACDefault) {
        if (aucTACDefault != null) {
            this.aucTACDefault = aucTACDefault;
        }
    }

    public void setAucTACDenial(byte[] aucTACDenial) {
        if (aucTACDenial != null) {
            this.aucTACDenial = aucTACDenial;
        }
    }

    public void setAucTACOnline(byte[] aucTACOnline) {
        if (aucTACOnline != null) {
            this.aucTACOnline = aucTACOnline;
        }
    }

    public void setAucTerminalAcquireID(String aucTerminalAcquireID) {
        if (aucTerminalAcquireID != null) {
            this.aucTerminalAcquireID = aucTerminalAcquireID;
        }
    }

    public void setAucTerminalCapabilities(byte[] aucTerminalCapabilities) {
        if (aucTerminalCapabilities != null) {
            this.aucTerminalCapabilities = aucTerminalCapabilities;
        }
    }

    public void setAucTerminalCountryCode(byte[] aucTerminalCountryCode) {
        if (aucTerminalCountryCode != null) {
            this.aucTerminalCountryCode = aucTerminalCountryCode;
        }
    }

    public void setAucTerminalID(String aucTerminalID) {
        if (aucTerminalID != null) {
            this.aucTerminalID = aucTerminalID;
        }
    }

    public void setAucTransCurrencyCode(byte[] aucTransCurrencyCode) {
        if (aucTransCurrencyCode != null) {
            this.aucTransCurrencyCode = aucTransCurrencyCode;
        }
    }

    public void setAucTransRefCurrencyCode(byte[] aucTransRefCurrencyCode) {
        if (aucTransRefCurrencyCode != null) {
            this.aucTransRefCurrencyCode = aucTransRefCurrencyCode;
        }
    }

    public void setUcAccountType(byte ucAccountType) {
        this.ucAccountType = ucAccountType;
    }

    public void setUcIssuerCodeTableIndex(byte ucIssuerCodeTableIndex) {
        this.ucIssuerCodeTableIndex = ucIssuerCodeTableIndex;
    }

    public void setUcMaxTargetPercentage(byte ucMaxTargetPercentage) {
        this.ucMaxTargetPercentage = ucMaxTargetPercentage;
    }

    public void setUcTargetPercentage(byte ucTargetPercentage) {
        this.ucTargetPercentage = ucTargetPercentage;
    }

    public void setUcTerminalEntryMode(byte ucTerminalEntryMode) {
        this.ucTerminalEntryMode = ucTerminalEntryMode;
    }

    public void setUcTerminalType(byte ucTerminalType) {
        this.ucTerminalType = ucTerminalType;
    }

    public void setUcTransCurrencyExp(byte ucTransCurrencyExp) {
        this.ucTransCurrencyExp = ucTransCurrencyExp;
    }

    public void setUcTransRefCurrencyExp(byte ucTransRefCurrencyExp) {
        this.ucTransRefCurrencyExp = ucTransRefCurrencyExp;
    }

    public void setUnTerminalFloorLimit(int unTerminalFloorLimit) {
        this.unTerminalFloorLimit = unTerminalFloorLimit;
    }

    public void setUnThresholdValue(int unThresholdValue) {
        this.unThresholdValue = unThresholdValue;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change must be made in
     * both places. Fixed arrays are read at the length they were written with, which a setter may
     * have changed from the field's default.
     */
    public MposEmvTerminalInfo(Parcel in) {
        // Fixed-size arrays are read with createByteArray, which allocates from the length the
        // writer sent. A 2-byte country code comes back as 2 bytes without the reader naming a
        // size.
        unTerminalFloorLimit = in.readInt();
        unThresholdValue = in.readInt();
        aucTerminalID = in.readString();
        aucIFDSerialNumber = in.readString();
        aucTerminalCountryCode = in.createByteArray();
        aucMerchantID = in.readString();
        aucMerchantCategoryCode = in.createByteArray();

        // A count of 0 means nothing else was written for this field. The field then keeps its
        // empty-array initializer, so the object never holds null here.
        int len = in.readInt();
        // The array is allocated to the sent count before readByteArray fills it. readByteArray
        // also reads the length that writeByteArray stored, which matches this count.
        if (len > 0) {
            aucMerchantNameLocation = new byte[len];
            in.readByteArray(aucMerchantNameLocation);
        }
        aucTransCurrencyCode = in.createByteArray();
        ucTransCurrencyExp = in.readByte();
        aucTransRefCurrencyCode = in.createByteArray();
        ucTransRefCurrencyExp = in.readByte();
        ucTerminalEntryMode = in.readByte();
        aucTerminalAcquireID = in.readString();
        aucAppVersion = in.createByteArray();

        len = in.readInt();
        if (len > 0) {
            aucDefaultDDOL = new byte[len];
            in.readByteArray(aucDefaultDDOL);
        }

        len = in.readInt();
        if (len > 0) {
            aucDefaultTDOL = new byte[len];
            in.readByteArray(aucDefaultTDOL);
        }
        aucTACDenial = in.createByteArray();
        aucTACOnline = in.createByteArray();
        aucTACDefault = in.createByteArray();

        ucTerminalType = in.readByte();
        aucTerminalCapabilities = in.createByteArray();
        aucAddtionalTerminalCapabilities = in.createByteArray();

        ucTargetPercentage = in.readByte();
        ucMaxTargetPercentage = in.readByte();
        ucAccountType = in.readByte();
        ucIssuerCodeTableIndex = in.readByte();
        aucRFU = in.createByteArray();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel written by writeToParcel contains only ints, bytes, strings
        // and byte arrays, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(unTerminalFloorLimit);
        dest.writeInt(unThresholdValue);
        dest.writeString(aucTerminalID);
        dest.writeString(aucIFDSerialNumber);
        dest.writeByteArray(aucTerminalCountryCode);
        dest.writeString(aucMerchantID);
        dest.writeByteArray(aucMerchantCategoryCode);

        // Variable-length fields are written as an explicit count and then the array. A null or
        // empty value sends only the count 0, so the reader never sees a null array for these
        // fields.
        if ((aucMerchantNameLocation != null) && (aucMerchantNameLocation.length != 0)) {
            dest.writeInt(aucMerchantNameLocation.length);
            dest.writeByteArray(aucMerchantNameLocation);
        } else {
            dest.writeInt(0);
        }
        dest.writeByteArray(aucTransCurrencyCode);
        dest.writeByte(ucTransCurrencyExp);
        dest.writeByteArray(aucTransRefCurrencyCode);
        dest.writeByte(ucTransRefCurrencyExp);
        dest.writeByte(ucTerminalEntryMode);
        dest.writeString(aucTerminalAcquireID);
        dest.writeByteArray(aucAppVersion);

        if ((aucDefaultDDOL != null) && (aucDefaultDDOL.length != 0)) {
            dest.writeInt(aucDefaultDDOL.length);
            dest.writeByteArray(aucDefaultDDOL);
        } else {
            dest.writeInt(0);
        }

        if ((aucDefaultTDOL != null) && (aucDefaultTDOL.length != 0)) {
            dest.writeInt(aucDefaultTDOL.length);
            dest.writeByteArray(aucDefaultTDOL);
        } else {
            dest.writeInt(0);
        }
        dest.writeByteArray(aucTACDenial);
        dest.writeByteArray(aucTACOnline);
        dest.writeByteArray(aucTACDefault);
        dest.writeByte(ucTerminalType);
        dest.writeByteArray(aucTerminalCapabilities);
        dest.writeByteArray(aucAddtionalTerminalCapabilities);
        dest.writeByte(ucTargetPercentage);
        dest.writeByte(ucMaxTargetPercentage);
        dest.writeByte(ucAccountType);
        dest.writeByte(ucIssuerCodeTableIndex);
        dest.writeByteArray(aucRFU);
    }

    /**
     * Android unmarshals instances through this static field. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of null slots.
     */
    public static final Parcelable.Creator<MposEmvTerminalInfo> CREATOR = new Parcelable.Creator<MposEmvTerminalInfo>() {
        @Override
        public MposEmvTerminalInfo createFromParcel(Parcel in) {
            return new MposEmvTerminalInfo(in);
        }

        @Override
        public MposEmvTerminalInfo[] newArray(int size) {
            return new MposEmvTerminalInfo[size];
        }
    };
}
