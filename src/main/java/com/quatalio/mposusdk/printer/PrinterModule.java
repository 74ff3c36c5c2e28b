/*
 * Public printer entry point: each call is forwarded to the PrinterModuleImpl singleton, and the
 * returned CmdResp is reduced to one int. A non-zero result code is returned as is; otherwise the
 * device status from getStatusInt is returned, so both share one return range.
 */
package com.quatalio.mposusdk.printer;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;

public class PrinterModule {

    private static final String TAG = "TPW-MUSDK-PrinterModule";
    private static PrinterModule printerModule = null;

    /**
     * Created lazily; synchronized so that two threads calling at once cannot each build an
     * instance.
     */
    public static synchronized PrinterModule getInstance() {
        if (printerModule == null) {
            printerModule = new PrinterModule();
        }
        return printerModule;
    }

    public int printerClose() {
        CmdResp cmdResp = PrinterModuleImpl.getInstance().printerClose();

        if (cmdResp.getResultCode() != 0)
            return cmdResp.getResultCode();
        else
            return cmdResp.getStatusInt();
    }

    public int printerInit(int bufferLen) {
        CmdResp cmdResp = PrinterModuleImpl.getInstance().printerInit(bufferLen);

        if (cmdResp.getResultCode() != 0)
            return cmdResp.getResultCode();
        else
            return cmdResp.getStatusInt();
    }

    public int printerPadding(byte[] content) {
        // Null or empty content returns -1 and nothing is sent. The impl reads content.length, so
        // it would throw on null.
        if (content == null || content.length == 0) {
            LogUtil.e(TAG, "content is null or empty");
            return -1;
        }

        CmdResp cmdResp = PrinterModuleImpl.getInstance().printerPadding(content);

        if (cmdResp.getResultCode() != 0)
            return cmdResp.getResultCode();
        else
            return cmdResp.getStatusInt();
    }

    public int printerStart(int timeOut) {
        CmdResp cmdResp = PrinterModuleImpl.getInstance().printerStart(timeOut);

        if (cmdResp.getResultCode() != 0)
            return cmdResp.getResultCode();
        else
            return cmdResp.getStatusInt();
    }
}
