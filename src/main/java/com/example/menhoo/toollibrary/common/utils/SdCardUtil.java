/*
 * Storage helpers that prefer mounted external storage and otherwise fall back to internal
 * locations. Total and free sizes are read with StatFs from the external storage root or the data
 * directory. getCurrAppSaveDir resolves a named subfolder under the app's external files directory
 * or its internal files directory, creating it if asked.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

/**
 * SD卡
 */
public class SdCardUtil {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File getStorageDir() {
        // Without mounted external storage, the size methods report the data partition instead.
        return isSdCardAvailable() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
    }

    /**
     * SD卡总大小(字节)
     */
    public static long getSDTotalSize() {
        StatFs stat = new StatFs(getStorageDir().getPath());
        // Long block counts and sizes keep the product from overflowing int on large volumes.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * SD卡剩余大小(字节)
     */
    public static long getSDAvailableSize() {
        StatFs stat = new StatFs(getStorageDir().getPath());
        // Counts only the free blocks that are available to applications.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static String formatFileSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 相机照片目录，以 / 结尾
     */
    public static String getSdDCIMCamera() {
        // Returns the path string even when that folder doesn't exist; nothing is created.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + File.separator + "Camera" + File.separator;
    }

    /**
     * 当前应用的保存目录，有SD卡时在SD卡上，否则在应用的内部目录
     *
     * @param context
     * @param dirName 目录名称
     * @param create  不存在时是否创建
     * @return 目录的绝对路径
     */
    public static String getCurrAppSaveDir(Context context, String dirName, boolean create) {
        File root = null;
        if (isSdCardAvailable()) {
            // getExternalFilesDir can still return null, which leads to the internal fallback
            // below.
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, dirName);
        if (create && !dir.exists()) {
            // Parent folders are created too; the mkdirs result isn't checked, so the path is
            // returned either way.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
