/*
 * Abstract base joining the Encrypt and Decrypt contracts; subclasses implement both directions.
 */
package com.example.menhoo.toollibrary.common.data.cipher;

public abstract class Cipher implements Encrypt, Decrypt {
}
