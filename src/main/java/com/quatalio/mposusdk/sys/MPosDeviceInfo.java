/*
 * Turns a TLV-encoded device information reply into an object of fourteen string fields. parse
 * decodes the bytes into a tag-to-value map, reads tags 01 to 0E, turns each value found into a
 * String and uses an empty string for each missing tag, so every field set by parse is non-null.
 * The setters exist so parse can fill a new instance; the getters and toString then expose the
 * values, and toString is what parse logs.
 */
package com.quatalio.mposusdk.sys;

import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.TlvDecode;

import java.util.Map;

/**
 * MPOS device information
 *
 */

public class MPosDeviceInfo {

    private static final String TAG = "TPW-MUSDK-MPosDeviceInfo";

    /**
     * Each trailing comment gives the TLV tag, in hex, that parse reads into the field.
     */
    private String productModel; // 01
    private String kernelVersion; // 02
    private String appVersion; // 03
    private String emvVersion; // 04
    private String tusn; // 05
    private String runningTime; // 06
    private String batteryLevel; // 07
    private String hardwareCode; // 08
    private String screenRes; // 09
    private String availRam; // 0a
    private String availStorage; // 0b
    private String appName; // 0c
    private String emvName; // 0d
    private String macAddr; // 0e

    /**
     * The input bytes go straight to TlvDecode; if it returned a null map, the first get below
     * would throw NullPointerException.
     */
    public static MPosDeviceInfo parse(byte[] deviceInfoData) {
        TlvDecode tlvDecode = new TlvDecode();

        // Keys are two-character hex tag strings; a repeated tag in the input yields whatever
        // single value the map keeps for it.
        Map<String, byte[]> tlvMap = tlvDecode.getTlvInfoMap(deviceInfoData);

        byte[] productModelBt = tlvMap.get("01");
        // Default of an empty string, kept when the tag is absent; the same pattern repeats for
        // every tag below.
        String productModelStr = "";
        if (productModelBt != null) {
            // Bytes are decoded with the platform default charset, so non-ASCII values depend on
            // the device running the code.
            productModelStr = new String(productModelBt);
        }

        byte[] kernelVersionBt = tlvMap.get("02");
        String kernelVersionStr = "";
        if (kernelVersionBt != null) {
            kernelVersionStr = new String(kernelVersionBt);
        }

        byte[] appVersionBt = tlvMap.get("03");
        String appVersionStr = "";
        if (appVersionBt != null) {
            appVersionStr = new String(appVersionBt);
        }

        byte[] emvVersionBt = tlvMap.get("04");
        String emvVersionStr = "";
        if (emvVersionBt != null) {
            emvVersionStr = new String(emvVersionBt);
        }

        byte[] tusnBt = tlvMap.get("05");
        String tusnStr = "";
        if (tusnBt != null) {
            tusnStr = new String(tusnBt);
        }

        byte[] runningTimeBt = tlvMap.get("06");
        String runningTimeStr = "";
        if (runningTimeBt != null) {
            runningTimeStr = new String(runningTimeBt);
        }

        byte[] batteryLevelBt = tlvMap.get("07");
        String batteryLevelStr = "";
        if (batteryLevelBt != null) {
            batteryLevelStr = new String(batteryLevelBt);
        }

        byte[] hardwareCodeBt = tlvMap.get("08");
        String hardwareCodeStr = "";
        if (hardwareCodeBt != null) {
            hardwareCodeStr = new String(hardwareCodeBt);
        }

        byte[] screenResBt = tlvMap.get("09");
        String screenResStr = "";
        if (screenResBt != null) {
            screenResStr = new String(screenResBt);
        }

        // From tag 0A on, keys are written in uppercase hex, so these lookups only match when the
        // map's keys use the same spelling.
        byte[] availRamBt = tlvMap.get("0A");
        String availRamStr = "";
        if (availRamBt != null) {
            availRamStr = new String(availRamBt);
        }

        byte[] availStorageBt = tlvMap.get("0B");
        String availStorageStr = "";
        if (availStorageBt != null) {
            availStorageStr = new String(availStorageBt);
        }

        byte[] appNameBt = tlvMap.get("0C");
        String appNameStr = "";
        if (appNameBt != null) {
            appNameStr = new String(appNameBt);
        }

        byte[] emvNameBt = tlvMap.get("0D");
        String emvNameStr = "";
        if (emvNameBt != null) {
            emvNameStr = new String(emvNameBt);
        }

        byte[] macAddrBt = tlvMap.get("0E");
        String macAddrStr = "";
        if (macAddrBt != null) {
            macAddrStr = new String(macAddrBt);
        }

        // All values are read before the object is built, so a failure above leaves no half-filled
        // instance.
        MPosDeviceInfo mPosDeviceInfo = new MPosDeviceInfo();
        mPosDeviceInfo.setProductModel(productModelStr);
        mPosDeviceInfo.setKernelVersion(kernelVersionStr);
        mPosDeviceInfo.setAppVersion(appVersionStr);
        mPosDeviceInfo.setEmvVersion(emvVersionStr);
        mPosDeviceInfo.setTusn(tusnStr);
        mPosDeviceInfo.setRunningTime(runningTimeStr);
        mPosDeviceInfo.setBatteryLevel(batteryLevelStr);
        mPosDeviceInfo.setHardwareCode(hardwareCodeStr);
        mPosDeviceInfo.setScreenRes(screenResStr);
        mPosDeviceInfo.setAvailRam(availRamStr);
        mPosDeviceInfo.setAvailStorage(availStorageStr);
        mPosDeviceInfo.setAppName(appNameStr);
        mPosDeviceInfo.setEmvName(emvNameStr);
        mPosDeviceInfo.setMacAddr(macAddrStr);

        // Logs every field through toString, including the MAC address and tusn values.
        LogUtil.d(TAG, "mPosDeviceInfo: " + mPosDeviceInfo);
        return mPosDeviceInfo;
    }

