package com.quatalio.mposusdk.protocol;

/**
 * 通信协议层网络数据包格式<br>
 * Tx:<br>
 * STX<br>
 * FLAG(1 byte)<br>
 * LEN(2 bytes)<br>
 * Application Data(LEN bytes)<br>
 * LRC(1 byte)<br>
 * ETX
 *
 * @describe 协议规范
 */
public class ProtocolConfig {
    // 协议规范定义
    protected static final byte INS_VERSION = (byte) 0x23;

    // STX
    protected static final byte STX = (byte) 0x02;

    // ETX
    protected static final byte ETX = (byte) 0x03;

    /**
     * 65543 is the largest 16-bit LEN of 65535 plus the framing bytes; 7 is an empty frame with no
     * application data.
     */
    protected static final int PROTOCOL_MAX_LEN = 65543;// 通信协议数据包最大长度
    protected static final int PROTOCOL_MIN_LEN = 7;// 通信协议数据包最小长度

    // 返回的数据包格式
    protected static final byte STX_INDEX = 0x00;// STX
    protected static final byte FLAG_INDEX = 0x01;// FLAG
    protected static final int LEN_H_INDEX = 0x02;// LEN_H_INDEX
    protected static final int LEN_L_INDEX = 0x03;// LEN_L_INDEX
    /**
     * Application data starts after STX, FLAG and the two LEN bytes.
     */
    protected static final int DATA_START_INDEX = 0x04;// Application Data Start Index

    // 指令数据包格式
    protected static final int INS_TPYE = 0x00;// 指令类型
    protected static final int INS_CMD = 0x01;// 指令
    protected static final int INS_DATA = 0x03;// 数据

    // 指令Application数据偏移
    protected static final int INS_VERSION_OFFSET = 0x01;
    protected static final int INS_CODE_OFFSET = 0x02;
    protected static final int RESULT_CODE_OFFSET = 0x03;
    protected static final int INS_DATA_OFFSET = 0x03;

    // 指令字段长度
    protected static final int INS_LEN = 0x02;
    protected static final int INS_NUMBER_OFFSET = 0;
}
