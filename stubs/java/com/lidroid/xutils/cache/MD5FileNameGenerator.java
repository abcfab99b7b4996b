// Stand-in for xUtils 2 (not served): a file name made from a url, the MD5 of it in hex.
package com.lidroid.xutils.cache;

import java.security.MessageDigest;

public class MD5FileNameGenerator {

    public String generate(String key) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
