/*
 * Wraps the key-management and cryptographic commands of the PedModuleImpl singleton behind a
 * process-wide PedModule singleton. It covers loading keys (plaintext, wrapped under a TEK or a
 * main key, and DUKPT), reading check values, KSNs, key state and private data, deleting keys,
 * chunked encryption and decryption, MAC calculation, PIN-block capture and random numbers.
 * Caller-side key-type, mode, scheme and algorithm codes are translated through PedModuleImpl's
 * get2810...From510... methods before each request; a few methods instead pass PedKeyParam
 * constants directly. Almost every method reports failure the same way: the response's result code
 * when it is non-zero, otherwise its device status, with both zero meaning success. Wrapped loads
 * name a previously loaded key as their source: loadTWK and loadTWKEx use the TEK slot that
 * loadTEK writes, and loadWorkKey and loadWorkKeyEx use the main-key slot that loadMainkey and
 * loadEncryptMainkey write.
 */
package com.quatalio.mposusdk.ped;

import android.os.Bundle;

import com.quatalio.mposusdk.protocol.CmdResp;
import com.quatalio.mposusdk.utils.LogUtil;
import com.quatalio.mposusdk.utils.StringUtil;

public class PedModule {
    private static final String TAG = "TPW-MUSDK-PedModule";
    /**
     * Created lazily by getInstance. The class holds no other state, so every call works only from
     * its arguments and the PedModuleImpl singleton.
     */
    private static PedModule pedModule = null;
    
    /**
     * Synchronized so that two threads racing on the first call cannot each create an instance.
     */
    public synchronized static PedModule getInstance(){
        if(pedModule==null){
            pedModule = new PedModule();
        }
        return pedModule;
    }

    /**
     * 计算密钥校验值
     * @param keyindex 密钥索引
     * @param keytype 密钥类型，参考XIntent内  KEYTYPE开头的常量
     * @param keepKey 保留参数，当前未使用
     * @return 密钥检验值
     */
    public byte[] checkkey(int keyindex,int keytype,boolean keepKey){
        // Maps the key type and requests the check value with the fixed KCV_MODE_ENCRYPT0 mode,
        // which gives the same request as getKeyCheckValue; keepKey plays no part. The response
        // data is cast straight to byte[], so a response without data returns null and no error
        // code reaches the caller.
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(keytype);
        return (byte[]) PedModuleImpl.getInstance().pedGetKcv((char) mKeyType, (byte) keyindex, PedKeyParam.KCV_MODE_ENCRYPT0).getData();
    }

    /**
     * DUKPT Data密钥加密解密算法  数据按400字节分段处理
     * @param keyindex 密钥索引
     * @param type 加密或解密操作 1加密 2解密
     * @param data 要加密的数据（8的整数倍）
     * @param iv 加密的初始向量，8bytes
     * @param cryptdata 加密后的数据
     * @return 加密结果，成功：0；失败：非零
     */
    public int cryptByDukptDataKey(int keyindex, byte type, byte[] data,byte[] iv, byte[] cryptdata){
        LogUtil.d(TAG,"cryptByDukptDataKey keyindex: "+keyindex+"; mode: "+type);
        // The request is rejected with -1 before the device is contacted. Because 400 is itself a
        // multiple of 8, requiring data.length to be a multiple of 8 means every chunk, the last
        // included, holds only whole 8-byte blocks. An empty array passes, yields zero chunks and
        // returns 0 without any device call.
        if(data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0){
            LogUtil.e(TAG,"data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0");
            return -1;
        }
        int dataLen = data.length;
        LogUtil.d(TAG,"dataLen: "+dataLen);

        int capacity = 400;
        // This is ceiling division: 1000 bytes gives (1000 + 399) / 400 = 3 chunks of 400, 400 and
        // 200 bytes, and 800 bytes gives exactly 2.
        int peace = (dataLen + capacity - 1) / capacity;
        LogUtil.d(TAG,"peace: "+peace);

        int offset = 0,cutLen;
        // vi starts as the caller's iv and is replaced by a fresh array after each chunk, so this
        // method never writes into the caller's iv.
        byte[] vi = iv;
        for(int i=0;i<peace;i++){
            cutLen = Math.min(dataLen-offset,capacity);
            byte[] dataTmp = new byte[cutLen];
            System.arraycopy(data,offset,dataTmp,0,cutLen);
            // The key type is fixed at KEYTYPE_DUKPT_DES_IPEK with no mapping, and the two bytes
            // after the index are fixed at 19 and 0. tdkCalcCommon issues the same request but
            // takes those values from its caller.
            CmdResp respTmp = PedModuleImpl.getInstance().pedTdkCalcCommon(PedKeyParam.KEYTYPE_DUKPT_DES_IPEK,(byte) keyindex,(byte) 19,
                    (byte) 0, vi,null ,dataTmp,type);
            byte[] cryptDataTmp = (byte[]) respTmp.getData();
            // A chunk fails when it returns no data or a length different from its input. Chunks
            // already processed stay written in cryptdata, so the caller may hold a partly filled
            // output buffer after a failure.
            if(cryptDataTmp == null || cryptDataTmp.length != cutLen){
                if (respTmp.getResultCode() != 0) {
                    return respTmp.getResultCode();
                }
                return respTmp.getStatusInt();
            }
            System.arraycopy(cryptDataTmp,0,cryptdata,offset,cutLen);
            offset += cutLen;
            // For encryption (type 1) the next IV is the last 8 output bytes, and for decryption
            // (type 2) it is the last 8 input bytes. Either way it is the final ciphertext block
            // of this chunk, so the chain continues across the 400-byte boundary. Any other type
            // leaves the new 8-byte array unfilled for the next chunk.
            vi = new byte[8];
            if(type == 1){
                System.arraycopy(cryptDataTmp,cryptDataTmp.length-8,vi,0,8);
            }else if(type == 2){
                System.arraycopy(dataTmp,dataTmp.length-8,vi,0,8);
            }
        }
        return 0;
    }

