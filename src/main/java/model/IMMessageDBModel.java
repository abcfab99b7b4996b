/*
 * Models one chat message as a database row keyed by UID. UID is a fresh random UUID from either
 * constructor, not the server ID, so each instance is its own row. The JSON constructor copies
 * server fields in order. A missing key or bad value is logged and stops the copy: later fields
 * stay null and CurrUserID stays unset, yet the object is still returned. getFileInfo turns
 * DecContext into an IMFileModel for File messages. isShowTime is @Transient and is not stored.
 */
package model;

import application.AppApplication;

import com.example.menhoo.toollibrary.common.helper.DateUtil;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.util.LogUtils;

import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public class IMMessageDBModel {
    public IMMessageDBModel() {
        this.UID = UUID.randomUUID().toString();
    }

    /**
     * 通过 JSON对象 生成 MsgDBModel
     */
    public IMMessageDBModel(JSONObject data) {
        try {
            // UID is set before any key is read, so even a failed parse leaves the row with a key.
            this.UID = UUID.randomUUID().toString();
            this.ID = data.getString("ID");
            this.MessageType = data.getString("MessageType");
            this.Context = data.getString("Context");
            this.SenderType = data.getString("SenderType");
            this.GroupID = data.getString("GroupID");
            // CreateTime is parsed from the same CreateTimeToString text that is stored again
            // below.
            this.CreateTime = DateUtil.StringToDate(data.getString("CreateTimeToString"));
            this.SenderID = data.getString("SenderID");
            // Device
            this.Device = data.getString("Device");
            // 图片路径
            this.ImgUrl = data.getString("ImgUrl");
            // DecContext
            this.DecContext = data.getString("DecContext");

            //CreateTimeToString
            this.CreateTimeToString = data.getString("CreateTimeToString");
            // CreateTimeToShortString
            this.CreateTimeToShortString = data.getString("CreateTimeToShortString");
            // 时间简写
            this.ShortTime = data.getString("ShortTime");
            // 发送状态
            this.SendStatus = data.getString("SendStatus");
            // 发送者姓名
            this.SenderName = data.getString("SenderName");

            // If there is no logged-in user, the exception from this line is caught below and
            // CurrUserID stays null.
            this.CurrUserID = AppApplication.getLoginUser().EmplID;
        } catch (Exception e) {
            // Errors are only logged and the constructor never throws, so callers cannot tell a
            // partly filled message from a complete one.
            LogUtils.e("" + e.getMessage());
        }
    }

    @Id
    public String UID;
    public String ID;
    /**
     * 消息类型：
     * 文本类型。Text(0)
     * 文件类型。File(1)
     * 推送类型。Push(2)
     * 欢迎语类型。Welcome(3)
     * 转人工指令类型。RA(4)
     * 发送者正在输入类型。Wait(5)
     * 结束服务指令类型。Finish(6)
     * 未知类型。Unknow(7)
     */
    public String MessageType;
    public String Context;
    /**
     * 发送者类型：
     * 客户类型。Customer(0)
     * 客服类型。Custom(1)
     * 系统。System(2)
     * 未知类型。Unknow(3)
     */
    public String SenderType;
    /**
     * 消息体只有单独的属性(消息类型ID)比如文件ID,而没有消息类型的文件体，需要通过这个接口来拉取完整的消息体类型
     */
    public String DecContext;
    /**
     * 群发组code
     */
    public String GroupID;
    /**
     * 发送者ID
     */
    public String SenderID;
    public String Device;
    public String ImgUrl;
    /**
     * 发送者名字
     */
    public String SenderName;
    /**
     * 发送时间
     */
    public Date CreateTime = new Date();
    public String CreateTimeToString;
    public String CreateTimeToShortString;
    /**
     * 时间简写
     */
    public String ShortTime;
    /**
     * 发送状态
     */
    public String SendStatus;
    /**
     * 是否显示时间
     */
    @Transient
    public boolean isShowTime = true;
    /**
     * 当前消息进度<br />
     * 如果等于0表示消息未发送成功<br />
     * 根据(UID)的不同,判断是哪个消息未发送成功
     */
    public long Progress = 0;
    /**
     * 登录用户(唯一)标识
     */
    public String CurrUserID;

    /**
     * Returns null for any message that is not a File and on any parse error. MessageType must not
     * be null, because it is tested before the try and would throw out of the method.
     */
    public IMFileModel getFileInfo() {
        boolean isFile = this.MessageType.equalsIgnoreCase("File");

        try {
            if (isFile) {
                // DecContext holds the file's JSON text. Each key read here is required; one
                // missing key makes the whole method return null.
                JSONObject json = new JSONObject(this.DecContext);

                String ID = json.getString("ID");
                String MD5 = json.getString("MD5");
                String Name = json.getString("Name");
                int Size = json.getInt("Size");
                String Ext = json.getString("Ext");
                int Status = json.getInt("Status");
                int Percentage = json.getInt("Percentage");

                IMFileModel model = new IMFileModel();
                model.ID = ID;
                model.MD5 = MD5;
                model.Name = Name;
                model.Size = Size;
                model.Ext = Ext;
                model.Status = Status;
                model.Percentage = Percentage;

                // isNull is true for an absent key and for an explicit JSON null; both give a file
                // with no image info.
                boolean isInfoNull = json.isNull("Info");
                if (!isInfoNull) {
                    JSONObject jsoninfo = json.getJSONObject("Info");
                    int Width = jsoninfo.getInt("Width");
                    int Height = jsoninfo.getInt("Height");
                    // Real sizes default to the shown sizes. For example, Info {Width:200,
                    // Height:100} without real values gives RealWidth 200 and RealHeight 100.
                    int RealWidth = Width;
                    int RealHeight = Height;

                    // A missing real size is logged rather than failing the file. If only
                    // RealHeight is missing, RealWidth keeps its parsed value and RealHeight stays
                    // equal to Height.
                    try {
                        RealWidth = jsoninfo.getInt("RealWidth");
                        RealHeight = jsoninfo.getInt("RealHeight");
                    } catch (Exception e) {
                        LogUtils.e("" + e.getMessage());
                    }

                    // ImgInfo is an inner class, so it has to be created through the model
                    // instance.
                    IMFileModel.ImgInfo imgInfo = model.new ImgInfo();
                    imgInfo.Width = Width;
                    imgInfo.Height = Height;
                    imgInfo.RealWidth = RealWidth;
                    imgInfo.RealHeight = RealHeight;

                    model.Info = imgInfo;
                } else {
                    model.Info = null;
                }

                return model;
            }
        } catch (Exception e) {
            // Any failure, whether in the DecContext text or in a required key, ends here and
            // falls through to return null.
            LogUtils.e("" + e.getMessage());
        }

        return null;
    }

}
