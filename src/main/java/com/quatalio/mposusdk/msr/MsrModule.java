/*
 * Exposes the magnetic-stripe reader as plain return values over the MsrModuleImpl singleton. Each
 * method forwards to that singleton and unpacks the CmdResp it returns. Command methods report the
 * transport result code when it is non-zero and otherwise the device status. Query methods return
 * the decoded payload, or null or false when nothing was decoded.
 */
package com.quatalio.mposusdk.msr;

import com.quatalio.mposusdk.protocol.CmdResp;

public class MsrModule {
    private static final String TAG = "TPW-MUSDK-MsrModule";//打印的tag
    //单例
    private static MsrModule msrModule = null;
    /**
     * Synchronized so that two threads making the first call cannot create two instances.
     */
    public static synchronized MsrModule getInstance(){
        if(msrModule == null){
            msrModule = new MsrModule();
        }
        return msrModule;
    }

    /**
     * 检测有没刷卡动作，只检测当前时刻，不检测历史的。需要先open
     * @return true:有刷卡动作
     */
    public boolean check(){
        CmdResp cmdResp = MsrModuleImpl.getInstance().check();
        // Data stays null when the command failed or the reply was too short, so that case reads
        // as no swipe.
        return cmdResp.getData()!=null && (boolean)cmdResp.getData();
    }

    /**
     * 关闭磁条卡读卡模块
     * @return 0:成功  非0:失败  请参考{@link com.quatalio.mposusdk.utils.ErrorCode}
     */
    public int close(){
        CmdResp cmdResp = MsrModuleImpl.getInstance().close();
        // A transport failure takes precedence over the device status. For example, result 0 with
        // status 3 returns 3, and result 5 returns 5 whatever the status.
        return cmdResp.getResultCode()!=0? cmdResp.getResultCode() : cmdResp.getStatusInt();
    }

    /**
     * 打开磁条卡读卡模块
     * @return 0:成功  非0:失败  请参考{@link com.quatalio.mposusdk.utils.ErrorCode}
     */
    public int open(){
        CmdResp cmdResp = MsrModuleImpl.getInstance().open();
        return cmdResp.getResultCode()!=0? cmdResp.getResultCode() : cmdResp.getStatusInt();
    }

    /**
     * 读取刷卡信息
     * @return 刷卡信息， 错误时返回null
     */
    public MsrData read(){
        CmdResp cmdResp = MsrModuleImpl.getInstance().read();
        // Null whenever MsrModuleImpl.read did not get through all three track lengths in range.
        return (MsrData)cmdResp.getData();
    }

    /**
     * 复位模式，在出现模块异常重新工作时
     * @return 0:成功  非0:失败  请参考{@link com.quatalio.mposusdk.utils.ErrorCode}
     */
    public int reset(){
        CmdResp cmdResp = MsrModuleImpl.getInstance().reset();
        return cmdResp.getResultCode()!=0? cmdResp.getResultCode() : cmdResp.getStatusInt();
    }
}