    /**
     * 单密钥加密解密算法 数据按400字节分段处理
     * @param keyindex 密钥索引
     * @param type 加密或解密操作 1加密 2解密
     * @param data 要加密的数据（8的整数倍）
     * @param iv 加密的初始向量，8bytes
     * @param cryptdata 加密后的数据
     * @return 加密结果，成功：0；失败：非零
     */
    public int cryptByFixedTdk(int keyindex, byte type, byte[] data,byte[] iv, byte[] cryptdata){
        LogUtil.d(TAG,"cryptByFixedTdk keyindex: "+keyindex+"; mode: "+type);
        // The same preconditions and -1 result as cryptByDukptDataKey, checked before any device
        // call.
        if(data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0){
            LogUtil.e(TAG,"data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0");
            return -1;
        }
        int dataLen = data.length;
        LogUtil.d(TAG,"dataLen: "+dataLen);

        int capacity = 400;
        // For example, 408 bytes gives 2 chunks, of 400 and 8 bytes.
        int peace = (dataLen + capacity - 1) / capacity;
        LogUtil.d(TAG,"peace: "+peace);

        int offset = 0,cutLen;
        byte[] vi = iv;
        for(int i=0;i<peace;i++){
            cutLen = Math.min(dataLen-offset,capacity);
            byte[] dataTmp = new byte[cutLen];
            System.arraycopy(data,offset,dataTmp,0,cutLen);
            // Same chunking and CBC chaining as cryptByDukptDataKey, but it goes through
            // pedTdkCalc with the fixed selector 3 (KEYTYPE_FIXED_TDK).
            CmdResp respTmp = PedModuleImpl.getInstance().pedTdkCalc(PedKeyParam.KEYTYPE_FIXED_TDK,(byte) keyindex,vi,null ,dataTmp,type);
            // pedTdkCalc takes no derived-type or output-algorithm bytes, so this request differs
            // from the pedTdkCalcCommon path in those arguments as well as in the key type.
            byte[] cryptDataTmp = (byte[]) respTmp.getData();
            if(cryptDataTmp == null || cryptDataTmp.length!=cutLen){
                if (respTmp.getResultCode() != 0) {
                    return respTmp.getResultCode();
                }
                return respTmp.getStatusInt();
            }
            // Output is placed at the same offset as the input chunk, so cryptdata lines up byte
            // for byte with data.
            System.arraycopy(cryptDataTmp,0,cryptdata,offset,cutLen);
            offset += cutLen;
            vi = new byte[8];
            if(type == 1){
                System.arraycopy(cryptDataTmp,cryptDataTmp.length-8,vi,0,8);
            }else if(type == 2){
                System.arraycopy(dataTmp,dataTmp.length-8,vi,0,8);
            }
        }
        return 0;
    }

    /**
     * 单密钥加密解密算法 数据按400字节分段处理
     * @param keyindex 密钥索引
     * @param type 加密或解密操作 1加密 2解密
     * @param data 要加密的数据（8的整数倍）
     * @param iv 加密的初始向量，8bytes
     * @param cryptdata 加密后的数据
     * @return 加密结果，成功：0；失败：非零
     */
    public int cryptByTdk(int keyindex, byte type, byte[] data,byte[] iv, byte[] cryptdata){
        LogUtil.d(TAG,"cryptByTdk keyindex: "+keyindex+"; mode: "+type);
        // Rejected with -1 before any device call when a buffer is null, cryptdata is shorter than
        // data, or the length is not a multiple of 8.
        if(data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0){
            LogUtil.e(TAG,"data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0");
            return -1;
        }
        int dataLen = data.length;
        LogUtil.d(TAG,"dataLen: "+dataLen);

        int capacity = 400;
        int peace = (dataLen + capacity - 1) / capacity;
        LogUtil.d(TAG,"peace: "+peace);

        int offset = 0,cutLen;
        byte[] vi = iv;
        for(int i=0;i<peace;i++){
            cutLen = Math.min(dataLen-offset,capacity);
            byte[] dataTmp = new byte[cutLen];
            System.arraycopy(data,offset,dataTmp,0,cutLen);
            // Same as cryptByFixedTdk except for the selector value 6 (KEYTYPE_TDK) passed to pedTdkCalc.
            CmdResp respTmp = PedModuleImpl.getInstance().pedTdkCalc(PedKeyParam.KEYTYPE_TDK,(byte) keyindex,vi,null ,dataTmp,type);
            byte[] cryptDataTmp = (byte[]) respTmp.getData();
            if(cryptDataTmp == null || cryptDataTmp.length != cutLen){
                if (respTmp.getResultCode() != 0) {
                    return respTmp.getResultCode();
                }
                return respTmp.getStatusInt();
            }
            // Only cutLen bytes are copied, so any extra tail of a longer cryptdata keeps its
            // previous contents.
            System.arraycopy(cryptDataTmp,0,cryptdata,offset,cutLen);
            offset += cutLen;
            vi = new byte[8];
            if(type == 1){
                System.arraycopy(cryptDataTmp,cryptDataTmp.length-8,vi,0,8);
            }else if(type == 2){
                System.arraycopy(dataTmp,dataTmp.length-8,vi,0,8);
            }
        }
        return 0;
    }

    /**
     * 删除指定密钥
     * @param key_type 类型
     * @param keyindex 密钥主索引
     * @param idx 密钥从索引
     * @return 删除密钥结果，成功：true；失败：false
     */
    public  boolean deletePedKey(int key_type, int keyindex,int idx){
        // Only the key type is mapped; keyindex and the secondary index idx go through as ints.
        // The method returns true only when both the result code and the device status are zero,
        // and the cause of a failure is not reported.
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(key_type);
        CmdResp respTmp = PedModuleImpl.getInstance().pedRemoveKey(mKeyType,keyindex,idx);
        return respTmp.getResultCode() == 0 && respTmp.getStatusInt() == 0;
    }

    /**
     * 获取当前的DUKPT KSN, 可选KSN自增
     * @param keyindex 需要获取的密钥索引
     * @param isIncrease 是否自增 （true：自增；false：不自增）
     * @return 当前DUKPT密钥的KSN
     */
    public byte[] getDUKPTKsn(int keyindex,boolean isIncrease){
        // Uses ksnType 22 (KEYTYPE_DUKPT_DES_IPEK), the same type loadDukptIPEK writes with.
        return getDUKPTKsnExt(keyindex,isIncrease?1:0,PedKeyParam.KEYTYPE_DUKPT_DES_IPEK);
    }

