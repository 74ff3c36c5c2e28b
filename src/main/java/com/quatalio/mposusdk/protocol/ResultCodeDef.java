/*
 * Defines the one-byte result codes the SDK reports, grouped by topic: Bluetooth link state,
 * shared device results, card search, key, data and authentication results, and transaction
 * outcomes. Small positive codes are written in hex and most negative ones in decimal, so both
 * signs share the same byte space. getDescByCode turns any of these bytes into a fixed Chinese
 * description. All values must stay distinct, because each one is a case label in that switch and
 * a duplicate label would not compile.
 */
package com.quatalio.mposusdk.protocol;

public class ResultCodeDef {

    // BLE CONNECTION STATUS
    public static final byte RESULT_BOND_FAIL = -15;     // 蓝牙配对失败
    /**
     * These four codes run from -16 to -13, which read 0xF0 to 0xF3 as unsigned bytes, so they
     * stay clear of the small positive device codes.
     */
    public static final byte RESULT_CONNECT_FAIL = -16;  // 蓝牙连接失败
    public static final byte RESULT_CONNECT_TIMEOUT = -14;   // 蓝牙连接超时
    public static final byte RESULT_DISCONNECT = -13;        // 蓝牙连接断开

    // SHARED RESULT
    public static final byte RESULT_SUCCESS = 0x00;     // 成功
    public static final byte CHECK_ERROR = 0x03;        // 校验错误
    public static final byte DEVICE_OPEN_ERROR = 0x04;  // 刷卡设备未开启或开启失败


    /**
     * These are decimal literals; as unsigned bytes -111, -110 and -91 are 0x91, 0x92 and 0xA5.
     */
    public static final byte READ_DATA_FAIL = -111;     // 读取数据失败
    public static final byte READ_DATA_TIMEOUT = -110;  // 读取数据超时
    public static final byte DATA_NULL = -91;  // 数据为空

    /**
     * The transaction outcomes are consecutive, -48 to -43 (0xD0 to 0xD5).
     */
    public static final byte TRANSACT_SUCCESS = -48;    // EMV交易成功
    public static final byte TRANSACT_APPROVE = -47;    // EMV交易批准
    public static final byte TRANSACT_ONLINE = -46;     // EMV交易联机
    public static final byte TRANSACT_REFUSE = -45;     // EMV交易拒绝
    public static final byte TRANSACT_TERMINATION = -44;    // 交易终止
    public static final byte TRANSACT_CANCEL = -43;    // 用户取消

    public static final byte OPERATE_REPETITION = 0x01; // 操作重复 --- //超过了规定的次数
    /**
     * -103 reads 0x99 as an unsigned byte.
     */
    public static final byte ALREADY_CANCEL = -103;  // 已取消

    //during searching
    public static final byte IDENTIFY_IC_CARD = -58;    // 识别到带芯片的磁条卡
    /**
     * IDENTIFY_IC_CARD is decimal -58 (0xC6), not the positive 0x58 used by IC_CARD further down,
     * and the two map to different texts.
     */
    public static final byte CANCEL_BY_USER = -59;      // 用户取消
    public static final byte TIME_OUT = -60;            // 操作超时

    // card searching result
    public static final byte SEARCHED_NONE = -61;       // 没有识别到卡片
    /**
     * -61 to -64 read 0xC3 down to 0xC0 as unsigned bytes, and SEARCHED_MULTIPLE_CARD (-90) reads
     * 0xA6.
     */
    public static final byte SEARCHED_MAG_CARD = -62;   // 识别到磁条卡
    public static final byte SEARCHED_RF_CARD = -63;    // 识别到非接触式IC卡
    public static final byte SEARCHED_IC_CARD = -64;    // 识别到接触式IC卡
    public static final byte SEARCHED_MULTIPLE_CARD = -90;    // 检测到多张卡

    // key op result
    public static final byte KEY_ALREADY_EXIST = 0x10;      // 密钥已存在
    /**
     * Key codes 0x10 to 0x16 interleave with codes in other groups, such as 0x13, 0x14 and 0x15,
     * so a new code must be checked against every group rather than only its neighbours.
     */
    public static final byte KEY_LENGTH_ERROR = 0x11;       // 密钥长度错误
    public static final byte KEY_INDEX_ERROR = 0x12;        // 密钥索引错误
    public static final byte KEY_NOT_EXIST = 0x16;          // 密钥不存在

    /**
     * -104 and -105 read 0x98 and 0x97 as unsigned bytes.
     */
    public static final byte GENERATE_KEYS_FAIL = -104;       // 生成密钥对失败
    public static final byte LOAD_MAIN_KEY_FAIL = -105;       // 公钥灌装失败

