// Stand-in for the pizidea image picker's ImageItem (not served): one picked image, by its file path.
package com.pizidea.imagepicker.bean;

public class ImageItem {
    public String path;

    public ImageItem(String path) {
        this.path = path;
    }
}