    /**
     * 获取当前的DUKPT KSN, 可选KSN自增
     * @param keyindex 需要获取的密钥索引
     * @param isIncrease 是否自增 0：不自增 1：自增
     * @param ksnType DUKPT密钥类型
     * @return 当前DUKPT密钥的KSN
     */
    public byte[] getDUKPTKsnExt(int keyindex,int isIncrease,int ksnType){
        // Any non-zero isIncrease counts as a request to increment. The KSN is read first and the
        // increment is issued afterwards, so the value returned is the KSN from before the
        // increment. The increment's own response is not checked, and a read without data returns
        // null.
        if(isIncrease!=0){
            CmdResp ksn = PedModuleImpl.getInstance().pedGetDukptKsn((byte) ksnType, (byte)keyindex);
            PedModuleImpl.getInstance().pedDukptKsnIncrease((byte) ksnType, (byte)keyindex);
            return (byte[]) ksn.getData();
        }else{
            return  (byte[]) PedModuleImpl.getInstance().pedGetDukptKsn((byte) ksnType, (byte)keyindex).getData();
        }
    }

    /**
     *  获取指定密钥的密钥校验值
     * @param key_type 密钥类型，目前支持：KEYTYPE_TEK、KEYTYPE_MK_SK、KEYTYPE_TPK、KEYTYPE_TAK、KEYTYPE_TDK、KEYTYPE_DUKPT、KEYTYPE_FIXED_TDK
     * @param keyindex 密钥主索引
     * @return 为该密钥的KCV校验值
     */
    public byte[] getKeyCheckValue(int key_type, int keyindex){
        // This gives the same request as checkkey. A response without data returns null.
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(key_type);
        return (byte[]) PedModuleImpl.getInstance().pedGetKcv((char) mKeyType, (byte) keyindex, PedKeyParam.KCV_MODE_ENCRYPT0).getData();
    }

    /**
     *  获取指定密钥的密钥校验值
     * @param key_type 密钥类型，目前支持：KEYTYPE_TEK、KEYTYPE_MK_SK、KEYTYPE_TPK、KEYTYPE_TAK、KEYTYPE_TDK、KEYTYPE_DUKPT、KEYTYPE_FIXED_TDK
     * @param keyindex 密钥主索引
     * @param scheme 校验模式，注：当密钥类型为KEYTYPE_TAK时，scheme只支持全长度0x00和4bytes两种，其他密钥类型不做限制；
     *                   0 全长度
     *                   1 4bytes
     *                   2 AES加密
     * @return 为该密钥的KCV校验值
     */
    public byte[] getKeyCheckValueExt(int key_type,int keyindex,int scheme){
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(key_type);
        // The scheme is mapped separately from the key type, so the 0/1/2 values in the javadoc
        // are caller-side codes that are translated before they are sent.
        int mScheme = PedModuleImpl.getInstance().get2810KcvModeFrom510KcvMode(scheme);
        return (byte[]) PedModuleImpl.getInstance().pedGetKcv((char) mKeyType, (byte) keyindex, (byte) mScheme).getData();
    }

    /**
     * 读取密钥私有数据中的KIN值
     * @param mKeyKin 密钥副索引（未使用）
     * @param mKey_type 密钥类型 KEYTYPE_TEK或者KEYTYPE_MK_SK
     * @param mKeyIndex 密钥索引
     * @return 成功：私有数据前两字节（小端）组成的值；失败：错误码或-1
     */
    public int getKeyKin(int mKeyKin,int mKey_type,int mKeyIndex){
        // Reads back what setKeyKin writes. mKeyKin plays no part; only the type, which is mapped,
        // and the index select the key.
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(mKey_type);
        CmdResp keyInfo = PedModuleImpl.getInstance().pedGetKeyInfo((byte) mKeyType, (byte) mKeyIndex);
        // With no data, the result code is returned if it is non-zero, otherwise the device
        // status, so an empty response with both codes zero returns 0.
        if(keyInfo.getData() == null ){
            if (keyInfo.getResultCode() != 0) {
                return keyInfo.getResultCode();
            }
            return keyInfo.getStatusInt();
        }
        byte[] pri_data = ((KeyInfo) keyInfo.getData()).getPriData();
        LogUtil.d(TAG,"pri_data: "+ StringUtil.hexString(pri_data));
        int errCode = keyInfo.getResultCode();
        int result;
        if(errCode == 0){
            // The first two private-data bytes form a little-endian 16-bit value: {0x34, 0x12,
            // ...} gives 0x1234 = 4660. The private data must hold at least two bytes. A non-zero
            // result code that still comes with data returns -1.
            int key_kin = (pri_data[1]&0xff)<<8;
            key_kin += (pri_data[0]&0xff);
            result = key_kin;
            LogUtil.d(TAG,"getKeyKin result: "+result);
        }else{
            result = -1;
        }
        return result;
    }

    /**
     * 获取密钥状态
     * @param key_type 密钥类型，目前支持：KEYTYPE_TEK、KEYTYPE_MK_SK、KEYTYPE_TPK、KEYTYPE_TAK、KEYTYPE_TDK、KEYTYPE_DUKPT、KEYTYPE_FIXED_TDK
     *                    KEYTYPE_TEK(只适用与Non-KAP方式)
     * @param keyindex 密钥索引
     * @return 密钥是否存在
     */
    public boolean getKeyState(int key_type, int keyindex)
    {
        boolean bRet=false;
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(key_type);
        CmdResp respTmp = PedModuleImpl.getInstance().pedGetKeyStatus((byte) mKeyType, (byte) keyindex);
        // A response without data returns false, so a missing key and a response that carried
        // nothing look the same to the caller.
        if(respTmp.getData() == null ){
            return bRet;
        }
        bRet = (Boolean) respTmp.getData();
        return  bRet;
    }

