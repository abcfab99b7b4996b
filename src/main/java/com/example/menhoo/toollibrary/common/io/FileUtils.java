/*
 * Copies files through a fixed 8 KB buffer and totals the size of a file or a whole directory
 * tree.
 */
package com.example.menhoo.toollibrary.common.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 复制文件，目标目录不存在时创建
     */
    public static void copyFile(File srcFile, File destFile) throws IOException {
        File parent = destFile.getParentFile();
        // A missing parent directory is created. Failing to create it raises IOException before
        // any stream opens; an existing parent is left alone.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Unable to create directory: " + parent);
        }
        // The nested finally blocks close the input even if the output cannot be opened. An
        // existing destFile is overwritten from the start.
        InputStream in = new FileInputStream(srcFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 文件或目录(含子目录)的大小，字节
     */
    public static long sizeOf(File file) {
        // Null or missing files count as 0. Directories add their children recursively, and one
        // that cannot be listed adds nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }
}
