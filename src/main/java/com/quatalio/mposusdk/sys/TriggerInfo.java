/*
 * Holds one package from a trigger-info reply: its data bytes and whether the reply flagged it as
 * the last.
 */
package com.quatalio.mposusdk.sys;

import com.quatalio.mposusdk.utils.StringUtil;

public class TriggerInfo {
    /**
     * True only when the reply's done flag byte was 0x01.
     */
    private boolean isEnd;
    /**
     * Stays null when the reply carried no bytes after the done flag.
     */
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    @Override
    public String toString() {
        return "TriggerInfo{" +
                "isEnd=" + isEnd +
                ", data=" + StringUtil.hexString(data) +
                '}';
    }
}