    /**
     * 计算MAC
     * @param bundle 参数列表 参考XIntent _GETMAC开头的常量
     * @param mac MAC计算结果
     * @return 计算结果，成功：0；失败：非零
     */
    public int getMac(Bundle bundle, byte[] mac){
        // Missing bundle entries fall back to -1 for the key id, key type and mode, to 25 for
        // dukpt_aes_alg and to 17 for derived_type. Key id, algorithm and derived type are later
        // narrowed to a byte.
        int wkeyid = bundle.getInt("wkeyid",-1);
        byte[] data = bundle.getByteArray("data");
        int key_type = bundle.getInt("key_type",-1);
        int type = bundle.getInt("type",-1);
        int out_key_alg_mode = bundle.getInt("dukpt_aes_alg", 25);
        int derived_type = bundle.getInt("derived_type",17);

        // For the three AES DUKPT key types the bundle is read again with a default of 3. A
        // derived_type the caller supplied is returned unchanged by both reads, so only the
        // default changes.
        if(key_type==PedKeyParam.KEYTYPE_DUKPT_AES_IPEK||key_type==PedKeyParam.KEYTYPE_DUKPT_AES_BDK||key_type==PedKeyParam.KEYTYPE_DUKPT_AES_AES128)
        {
            derived_type = bundle.getInt("derived_type",3);
        }
        LogUtil.d(TAG,"wkeyid: "+wkeyid+"; key_type: "+key_type+"; type: "+type+"; out_key_alg_mode: "+out_key_alg_mode+"; derived_type: "+derived_type);


        int mode = 0;
        // Mapping runs before the null check, so a null data or mac still triggers both mapping
        // calls before -2 is returned.
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(key_type);
        int mMode = PedModuleImpl.getInstance().get2810ModeFrom510Mode(type);
        if(data == null || mac == null){
            LogUtil.d(TAG,"data == null || mac == null");
            return -2;
        }
        int dataLen = data.length;
        LogUtil.d(TAG,"dataLen: "+dataLen);
        // Up to 400 bytes are sent in one request with segment mode 3 and index 0, a value outside
        // the 0/1/2 set the segmented path uses. Empty data also takes this path.
        if(dataLen<=400)
        {
            CmdResp resp = PedModuleImpl.getInstance().pedDukptGetMac((byte) 3, (byte)0, (byte) mKeyType,(byte)wkeyid,(byte)out_key_alg_mode,(byte)derived_type,data,(byte) mMode);
            if(resp.getData() == null){
                if (resp.getResultCode() != 0) {
                    return resp.getResultCode();
                }
                return resp.getStatusInt();
            }
            // A MAC longer than the mac buffer returns -3 and leaves mac untouched. A shorter one
            // overwrites only the leading bytes, and the rest of mac keeps its old contents.
            if(((byte[]) resp.getData()).length > mac.length){
                LogUtil.d(TAG,"mac length error length: "+mac.length);
                return -3;
            }
            System.arraycopy((byte[]) resp.getData(),0,mac,0,((byte[]) resp.getData()).length);
            return 0;
        }
        else
        {

            int capacity = 400;
            // Counted by ceiling: 401 bytes gives 2 segments (400 and 1) with modes 0 then 2 and
            // no middle segment, and 1000 bytes gives 3 segments (400, 400, 200) with modes 0, 1,
            // 2. This branch always has at least two segments, so the first always gets mode 0 and
            // the last mode 2.
            int peace = dataLen / capacity;
            if(dataLen % capacity != 0)
                peace +=1;
            LogUtil.d(TAG,"peace: "+peace);
            int peace_idx = 0;
            int offset = 0;
            CmdResp resp = null;
            for(int i=0;i<peace;i++) {
                // 分段模式：0首段，1中间段，2末段
                if(i == 0){
                    mode = 0;
                }else if(i == peace-1){
                    mode = 2;
                }else{
                    mode = 1;
                }
                // The segment index is narrowed to a byte when it is sent, so it stays
                // non-negative only for the first 128 segments.
                peace_idx = i;
                int cutLen = Math.min(data.length - offset, capacity);
                byte[] perData = new byte[cutLen];
                System.arraycopy(data, offset, perData, 0, cutLen);
                offset += cutLen;
                LogUtil.d(TAG,"perData: "+StringUtil.hexString(perData));

                 resp = PedModuleImpl.getInstance().pedDukptGetMac((byte) mode, (byte) peace_idx, (byte) mKeyType,(byte)wkeyid,(byte)out_key_alg_mode,(byte)derived_type,perData,(byte) mMode);
                int errCode;
                // Each segment is checked only for error codes. Its data is ignored until the loop
                // ends, and the first failing segment ends the whole calculation.
                if (resp.getResultCode() != 0) {
                    errCode = resp.getResultCode();
                }else{
                    errCode = resp.getStatusInt();
                }

                if (errCode != 0) {
                    LogUtil.e(TAG,"errCode: "+errCode);
                    return errCode;
                }
            }
            // The MAC is taken only from the final segment's response, so resp is always the last
            // segment's result here.
            if(resp.getData() == null){
                if (resp.getResultCode() != 0) {
                    return resp.getResultCode();
                }
                return resp.getStatusInt();
            }
            if(((byte[]) resp.getData()).length > mac.length){
                LogUtil.d(TAG,"mac length error length: "+mac.length);
                return -3;
            }
            System.arraycopy((byte[]) resp.getData(),0,mac,0,((byte[]) resp.getData()).length);
            return 0;
        }
    }

