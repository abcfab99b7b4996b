/*
 * String helpers: an emptiness check delegated to Check.isEmpty and a join over a list.
 */
package com.example.menhoo.toollibrary.common.utils;

import com.example.menhoo.toollibrary.common.assist.Check;

import java.util.List;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return Check.isEmpty(str);
    }

    /**
     * 用 separator 连接，如 a,b,c
     */
    public static String join(List<String> list, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null or empty list gives an empty string; null elements are appended as "null".
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }
}
