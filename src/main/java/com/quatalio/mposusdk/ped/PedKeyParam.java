/*
 * Describes one key-write request and serializes it into a single byte array. The array holds the
 * source key type, index and algorithm, then the destination key type, index and algorithm, then a
 * length-prefixed destination value, then a check mode and a length-prefixed check buffer. The
 * constants are code values for those byte fields, but the class neither validates nor links them.
 * getSendData reads only the getters, so callers must set each length to match its array before
 * calling it.
 */
package com.quatalio.mposusdk.ped;

import com.quatalio.mposusdk.utils.StringUtil;

/**
    写密钥参数，写了的密钥参数必须与实必密钥内容相对应，如AES写了3TDEA，那么密钥必须是16字节相同的字符。否则可能出现写密钥出错的情况。
 */
public class PedKeyParam {
    /**
     * Symmetric algorithm codes; nothing in this class checks which field they are placed in.
     */
    public static final byte SYMMETRIC_CRYPT_UNKOWN = 0;//未知类型
    public static final byte SYMMETRIC_CRYPT_DES = 1;//DES
    public static final byte SYMMETRIC_CRYPT_AES = 2;//AES
    public static final byte SYMMETRIC_CRYPT_SM4 = 3;//SM4
    /**
     * Key-type codes. The class does not restrict src_type or dst_type to these values.
     */
    public static final byte KEYTYPE_TMK   = 0x00;
    public static final byte KEYTYPE_FIXED_PEK = 0x01;
    public static final byte KEYTYPE_FIXED_MAK = 0x02;
    public static final byte KEYTYPE_FIXED_TDK = 0x03;
    public static final byte KEYTYPE_PEK     = 0x04;
    public static final byte KEYTYPE_MAK     = 0x05;
    public static final byte KEYTYPE_TDK     = 0x06;
    public static final byte KEYTYPE_FIXED_AESPEK = 0x07;   //Fixed AES PEK
    public static final byte KEYTYPE_TEK     = 0x0E;   //TEK
    public static final byte KEYTYPE_DKEY    = 0x0F;   //PASS/VISA密钥

    public static final byte KEYTYPE_DUKPT_DES_IPEK   = 0x16;   //DUKPT IPEK
    public static final byte KEYTYPE_DUKPT_DES_BDK     = 0x17;   //DUKPT BDK
    public static final byte KEYTYPE_DUKPT_DES_KSN     = 0x18;   //DUKPT KSN

    /**
     * DUKPT AES key-type codes, running from 0x19 up to 0x20.
     */
    public static final byte KEYTYPE_DUKPT_AES_AES128   = 0x19;   //DUKPT KEY TYPE AES128
    public static final byte KEYTYPE_DUKPT_AES_IPEK     = 0x1A;   //DUKPT KEY TYPE IPEK
    public static final byte KEYTYPE_DUKPT_AES_BDK      = 0x1B;   //DUKPT KEY TYPE BDK
    public static final byte KEYTYPE_DUKPT_AES_KSN      = 0x1C;   //DUKPT KEY TYPE KSN
    public static final byte KEYTYPE_DUKPT_AES_AES192   = 0x1D;   //DUKPT AES192 KEY
    public static final byte KEYTYPE_DUKPT_AES_AES256   = 0x1E;   //DUKPT AES256 KEY
    public static final byte KEYTYPE_DUKPT_AES_2TDEA    = 0x1F;   //DUKPT AES 2TDEA KEY
    public static final byte KEYTYPE_DUKPT_AES_3TDEA    = 0x20;   //DUKPT AES 3TDEA KEY
    /**
     * Usage codes numbered 0x01 to 0x0A. They share numbers with key-type codes such as
     * KEYTYPE_PEK at 0x04, so a bare byte does not show which set it came from.
     */
    public static final byte DUKPT_AES_USE_PEK            = 0x01; //DUKPT AES USE PEK
    public static final byte DUKPT_AES_USE_PIN_KEY        = 0x02;
    public static final byte DUKPT_AES_USE_MSG_GEN        = 0x03;
    public static final byte DUKPT_AES_USE_MSG_VERIFY     = 0x04;
    public static final byte DUKPT_AES_USE_MSG_BOTH       = 0x05;
    public static final byte DUKPT_AES_USE_DATA_ENC       = 0x06;
    public static final byte DUKPT_AES_USE_DATA_DEC       = 0x07;
    public static final byte DUKPT_AES_USE_DATA_BOTH      = 0x08;
    public static final byte DUKPT_AES_USE_KEY_ENC_KEY    = 0x09;
    public static final byte DUKPT_AES_USE_DERIVED_KEY    = 0x0A;

