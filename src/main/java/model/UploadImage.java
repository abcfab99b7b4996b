/*
 * Plain holder for one image in a batch upload: its tag, image id, a long total, a local path and
 * a params string, with a toString that prints every field.
 */
package model;

/**
 * 批量上传的图片(bcw_upload)
 */
public class UploadImage {
    public String TAG;
    public String imageID;
    public long total;
    public String filePath;
    public String params;

    @Override
    public String toString() {
        return "UploadImage{" +
                "TAG='" + TAG + '\'' +
                ", imageID='" + imageID + '\'' +
                ", total=" + total +
                ", filePath='" + filePath + '\'' +
                ", params='" + params + '\'' +
                '}';
    }
}
