/*
 * Carries the file id, id and tag of an image upload being cancelled; the class offers setters
 * only.
 */
package model;

/**
 * 取消上传的图片(fileCancel)
 */
public class UploadICancelBean {
    private String fileid;
    private String id;
    private String tag;

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