    /**
     * Has the same value, 0x16, as KEYTYPE_DUKPT_DES_IPEK.
     */
    public static final byte KEYTYPE_DUKPT_DES     = 0x16;   //DUKPT KEY TYPE
    /**
     * DUKPT DES usage codes from 0x0F to 0x14. The value 0x0F is also KEYTYPE_DKEY.
     */
    public static final byte DUKPT_DES_USE_PIN_KEY        = 0x10; //DUKPT DES 参数
    public static final byte DUKPT_DES_USE_DERIVED_KEY    = 0x0F; //DUKPT DES 参数
    public static final byte DUKPT_DES_USE_MAC_REQ        = 0x11; //DUKPT DES 参数
    public static final byte DUKPT_DES_USE_MAC_RESPON     = 0x12; //DUKPT DES 参数
    public static final byte DUKPT_DES_USE_DATA_REQ       = 0x13; //DUKPT DES 参数
    public static final byte DUKPT_DES_USE_DATA_RESPON    = 0x14; //DUKPT DES 参数

    /**
     * Algorithm-extension codes, grouped by the operation named in their comments. Their values
     * are not contiguous across groups.
     */
    public static final byte ALGEXT_PINBLOCK_0 = 13;//PIN_BLOCK格式0(ISO9564)/格式1，最大长度64,pin_block为PIN_BLOCK16字节
    public static final byte ALGEXT_PINBLOCK_1 = 14;//PIN_BLOCK格式2，最大长度64,pin_block为PIN_BLOCK16字节
    public static final byte ALGEXT_PINBLOCK_2 = 15;//PIN_BLOCK格式3，最大长度64,pin_block为PIN_BLOCK16字节
    public static final byte ALGEXT_PINBLOCK_3 = 16;//PIN_BLOCK格式4，最大长度64,pin_block为PIN_BLOCK16字节
    public static final byte ALGEXT_PINBLOCK_4 = 17;//PIN_BLOCK格式5，最大长度64,pin_block为PIN_BLOCK16字节

    public static final byte ALGEXT_MAC_ANSIX99CBC = 18;//X9.9 CBC模式mac计算
    public static final byte ALGEXT_MAC_ANSIX99ECB = 19;//X9.9 ECB模式mac计算
    public static final byte ALGEXT_MAC_EMV2000 = 20;//EMV2000 mac计算
    public static final byte ALGEXT_MAC_CUP_ECB = 21;//银联磁条卡cup ecb模式mac计算,长度必须为16的倍数
    public static final byte ALGEXT_MAC_ANSIX919 = 22;//X919 ISO9797 算法3 MAC计算
    public static final byte ALGEXT_MAC_EASYPAY = 25;//EASYPAY mac 计算
    public static final byte ALGEXT_MAC_CUP_LAKALA = 54;//银联磁条卡cup mac计算,长度必须为16的倍数
    public static final byte ALGEXT_MAC_X919_LAKALA = 55;//LKLAPOS X919 MAC计算

    public static final byte ALGEXT_PINBLOCK_EASYPAY = 24;//用于PIN_BLOCK format 0 计算时的PAN振福，最小12位，最大19位,pin_block为PIN_BLOCK16字节

