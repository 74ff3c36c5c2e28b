package com.quatalio.mposusdk.sys;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * System module
 *
 */

public class SysModule {

    private static final String TAG = "TPW-MUSDK-SysModule";

    private static SysModule sysModule = null;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls cannot create two
     * instances.
     */
    public synchronized static SysModule getInstance() {
        if (sysModule == null) {
            sysModule = new SysModule();
        }
        return sysModule;
    }

    /**
     * Activation device
     *
     * @return
     *          the result code if sending failed, otherwise the device status code
     *           0 : activation successful
     */
    public int activateDevice() {
        CmdResp cmdResp = SysModuleImpl.getInstance().activateDevice();

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * Get MPOS device information, includes productModel, kernelVer, appVer, emvVer, sn
     *
     * @return device information, or null on error
     */
    public MPosDeviceInfo getDeviceInfo() {
        // get device info
        CmdResp deviceCmdResp = SysModuleImpl.getInstance().getDeviceInfo();
        // Data is set only on success, so a failed send or status gives null here, as the javadoc
        // states.
        return (MPosDeviceInfo) deviceCmdResp.getData();
    }

    /**
     * Get system time
     *
     * @return system time, or null on error
     */
    public String getSystemTime() {
        CmdResp cmdResp = SysModuleImpl.getInstance().getSystemTime();

        return (String) cmdResp.getData();
    }

    /**
     * Set system time
     *
     * @param time system time
     * @return
     *          -1 : time==null
     *          otherwise the result code if sending failed, or the device status code
     *           0 : set time successful
     */
    public int setSystemTime(String time) {
        if (time == null) {
            LogUtil.e(TAG, "time == null");
            return -1;
        }

        CmdResp cmdResp = SysModuleImpl.getInstance().setSystemTime(time);

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * Get IO module trigger information
     *
     * @param triggerMethod trigger method
     * @return trigger information of both parts, or null on error
     */
    public byte[] getTriggerInfo(byte triggerMethod) {
        // The trigger information comes in two parts, fetched one after the other with part
        // selectors 0x00 and 0x01 under the same trigger method.
        byte trigger1 = 0x00;
        byte trigger2 = 0x01;

        byte[] triggerBt = null;

        // get trigger1
        CmdResp cmdResp1 = SysModuleImpl.getInstance().getTriggerInfo(triggerMethod, trigger1);
        // If either part fails, the whole call returns null; a first part already fetched is
        // dropped.
        if (cmdResp1.getData() == null) {
            return null;
        }

        TriggerInfo trigger1Info = (TriggerInfo) cmdResp1.getData();
        byte[] trigger1Bt = trigger1Info.getData();
        LogUtil.d(TAG, "trigger1: " + StringUtil.hexString(trigger1Bt));

        // get trigger2
        CmdResp cmdResp2 = SysModuleImpl.getInstance().getTriggerInfo(triggerMethod, trigger2);
        if (cmdResp2.getData() == null) {
            return null;
        }

        TriggerInfo trigger2Info = (TriggerInfo) cmdResp2.getData();
        byte[] trigger2Bt = trigger2Info.getData();
        LogUtil.d(TAG, "trigger2: " + StringUtil.hexString(trigger2Bt));

        // set in triggerBt
        triggerBt = new byte[trigger1Bt.length + trigger2Bt.length];
        System.arraycopy(trigger1Bt, 0, triggerBt, 0, trigger1Bt.length);
        System.arraycopy(trigger2Bt, 0, triggerBt, trigger1Bt.length, trigger2Bt.length);
        LogUtil.d(TAG, "trigger: " + StringUtil.hexString(triggerBt));

        return triggerBt;
    }

    /**
     * upload trigger's information
     *
     * @return upload trigger information, byte[] or null
     */
    public byte[] getUploadTriggerInfo() {
        CmdResp cmdResp = SysModuleImpl.getInstance().getUploadTriggerInfo();

        return (byte[]) cmdResp.getData();
    }

    /**
     * Send raw data to OBTATEC IO module, use for supporting functions expand
     *
     * @param reqData request raw data
     * @return reply raw data, byte[] or null
     */
    public byte[] ioctl(byte[] reqData) {
        // Null or empty requests are refused locally and nothing is sent, so the caller cannot
        // tell this null from a device failure.
        if (reqData == null || reqData.length == 0) {
            LogUtil.e(TAG, "send == null || send.length == 0");
            return null;
        }

        // call
        CmdResp cmdResp = SysModuleImpl.getInstance().ioctl(reqData);

        return (byte[]) cmdResp.getData();
    }

    /**
     * Reset sensitive password
     *
     * @return
     *           the result code if sending failed, otherwise the device status code
     *            0 : reset successful
     */
    public int resetSensitivePassword() {
        CmdResp cmdResp = SysModuleImpl.getInstance().resetSensitivePassword();

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * Control the LED lights, set them on or off
     * @param ledId LED id
     * @param status LED status
     * @param timeout timeout
     * @return
     *         the result code if sending failed, otherwise the device status code
     *          0 : set LED status successful
     */
    public int setLedStatus(byte ledId, byte status, int timeout) {
        CmdResp cmdResp = SysModuleImpl.getInstance().setLedStatus(ledId, status, timeout);

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * Sets the keypad buzzer switch
     *
     * @param switchStatus buzzer switch status
     * @param time buzzer time
     * @return
     *           the result code if sending failed, otherwise the device status code
     *            0 : set buzzer status successful
     */
    public int setBeepStatus(byte switchStatus, int time) {
        CmdResp cmdResp = SysModuleImpl.getInstance().setBeepStatus(switchStatus, time);

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * Set bluetooth name
     *
     * @param btName bluetooth name
     * @return
     *           -1 : btName==null or btName.length()>32
     *           otherwise the result code if sending failed, or the device status code
     *            0 : set btname successful
     */
    public int setBtName(String btName) {
        // The limit counts Java chars, not encoded bytes, so a 32-char name with multi-byte
        // characters may encode to more than 32 bytes.
        if (btName == null || btName.length() > 32) {
            LogUtil.e(TAG, "btName == null || btName.length() > 32");
            return -1;
        }

        CmdResp cmdResp = SysModuleImpl.getInstance().setBtName(btName);

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * setLogStatus
     *
     * @param switchOn log switch on or off
     * @param saveLog if need save the log
     * @return
     *          the result code if sending failed, otherwise the device status code
     *           0 : set log open or close successful
     */
    public int setLogStatus(boolean switchOn, boolean saveLog) {
        CmdResp cmdResp = SysModuleImpl.getInstance().setLogStatus(switchOn, saveLog);

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }
}
