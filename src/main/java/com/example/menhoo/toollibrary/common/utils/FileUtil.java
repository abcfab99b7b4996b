/*
 * File helpers: recursive deletion that reports failure by exception, and a size formatter that
 * delegates to NumberUtil.
 */
package com.example.menhoo.toollibrary.common.utils;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    /**
     * 删除文件，目录连同其内容一起删除
     *
     * @param file
     * @throws IOException 删除失败
     */
    public static void deleteFile(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because a directory must be empty before it can be deleted;
        // the first failure ends the walk with an IOException.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete file: " + file);
        }
    }

    public static String formatFileSizeToString(long size) {
        return NumberUtil.getFileSize_KB_MB_GB(size);
    }
}