    public static final byte ALGEXT_KEYPOS_KBPK = 78;//KEYPOS KBPK密钥导入
    public static final byte ALGEXT_KEYPOS_TR31DATA = 79;//KEYPOS TR31数据密钥导入
    public static final byte ALGEXT_3DES_TR31DATA = 80;//3DES TR31数据密钥导入
    public static final byte ALGEXT_KEYPOS_KEY_KCV = 83;//KEYPOS 明文密钥计算KCV
    public static final byte ALGEXT_KEY_KIN = 84;//KEY KIN密钥导入

    public static final byte ALG_EXT_LKLGPOS = 76;//LKLGPOS交易密钥
    public static final byte ALGEXT_TEK_ENCRYPT = 77;//LKLGPOS交易密钥,密文输出
    public static final byte ALGEXT_MACX99CBC_WITHIV = 82;//X9.9 CBC模式mac计算,需要提供IV，4字节(1字节16进制)+4字节iv+其它数据
    public static final byte ALGEXT_MACX919_WITHIV = 85;//X919 MAC计算,需要提供IV
    public static final byte ALGEXT_RANDOM_CRYPTTEK = 81;//随机数加密方式生成随机密钥

    public static final byte ALGEXT_PINBLOCK_RDAES_ENCRYPT = 26;//PIN_BLOCK密文输出
    public static final byte ALGEXT_DUKPT_DATA = 63;//DUKPT 数据加密方式计算数据密钥

    /**
     * KCV mode codes. The values 1 and 2 match the modes listed on check_mode.
     */
    public static final byte KCV_MODE_ENCRYPT0 = 1;//加密0
    public static final byte KCV_MODE_SHA256 = 2;//SHA256
    public static final byte KCV_MODE_SM3 = 3;//SM3

    /**
     * The source fields are written as bytes 0 to 2 of the serialized request.
     */
    private byte src_type;	/*<! 源密钥类型-指定密钥区域	   attention ·1)传入的参数0 表示从内部发散获取子密钥,注意方向只有 0 加密*/
    private byte src_idx;	/*<! 源密钥索引-指定密钥索引值  */
    private byte src_algo_type;

    /**
     * The destination fields are written as bytes 3 to 5.
     */
    private byte dst_type;	/*<! 目的密钥类型-指定密钥区域 */
    private byte dst_idx;	/*<! 目的密钥索引-指定密钥索引值 */
    private byte dst_algo_type; /*<!算法类型 */

    /**
     * Written as byte 6, before dst_value. Only this many bytes of dst_value are copied, and
     * dst_value is never read when dst_len is zero or less.
     */
    private byte dst_len;	/*<! 用户数据长度最大值，pin为最大12  */
    private byte[] dst_value;/*<! 用户数据指针 */

    /**
     * The check fields follow the destination value. check_buf_len bounds the copy from check_buf
     * the same way dst_len bounds dst_value.
     */
    private byte check_mode;/*<! kcv校验模式,1:ENCRYPT0，2：SHA256 */
    private byte check_buf_len;/*<! kcv校验数据长度 */
    private byte[] check_buf;/*<! kcv校验数据指针 */

