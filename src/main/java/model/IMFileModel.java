/*
 * Holds a chat file's metadata as parsed from a message's DecContext. Info is a non-static inner
 * class with image sizes and may be null.
 */
package model;

public class IMFileModel {
    public String ID;
    public String MD5;
    public String Name;
    public int Size;
    public String Ext;
    public int Status;
    public int Percentage;
    public ImgInfo Info;

    public class ImgInfo {
        public int Width;
        public int Height;
        public int RealWidth;
        public int RealHeight;
    }
}