    // data op result
    public static final byte DATA_ALREADY_EXIST = 0x18;     // 数据已存在
    public static final byte DATA_NOT_EXIST = 0x14;         // 数据不存在
    public static final byte FLASH_ERROR = 0x17;            // FLASH出错
    public static final byte FORMAT_ERROR = 0x13;           // 格式错误
    public static final byte DATA_LOSE_EFFICACY = 0x21;     // 数据已失效

    // check/authentication result
    public static final byte KEY_TYPE_ERROR = 0x1A;         // 密钥类型错误
    public static final byte SECURITY_LEVEL_ERROR = 0x19;   // 安全级别错误
    public static final byte NO_MAIN_KEY = 0x1B;            // 没有主密钥
    public static final byte NO_ROOT_KEY = 0x15;            // 没有根密钥
    public static final byte NO_TEK_KEY = 0x20;             // 没有TEK密钥
    public static final byte AUTH_FAIL = -107;                // 认证失败


    public static final byte AUTH_INFO_ERROR = 0x1C;        // 认证信息错误
    public static final byte ENCRYPT_ERROR = 0x1D;          // 加密错误
    public static final byte BUFFER_NOT_ENOUGH = 0x1E;      // 缓冲区不够
    public static final byte PROCESSING = 0x1F;             // 正在处理中
    /**
     * WRITE_DATA_FAIL is negative (-106, 0x96) even though the codes around it are positive hex
     * values.
     */
    public static final byte WRITE_DATA_FAIL = -106;          // 写数据失败
    public static final byte PINPAD_USER_ENTER = 0x30;      // 密码键盘用户确认
    public static final byte PINPAD_USER_CANCEL = 0x31;     // 密码键盘用户取消
    public static final byte PINPAD_INPUT_TIMEOUT = 0x32;   // 密码键盘输入超时
    public static final byte IC_CARD = 0x58;        // 带IC芯片卡
    public static final byte BATTERY_LOW = 0x5A;    // 电量不足
    public static final byte PARAM_ERROR = 0x61;    // 参数错误
    public static final byte DATAFIELD_LENGTH_ERROR = 0x62; // 数据域长度错误
    public static final byte LENGTH_ERROR = 0x63;   // LEN长度错误
    public static final byte TYPE_ERROR = 0x64;     // TYPE错误
    public static final byte FUNCTION_NOT_SUPPORT = 0x65;   // 功能不支持

    public static final byte RESULT_NO_CONNECTION = 0x40;  //蓝牙未连接 64
    public static final byte RESULT_DATA_ERROR = 0x41;  //接受数据异常 65

    /**
     * The cast stores -1. It has no case of its own in getDescByCode, so it reaches the default
     * branch, which returns the same generic text.
     */
    public static final byte RESULT_OTHER_ERROR = (byte) 0xFF;  //其他错误

    /**
     * The casts are needed because 0xA0 to 0xA2 lie outside the signed byte range, so the stored
     * values are -94, -96 and -95.
     */
    public static final byte PROTECT_MECHANISM_ACTIVATE = (byte) 0xA2; //保护机制已触发
    public static final byte RESULT_NO_DATA = (byte) 0xA0;      //接受无数据
    public static final byte RESULT_TIME_OUT = (byte) 0xA1;      //指令繁忙超时

