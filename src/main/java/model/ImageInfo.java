/*
 * Serializable bundle of image URLs with a title and the index of the image to show first. The
 * single-URL constructors wrap the URL in a one-element array and leave curIndex at 0.
 */
package model;

import java.io.Serializable;

public class ImageInfo implements Serializable {

    /**
     * 图片urls
     */
    public String[] urls;

    /**
     * 图片标题
     */
    public String title;
    public int curIndex;

    public ImageInfo() {

    }

    public ImageInfo(String title, String url) {
        this.urls = new String[]{url};
        this.title = title;
    }

    public ImageInfo(String url) {
        this.urls = new String[]{url};
    }

    public ImageInfo(String title, String[] url) {
        this.urls = url;
        this.title = title;
    }

    /**
     * ci is stored as given, so callers must keep it within the bounds of urls.
     */
    public ImageInfo(String title, String[] url, int ci) {
        this.urls = url;
        this.title = title;
        this.curIndex = ci;
    }

}
