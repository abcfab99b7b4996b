/*
 * Represents one chat conversation, stored in the xUtils database under groupID, and built either
 * empty or from a server JSON object. The JSON constructor copies each server field. It then
 * stamps the record with the logged-in user's EmplID and the site URL, tying it to the current
 * user and site. createTime and lastTime are not read from JSON; they keep the construction time.
 * isRefreshImg starts true.
 */
package model;

import application.AppApplication;
import application.HttpUrlConstant;

import com.lidroid.xutils.db.annotation.Id;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class IMCvnDBModel {
    public IMCvnDBModel() {
    }

    /**
     * 通过 JSON对象(会话) 生成 IMCvnDBModel. getString and getInt throw on missing keys, so every
     * field here is required.
     */
    public IMCvnDBModel(JSONObject appJson) throws JSONException {
        groupID = appJson.getString("groupID");
        id = appJson.getString("id");
        status = appJson.getString("status");
        name = appJson.getString("name");
        imgUrl = appJson.getString("imgUrl");
        lastMessage = appJson.getString("lastMessage");
        shortTime = appJson.getString("shortTime");
        type = appJson.getString("type");
        // userCount and unreadCount are read with getInt, so in the JSON they must be numbers or
        // numeric strings, or this throws.
        userCount = appJson.getInt("userCount");
        partnerUser = appJson.getString("partnerUser");
        draft = appJson.getString("draft");
        unreadCount = appJson.getInt("unreadCount");
        messagesInWnd = appJson.getString("messagesInWnd");
        scrollOffsetOfWnd = appJson.getString("scrollOffsetOfWnd");
        // A logged-in user is required here, because EmplID is read straight from getLoginUser().
        CurrUserID = AppApplication.getLoginUser().EmplID;
        CurrWebSite = HttpUrlConstant.getWebSiteFullUrl("");
    }
    /**
     * 会话群ID
     */
    @Id
    public String groupID;
    public String id;
    public String name;
    public String type;
    public String status;
    /**
     * 成员数(讨论组)
     */
    public int userCount;
    /**
     * 最后一次会话时间
     */
    public String shortTime;

    public String lastMessage;
    /**
     * 未读消息总数
     */
    public int unreadCount;
    public String imgUrl;

    /**
     * 业务系统
     */
    public String CurrWebSite;
    /**
     * 登录用户ID
     */
    public String CurrUserID;
    /**
     * 会话(点到)对方(用户ID)<br />
     * (群聊天,为空)
     */
    public String partnerUser;
    /**
     * 会话创建时间
     */
    public Date createTime = new Date();
    /**
     * 会话最后时间
     */
    public Date lastTime = new Date();
    /**
     * (是否刷新头像) 默认 true (如果头像生成(刷新/更新)后 更改为false)
     */
    public boolean isRefreshImg = true;
    /**
     * 会话窗口(编辑的)草稿
     */
    public String draft;
    /**
     * 会话窗口中的消息(JSON)
     */
    public String messagesInWnd;
    /**
     * 会话窗口中滚动条偏移量
     */
    public String scrollOffsetOfWnd;
}
