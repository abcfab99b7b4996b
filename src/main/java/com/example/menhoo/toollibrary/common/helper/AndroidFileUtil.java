/*
 * Maps file names to extensions, MIME types and icon resources. getSuffix takes the text after the
 * last dot. openFile turns that into a MIME type, trying MIME_MAP first and then the platform
 * MimeTypeMap, and builds an ACTION_VIEW intent, or returns null for an unknown type.
 * getFileIconRID gives a folder icon for existing directories and otherwise picks an icon from the
 * extension through a fixed chain of checks.
 */
package com.example.menhoo.toollibrary.common.helper;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.example.menhoo.toollibrary.R;

import java.io.File;

/**
 * 文件类型：扩展名、图标、用其他应用打开
 */
public class AndroidFileUtil {

    // 扩展名 - MIME
    private static final String[][] MIME_MAP = {
            {"pdf", "application/pdf"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"txt", "text/plain"},
            {"log", "text/plain"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"xml", "text/xml"},
            {"jpg", "image/jpeg"},
            {"jpeg", "image/jpeg"},
            {"png", "image/png"},
            {"gif", "image/gif"},
            {"bmp", "image/bmp"},
            {"mp3", "audio/mpeg"},
            {"wav", "audio/x-wav"},
            {"amr", "audio/amr"},
            {"m4a", "audio/mp4"},
            {"mp4", "video/mp4"},
            {"3gp", "video/3gpp"},
            {"avi", "video/x-msvideo"},
            {"rmvb", "application/vnd.rn-realmedia-vbr"},
            {"zip", "application/zip"},
            {"rar", "application/x-rar-compressed"},
            {"apk", "application/vnd.android.package-archive"}
    };

    /**
     * 扩展名(不含 .)，没有时返回 ""
     */
    public static String getSuffix(String fileName) {
        // A null name gives "" instead of throwing, so callers further down never see null.
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot inside a directory name does not count. For example, "a.b/c" has its dot at 1 and
        // slash at 3, so it gives "". "report.PDF" gives "PDF" with its case kept, and "name."
        // gives "".
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }

    private static String getMIMEType(String suffix) {
        // Lowercasing lets "PDF" match the table's "pdf". The table wins over the platform lookup
        // for extensions it lists.
        suffix = suffix.toLowerCase();
        for (String[] m : MIME_MAP) {
            if (m[0].equals(suffix)) {
                return m[1];
            }
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
    }

    /**
     * 按文件类型打开文件的 Intent
     *
     * @param filePath
     * @return 不认识的文件类型返回 null
     */
    public static Intent openFile(String filePath) {
        String type = getMIMEType(getSuffix(filePath));
        // A type neither source recognises returns null, so callers must check before starting the
        // intent.
        if (type == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK lets the intent start from a non-Activity context such as a service or the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        return intent;
    }

    /**
     * 文件图标，目录返回文件夹图标
     */
    public static int getFileIconRID(String fileName) {
        // This checks the file system, so a path that does not exist, or is a plain file, falls
        // through to the extension lookup.
        if (fileName != null && new File(fileName).isDirectory()) {
            return R.drawable.folder;
        }
        return getFileIconRIDFileExt(getSuffix(fileName));
    }

    /**
     * 扩展名(可带 .)对应的图标
     */
    public static int getFileIconRIDFileExt(String ext) {
        // The extension may come with or without a leading dot and in any case. For example,
        // ".DOCX" becomes "docx" and gets the word icon. This chain covers more extensions than
        // MIME_MAP, such as wps, csv and mkv.
        if (ext == null) {
            return R.drawable.unknown;
        }
        ext = ext.toLowerCase();
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        if (ext.equals("pdf")) {
            return R.drawable.pdf;
        } else if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps") || ext.equals("rtf")) {
            return R.drawable.word;
        } else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et") || ext.equals("csv")) {
            return R.drawable.xls;
        } else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
            return R.drawable.ppt;
        } else if (ext.equals("txt") || ext.equals("log")) {
            return R.drawable.txt;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp")) {
            return R.drawable.jpg;
        } else if (ext.equals("png")) {
            return R.drawable.png;
        } else if (ext.equals("gif")) {
            return R.drawable.gif;
        } else if (ext.equals("zip") || ext.equals("7z") || ext.equals("gz") || ext.equals("tar")) {
            return R.drawable.zip;
        } else if (ext.equals("rar")) {
            return R.drawable.rar;
        } else if (ext.equals("mp3") || ext.equals("wav") || ext.equals("amr") || ext.equals("m4a") || ext.equals("aac") || ext.equals("wma") || ext.equals("ogg")) {
            return R.drawable.mp3;
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("rmvb") || ext.equals("rm") || ext.equals("mkv") || ext.equals("mov") || ext.equals("flv") || ext.equals("wmv")) {
            return R.drawable.video;
        } else if (ext.equals("htm") || ext.equals("html")) {
            return R.drawable.html;
        } else if (ext.equals("xml")) {
            return R.drawable.xml;
        } else if (ext.equals("psd")) {
            return R.drawable.psd;
        } else if (ext.equals("apk")) {
            return R.drawable.android;
        } else if (ext.equals("wiki") || ext.equals("md")) {
            return R.drawable.wiki;
        }
        // Any extension not matched above, including an empty one, gets the generic icon.
        return R.drawable.unknown;
    }
}
