/*
 * Issues each magnetic-stripe command as a fresh CmdResp request and, for queries, decodes the raw
 * reply into CmdResp's data slot. A reply is decoded only when both the result code and the status
 * are zero and the raw bytes run past index 4, where the payload begins. Apart from the singleton,
 * no state is kept between calls, because each method builds its own CmdResp.
 */
package com.quatalio.mposusdk.msr;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.protocol.ProtocolConstant;
import com.quatalio.mposusdk.utils.LogUtil;

/**
 * Sends magnetic-stripe commands through CmdResp.send with group byte TYPE_MSR and a sub-command
 * per action (CMD_MSR_OPEN, CMD_MSR_CLOSE, CMD_MSR_RESET, CMD_MSR_READ, CMD_MSR_CHECK), and parses
 * the reply bytes.
 */
public class MsrModuleImpl {
    private static final String TAG = "TPW-MUSDK-MsrModuleImpl";//打印的tag
    //单例
    private static MsrModuleImpl msrModuleImpl = null;
    public static synchronized MsrModuleImpl getInstance(){
        if(msrModuleImpl == null){
            msrModuleImpl = new MsrModuleImpl();
        }
        return msrModuleImpl;
    }

    /**
     * 检测有没刷卡动作，只检测当前时刻，不检测历史的。需要先open
     * CmdResp.Data应是boolean型
     * @return true:有刷卡动作
     */
    public CmdResp check(){
        LogUtil.d(TAG, "check");
        CmdResp cmdResp = new CmdResp();
        // The CmdResp is both the call target and the last argument. Once send returns, the code
        // below reads the result code, status and raw reply from it.
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_MSR,
                ProtocolConstant.CMD_MSR_CHECK,
                null, cmdResp
        );

        if(cmdResp.getResultCode()==0){
            byte[] orgData = cmdResp.getOrgData();
            // Bytes 0 to 3 of the raw reply are not read here. The swipe flag is byte 4, so a
            // reply of 4 bytes or fewer leaves data null.
            if(cmdResp.getStatusInt()== 0 && orgData.length>4){
                byte isSwipe = orgData[4];
                // Only the value 1 counts as a swipe; any other byte stores false.
                cmdResp.setData(isSwipe==1);
                LogUtil.d(TAG, "isSwipe: "+ isSwipe);
            }
        }
        return cmdResp;
    }

    /**
     * 关闭磁条卡读卡模块
     * CmdResp.Status如果是0，说明成功，其它失败。则需要参考:{@link com.quatalio.mposusdk.utils.ErrorCode}
     * @return CmdResp
     */
    public CmdResp close(){
        LogUtil.d(TAG, "close");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_MSR,
                ProtocolConstant.CMD_MSR_CLOSE,
                null, cmdResp
        );
        return cmdResp;
    }

    /**
     * 打开磁条卡读卡模块
     * CmdResp.Status如果是0，说明成功，其它失败。则需要参考:{@link com.quatalio.mposusdk.utils.ErrorCode}
     * @return CmdResp
     */
    public CmdResp open(){
        LogUtil.d(TAG, "open");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_MSR,
                ProtocolConstant.CMD_MSR_OPEN,
                null, cmdResp
        );
        return cmdResp;
    }

    /**
     * 读取刷卡信息
     * 当是成功是，CmdResp.Status为0， CmdResp.Data是{@link MsrData}类型。若失败，则CmdResp.Status非0，需要参考:{@link com.quatalio.mposusdk.utils.ErrorCode}
     * @return CmdResp
     */
    public CmdResp read(){
        LogUtil.d(TAG, "read");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_MSR,
                ProtocolConstant.CMD_MSR_READ,
                null, cmdResp
        );
        if(cmdResp.getResultCode()==0){
            byte[] orgData = cmdResp.getOrgData();
            // From byte 4, the payload is three tracks, each a length byte followed by that many
            // bytes. For example, the bytes 3 'a' 'b' 'c' 0 2 'x' 'y' give track1 "abc", no track2
            // and track3 "xy".
            if(cmdResp.getStatusInt()== 0 && orgData.length>4){
                MsrData msrData = new MsrData();
                int offset = 4;
                // Lengths are signed bytes, so only values 1 to 127 copy a track. Zero, and a
                // length byte of 0x80 or more, leave that track unset.
                byte track1_len = orgData[offset++];
                LogUtil.d(TAG, "track1Len: "+track1_len);
                if(track1_len>0){
                    // A declared length that runs past the reply returns before data is set. The
                    // caller then sees no tracks at all, rather than a partial MsrData.
                    if(offset + track1_len > orgData.length){
                        LogUtil.e(TAG, "track1Len out of range");
                        return cmdResp;
                    }
                    byte[] track1_byte = new byte[track1_len];
                    System.arraycopy(orgData, offset, track1_byte, 0, track1_len);
                    offset += track1_len;
                    // new String decodes with the platform default charset.
                    msrData.setTrack1(new String(track1_byte));
                }

                // Each later length byte must be present even when the previous track was empty,
                // and its absence ends parsing with no data.
                if(offset >= orgData.length){
                    LogUtil.e(TAG, "track2Len missing");
                    return cmdResp;
                }
                byte track2_len = orgData[offset++];
                LogUtil.d(TAG, "track2Len: "+track2_len);
                if(track2_len>0){
                    if(offset + track2_len > orgData.length){
                        LogUtil.e(TAG, "track2Len out of range");
                        return cmdResp;
                    }
                    byte[] track2_byte = new byte[track2_len];
                    System.arraycopy(orgData, offset, track2_byte, 0, track2_len);
                    offset += track2_len;
                    msrData.setTrack2(new String(track2_byte));
                }

                if(offset >= orgData.length){
                    LogUtil.e(TAG, "track3Len missing");
                    return cmdResp;
                }
                byte track3_len = orgData[offset++];
                LogUtil.d(TAG, "track3Len: "+track3_len);
                if(track3_len>0){
                    if(offset + track3_len > orgData.length){
                        LogUtil.e(TAG, "track3Len out of range");
                        return cmdResp;
                    }
                    byte[] track3_byte = new byte[track3_len];
                    // The offset is not advanced after track 3 because nothing further is parsed,
                    // and any trailing bytes are ignored.
                    System.arraycopy(orgData, offset, track3_byte, 0, track3_len);
                    msrData.setTrack3(new String(track3_byte));
                }
                // Data is set only after all three length bytes have been read and checked against
                // the reply length.
                cmdResp.setData(msrData);
            }
        }
        return cmdResp;
    }

    /**
     * 复位模式，在出现模块异常重新工作时
     * CmdResp.Status如果是0，说明成功，其它失败。则需要参考:{@link com.quatalio.mposusdk.utils.ErrorCode}
     * @return CmdResp
     */
    public CmdResp reset(){
        LogUtil.d(TAG, "reset");
        CmdResp cmdResp = new CmdResp();
        cmdResp.send(
                2,
                ProtocolConstant.TYPE_MSR,
                ProtocolConstant.CMD_MSR_RESET,
                null, cmdResp
        );
        return cmdResp;
    }
}
