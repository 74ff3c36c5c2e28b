/*
 * Carries the host's answer to completeProcess: one online result plus five optional byte fields,
 * each paired with its own presence flag. Flags and arrays have separate setters, and neither
 * setter touches the other, so a caller must set both for each field it sends. Arrays are held by
 * reference, not copied, and toString prints them as hex next to their flags.
 */
package com.quatalio.mposusdk.adapter.manager.emv.entity;

import com.quatalio.mposusdk.adapter.cloudpos.struct.MposBytesUtil;
import com.quatalio.mposusdk.adapter.manager.emv.enums.MposEOnlineResult;

/**
 * Host reply handed to completeProcess. Each field has its own exist-flag, sent as is next to the
 * field's length; an unset array is sent with length 0.
 */
public class MposEmvOnlineResp {

    /**
     * ONLINE_FAILED ("unable to go online") by default, so a reply without a result never reads as
     * an approval and the kernel falls back to its default action analysis.
     */
    private MposEOnlineResult eOnlineResult = MposEOnlineResult.ONLINE_FAILED;
    /**
     * Stays false until setExistAuthCode is called, even after setAuthCode. A flag can be true
     * while its array is null.
     */
    private boolean existAuthCode;//是否有授权码(89)
    private byte[] authCode;
    private boolean existAuthRespCode;//是否有授权响应码(8A)
    private byte[] authRespCode;
    private boolean existIssAuthData;//是否有发卡行认证数据(91)
    private byte[] issueAuthData;
    /**
     * Scripts 71 and 72 are kept apart, each with its own flag and array, so either one can be
     * sent without the other.
     */
    private boolean existIssScr71;//是否有发卡行脚本71
    private byte[] issueScript71;
    private boolean existIssScr72;//是否有发卡行脚本72
    private byte[] issueScript72;

    public byte[] getAuthCode() {
        return authCode;
    }

    public byte[] getAuthRespCode() {
        return authRespCode;
    }

    public byte[] getIssueAuthData() {
        return issueAuthData;
    }

    public byte[] getIssueScript71() {
        return issueScript71;
    }

    public byte[] getIssueScript72() {
        return issueScript72;
    }

    public MposEOnlineResult geteOnlineResult() {
        return eOnlineResult;
    }

    public boolean isExistAuthCode() {
        return existAuthCode;
    }

    public boolean isExistAuthRespCode() {
        return existAuthRespCode;
    }

    public boolean isExistIssAuthData() {
        return existIssAuthData;
    }

    public boolean isExistIssScr71() {
        return existIssScr71;
    }

    public boolean isExistIssScr72() {
        return existIssScr72;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in this object.
     */
    public void setAuthCode(byte[] authCode) {
        this.authCode = authCode;
    }

    public void setAuthRespCode(byte[] authRespCode) {
        this.authRespCode = authRespCode;
    }

    public void setExistAuthCode(boolean existAuthCode) {
        this.existAuthCode = existAuthCode;
    }

    public void setExistAuthRespCode(boolean existAuthRespCode) {
        this.existAuthRespCode = existAuthRespCode;
    }

    public void setExistIssAuthData(boolean existIssAuthData) {
        this.existIssAuthData = existIssAuthData;
    }

    public void setExistIssScr71(boolean existIssScr71) {
        this.existIssScr71 = existIssScr71;
    }

    public void setExistIssScr72(boolean existIssScr72) {
        this.existIssScr72 = existIssScr72;
    }

    public void setIssueAuthData(byte[] issueAuthData) {
        this.issueAuthData = issueAuthData;
    }

    public void setIssueScript71(byte[] issueScript71) {
        this.issueScript71 = issueScript71;
    }

    public void setIssueScript72(byte[] issueScript72) {
        this.issueScript72 = issueScript72;
    }

    /**
     * Replaces the ONLINE_FAILED default. Passing null clears it, and toString then prints null.
     */
    public void seteOnlineResult(MposEOnlineResult eOnlineResult) {
        this.eOnlineResult = eOnlineResult;
    }

    /**
     * Unset arrays print as null, set ones as hex.
     */
    private static String hex(byte[] bytes) {
        // Only set arrays reach bytes2HexString; an unset field prints the word null.
        return bytes == null ? "null" : MposBytesUtil.bytes2HexString(bytes);
    }

    @Override
    public String toString() {
        // Each flag is printed right before its array, so a mismatch such as existAuthCode=true
        // with authCode=null shows at a glance.
        return "MposEmvOnlineResp{" +
                "eOnlineResult=" + eOnlineResult +
                ", existAuthCode=" + existAuthCode +
                ", authCode=" + hex(authCode) +
                ", existAuthRespCode=" + existAuthRespCode +
                ", authRespCode=" + hex(authRespCode) +
                ", existIssAuthData=" + existIssAuthData +
                ", issueAuthData=" + hex(issueAuthData) +
                ", existIssScr71=" + existIssScr71 +
                ", issueScript71=" + hex(issueScript71) +
                ", existIssScr72=" + existIssScr72 +
                ", issueScript72=" + hex(issueScript72) +
                '}';
    }
}