    /**
     * Getters return null on an instance built with new and never filled, since only parse sets
     * defaults.
     */
    public String getProductModel() {
        return productModel;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getEmvVersion() {
        return emvVersion;
    }

    public String getTusn() {
        return tusn;
    }

    public String getRunningTime() {
        return runningTime;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public String getHardwareCode() {
        return hardwareCode;
    }

    public String getScreenRes() {
        return screenRes;
    }

    public String getAvailRam() {
        return availRam;
    }

    public String getAvailStorage() {
        return availStorage;
    }

    public String getAppName() {
        return appName;
    }

    public String getEmvName() {
        return emvName;
    }

    public String getMacAddr() {
        return macAddr;
    }

    /**
     * Setters accept any value, including null; parse is the only place shown that calls them.
     */
    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEmvVersion(String emvVersion) {
        this.emvVersion = emvVersion;
    }

    public void setTusn(String tusn) {
        this.tusn = tusn;
    }

    public void setRunningTime(String runningTime) {
        this.runningTime = runningTime;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setHardwareCode(String hardwareCode) {
        this.hardwareCode = hardwareCode;
    }

    public void setScreenRes(String screenRes) {
        this.screenRes = screenRes;
    }

    public void setAvailRam(String availRam) {
        this.availRam = availRam;
    }

    public void setAvailStorage(String availStorage) {
        this.availStorage = availStorage;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setEmvName(String emvName) {
        this.emvName = emvName;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    /**
     * Quotes each field; a null field prints as 'null', while an absent tag after parse prints as
     * ''.
     */
    @Override
    public String toString() {
        return "MPosDeviceInfo{" +
                "productModel='" + productModel + '\'' +
                ", kernelVersion='" + kernelVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", emvVersion='" + emvVersion + '\'' +
                ", tusn='" + tusn + '\'' +
                ", runningTime='" + runningTime + '\'' +
                ", batteryLevel='" + batteryLevel + '\'' +
                ", hardwareCode='" + hardwareCode + '\'' +
                ", screenRes='" + screenRes + '\'' +
                ", availRam='" + availRam + '\'' +
                ", availStorage='" + availStorage + '\'' +
                ", appName='" + appName + '\'' +
                ", emvName='" + emvName + '\'' +
                ", macAddr='" + macAddr + '\'' +
                '}';
    }
}