    /**
     * 获取加密后的PIN
     * @param bundle 参数集合 请参考XIntent内  _GETPIN开头的常量
     * @param callback 接口回调 onGetPin获取PIN成功 ；onError出现错误等情况
     */
    public void getPin(Bundle bundle, GetPinCallback callback){
        // Two different keys are read: keytype goes out unmapped as the first PIN-block argument,
        // and key_type is mapped through get2810KeyTypeFrom510KeyType. The mapped type and wkeyid
        // are narrowed to a byte when sent.
        int       wkeyid            = bundle.getInt("wkeyid",0);
        int       pintype           = bundle.getInt("keytype",0);
        int       dukptAesAlg       = bundle.getInt("dukpt_aes_alg", 25);
        String    pan               = bundle.getString("pan", "");
        int       keyType           = bundle.getInt("key_type", 0);
        String    inputPinMode      = bundle.getString("input_pin_mode", "");
        int       algmode           = bundle.getInt("algorithm", 0);
        int       timeout           = bundle.getInt("timeout", 60000);

        LogUtil.d(TAG,"wkeyid: "+wkeyid+"; pintype: "+pintype+"; dukpt_aes_alg: "+dukptAesAlg+
                "; pan: "+StringUtil.maskPan(pan)+"; key_type: "+keyType+"; algorithm: "+algmode+
                "; timeout: "+timeout+"; input_pin_mode: "+inputPinMode);


        if( timeout <= 0 ) { /* default timeout = 12 hour (3600 * 12)*1000 */
            timeout = 43200000;
        }

        int mKey_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(keyType);
        LogUtil.d(TAG,"get2810KeyTypeFrom510KeyType mKeyType: "+mKey_type);

        byte[] pin_input_mode = null;
        // input_pin_mode is a comma-separated list of decimal bytes: "0,4,5,6" becomes {0, 4, 5,
        // 6}. A token with spaces, a non-number or a value outside -128..127 makes Byte.parseByte
        // throw NumberFormatException out of getPin. An empty string sends null.
        if( inputPinMode!=null && inputPinMode.length()>0 ) {
            String [] tokens = inputPinMode.split(",");
            if( tokens != null && tokens.length > 0 )   {
                pin_input_mode = new byte[tokens.length];
                for( int i=0; i<tokens.length; i++) {
                    pin_input_mode[i]= Byte.parseByte(tokens[i]);
                }
            }
        }

        CmdResp resp = PedModuleImpl.getInstance().pedGetPinBlock((byte) pintype, (byte) mKey_type,(byte)wkeyid,(byte)dukptAesAlg,pin_input_mode,pan,(byte) algmode,timeout);
        // Exactly one callback fires, on the calling thread and before getPin returns, unless an
        // exception is thrown first.
        if(resp.getData() != null ){
            byte[] pinData = (byte[]) resp.getData();
            callback.onGetPin(pinData);
        }else{
            int errCode;
            if (resp.getResultCode() != 0) {
                errCode = resp.getResultCode();
            }else{
                errCode = resp.getStatusInt();
            }
            String errMsg = "failed";
            // Both codes being zero with no PIN block is reported as code 0 with its own message;
            // any other failure carries the generic "failed".
            if(errCode==0)
                errMsg = "input length is 0";
            callback.onError(errCode,errMsg);
        }
    }

    /**
     * 生成8字节随机数
     * @return 随机数数组
     */
    public byte[] getRandom() {
        // The length is fixed at 8 bytes. A response without data returns null and no error code.
        CmdResp resp = PedModuleImpl.getInstance().getRandom(8);
        return (byte[]) resp.getData();
    }

