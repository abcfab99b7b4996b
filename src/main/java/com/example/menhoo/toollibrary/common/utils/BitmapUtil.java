/*
 * Image helpers for rounded-corner copies, extension checks and a decode, scale and compress
 * pipeline. The pipeline first decodes a file with a power-of-two sample size chosen from its
 * bounds. It then scales the result proportionally to fit within w×h. Finally it either
 * JPEG-encodes the image to Base64 or lowers JPEG quality in steps until a byte limit is met and
 * writes the bytes into the app cache directory. A w or h of zero or less skips both sampling and
 * scaling.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Lower-case extensions without a dot, matched exactly by isImage.
     */
    private static final String[] IMAGE_EXT = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};

    /**
     * 圆角图片
     *
     * @param bitmap
     * @param roundPx 圆角半径
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so everything
        // outside the corners stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 扩展名是否是图片，如 jpg 或 .jpg
     */
    public static boolean isImage(String ext) {
        if (ext == null) {
            return false;
        }
        // Lower-casing and stripping one leading dot make "JPG" and ".jpg" both match "jpg".
        ext = ext.toLowerCase();
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        for (String s : IMAGE_EXT) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按宽高缩小读取图片，宽高不超过 w*h 的两倍
     */
    private static Bitmap decodeSampled(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size into outWidth and outHeight; no pixels are
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (w > 0 && h > 0) {
            // Doubles the sample while halving once more would still leave both sides at least w
            // and h. For example, a 4000×3000 image with w=h=1000 stops at sample 2, because
            // 4000/4 is 1000 but 3000/4 is 750.
            while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // BitmapFactory returns null when the file can't be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 按比例缩放到 w*h 以内
     */
    private static Bitmap scale(Bitmap bitmap, int w, int h) {
        // Returns the same bitmap when no target is set or the bitmap already fits; it is never
        // enlarged.
        if (w <= 0 || h <= 0 || (bitmap.getWidth() <= w && bitmap.getHeight() <= h)) {
            return bitmap;
        }
        // The smaller of the two ratios keeps the aspect and fits both sides: 2000×1500 into
        // 1000×1000 gives a ratio of 0.5 and a size of 1000×750.
        float ratio = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        // Each side is at least 1, so a very thin image can't round to zero width or height.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /**
     * 压缩成 jpg，质量逐步降低直到不大于 maxSize 字节
     */
    private static byte[] compress(Bitmap bitmap, long maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 from 100 and stops at 10, so the result can still exceed maxSize; a
        // maxSize of 0 or less keeps quality 100.
        while (maxSize > 0 && baos.size() > maxSize && quality > 10) {
            quality -= 10;
            // reset() discards the previous attempt so the buffer holds only the latest encoding.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 缩略图转为 base64
     *
     * @param path 图片路径
     * @param w    宽
     * @param h    高
     * @return 读不到图片时返回 null
     */
    public static String imgToBase64(String path, int w, int h) {
        Bitmap bitmap = decodeSampled(path, w, h);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The thumbnail is encoded at a fixed JPEG quality of 80, with no size limit.
        scale(bitmap, w, h).compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // NO_WRAP gives a single line with no line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 压缩图片到不大于 maxSize 字节，保存为新文件
     *
     * @return 新文件的路径
     */
    public static String smallBitmap(Context context, String path, long maxSize, String name) throws IOException {
        // Width and height 0 skip sampling and scaling, so only the quality loop shrinks the file.
        return smallBitmap(context, path, 0, 0, maxSize, name);
    }

    /**
     * 缩放到 w*h 以内并压缩到不大于 maxSize 字节，保存为新文件
     *
     * @return 新文件的路径
     */
    public static String smallBitmap(Context context, String path, int w, int h, long maxSize, String name) throws IOException {
        Bitmap bitmap = decodeSampled(path, w, h);
        if (bitmap == null) {
            throw new IOException("Unable to decode image: " + path);
        }
        byte[] data = compress(scale(bitmap, w, h), maxSize);
        // Writes to name plus ".jpg" in the cache directory, replacing any existing file with that
        // name.
        File file = new File(context.getCacheDir(), name + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
