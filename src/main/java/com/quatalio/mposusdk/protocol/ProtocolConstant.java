/*
 * Holds the type and command byte pairs that identify each device command, together with mutable
 * static fields shared across the protocol classes. InstructionLayer puts the type and command
 * bytes at the head of each frame and chooses a priority from them, while CmdResp reads and writes
 * the update-mode fields on every send. Most type groups restart their command codes at 0x01, so a
 * command code has meaning only together with its type.
 */
package com.quatalio.mposusdk.protocol;

import com.quatalio.mposusdk.update.UploadCallback;

public class ProtocolConstant {
    /**
     * Paired with CMD_UPDATE, this is the only command that CmdResp.send exempts from resetting
     * globalUpdateMode to END.
     */
    public static final byte TYPE_UPDATE = (byte) 0xb7;//更新模块
    public static final byte CMD_UPDATE = (byte) 0x01;//更新类-更新固件
    /**
     * Shares the TYPE_UPDATE type but, unlike CMD_UPDATE, still resets globalUpdateMode to END
     * when sent.
     */
    public static final byte CMD_UPDATE_CLEAR = (byte) 0x02;//更新类-更新固件-异常清除

    /**
     * Each type byte here is distinct, covering 0xb0 through 0xb9 plus 0xa1, so a type alone
     * selects a command group.
     */
    public static final byte TYPE_SYS = (byte) 0xb0;//系统模块
    /**
     * Within TYPE_SYS, only this command is given HIGH priority by InstructionLayer; the other
     * system commands stay DEFAULT.
     */
    public static final byte CMD_SYS_GET_DEVICE_INFO = (byte) 0x01;//系统类-获取版本信息
    public static final byte CMD_SYS_SET_LOG_STATUS = (byte) 0x02;//系统类-log开关
    public static final byte CMD_SYS_SET_BT_NAME = (byte) 0x03;//系统类-设置设备名称
    public static final byte CMD_SYS_SET_LED_STATUS = (byte) 0x04;//系统类-LED灯的控制
    public static final byte CMD_SYS_SET_BEEP_STATUS = (byte) 0x05;//系统类-设置蜂鸣状态
    public static final byte CMD_SYS_GET_TRIGGER_INFO = (byte) 0x06;//系统类-获取指定更新的效验数据
    public static final byte CMD_SYS_ACTIVATE_DEVICE = (byte) 0x07;//系统类-激活设备
    public static final byte CMD_SYS_GET_UPLOAD_TRIGGER_INFO = (byte) 0x08;//系统类-处理用户指定更新固件的数据效验
    public static final byte CMD_SYS_SET_TIME = (byte) 0x09;//系统类-设置系统时间
    public static final byte CMD_SYS_GET_TIME = (byte) 0x0a;//系统类-获取系统时间
    public static final byte CMD_SYS_RESET_SENSITIVE_PASSWORD = (byte) 0x0b;//系统类-重置敏感信息
    public static final byte CMD_SYS_IOCTL = (byte) 0x0c;//系统类-IO控制

    /**
     * The serial group has a single command, and its code 0x34 is the only group code here that
     * does not start at 0x01.
     */
    public static final byte TYPE_SERIAL = (byte) 0xa1;//串口模块
    public static final byte CMD_SERIAL = (byte) 0x34;//串口类-串口透传

    public static final byte TYPE_ICC = (byte) 0xb2;//Socket模块指令
    public static final byte CMD_ICC_OPEN = (byte) 0x01;//Socket类-打开IC卡
    public static final byte CMD_ICC_CLOSE = (byte) 0x02;//Socket类-关闭IC卡
    public static final byte CMD_ICC_STATUS = (byte) 0x03;//Socket类-IC卡是否在卡槽
    public static final byte CMD_ICC_RESET = (byte) 0x04;//Socket类-激活IC卡
    public static final byte CMD_ICC_APDU = (byte) 0x05;//Socket类-发送APDU指令

