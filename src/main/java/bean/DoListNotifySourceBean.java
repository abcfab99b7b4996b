/*
 * Holds data and has no logic: a success flag, a popup message of unspecified type, and two lists,
 * one of notification sources and one of messages. Each list entry is described by a nested static
 * class. All fields are private and are reached only through getters and setters, which store and
 * return the given references without copying or checking them. Fields left unset keep Java
 * defaults: null for references, and false or 0 for the primitives.
 */
package bean;

import java.util.List;

public class DoListNotifySourceBean {

    /**
     * Primitive boolean, false until setSucceed is called.
     */
    private boolean Succeed;
    /**
     * Typed as Object, so it holds whatever value is set, and callers must check its type before
     * using it.
     */
    private Object PopupWebMessage;
    /**
     * Null until set. The getter returns the same list instance, so changes made through it show
     * up here.
     */
    private List<NotifySourcesBean> NotifySources;

    public boolean isSucceed() {
        return Succeed;
    }

    public void setSucceed(boolean Succeed) {
        this.Succeed = Succeed;
    }

    public Object getPopupWebMessage() {
        return PopupWebMessage;
    }

    public void setPopupWebMessage(Object PopupWebMessage) {
        this.PopupWebMessage = PopupWebMessage;
    }

    public List<NotifySourcesBean> getNotifySources() {
        return NotifySources;
    }

    public void setNotifySources(List<NotifySourcesBean> NotifySources) {
        this.NotifySources = NotifySources;
    }

    /**
     * Reads WebMessages, which is declared further down; Java lets methods use a field declared
     * later in the class.
     */
    public List<WebMessagesBean> getWebMessages() {
        return WebMessages;
    }

    public void setWebMessages(List<WebMessagesBean> webMessages) {
        WebMessages = webMessages;
    }

    private List<WebMessagesBean> WebMessages;

    /**
     * One notification source: seven string fields, NSID through CreateTime, kept as given with no
     * parsing or format check.
     */
    public static class NotifySourcesBean {

        private String NSID;
        private String NSName;
        private String NSUrl;
        private String AppCode;
        private String ActionUrl;
        private String ActionType;
        /**
         * Plain string with no date parsing here, so its format is whatever was set.
         */
        private String CreateTime;

        public String getNSID() {
            return NSID;
        }

        public void setNSID(String NSID) {
            this.NSID = NSID;
        }

        public String getNSName() {
            return NSName;
        }

        public void setNSName(String NSName) {
            this.NSName = NSName;
        }

        public String getNSUrl() {
            return NSUrl;
        }

        public void setNSUrl(String NSUrl) {
            this.NSUrl = NSUrl;
        }

        public String getAppCode() {
            return AppCode;
        }

        public void setAppCode(String AppCode) {
            this.AppCode = AppCode;
        }

        public String getActionUrl() {
            return ActionUrl;
        }

        public void setActionUrl(String ActionUrl) {
            this.ActionUrl = ActionUrl;
        }

        public String getActionType() {
            return ActionType;
        }

        public void setActionType(String ActionType) {
            this.ActionType = ActionType;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }
    }

    /**
     * One message entry: ten string fields, an int Status and an Object PushTime. Like
     * NotifySourcesBean, it only stores what its setters receive.
     */
    public static class WebMessagesBean {

        private String Creator;
        private String ContentID;
        private String AppCode;
        private String UserID;
        private String Text;
        private String Data;
        private String CreateTime;
        private String BizData1;
        private String BizData2;
        private String BizData3;
        /**
         * Primitive int, so an unset Status reads as 0 rather than null, and the two cases cannot
         * be told apart.
         */
        private int Status;
        /**
         * Typed as Object like PopupWebMessage, so it may hold any value or null.
         */
        private Object PushTime;

        public String getCreator() {
            return Creator;
        }

        public void setCreator(String Creator) {
            this.Creator = Creator;
        }

        public String getContentID() {
            return ContentID;
        }

        public void setContentID(String ContentID) {
            this.ContentID = ContentID;
        }

        public String getAppCode() {
            return AppCode;
        }

        public void setAppCode(String AppCode) {
            this.AppCode = AppCode;
        }

        public String getUserID() {
            return UserID;
        }

        public void setUserID(String UserID) {
            this.UserID = UserID;
        }

        public String getText() {
            return Text;
        }

        public void setText(String Text) {
            this.Text = Text;
        }

        public String getData() {
            return Data;
        }

        public void setData(String Data) {
            this.Data = Data;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        public String getBizData1() {
            return BizData1;
        }

        public void setBizData1(String BizData1) {
            this.BizData1 = BizData1;
        }

        public String getBizData2() {
            return BizData2;
        }

        public void setBizData2(String BizData2) {
            this.BizData2 = BizData2;
        }

        public String getBizData3() {
            return BizData3;
        }

        public void setBizData3(String BizData3) {
            this.BizData3 = BizData3;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }

        public Object getPushTime() {
            return PushTime;
        }

        public void setPushTime(Object PushTime) {
            this.PushTime = PushTime;
        }
    }
}
