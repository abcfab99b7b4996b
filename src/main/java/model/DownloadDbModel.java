/*
 * Holds one download's record: file name, target folder, downloaded and total sizes, a tag, and
 * the URL, which is the @Id key of the xUtils database table. It also holds a status, a completion
 * flag and two timestamps. New records start with status "stop", isComplete false, and both times
 * set to the moment of construction. getJsonObject exports the record for other code, and
 * getSuffix derives the file extension from name.
 */
package model;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.example.menhoo.toollibrary.common.helper.DateUtil;
import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDbModel {
    /**
     * 文件名
     */
    public String name;
    /**
     * 保存路径不含文件名
     */
    public String path;
    /**
     * 当前已下载大小
     */
    public long currDownloadSize;
    /**
     * 文件大小
     */
    public long size;
    /**
     * 下载唯一标识，自定义
     */
    public String tag;
    /**
     * 下载链接
     */
    @Id
    public String url;
    /**
     * 下载状态
     */
    public String status = "stop";
    /**
     * 下载是否完成
     */
    public boolean isComplete = false;
    /**
     * 下载创建时间
     */
    public Date createTime = new Date();
    /**
     * 下载更新时间
     */
    public Date updateTime = new Date();

    /**
     * 获取DownloadDbModel的JsonObject
     */
    public JSONObject getJsonObject() {

        JSONObject json = new JSONObject();

        // A JSONException is only printed, so the caller always gets an object back, though it may
        // lack the keys after the failing put.
        try {

            json.put("name", this.name);
            json.put("path", this.path);
            json.put("currDownloadSize", this.currDownloadSize);
            json.put("size", this.size);
            json.put("tag", this.tag);
            json.put("url", this.url);
            // status is not exported; only the listed fields reach the JSON.
            json.put("isComplete", this.isComplete);

            // Dates become text in DateUtil.TimeFormatOne, so whoever reads this JSON must parse
            // them with that same pattern.
            json.put("createTime", DateUtil.DateToString(this.createTime, DateUtil.TimeFormatOne));
            json.put("updateTime", DateUtil.DateToString(this.updateTime, DateUtil.TimeFormatOne));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }

    public String getSuffix() {
        // Gives null when Check.isEmpty holds for name; otherwise AndroidFileUtil.getSuffix works
        // out the extension from the name.
        return Check.isEmpty(this.name) ? null : AndroidFileUtil.getSuffix(this.name);
    }
}