    public static final byte TYPE_MSR = (byte) 0xb1;//磁卡类
    public static final byte CMD_MSR_OPEN = (byte) 0x01;//磁卡类-磁卡开启
    public static final byte CMD_MSR_CLOSE = (byte) 0x02;//磁卡类-磁卡关闭
    public static final byte CMD_MSR_RESET = (byte) 0x03;//磁卡类-磁卡复位
    public static final byte CMD_MSR_READ = (byte) 0x04;//磁卡类-磁卡读卡
    public static final byte CMD_MSR_CHECK = (byte) 0x05;//磁卡类-磁卡On检测指令

    /**
     * Every command of this type is queued with HIGH priority, whatever command code it carries.
     */
    public static final byte TYPE_NFC = (byte) 0xb3;//Nfc卡类
    public static final byte CMD_NFC_OPEN = (byte) 0x01;//Nfc卡类-nfc开启
    public static final byte CMD_NFC_CLOSE = (byte) 0x02;//Nfc卡类-nfc关闭
    public static final byte CMD_NFC_CHECK = (byte) 0x03;//Nfc卡类-nfc检卡
    public static final byte CMD_NFC_APDU = (byte) 0x04;//Nfc卡类-nfc发APDU指令
    public static final byte CMD_NFC_REMOVE = (byte) 0x05;//Nfc卡类-移除指令

    public static final byte TYPE_CARD = (byte) 0xb4;//CPU卡类
    public static final byte CMD_CARD_INIT = (byte) 0x01;//CPU卡-初始化
    public static final byte CMD_CARD_START = (byte) 0x02;//CPU卡-开始寻卡
    public static final byte CMD_CARD_CANCEL = (byte) 0x03;//CPU卡-取消寻卡

    public static final byte TYPE_EMV = (byte) 0xb6;//EMV模块
    public static final byte CMD_EMV_UPDATE_AID = (byte) 0x01;     // AID下载
    public static final byte CMD_EMV_UPDATE_CAPK = (byte) 0x02;    // 公钥下载
    public static final byte CMD_EMV_SET_TLV = (byte) 0x03;
    public static final byte CMD_EMV_GET_TLV = (byte) 0x04;
    public static final byte CMD_EMV_EMV_INIT = (byte) 0x05;
    public static final byte CMD_EMV_GET_VERSION = (byte) 0x06;
    public static final byte CMD_EMV_SET_KERNEL_INFO = (byte) 0x07;
    public static final byte CMD_EMV_SET_TERMINAL_INFO = (byte) 0x08;
    public static final byte CMD_EMV_SET_TRANS_INFO = (byte) 0x09;
    public static final byte CMD_EMV_START = (byte) 0x0a;
    public static final byte CMD_EMV_CONTINUE = (byte) 0x0b;
    public static final byte CMD_EMV_END = (byte) 0x0c;
    public static final byte CMD_EMV_ABORT = (byte) 0x0d;
    public static final byte CMD_EMV_SET_TLV_LIST = (byte) 0x0e;
    public static final byte CMD_EMV_GET_TLV_LIST = (byte) 0x0f;

    public static final byte TYPE_PED = (byte) 0xb5;//PED模块
    public static final byte CMD_PED_WRITE_KEY = (byte) 0x01;           // 主密钥写入
    public static final byte CMD_PED_WRITE_DUKPT_KEY = (byte) 0x02;     // 写入DUKPT密钥
    public static final byte CMD_PED_DUKPT_KSN_INC = (byte) 0x03;       // ksn增1
    public static final byte CMD_PED_GET_KEY_STATUS = (byte) 0x04;      // 获取指定密钥类型与索引的密钥状态
    public static final byte CMD_PED_DELETE_KEY = (byte) 0x05;          // 删除指定密钥类型与索引密钥
    public static final byte CMD_PED_CALC_MAC = (byte) 0x06;            // 计算MAC
    public static final byte CMD_PED_CALC_PIN = (byte) 0x07;            // 计算PIN
    public static final byte CMD_PED_CALC_KCV = (byte) 0x08;            // KCV计算
    public static final byte CMD_PED_CALC_TDK = (byte) 0x09;            // 导入工作密钥
    public static final byte CMD_PED_CALC_DUKPT = (byte) 0x0a;          // 导入DUKPT工作密钥
    public static final byte CMD_PED_GET_DUKPT_KSN = (byte) 0x0b;       // 获取DUKPT KSN
    public static final byte CMD_PED_WRITE_PRI_DATA = (byte) 0x0c;      // 写入敏感数据
    public static final byte CMD_PED_READ_KEY_DATA = (byte) 0x0d;       // 读取密钥数据
    public static final byte CMD_PED_GET_RANDOM = (byte) 0x0e;          // 获取随机数

