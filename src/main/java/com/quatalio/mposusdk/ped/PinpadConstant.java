/*
 * Holds the integer codes used by the PIN pad API, each set grouped in its own static nested
 * class: key types, the target type of a written working key, block cipher modes, MAC and PIN
 * block formats, PIN entry modes, pad selection, key deletion modes, stored record actions and KCV
 * check modes. There is no state and there are no methods; every member is a public static final
 * int. In KeyType some names share one value, so once passed as an int they cannot be told apart.
 */
package com.quatalio.mposusdk.ped;

public class PinpadConstant {
    /* 模块常量及值 */
    /* key type */

    public static class KeyType {
        public static final int KEYTYPE_TMK = 0x00;          //TMK/KEK
        public static final int KEYTYPE_FIXED_PEK = 0x01;    //固定密钥PEK
        public static final int KEYTYPE_FIXED_MAK = 0x02;    //固定密钥MAK
        public static final int KEYTYPE_FIXED_TDK = 0x03;    //固定密钥TDK
        public static final int KEYTYPE_PEK = 0x04;          //PEK 工作密钥
        public static final int KEYTYPE_MAK = 0x05;          //MAK 工作密钥
        public static final int KEYTYPE_TDK = 0x06;          //TDK 工作密钥
        public static final int KEYTYPE_TEK = 0x0E;          //文件传输密钥
        public static final int KEYTYPE_DKEY = 0x0F;         //解密密钥
        /**
         * Numbered 0x07, just after KEYTYPE_TDK (0x06), though declared after 0x0F; KeyType
         * members are not in numeric order, so check every value before choosing a new code.
         */
        public static final int KEYTYPE_FIXED_AESPEK = 0x07;

        /**
         * In the DES DUKPT group the values run IPEK 0x16, BDK 0x17, KSN 0x18, which is not the
         * order they are declared in.
         */
        public static final int KEYTYPE_DUKPT_DES_IPEK = 0x16;               //iPEK（DUKPT）
        public static final int KEYTYPE_DUKPT_DES_KSN = 0x18;               //KSN （DUKPT）
        public static final int KEYTYPE_DUKPT_DES_BDK = 0x17;               //BDK 终端密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_KEY = 0x19;               //密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_IPEK = 0x1A;               //iPEK（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_BDK = 0x1B;               //BDK 终端密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_KSN = 0x1C;               //KSN （DUKPT）

        /**
         * Same value as KEYTYPE_DUKPT_DES_IPEK (0x16), and KEYTYPE_DUKPT_AES_128 equals
         * KEYTYPE_DUKPT_AES_KEY (0x19). A switch on the int can take only one label from each
         * pair, or it will not compile.
         */
        public static final int KEYTYPE_DUKPT_DES = 0x16;               //DES密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_128 = 0x19;               //AES 128bit密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_192 = 0x1D;               //AES 192bit密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_256 = 0x1E;               //AES 256bit密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_2TDES = 0x1F;              //2TDES密钥（DUKPT）
        public static final int KEYTYPE_DUKPT_AES_3TDES = 0x20;              //3TDES密钥（DUKPT）
        public static final int KEYTYPE_ROOT = 0x64;         //密钥根（客户只能写，不能用的）
    }

    /* 写密钥目的密钥类型 */
    public static class WKeyType {
        /**
         * Numbered apart from KeyType: PIK is 0x01 here but PEK is 0x04 there, TDK 0x02 against
         * 0x06, and MAK 0x03 against 0x05. A KeyType value cannot stand in for a WKeyType value.
         */
        public static final int WKEY_TYPE_PIK = 0x01;         //PIK
        public static final int WKEY_TYPE_TDK = 0x02;         //TDK
        public static final int WKEY_TYPE_MAK = 0x03;         //MAK
    }

    /* alg type */
    public static class BasicAlg {
        /**
         * Encrypt codes are odd and each decrypt is the next even number, covering DES, AES and
         * SM4 in CBC and ECB up to 0x0C. MacAlg starts at 0x0D, so the two sets never overlap.
         */
        public static final int ALG_NULL = 0x00;                 //不能使用的错误算法
        public static final int ALG_ENCRYPT_DES_CBC = 0x01;                 //DES 加密，CBC模式
        public static final int ALG_DECRYPT_DES_CBC = 0x02;                 //DES 解密，CBC模式
        public static final int ALG_ENCRYPT_DES_ECB = 0x03;                 //DES 加密，ECB模式
        public static final int ALG_DECRYPT_DES_ECB = 0x04;                 //DES 解密，ECB模式
        public static final int ALG_ENCRYPT_AES_CBC = 0x05;                 //AES128位加密，CBC模式
        public static final int ALG_DECRYPT_AES_CBC = 0x06;                 //AES128位解密，CBC模式
        public static final int ALG_ENCRYPT_AES_ECB = 0x07;                 //AES128位加密，ECB模式
        public static final int ALG_DECRYPT_AES_ECB = 0x08;                 //AES128位解密，ECB模式
        public static final int ALG_ENCRYPT_SM4_CBC = 0x09;                 //SM4加密，CBC模式
        public static final int ALG_DECRYPT_SM4_CBC = 0x0A;                 //SM4解密，CBC模式
        public static final int ALG_ENCRYPT_SM4_ECB = 0x0B;                 //SM4加密，ECB模式
        public static final int ALG_DECRYPT_SM4_ECB = 0x0C;                 //SM4解密，ECB模式
    }

    /* MAC算法 */
    public static class MacAlg {
        /**
         * PIN block formats 0, 1, 3 and 4 take 0x0D, 0x0E, 0x10 and 0x11; 0x0F is not assigned in
         * this class.
         */
        public static final int PIN_BLOCK_0 = 0x0D;                 //PIN BLOCK
        public static final int PIN_BLOCK_1 = 0x0E;
        public static final int PIN_BLOCK_3 = 0x10;
        public static final int PIN_BLOCK_4 = 0x11;
        public static final int ANSIX99CBC = 0x12;                 //ANSI X99
        public static final int ANSIX99ECB = 0x13;
        public static final int EMV2000 = 0x14;
        public static final int CUP = 0x15;
        public static final int ANSIX919 = 0x16;                 //ANSI X9.19
    }

    /* Pin输入类型 */
    public static class PinType {
        public static final int INLINE_TYPE = 0;
        public static final int OUTLINE_TYPE = 1;
        public static final int REAL_OUTLINE_TYPE = 2;
    }

    /* PINPAD */
    public static class PinpadId {
        public static final int BUILTIN = 0;
        public static final int EXTERNAL = 1;
    }

    //--- module enum value
    /* 带有主密钥索引的销毁密钥操作 */
    public static class DelPedMode {
        public static final int MODE_SINGLE = 0x00;              // 0-单独密钥销毁
        public static final int MODE_WHOLE = 0x01;              // 1-全部密钥销毁
        public static final int MODE_TYPE = 0x02;              // 2-指定类型销毁
    }



    /* 额外存储TLV操作 */
    public static class StoredRecord {
        public static final int ACTION_READ = 0x00;              // 0 - 读
        public static final int ACTION_WRITE = 0x01;              // 1 - 写
    }

    /* KCV 校验方式 */
    public static class KCVVerifyMode {
        public static final int KCV_ENCRYPT_ZERO = 0x00;           //写入密钥时对0进行加密，并返回密钥的前3字节
        public static final int KCV_ENCRYPT_SN = 0x01;           //写入密钥时对SN进行加密，并返回密钥的前3字节
        public static final int KCV_ENCRYPT_CMAC = 0x02;           //写入密钥时对0进行CMAC后返回
    }
}
