// Stand-in for the pizidea AndroidImagePicker (not served): lists the device's images from the media store in a dialog and hands back the chosen ones.
package com.pizidea.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The camera entry is not offered, so showCamera is not used.
 */
public class AndroidImagePicker {

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bitmap);
    }

    private static AndroidImagePicker instance;
    private int selectLimit = 9;

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null)
            instance = new AndroidImagePicker();
        return instance;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public void pickSingle(Activity act, boolean showCamera, OnImagePickCompleteListener listener) {
        pick(act, false, listener);
    }

    public void pickMulti(Activity act, boolean showCamera, OnImagePickCompleteListener listener) {
        pick(act, true, listener);
    }

    /**
     * Picks one image and hands back its centre square scaled to cropSize pixels.
     */
    public void pickAndCrop(Activity act, boolean showCamera, final int cropSize, final OnImageCropCompleteListener listener) {
        // The crop here always takes the centre square with no step for the user, whereas the
        // library opens a crop screen where the user places the square.
        pick(act, false, new OnImagePickCompleteListener() {
            @Override
            public void onImagePickComplete(List<ImageItem> items) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(items.get(0).path, options);
                int side = Math.min(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                options.inSampleSize = Math.max(1, side / Math.max(1, cropSize));
                Bitmap bitmap = BitmapFactory.decodeFile(items.get(0).path, options);
                if (bitmap == null)
                    return;
                side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                listener.onImageCropComplete(Bitmap.createScaledBitmap(square, cropSize, cropSize, true));
            }
        });
    }

    /**
     * This stub lists the images by file name in a plain dialog, whereas the library opens its own
     * screen with a grid of thumbnails.
     */
    private void pick(final Activity act, boolean multi, final OnImagePickCompleteListener listener) {
        final List<ImageItem> images = queryImages(act);
        if (images.isEmpty()) {
            Toast.makeText(act, "没有找到图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(images.get(i).path).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(act).setTitle("选择图片").setNegativeButton("取消", null);
        if (multi) {
            final List<ImageItem> chosen = new ArrayList<>();
            builder.setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (!isChecked) {
                        chosen.remove(images.get(which));
                    } else if (chosen.size() >= selectLimit) {
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                        Toast.makeText(act, "最多选择" + selectLimit + "张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        chosen.add(images.get(which));
                    }
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onImagePickComplete(chosen);
                }
            });
        } else {
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onImagePickComplete(Collections.singletonList(images.get(which)));
                }
            });
        }
        builder.show();
    }

    /**
     * The newest images first; a query refused for want of the storage permission gives none.
     */
    private List<ImageItem> queryImages(Context context) {
        List<ImageItem> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null)
                    images.add(new ImageItem(cursor.getString(0)));
            }
        } catch (SecurityException e) {
            // no storage permission: no images
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return images;
    }
}
