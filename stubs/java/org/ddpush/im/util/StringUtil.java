// Stand-in for the ddpush StringUtil (not served): the MD5 of a device id as the 16-byte uuid, and bytes as hex text.
package org.ddpush.im.util;

import java.security.MessageDigest;

public class StringUtil {

    public static byte[] md5Byte(String str) throws Exception {
        return MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
    }

    public static String convert(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
