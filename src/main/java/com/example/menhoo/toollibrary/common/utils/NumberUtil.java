/*
 * Random GUID strings and human-readable file sizes in 1024-based units.
 */
package com.example.menhoo.toollibrary.common.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

public class NumberUtil {

    public static String getGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 文件大小，如 512B 12.5KB 12.5MB 1.2GB
     *
     * @param size 字节数
     * @return
     */
    public static String getFileSize_KB_MB_GB(long size) {
        // Allows up to two decimals with trailing zeros dropped; Locale.US forces a dot as the
        // decimal separator.
        DecimalFormat df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // For example, 1536 bytes gives "1.5KB" and 1048576 reaches the MB branch as "1MB";
            // negative sizes fall into the byte branch.
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        } else {
            return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
        }
    }
}