    /**
     * Switches on the signed byte value and always returns a non-null string, never throwing.
     * Every constant except RESULT_OTHER_ERROR has its own case. Callers holding an int status
     * must cast it first: 0xF0 becomes -16 and yields the Bluetooth connect-failure text.
     */
    public static String getDescByCode(byte code) {
        switch (code) {
            case RESULT_SUCCESS:
                return "处理成功";
            case CHECK_ERROR:
                return "校验错误";
            case DEVICE_OPEN_ERROR:
                return "设备未打开或打开失败";
            // The text for OPERATE_REPETITION speaks of exceeding an allowed number of attempts,
            // not of a repeated operation.
            case OPERATE_REPETITION:
                return "超过了规定的次数";
            case KEY_ALREADY_EXIST: /* 密钥已存在 */
                return "密钥已存在";
            case KEY_LENGTH_ERROR: /* 密钥长度错误 */
                return "密钥长度错误";
            case KEY_INDEX_ERROR: /* 密钥索引号错误 */
                return "密钥索引错误";
            case FORMAT_ERROR: /* 格式错误 */
                return "格式错误";
            case DATA_NOT_EXIST: /* 数据不存在 */
                return "数据不存在";
            case NO_ROOT_KEY: /* 没有根密钥 */
                return "没有根密钥";
            case KEY_NOT_EXIST: /* 密钥不存在 */
                return "密钥不存在";
            case FLASH_ERROR: /* FLASH出错 */
                return "flash出错";
            case DATA_ALREADY_EXIST: /* 数据已存在 */
                return "数据已存在";
            case SECURITY_LEVEL_ERROR: /* 安全级别错误 */
                return "安全级别错误";
            case KEY_TYPE_ERROR: /* 密钥类型错误 */
                return "密钥类型错误";
            case NO_MAIN_KEY: /* 没有主密钥 */
                return "没有主密钥";
            case AUTH_INFO_ERROR: /* 认证信息错误 */
                return "认证信息错误";
            case ENCRYPT_ERROR: /* 加密错误 */
                return "加密错误";
            case BUFFER_NOT_ENOUGH: /* 内存空间不足 */
                return "缓冲区不够";
            case PROCESSING: /* 正在处理 */
                return "正在处理中";
            case NO_TEK_KEY: /* TEK不存在 */
                return "没有TEK";
            case DATA_LOSE_EFFICACY: /* 数据已失效 */
                return "数据已失效";
            case PINPAD_USER_ENTER: /* 密码键盘用户确认 */
                return "密码键盘用户确认";
            case PINPAD_USER_CANCEL: /* 密码键盘用户取消 */
                return "密码键盘用户取消";
            case PINPAD_INPUT_TIMEOUT: /* 密码键盘输入超时 */
                return "密码键盘输入超时";
            case BATTERY_LOW: /* 电量不足 */
                return "电量不足";
            case PARAM_ERROR: /* 参数错误 */
                return "参数错误";
            case DATAFIELD_LENGTH_ERROR: /* 数据域长度错误 */
                return "数据域长度错误";
            case LENGTH_ERROR: /* LEN长度错误 */
                return "LEN长度错误";
            case TYPE_ERROR: /* TYPE错误 */
                return "TYPE错误";
            case FUNCTION_NOT_SUPPORT: /* 功能不支持 */
                return "功能不支持";
            case READ_DATA_FAIL: /* 读取数据失败 */
                return "读取数据失败";

            case SEARCHED_MULTIPLE_CARD:
                return "检测到多张卡";
            case SEARCHED_IC_CARD:
                return "识别到接触式IC卡";
            case SEARCHED_RF_CARD:
                return "识别到非接触式IC卡";
            case SEARCHED_MAG_CARD:
                return "识别到磁条卡";
            case SEARCHED_NONE:
                return "没有识别到卡片";
            case TIME_OUT:
                return "操作超时";
            case IDENTIFY_IC_CARD:
                return "识别到带芯片的磁条卡";
            case CANCEL_BY_USER:
                return "用户取消";
            case READ_DATA_TIMEOUT:
                return "读取数据超时";
            case TRANSACT_ONLINE:
                return "EMV交易联机";
            case TRANSACT_APPROVE:
                return "EMV交易批准";
            case TRANSACT_SUCCESS:
                return "EMV交易成功";
            case TRANSACT_TERMINATION:
                return "EMV交易终止";
            case TRANSACT_REFUSE:
                return "EMV交易拒绝";
            // TRANSACT_CANCEL (-43) and CANCEL_BY_USER (-59) return identical text, so the
            // description alone cannot tell them apart.
            case TRANSACT_CANCEL:
                return "用户取消";
            case ALREADY_CANCEL:
                return "已取消";
            case RESULT_TIME_OUT:
                return "指令繁忙超时";
            case RESULT_NO_DATA:
                return "无返回值";
            case IC_CARD:
                return "带IC芯片卡";
            case AUTH_FAIL:
                return "认证失败";
            case LOAD_MAIN_KEY_FAIL:
                return "公钥灌装失败";
            case GENERATE_KEYS_FAIL:
                return "生成密钥对失败";
            case DATA_NULL:
                return "数据为空";
            case PROTECT_MECHANISM_ACTIVATE:
                return "保护机制已触发";
            case WRITE_DATA_FAIL:
                return "写数据失败";
            case RESULT_CONNECT_TIMEOUT:
                return "蓝牙连接超时";
            case RESULT_CONNECT_FAIL:
                return "蓝牙连接失败";
            case RESULT_DISCONNECT:
                return "蓝牙连接断开";
            case RESULT_BOND_FAIL:
                return "蓝牙配对失败";
            case RESULT_NO_CONNECTION:
                return "蓝牙未正确连接";
            case RESULT_DATA_ERROR:
                return "接受数据异常";

            // Catches RESULT_OTHER_ERROR and any byte with no constant, e.g. 0x02.
            default:
                return "其他错误";
        }
    }

}