    /**
     * 加载DUKPT密钥
     * @param keyType DUKPT密钥类型，目前支持：KEYTYPE_DUKPT、KEYTYPE_DUKPT_AES、KEYTYPE_DUKPT_SM4
     * @param keyindex 密钥主索引
     * @param keyBuffer 密钥值
     * @param bk12Buffer 用于校验密钥值的 bk1 和bk2（加载密钥类型为KEYTYPE_DUKPT时：bk1，4bytes；bk2，8byte；共12 bytes;其他：固定为0bytes）
     *                   密钥校验方式：加载后的密钥自动校验bk1和bk2, bk1需要4bytes,bk2 需要8bytes
     * @return 加载密钥结果，成功：true；失败：false
     */
    public boolean loadDuKPTkey(int keyType, int keyindex, byte[] keyBuffer, byte[] bk12Buffer){
        // Only the key type is mapped; the key and check buffers go through unchanged, including
        // null. The result is true only when the result code and the device status are both zero.
        int mKeyType = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(keyType);
        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteDukptKey((byte) mKeyType, (byte) keyindex, keyBuffer, bk12Buffer);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载DUKPT BDK
     * @param keyindex 密钥主索引
     * @param keyBuffer 密钥值
     * @param bk12Buffer 用于校验密钥值的 bk1 和bk2（加载密钥类型为KEYTYPE_DUKPT时：bk1，4bytes；bk2，8byte）
     *                   密钥校验方式：加载后的密钥自动校验bk1和bk2, bk1需要4bytes,bk2 需要8bytes
     * @return 加载密钥结果，成功：true；失败：false
     */
    public boolean loadDukptBDK(int keyindex, byte[] keyBuffer, byte[] bk12Buffer)
    {
        // The type is fixed at 23 (KEYTYPE_DUKPT_DES_BDK), with no key-type mapping.
        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteDukptKey(PedKeyParam.KEYTYPE_DUKPT_DES_BDK, (byte) keyindex, keyBuffer, bk12Buffer);
        // Gives true or false with the same rule as loadDuKPTkey.
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载DUKPT IPEK
     * @param keyindex 密钥主索引
     * @param keyBuffer 密钥值
     * @param ksnBuffer 用于校验密钥值的ksn（加载密钥类型为KEYTYPE_DUKPT时：ksn，10bytes；）
     *                   密钥校验方式：加载后的密钥自动校验KSN, KSN长度10bytes
     * @return 加载密钥结果，成功：true；失败：false
     */
    public boolean loadDukptIPEK(int keyindex, byte[] keyBuffer, byte[] ksnBuffer)
    {
        // The type is fixed at 22 (KEYTYPE_DUKPT_DES_IPEK), which getDUKPTKsn reads back, and the
        // KSN goes in the slot used for the check buffer.
        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteDukptKey(PedKeyParam.KEYTYPE_DUKPT_DES_IPEK, (byte) keyindex, keyBuffer, ksnBuffer);
        // A non-zero result code takes precedence over the status when the outcome is decided, but
        // only the boolean reaches the caller.
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 从产线装载的密钥加载主密钥
     * @param src_idx 密钥加密密钥索引 (产线装载的密钥索引)
     * @param dst_idx 主密钥索引
     * @param mk 主密钥
     * @param kcv 密钥KCV全长度（没有8的整数倍时，该参数传null）
     * @return 是否成功
     */
    public  boolean loadEncryptMainkey(int src_idx,int dst_idx,byte[] mk,byte[] kcv){
        // A null mk or kcv is sent with length 0. Lengths are narrowed to a byte when set, so only
        // lengths from 0 to 255 arrive intact.
        int dst_len = mk==null?0:mk.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        byte src_algo_type = 1;
        byte dst_type      = PedKeyParam.KEYTYPE_TMK;
        byte dst_algo_type = 1;
        // The check buffer is verified in the fixed KCV_MODE_ENCRYPT0 mode; the caller cannot
        // choose another scheme here.
        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        // The source is type 14 (KEYTYPE_TEK) at src_idx, the same type that loadTEK writes. The
        // destination is main-key type 0 (KEYTYPE_TMK), and the algorithm is fixed at 1.
        pedKeyParam.setSrc_type(PedKeyParam.KEYTYPE_TEK);
        pedKeyParam.setSrc_idx((byte) src_idx);
        pedKeyParam.setSrc_algo_type(src_algo_type);

        pedKeyParam.setDst_type(dst_type);
        pedKeyParam.setDst_idx((byte) dst_idx);
        pedKeyParam.setDst_algo_type(dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(mk);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 从产线装载的密钥加载主密钥
     * @param src_idx 密钥加密密钥索引 (产线装载的密钥索引)
     * @param dst_idx 主密钥索引
     * @param mk 主密钥
     * @param algo_flag KEY_ALGO_TYPE_开头的常量
     * @param kcv 密钥KCV全长度（没有8的整数倍时，该参数传null）
     * @return 是否成功
     */
    public  boolean loadEncryptMainkeyEx(int src_idx,int dst_idx,byte[] mk,byte algo_flag,byte[] kcv){
        int dst_len = mk==null?0:mk.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        // A single mapped value serves as the algorithm of both the wrapping TEK and the new main
        // key, so both are declared with the same algorithm. This is the only difference from
        // loadEncryptMainkey, which fixes both at 1.
        int src_algo_type = PedModuleImpl.getInstance().get2810AlgoFlagFrom510Flag(algo_flag);
        byte dst_type      = PedKeyParam.KEYTYPE_TMK;
        int dst_algo_type = src_algo_type;
        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(PedKeyParam.KEYTYPE_TEK);
        pedKeyParam.setSrc_idx((byte) src_idx);
        pedKeyParam.setSrc_algo_type((byte)src_algo_type);

        pedKeyParam.setDst_type(dst_type);
        pedKeyParam.setDst_idx((byte) dst_idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(mk);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        // Success needs both the result code and the device status to be zero.
        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载并明文装载指定密钥
     * @param idx 密钥索引
     * @param keytype KEYTYPE_开头的常量
     * @param key 密钥字节数组
     * @param kcv 密钥KCV 如加载TEK该字段可传null
     * @return 是否成功
     */
    public  boolean loadKey(int idx,int keytype,byte[] key,byte[] kcv){
        int dst_len = key==null?0:key.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        // A source type and index of 0xFF name no wrapping key. loadKey, loadMainkey,
        // loadMainkeyEx, loadTEK and loadTEKEx all use this pair, matching their plaintext-loading
        // javadocs.
        byte src_type      = (byte) 0xFF;
        // Unlike loadMainkey and loadTEK, the destination type here is the caller's code after
        // mapping, so one method can load any supported type in plaintext.
        int dst_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(keytype);
        // Source and destination algorithms are both fixed at 1 here; loadMainkeyEx and loadTEKEx
        // take them from a mapped algo_flag instead.
        int dst_algo_type = 1;

        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(src_type);
        pedKeyParam.setSrc_idx((byte) 0xFF);
        pedKeyParam.setSrc_algo_type((byte) 0x01);

        pedKeyParam.setDst_type((byte) dst_type);
        pedKeyParam.setDst_idx((byte) idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(key);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }


    /**
     * 加载明文装载主密钥
     * @param idx 密钥索引
     * @param mk  主密钥字节数组
     * @param kcv 密钥KCV 如加载TEK该字段可传null
     * @return 是否成功
     */
    public  boolean loadMainkey(int idx,byte[] mk,byte[] kcv){
        // null mk or kcv are sent as length 0 with the null reference as the value.
        int dst_len = mk==null?0:mk.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        byte src_type      = (byte) 0xFF;
        // Same as loadKey with the destination type fixed at main key, 0 (KEYTYPE_TMK).
        int dst_type = PedKeyParam.KEYTYPE_TMK;

        int dst_algo_type = 1;

        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(src_type);
        pedKeyParam.setSrc_idx((byte) 0xFF);
        pedKeyParam.setSrc_algo_type((byte) 0x01);

        pedKeyParam.setDst_type((byte) dst_type);
        pedKeyParam.setDst_idx((byte) idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(mk);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载明文装载主密钥
     * @param idx 密钥索引
     * @param mk 明文主密钥
     * @param algo_flag KEY_ALGO_TYPE_开头的常量
     * @param kcv 密钥KCV 如加载TEK该字段可传null
     * @return 是否成功
     */
    public  boolean loadMainkeyEx(int idx,byte[] mk,byte algo_flag,byte[] kcv){
        int dst_len = mk==null?0:mk.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        // A single mapped value sets both the source and the destination algorithm fields.
        int src_algo_type = PedModuleImpl.getInstance().get2810AlgoFlagFrom510Flag(algo_flag);
        byte dst_type      = PedKeyParam.KEYTYPE_TMK;
        int dst_algo_type = src_algo_type;
        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        // The plaintext markers are set inline here, with the same 0xFF values as loadKey.
        pedKeyParam.setSrc_type((byte) 0xFF);
        pedKeyParam.setSrc_idx((byte) 0xFF);
        pedKeyParam.setSrc_algo_type((byte)src_algo_type);

        pedKeyParam.setDst_type(dst_type);
        pedKeyParam.setDst_idx((byte) idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(mk);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载明文TEK
     * @param idx 密钥索引
     * @param tek 明文TEK密钥值
     * @param kcv 密钥检验值
     * @return 是否成功
     */
    public  boolean loadTEK(int idx,byte[] tek,byte[] kcv){
        int dst_len = tek==null?0:tek.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        // (byte) 0xFF stored in an int is -1; the (byte) cast at setSrc_type turns it back into
        // 0xFF, so the request matches loadKey's.
        int src_type      =  (byte) 0xFF;
        // The destination type is 14 (KEYTYPE_TEK), the same type that loadEncryptMainkey and
        // loadTWK use as their source.
        int dst_type = PedKeyParam.KEYTYPE_TEK;

        int dst_algo_type =  1;

        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type((byte) src_type);
        pedKeyParam.setSrc_idx((byte) 0xFF);
        pedKeyParam.setSrc_algo_type((byte) 0x01);

        pedKeyParam.setDst_type((byte) dst_type);
        pedKeyParam.setDst_idx((byte) idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(tek);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载明文TEK
     * @param idx 密钥索引
     * @param tek 明文TEK密钥值
     * @param algo_flag KEY_ALGO_TYPE_开头的常量
     * @param kcv 密钥检验值
     * @return 是否成功
     */
    public  boolean loadTEKEx(int idx,byte[] tek,byte algo_flag,byte[] kcv){
        int dst_len = tek==null?0:tek.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        byte src_type      = (byte) 0xFF;
        // The same mapping as loadMainkeyEx, but the destination is the TEK slot.
        int src_algo_type =  PedModuleImpl.getInstance().get2810AlgoFlagFrom510Flag(algo_flag);
        byte dst_type = PedKeyParam.KEYTYPE_TEK;
        int dst_algo_type = src_algo_type;
        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(src_type);
        pedKeyParam.setSrc_idx((byte) 0xff);
        pedKeyParam.setSrc_algo_type((byte)src_algo_type);

        pedKeyParam.setDst_type(dst_type);
        pedKeyParam.setDst_idx((byte) idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(tek);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        // Success needs both the result code and the device status to be zero.
        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }


        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载明文工作密钥
     * @param keyType 工作密钥 KEYTYPE_PIN_TDK KEYTYPE_MAC_TAK
     * @param src_idx  加密工作密钥的TEK索引
     * @param dst_idx  工作密钥索引
     * @param work_key 工作密钥
     * @param kcv 密钥检验值
     * @return 是否成功
     */
    public  boolean loadTWK(int keyType,int src_idx,int dst_idx,byte[] work_key,byte[] kcv){
        int dst_len = work_key==null?0:work_key.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        // The work key is wrapped under the type-14 (KEYTYPE_TEK) key at src_idx, not under a main key.
        byte src_type      = PedKeyParam.KEYTYPE_TEK;
        int src_algo_type = 1;
        // The destination type is the caller's code after mapping, for example a PIN or MAC work
        // key, while the source stays at the TEK type. The caller chooses which TEK index does the
        // wrapping.
        int dst_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(keyType);
        int dst_algo_type = 1;
        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(src_type);
        pedKeyParam.setSrc_idx((byte)src_idx);
        pedKeyParam.setSrc_algo_type((byte) src_algo_type);

        pedKeyParam.setDst_type((byte) dst_type);
        pedKeyParam.setDst_idx((byte) dst_idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(work_key);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        // Both codes must be zero for true; the cause of a failure is not reported.
        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载明文工作密钥
     * @param keyType 工作密钥 KEYTYPE_PIN_TDK KEYTYPE_MAC_TAK
     * @param src_idx  加密工作密钥的TEK索引
     * @param dst_idx  工作密钥索引
     * @param work_key 工作密钥
     * @param algo_flag 算法标志 key_algo_type_开头的常量
     * @param kcv 密钥检验值
     * @return 是否成功
     */
    public  boolean loadTWKEx(int keyType, int src_idx,int dst_idx,byte[] work_key,byte algo_flag,byte[] kcv){
        int dst_len = work_key==null?0:work_key.length;
        int check_buf_len  = kcv==null?0:kcv.length;

        byte src_type      = PedKeyParam.KEYTYPE_TEK;
        int dst_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(keyType);
        // One mapped algo_flag serves as both the TEK's algorithm and the work key's algorithm.
        int src_algo_type = PedModuleImpl.getInstance().get2810AlgoFlagFrom510Flag(algo_flag);
        int dst_algo_type = src_algo_type;
        byte check_mode    = PedKeyParam.KCV_MODE_ENCRYPT0;


        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(src_type);
        pedKeyParam.setSrc_idx((byte) src_idx );
        pedKeyParam.setSrc_algo_type((byte)src_algo_type);

        pedKeyParam.setDst_type((byte) dst_type);
        pedKeyParam.setDst_idx((byte) dst_idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(work_key);


        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载密钥
     * @param dst_keytype 目的密钥类型
     * @param src_idx 加载工作密钥的主密钥索引
     * @param dst_idx 工作密钥索引
     * @param work_key 工作密钥
     * @param kcv 密钥校验值
     * @return 是否成功
     */
    public boolean loadWorkKey(int dst_keytype,int src_idx,int dst_idx,byte[] work_key,byte[] kcv){
        int dst_len = work_key==null?0:work_key.length;
        int check_buf_len  = kcv==null?0:kcv.length;
        // The source is main-key type 0 (KEYTYPE_TMK) at src_idx, the slot written by loadMainkey
        // and loadEncryptMainkey.
        byte src_type  = PedKeyParam.KEYTYPE_TMK;
        int src_algo_type = 1;
        // The destination type is mapped from the caller's code; source and destination algorithms
        // are both fixed at 1.
        int dst_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(dst_keytype);
        int dst_algo_type = 1;

        byte check_mode = PedKeyParam.KCV_MODE_ENCRYPT0;

        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(src_type);
        pedKeyParam.setSrc_idx((byte)src_idx);
        pedKeyParam.setSrc_algo_type((byte) src_algo_type);

        pedKeyParam.setDst_type((byte) dst_type);
        pedKeyParam.setDst_idx((byte) dst_idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(work_key);

        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 加载密钥
     * @param dst_keytype 目的密钥类型
     * @param src_idx 加载工作密钥的主密钥索引
     * @param dst_idx 工作密钥索引
     * @param work_key 工作密钥
     * @param algo_flag 算法标志 KEY_ALGO_TYPE_开头的常量
     * @param kcv 密钥校验值
     * @return 是否成功
     */
    public boolean loadWorkKeyEx(int dst_keytype,int src_idx,int dst_idx,byte[] work_key,byte algo_flag,byte[] kcv){
        int dst_len = work_key==null?0:work_key.length;
        int check_buf_len  = kcv==null?0:kcv.length;
        int dst_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(dst_keytype);
        byte src_type  =PedKeyParam.KEYTYPE_TMK;
        // Unlike loadWorkKey, both algorithm fields come from the mapped algo_flag instead of the
        // fixed value 1.
        int src_algo_type = PedModuleImpl.getInstance().get2810AlgoFlagFrom510Flag(algo_flag);
        int dst_algo_type = src_algo_type;
        byte check_mode = PedKeyParam.KCV_MODE_ENCRYPT0;

        PedKeyParam pedKeyParam = new PedKeyParam();
        pedKeyParam.setSrc_type(src_type);
        pedKeyParam.setSrc_idx((byte)src_idx);
        pedKeyParam.setSrc_algo_type((byte) src_algo_type);

        pedKeyParam.setDst_type((byte) dst_type);
        pedKeyParam.setDst_idx((byte) dst_idx);
        pedKeyParam.setDst_algo_type((byte) dst_algo_type);
        pedKeyParam.setDst_len((byte) dst_len);
        pedKeyParam.setDst_value(work_key);

        pedKeyParam.setCheck_buf_len((byte) check_buf_len);
        pedKeyParam.setCheck_mode(check_mode);
        pedKeyParam.setCheck_buf(kcv);

        // Success needs both the result code and the device status to be zero.
        CmdResp respTmp = PedModuleImpl.getInstance().pedWriteKey(pedKeyParam);
        int errCode;
        if (respTmp.getResultCode() != 0) {
            errCode = respTmp.getResultCode();
        }else{
            errCode = respTmp.getStatusInt();
        }

        if (errCode != 0) {
            return false;
        }
        return true;
    }

    /**
     * 指定密钥类型、索引设置私有数据信息
     * @param key_type 密钥类型
     * @param keyindex 密钥索引
     * @param pri_data 私有数据 长度 8 bytes，成功后写回返回的数据
     * @return 成功：0；失败：非零
     */
    public int setKeyKin(int key_type,int keyindex,byte[] pri_data){
        // A null buffer is rejected with -1 before the key type is mapped or the device is
        // contacted.
        if(pri_data == null){
            LogUtil.e(TAG,"pri_data == null");
            return -1;
        }
        int mKey_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(key_type);
        CmdResp respTmp = PedModuleImpl.getInstance().pedWritePrivateData((byte) mKey_type, (byte) keyindex, pri_data);

        // Without data, the result code is returned if it is non-zero, otherwise the device
        // status.
        if(respTmp.getData() == null){
            if (respTmp.getResultCode() != 0) {
                return respTmp.getResultCode();
            }
            return respTmp.getStatusInt();
        }
        // Exactly 8 bytes are copied back over pri_data. Both the returned data and pri_data must
        // hold at least 8 bytes, otherwise System.arraycopy throws IndexOutOfBoundsException.
        System.arraycopy((byte[])respTmp.getData(),0,pri_data,0,8);
        return 0;
    }

    /**
     * TDK加密明文(或解密密文)
     * @param keyType 密钥类型，目前仅支持KEYTYPE_DUKPT、KEYTYPE_DUKPT_AES、KEYTYPE_DUKPT_SM4
     * @param keyindex 密钥索引
     * @param derivedType 输入数据类型
     * @param outAesAlg 非Sensitive Data密钥出密文加解密算法模式
     * @param mode 加密或解密操作 1加密 2解密
     * @param data 要加密/解密的数据（8的整数倍）
     * @param iv 加密的初始向量，8bytes
     * @param cryptdata 加密/解密后的数据
     * @return 加密结果，成功：0；失败：非零
     */
    public int tdkCalcCommon(int keyType, int keyindex,int derivedType,int outAesAlg, byte mode, byte[] data,byte[] iv, byte[] cryptdata){
        LogUtil.d(TAG,"tdkCalcCommon key_type: "+keyType+"; keyindex: "+keyindex+"; derived_type: "+derivedType+"; out_aes_alg: "+outAesAlg+"; mode: "+mode);
        if(data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0){
            LogUtil.e(TAG,"data == null || cryptdata == null || cryptdata.length < data.length || data.length % 8 != 0");
            return -1;
        }
        // The key type is mapped only after the buffers pass the checks. derivedType and outAesAlg
        // are sent as the caller gave them, narrowed to a byte.
        int mKey_type = PedModuleImpl.getInstance().get2810KeyTypeFrom510KeyType(keyType);
        int dataLen = data.length;
        LogUtil.d(TAG,"dataLen: "+dataLen);

        int capacity = 400;
        // For example, 1208 bytes gives 4 chunks: 400, 400, 400 and 8.
        int peace = (dataLen + capacity - 1) / capacity;
        LogUtil.d(TAG,"peace: "+peace);

        int offset = 0,cutLen;
        byte[] vi = iv;
        for(int i=0;i<peace;i++){
            cutLen = Math.min(dataLen-offset,capacity);
            byte[] dataTmp = new byte[cutLen];
            System.arraycopy(data,offset,dataTmp,0,cutLen);
            // The caller's mode byte is passed through, so the device decides whether it encrypts
            // or decrypts; the method itself uses mode only to choose the next IV.
            CmdResp respTmp = PedModuleImpl.getInstance().pedTdkCalcCommon((byte) mKey_type,(byte) keyindex,(byte) derivedType,(byte) outAesAlg, vi,null ,dataTmp,mode);
            byte[] cryptDataTmp = (byte[]) respTmp.getData();
            // If a chunk fails, earlier chunks stay in cryptdata and the method returns the result
            // code or, when that is zero, the device status.
            if(cryptDataTmp == null || cryptDataTmp.length!=cutLen){
                if (respTmp.getResultCode() != 0) {
                    return respTmp.getResultCode();
                }
                return respTmp.getStatusInt();
            }
            System.arraycopy(cryptDataTmp,0,cryptdata,offset,cutLen);
            offset += cutLen;
            vi = new byte[8];
            // mode 1 takes the next IV from the output and mode 2 from the input, so the IV is
            // always the chunk's final ciphertext block. Any other mode sends an unfilled 8-byte
            // array as the next IV.
            if(mode == 1){
                System.arraycopy(cryptDataTmp,cryptDataTmp.length-8,vi,0,8);
            }else if(mode == 2){
                System.arraycopy(dataTmp,dataTmp.length-8,vi,0,8);
            }
        }

        return 0;
    }
}
