/*
 * Passes the Context and Uri straight to UriUtil.getPath and returns its answer unchanged.
 */
package utils;

import android.content.Context;
import android.net.Uri;

import com.example.menhoo.toollibrary.common.utils.UriUtil;

public class FileUtils {

    /**
     * Uri(content:// 或 file://)转为文件路径
     */
    public static String getPath(Context context, Uri uri) {
        return UriUtil.getPath(context, uri);
    }
}