    public static final byte TYPE_SCAN_CODE = (byte) 0xb8;//扫码头模块
    public static final byte CMD_SCAN_CODE_INIT = (byte) 0x01;//扫码头-初始化
    public static final byte CMD_SCAN_CODE_START = (byte) 0x02;//扫码头-开始扫码
    public static final byte CMD_SCAN_CODE_CANCEL = (byte) 0x03;//扫码头-取消扫码

    public static final byte TYPE_PRINTER = (byte) 0xb9;//打印机模块
    public static final byte CMD_PRINTER_INIT = (byte) 0x01;//打印机-初始化
    public static final byte CMD_PRINTER_PADDING = (byte) 0x02;//打印机-打印数据
    public static final byte CMD_PRINTER_START = (byte) 0x03;//打印机-开始打印
    public static final byte CMD_PRINTER_CLOSE = (byte) 0x04;//打印机-关闭打印机

    /**
     * Initial count of the latch that CmdResp.send waits on; a single reply callback releases it,
     * so a larger value would leave send blocked after the reply.
     */
    public static final int COUNT_LATCH = 1;


    // 命令常量
    public static final int RECV_TIMEOUT = 2000;//接收超时时间
    /**
     * InstructionTask multiplies its timeoutSecond by 1000 for its timer, so this value of 2 would
     * mean a 2000 ms wait if passed there.
     */
    public static final int SEND_TIMEOUT = 2;//发送超时时间（秒）

    /**
     * The three update modes are distinct ints, and CmdResp.send compares globalUpdateMode only
     * against UPDATE_MODE_END.
     */
    public static final int UPDATE_MODE_START = 0x00;//升级模式为开始
    public static final int UPDATE_MODE_UPLOAD = 0x01;//升级模式为升级过程中
    public static final int UPDATE_MODE_END = 0x02;//升级模式为升级结束
    public static final int COMMUNICATION_TYPE_BT = 0;//通信类型为蓝牙
    public static final int COMMUNICATION_TYPE_OTHER = 1;//通信类型为除蓝牙之外
    /**
     * Starts at END, and every send of a non-update command in CmdResp.send sets it back to END;
     * as a plain static field it is shared by all callers.
     */
    public static int globalUpdateMode = UPDATE_MODE_END;//升级模式
    /**
     * Recomputed on every CmdResp.send, and true only when the firmware update command is sent
     * while globalUpdateMode is END.
     */
    public static boolean isNeedModTime = false;//是否更改时间

    // 升级固件相关
    public static boolean isUploadError = false;//是否升级失败
    public static boolean isUploadEnd = false;//是否升级结束
    public static UploadCallback uploadCallback;//升级结果回调
    public static String uploadFilePath;//固件路径
    public static int uploadFileSize;//固件大小
    /**
     * 64 * 1024 = 65536 bytes, exactly ProtocolConfig.PROTOCOL_MAX_LEN minus PROTOCOL_MIN_LEN
     * (65543 − 7).
     */
    public final static int uploadEachSendSize = 64 * 1024;//每次升级的大小

    /**
     * At COMMUNICATION_TYPE_BT, sendIns refuses commands unless the Bluetooth state is 2.
     */
    public static int globalCommunication = COMMUNICATION_TYPE_BT;
}
