package com.quatalio.mposusdk.adapter.manager.emv.entity;

/**
 * Parameters of one EMV transaction handed to setTransParam. Amounts and the transaction number go
 * to the device as decimal text; the text fields are sent as given, and an unset one is sent with
 * length 0.
 */
public class MposEmvTransPraram {
    /**
     * Only transType is needed to construct; other fields start at zero, null or false, except
     * bSup2GAC.
     */
    private byte transType;//交易类型(9C)
    /**
     * Held as a long; the device gets the decimal text of the number, for example 1234 as "1234".
     */
    private long amount;//授权金额
    private long amountOther;//其它金额
    private long transNo;//交易序号
    private String aucTransDate;//交易日期
    private String aucTransTime;//交易时间
    private String aucUnNumber;//不可预知数
    private String aucTransCurCode;//交易货币代码
    private boolean bSupSimpleProc;//是否简易流程
    private boolean clssForceOnlinePin;//非接是否强制联机PIN
    /**
     * True by default: the kernel issues the second GENERATE AC after the online reply, as a full
     * EMV flow does. It stays true unless a caller sets it.
     */
    private boolean bSup2GAC = true;

    /**
     * transType has no setter, so it is fixed for the life of the object.
     */
    public MposEmvTransPraram(byte transType) {
        this.transType = transType;
    }

    public long getAmount() {
        return amount;
    }

    public long getAmountOther() {
        return amountOther;
    }

    public String getAucTransCurCode() {
        return aucTransCurCode;
    }

    public String getAucTransDate() {
        return aucTransDate;
    }

    public String getAucTransTime() {
        return aucTransTime;
    }

    public String getAucUnNumber() {
        return aucUnNumber;
    }

    public long getTransNo() {
        return transNo;
    }

    public byte getTransType() {
        return transType;
    }

    public boolean isClssForceOnlinePin() {
        return clssForceOnlinePin;
    }

    public boolean isbSup2GAC() {
        return bSup2GAC;
    }

    public boolean isbSupSimpleProc() {
        return bSupSimpleProc;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAmountOther(long amountOther) {
        this.amountOther = amountOther;
    }

    public void setAucTransCurCode(String aucTransCurCode) {
        this.aucTransCurCode = aucTransCurCode;
    }

    public void setAucTransDate(String aucTransDate) {
        this.aucTransDate = aucTransDate;
    }

    public void setAucTransTime(String aucTransTime) {
        this.aucTransTime = aucTransTime;
    }

    public void setAucUnNumber(String aucUnNumber) {
        this.aucUnNumber = aucUnNumber;
    }

    public void setClssForceOnlinePin(boolean clssForceOnlinePin) {
        this.clssForceOnlinePin = clssForceOnlinePin;
    }

    public void setTransNo(long transNo) {
        this.transNo = transNo;
    }

    public void setbSup2GAC(boolean bSup2GAC) {
        this.bSup2GAC = bSup2GAC;
    }

    public void setbSupSimpleProc(boolean bSupSimpleProc) {
        this.bSupSimpleProc = bSupSimpleProc;
    }

    @Override
    public String toString() {
        // transType prints as a signed decimal: 0x20 shows as 32 and 0x88 as -120.
        return "MposEmvTransPraram{" +
                "transType=" + transType +
                ", amount=" + amount +
                ", amountOther=" + amountOther +
                ", transNo=" + transNo +
                ", aucTransDate='" + aucTransDate + '\'' +
                ", aucTransTime='" + aucTransTime + '\'' +
                ", aucUnNumber='" + aucUnNumber + '\'' +
                ", aucTransCurCode='" + aucTransCurCode + '\'' +
                ", bSupSimpleProc=" + bSupSimpleProc +
                ", clssForceOnlinePin=" + clssForceOnlinePin +
                ", bSup2GAC=" + bSup2GAC +
                '}';
    }
}
