package com.quatalio.mposusdk.scancode;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;

/**
 * Scan code module
 *
 */

public class ScanCodeModule {

    private static final String TAG = "TPW-MUSDK-ScanCodeModule";

    private static ScanCodeModule scanCodeModule = null;

    public synchronized static ScanCodeModule getInstance() {
        if (scanCodeModule == null) {
            scanCodeModule = new ScanCodeModule();
        }
        return scanCodeModule;
    }

    /**
     * Cancel scan qrcode,ioSmart only
     *
     * @return
     *          the result code if sending failed, otherwise the device status code
     *           0 : cancel the code scanning successful
     */
    public int cancelScanCode() {
        // Every wrapper here returns the transport result code first; only when it is 0 does the
        // device status code count. Both share one int space, so 0 alone means success.
        CmdResp cmdResp = ScanCodeModuleImpl.getInstance().cancelScanCode();

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * Qrcode module initialization,ioSmart only
     *
     * @param isPreview is preview image or not
     * @return
     *           the result code if sending failed, otherwise the device status code
     *            0 : initialization successful
     */
    public int scanCodeInit(boolean isPreview) {
        CmdResp cmdResp = ScanCodeModuleImpl.getInstance().scanCodeInit(isPreview);

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }

    /**
     * Start scan code,ioSmart only
     *
     * @param timeout scan code timeout,unit:ms
     * @param listener scan code listener
     * @return
     *           -1 : listener==null
     *           -2 : no code content
     *           otherwise the result code if sending failed, or the device status code
     */
    public int scanCodeStart(int timeout, OnScanCodeListener listener) {
        // A null listener is rejected before any command is sent, so the device is never started
        // without someone to receive the result.
        if (listener == null) {
            LogUtil.e(TAG, "listener == null");
            return -1;
        }

        CmdResp cmdResp = ScanCodeModuleImpl.getInstance().scanCodeStart(timeout);

        // CodeContent
        String codeContent = (String) cmdResp.getData();
        // The data is set only when sending succeeded. On a send failure it stays unset and this
        // returns the transport result code.
        if (codeContent == null) {
            LogUtil.e(TAG, "mposCardData == null");
            return cmdResp.getResultCode() != 0 ? cmdResp.getResultCode() : -2;
        }
        // The listener is called before the status check, so it also receives "" when the device
        // reported a failure status.
        listener.getCodeContent(codeContent);

        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        } else {
            return cmdResp.getStatusInt();
        }
    }
}
