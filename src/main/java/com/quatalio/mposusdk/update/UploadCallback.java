/*
 * Reports upload progress, completion, upload failure, or an update that could not start.
 */
package com.quatalio.mposusdk.update;

/**
 * 固件升级回调
 */
public interface UploadCallback {
    void onUploadProgress(int current, int total);

    void onUploadComplete();

    void onUploadError(int errorCode, String errorMsg);

    void onUpdateError(int errorCode, String errorMsg);
}
