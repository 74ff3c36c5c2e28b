/*
 * Builds the payload for each printer command and sends it through CmdResp.send. Each send gets a
 * timeout in seconds, the printer type, the command code, the payload or null, and the same
 * CmdResp that receives the reply. Each method returns that CmdResp, and PrinterModule reads its
 * result code and status from it. Close and start send no payload.
 */
package com.quatalio.mposusdk.printer;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

public class PrinterModuleImpl {

    private static final String TAG = "TPW-MUSDK-PrinterModuleImpl";
    private static PrinterModuleImpl printerModuleImpl = null;

    public static synchronized PrinterModuleImpl getInstance() {
        if (printerModuleImpl == null) {
            printerModuleImpl = new PrinterModuleImpl();
        }
        return printerModuleImpl;
    }

    public CmdResp printerClose() {
        LogUtil.d(TAG, "printerClose");

        CmdResp resp = new CmdResp();

        // The first argument is the command timeout in seconds.
        resp.send(2, ProtocolConstant.TYPE_PRINTER, ProtocolConstant.CMD_PRINTER_CLOSE, null, resp);

        return resp;
    }

    public CmdResp printerInit(int bufferLen) {
        LogUtil.d(TAG, "printerInit bufferLen: " + bufferLen);

        byte[] data = ConvertUtil.int2bytes(bufferLen);
        LogUtil.d(TAG, "data: " + StringUtil.hexString(data));

        CmdResp resp = new CmdResp();

        resp.send(2, ProtocolConstant.TYPE_PRINTER, ProtocolConstant.CMD_PRINTER_INIT, data, resp);

        return resp;
    }

    public CmdResp printerPadding(byte[] content) {
        LogUtil.d(TAG, "printerPadding content: " + StringUtil.hexString(content));

        int contentLen = content.length;
        // The payload is a 4-byte length followed by the content. For example, 3 bytes of content
        // give a 7-byte array whose first 4 bytes encode 3.
        byte[] data = new byte[contentLen + 4];

        // 4 字节长度前缀 + 内容
        System.arraycopy(ConvertUtil.int2bytes(contentLen), 0, data, 0, 4);
        System.arraycopy(content, 0, data, 4, contentLen);

        LogUtil.d(TAG, "printerPadding data: " + StringUtil.hexString(data));

        CmdResp resp = new CmdResp();

        // Padding allows 5 seconds, against 2 for close and init.
        resp.send(5, ProtocolConstant.TYPE_PRINTER, ProtocolConstant.CMD_PRINTER_PADDING, data, resp);

        return resp;
    }

    public CmdResp printerStart(int timeOut) {
        LogUtil.d(TAG, "printerStart");

        // timeOut is in milliseconds; zero or negative falls back to 30000. For example, 1500
        // gives 1500 / 1000 + 2 = 3 seconds for the command.
        if (timeOut < 1) {
            timeOut = 30000;
        }

        CmdResp resp = new CmdResp();

        // 首个参数为命令超时（秒），在打印超时基础上多留 2 秒
        // Example: 30000 ms gives 30000 / 1000 + 2 = 32 seconds; integer division drops any part
        // of a second.
        resp.send(timeOut / 1000 + 2, ProtocolConstant.TYPE_PRINTER, ProtocolConstant.CMD_PRINTER_START, null, resp);

        return resp;
    }
}
