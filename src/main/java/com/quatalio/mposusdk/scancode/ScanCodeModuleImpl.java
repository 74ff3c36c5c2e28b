/*
 * Builds and sends the three scan-code commands (initialize, start, cancel) and, for start,
 * unpacks the scanned code from the raw reply. Each method creates a new CmdResp, passes it to its
 * own send call so that it collects the result, and returns it; the shared instance keeps no state
 * between calls. ScanCodeModule reads the result code, status and data from these responses. For
 * start, data is set only after a successful send: the code text, or an empty string.
 */
package com.quatalio.mposusdk.scancode;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

/**
 * Sends the scan code commands to the device
 */

public class ScanCodeModuleImpl {

    private static final String TAG = "TPW-MUSDK-ScanCodeModuleImpl";

    private static ScanCodeModuleImpl scanCodeModuleImpl = null;

    /**
     * Created lazily on first use; the method is synchronized so two threads making the first call
     * cannot create two instances.
     */
    public synchronized static ScanCodeModuleImpl getInstance() {
        if (scanCodeModuleImpl == null) {
            scanCodeModuleImpl = new ScanCodeModuleImpl();
        }
        return scanCodeModuleImpl;
    }

    /**
     * Cancel scan qrcode,ioSmart only
     *
     * @return command response
     */
    public CmdResp cancelScanCode() {
        LogUtil.d(TAG, "cancelScanCode");

        CmdResp orgCmdResp = new CmdResp();

        // The cancel command has no payload, so null is sent; the first argument is 2, as for
        // init.
        orgCmdResp.send(2, ProtocolConstant.TYPE_SCAN_CODE, ProtocolConstant.CMD_SCAN_CODE_CANCEL, null, orgCmdResp);

        return orgCmdResp;
    }

    /**
     * Qrcode module initialization,ioSmart only
     *
     * @param isPreview is preview image or not
     * @return command response
     */
    public CmdResp scanCodeInit(boolean isPreview) {
        LogUtil.d(TAG, "scanCodeInit isPreview: " + isPreview);

        // One-byte payload: 1 asks for preview, 0 does not.
        byte[] data = new byte[1];

        if (isPreview) {
            data[0] = 1;
        } else {
            data[0] = 0;
        }
        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        // send obj
        CmdResp orgCmdResp = new CmdResp();

        // send
        orgCmdResp.send(2, ProtocolConstant.TYPE_SCAN_CODE, ProtocolConstant.CMD_SCAN_CODE_INIT, data, orgCmdResp);

        return orgCmdResp;
    }

    /**
     * Start scan code,ioSmart only
     *
     * @param timeout scan code timeout,unit:ms
     * @return command response; on success its data is the code content, empty when nothing was read
     */
    public CmdResp scanCodeStart(int timeout) {
        LogUtil.d(TAG, "scanCodeStart timeout: " + timeout);

        byte[] timeoutBt = new byte[4];
        // The copy below takes exactly 4 bytes, so it needs int2bytes to return at least 4; the
        // byte order is whatever ConvertUtil uses.
        byte[] timeoutBtTemp = ConvertUtil.int2bytes(timeout);
        System.arraycopy(timeoutBtTemp, 0, timeoutBt, 0, 4);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(timeoutBt));

        // send obj
        CmdResp orgCmdResp = new CmdResp();

        // send
        orgCmdResp.send(2 + timeout / 1000, ProtocolConstant.TYPE_SCAN_CODE, ProtocolConstant.CMD_SCAN_CODE_START, timeoutBt, orgCmdResp);

        // On a transport failure the response is returned with no data set, which ScanCodeModule
        // uses to tell a failed send from an empty scan.
        if (orgCmdResp.getResultCode() != 0) {
            return orgCmdResp;
        } else {
            byte[] data = orgCmdResp.getOrgData();
            // get codeContentStr
            int status = orgCmdResp.getStatusInt();
            // Only status 0x00 with a reply of at least 8 bytes is parsed; any other status or a
            // shorter reply takes the else branch and gets an empty string.
            if (status == 0x00 && data.length >= 8) {
                // bytes 4..7 hold the code length, the code content follows
                byte[] codeLenByte = new byte[4];
                System.arraycopy(data, 4, codeLenByte, 0, 4);

                int codeLenInt = ConvertUtil.bytes2int(codeLenByte);
                LogUtil.d(TAG, "codeLenInt: " + codeLenInt);
                String codeContentStr = "";
                // The length must be positive and fit in the bytes after offset 8, for example a
                // 20-byte reply allows up to 12; a length of 0, a negative length or 13 leaves the
                // content empty.
                if (codeLenInt > 0 && codeLenInt <= data.length - 8) {
                    byte[] codeContentByte = new byte[codeLenInt];
                    System.arraycopy(data, 8, codeContentByte, 0, codeLenInt);
                    // Decoded with the platform default charset.
                    codeContentStr = new String(codeContentByte);
                    LogUtil.d(TAG, "codeContentStr: " + codeContentStr);

                    orgCmdResp.setData(codeContentStr);
                } else {
                    orgCmdResp.setData(codeContentStr);
                }
            } else {
                int statusCode = orgCmdResp.getStatusInt();
                LogUtil.d(TAG, "statusCode: " + statusCode);

                orgCmdResp.setData("");

                return orgCmdResp;
            }

            return orgCmdResp;
        }
    }
}
