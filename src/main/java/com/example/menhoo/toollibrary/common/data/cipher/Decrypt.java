package com.example.menhoo.toollibrary.common.data.cipher;

/**
 * Turns encrypted bytes back into the original bytes.
 */
public interface Decrypt {

    /**
     * 解密
     *
     * @param bytes 加密Byte数据
     * @return 明文Byte数据
     */
    byte[] decrypt(byte[] bytes);
}
