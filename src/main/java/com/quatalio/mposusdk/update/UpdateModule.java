package com.quatalio.mposusdk.update;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.ConvertUtil;
import com.quatalio.mposusdk.utils.LogUtil;

import java.io.File;

/**
 * 固件升级模块
 */
public class UpdateModule {
    private static final String TAG = "TPW-MUSDK-UpdateModule";
    private static UpdateModule updateModule;

    public static synchronized UpdateModule getInstance() {
        if (updateModule == null) {
            updateModule = new UpdateModule();
        }
        return updateModule;
    }

    /**
     * 清除升级临时文件
     *
     * @return 成功返回0，失败返回相应错误码
     */
    public int clearTempFile() {
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(2, ProtocolConstant.TYPE_UPDATE, ProtocolConstant.CMD_UPDATE_CLEAR, null, cmdResp);
        // A transport error code takes priority over the device status.
        if (cmdResp.getResultCode() != 0) {
            return cmdResp.getResultCode();
        }
        return cmdResp.getStatusInt();
    }

    /**
     * 升级固件，在自身线程中进行，结果经 callback 回调
     *
     * @param filePath 固件路径
     * @param type     固件类型
     */
    public void updateFirmware(final String filePath, final byte type, final UploadCallback callback) {
        // The callback runs on this new thread, not the caller's.
        new Thread() {
            @Override
            public void run() {
                upload(filePath, type, callback);
            }
        }.start();
    }

    private void upload(String filePath, byte type, UploadCallback callback) {
        File file = filePath == null ? null : new File(filePath);
        // An absent, unreadable or empty file fails before anything is sent.
        if (file == null || !file.isFile() || !file.canRead() || file.length() == 0) {
            LogUtil.e(TAG, "firmware file missing, unreadable or empty: " + filePath);
            callback.onUpdateError(-1, "firmware file missing, unreadable or empty");
            return;
        }
        ProtocolConstant.uploadFilePath = filePath;
        ProtocolConstant.uploadFileSize = (int) file.length();
        ProtocolConstant.uploadCallback = callback;
        // Cleared here so a previous run's outcome cannot decide this one.
        ProtocolConstant.isUploadEnd = false;
        ProtocolConstant.isUploadError = false;

        // The announcing frame is exchanged in START: once its reply is read, the receive thread
        // enters bleReceiveHeadData in START and from then on reads the terminal's "ok" replies.
        ProtocolConstant.globalUpdateMode = ProtocolConstant.UPDATE_MODE_START;
        // Byte 0 is the type; bytes 1-4 are the size, big-endian. A 70000-byte file gives 00 01 11
        // 70.
        byte[] data = new byte[5];
        data[0] = type;
        System.arraycopy(ConvertUtil.int2bytes(ProtocolConstant.uploadFileSize), 0, data, 1, 4);
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(10, ProtocolConstant.TYPE_UPDATE, ProtocolConstant.CMD_UPDATE, data, cmdResp);
        // A reply without a status byte counts as a refusal with code -1.
        int code = cmdResp.getResultCode() != 0 ? cmdResp.getResultCode()
                : (cmdResp.getStatusByte() == null ? -1 : cmdResp.getStatusInt());
        if (code != 0) {
            // The mode goes back to END before the callback, as it does after an upload.
            ProtocolConstant.globalUpdateMode = ProtocolConstant.UPDATE_MODE_END;
            callback.onUpdateError(code, "update refused");
            return;
        }
        // Gives the receive thread time to come back to bleReceiveHeadData in START before the
        // mode turns to UPLOAD.
        pause();

        // In UPLOAD, bleSendData streams the file in place of this frame; the timeout covers the
        // whole transfer.
        ProtocolConstant.globalUpdateMode = ProtocolConstant.UPDATE_MODE_UPLOAD;
        CmdResp uploadResp = new CmdResp();
        // The timeout grows with the file: a 204800-byte file gets 30 + 200 = 230.
        uploadResp.send(30 + ProtocolConstant.uploadFileSize / 1024, ProtocolConstant.TYPE_UPDATE, ProtocolConstant.CMD_UPDATE, data, uploadResp);
        // Gives the receive thread time to leave its last reply read while the mode is still
        // UPLOAD; in END it would go on to read a body for that reply, taking the next frame's bytes.
        pause();
        ProtocolConstant.globalUpdateMode = ProtocolConstant.UPDATE_MODE_END;
        // Success needs isUploadEnd set and isUploadError clear; both are set during the transfer.
        if (ProtocolConstant.isUploadError || !ProtocolConstant.isUploadEnd) {
            callback.onUploadError(-1, "upload failed");
        } else {
            callback.onUploadComplete();
        }
    }

    /**
     * Sleeps for 200 ms; an interrupt only cuts the wait short.
     */
    private static void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
