/*
 * Serializable description of one file: name, date and size as strings, download and thumbnail
 * URLs, a download tag and metadata.
 */
package model;

import java.io.Serializable;
import java.util.Map;

public class FileInfo implements Serializable {
    public String fileName;
    public String fileDate;
    public String fileSize;
    public String downloadUrl;
    public String thumbUrl;
    public String downloadTag;
    // 元数据
    public Map<String, String> metadata;
}
