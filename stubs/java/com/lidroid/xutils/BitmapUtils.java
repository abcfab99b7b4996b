// Stand-in for xUtils 2 (not served): shows images from urls in views, cached in one folder; the loading and caching are Universal Image Loader's (see bitmap.BitmapGlobalConfig).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class BitmapUtils {
    private final BitmapGlobalConfig globalConfig;
    private final BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context, String diskCachePath) {
        globalConfig = BitmapGlobalConfig.getInstance(context, diskCachePath);
    }

    public ImageLoader getImageLoader() {
        return globalConfig.getImageLoader();
    }

    /**
     * An ImageView gets the bitmap as its image, another view as its background.
     */
    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    /**
     * With a callBack, the callBack puts the bitmap in the view. A null container loads the
     * bitmap for the callBack alone. A view reused for another url before its load ends gets no
     * call for the old url.
     */
    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (container == null && callBack == null) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            if (callBack != null) {
                callBack.onLoadFailed(container, uri, null);
            }
            return;
        }
        ImageLoader loader = getImageLoader();
        final boolean onDisk = DiskCacheUtils.findInCache(uri, loader.getDiskCache()) != null;
        final boolean[] returned = new boolean[1];
        ImageLoadingListener listener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (callBack != null) {
                    callBack.onLoadStarted(container, uri, displayConfig);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callBack != null) {
                    callBack.onLoadFailed(container, uri, null);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (bitmap == null) {
                    onLoadingFailed(imageUri, view, null);
                } else if (callBack != null) {
                    BitmapLoadFrom from = !returned[0] ? BitmapLoadFrom.MEMORY_CACHE : onDisk ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
                    callBack.onLoadCompleted(container, uri, bitmap, displayConfig, from);
                } else if (container instanceof ImageView) {
                    ((ImageView) container).setImageBitmap(bitmap);
                } else {
                    container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };
        ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                if (callBack != null) {
                    callBack.onLoading(container, uri, displayConfig, total, current);
                }
            }
        };
        if (container == null) {
            loader.loadImage(uri, null, globalConfig.getDisplayImageOptions(), listener, progressListener);
        } else {
            // The listener above puts the bitmap in the view, so UIL's own display does nothing.
            ViewAware aware = new ViewAware(container) {
                @Override
                protected void setImageDrawableInto(Drawable drawable, View view) {
                }

                @Override
                protected void setImageBitmapInto(Bitmap bitmap, View view) {
                }
            };
            loader.displayImage(uri, aware, globalConfig.getDisplayImageOptions(), listener, progressListener);
        }
        returned[0] = true;
    }

    /**
     * The cached file of an image loaded before, or null.
     */
    public File getBitmapFileFromDiskCache(String uri) {
        return DiskCacheUtils.findInCache(uri, getImageLoader().getDiskCache());
    }
}
