/*
 * Null-safe emptiness test for any CharSequence.
 */
package com.example.menhoo.toollibrary.common.assist;

/**
 * 检查是否为空
 */
public class Check {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
