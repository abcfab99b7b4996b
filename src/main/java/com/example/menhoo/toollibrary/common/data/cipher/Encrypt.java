/*
 * Contract for turning plain bytes into encrypted bytes, implemented through Cipher.
 */
package com.example.menhoo.toollibrary.common.data.cipher;

public interface Encrypt {

    public byte[] encrypt(byte[] bytes);
}