    /**
     * Builds a buffer of 9 + dst_len + check_buf_len bytes. For dst_len 16 and check_buf_len 4
     * that is 29 bytes: the header at 0 to 5, dst_len at 6, the value at 7 to 22, check_mode at
     * 23, check_buf_len at 24 and the check data at 25 to 28.
     */
    public static byte[] getSendData(PedKeyParam param){
        // Both lengths are signed bytes, so the layout holds 0 to 127 for each. A byte of 0x80 or
        // more is negative and shrinks the computed size.
        byte[] sendData = new byte[6+1+param.getDst_len()+1+1+param.getCheck_buf_len()];
        int offset = 0;
        sendData[offset++] = param.getSrc_type();//源密钥的密钥类型
        sendData[offset++] = param.getSrc_idx();//源密钥的密钥ID
        sendData[offset++] = param.getSrc_algo_type();//源密钥的密钥算法
        sendData[offset++] = param.getDst_type();//要写入的密钥类型
        sendData[offset++] = param.getDst_idx();//要写入的密钥ID
        sendData[offset++] = param.getDst_algo_type();//要写入的密钥算法
        sendData[offset++] = param.getDst_len();

        // dst_value must hold at least dst_len bytes or arraycopy throws. Any bytes beyond dst_len
        // are not sent.
        if(param.getDst_len()>0){
            System.arraycopy(param.getDst_value(), 0, sendData, offset, param.getDst_len());
            offset += param.getDst_len();
        }

        sendData[offset++] = param.getCheck_mode();
        sendData[offset++] = param.getCheck_buf_len();
        // check_buf must likewise hold at least check_buf_len bytes.
        if(param.getCheck_buf_len()>0){
            System.arraycopy(param.getCheck_buf(), 0, sendData, offset, param.getCheck_buf_len());
            offset += param.getCheck_buf_len();
        }
        return sendData;
    }

    public byte[] getCheck_buf() {
        return check_buf;
    }

    public byte getCheck_buf_len() {
        return check_buf_len;
    }

    public byte getCheck_mode() {
        return check_mode;
    }

    public byte getDst_algo_type() {
        return dst_algo_type;
    }

    public byte getDst_idx() {
        return dst_idx;
    }

    public byte getDst_len() {
        return dst_len;
    }

    public byte getDst_type() {
        return dst_type;
    }

    public byte[] getDst_value() {
        return dst_value;
    }

    public byte getSrc_algo_type() {
        return src_algo_type;
    }

    public byte getSrc_idx() {
        return src_idx;
    }

    public byte getSrc_type() {
        return src_type;
    }

    /**
     * Does not update check_buf_len, which getSendData alone uses to size and copy the check data.
     */
    public void setCheck_buf(byte[] check_buf) {
        this.check_buf = check_buf;
    }

    public void setCheck_buf_len(byte check_buf_len) {
        this.check_buf_len = check_buf_len;
    }

    public void setCheck_mode(byte check_mode) {
        this.check_mode = check_mode;
    }

    public void setDst_algo_type(byte dst_algo_type) {
        this.dst_algo_type = dst_algo_type;
    }

    public void setDst_idx(byte dst_idx) {
        this.dst_idx = dst_idx;
    }

    public void setDst_len(byte dst_len) {
        this.dst_len = dst_len;
    }

    public void setDst_type(byte dst_type) {
        this.dst_type = dst_type;
    }

    /**
     * Does not update dst_len; getSendData trusts dst_len alone for both the buffer size and the
     * copy.
     */
    public void setDst_value(byte[] dst_value) {
        this.dst_value = dst_value;
    }

    public void setSrc_algo_type(byte src_algo_type) {
        this.src_algo_type = src_algo_type;
    }

    public void setSrc_idx(byte src_idx) {
        this.src_idx = src_idx;
    }

    public void setSrc_type(byte src_type) {
        this.src_type = src_type;
    }

    @Override
    public String toString() {
        // Puts each field on its own line, with dst_value and check_buf written as hex through
        // StringUtil.hexString.
        return "PedKeyParam{" +
                "\nsrc_type=" + src_type +
                ", \nsrc_idx=" + src_idx +
                ", \nsrc_algo_type=" + src_algo_type +
                ", \ndst_type=" + dst_type +
                ", \ndst_idx=" + dst_idx +
                ", \ndst_algo_type=" + dst_algo_type +
                ", \ndst_len=" + dst_len +
                ", \ndst_value=" + StringUtil.hexString(dst_value) +
                ", \ncheck_mode=" + check_mode +
                ", \ncheck_buf_len=" + check_buf_len +
                ", \ncheck_buf=" + StringUtil.hexString(check_buf) +
                '}';
    }
}
