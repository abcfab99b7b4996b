/*
 * Central table of server endpoint strings for HTTP calls, grouped into general services, mobile
 * pages, and push and conversation endpoints. Apart from CheckVersion, which carries its own
 * scheme and host, each entry is a relative path. The base site is set through setWebSite,
 * inherited from UIHttpURL and called from AppApplication.init. Entries are kept verbatim: some
 * start with a slash and some do not, some carry query strings, and Login uses a lowercase
 * "services" folder. Changing the form of one string can therefore change the request it produces.
 */
package application;

public class HttpUrlConstant extends UIHttpURL {
    /**
     * Absolute address, so it does not depend on the site configured at startup.
     */
    public static final String CheckVersion = "http://store.example/Package/CheckVersion";


    //------------------Service/Http----------------------

    /**
     * 获取APP菜单
     */
    public static final String GetApps = "Services/Http/GetMobileApps.ashx";

    /**
     * 获取人员信息
     */
    public static final String GetempInfo = "Services/Http/GetempInfo.ashx";

    /**
     * 修改密码
     */
    public static final String ChangePassword = "Services/Http/ChangePassword.ashx";

    /**
     * "是否验证"
     */
    public static final String IsVerify = "Services/Http/IsVerify.ashx";


    /**
     * "登陆"
     */
    public static final String Login = "services/Http/Logon.ashx";

    /**
     * 获取系统信息
     */
    public static final String GetSysInfo = "/Services/Http/GetSysInfo.ashx";


    /**
     * Account endpoints share the Services/Http folder with the documented entries above.
     */
    public static final String AccountAllAndroid = "Services/Http/AccountAllAndroid.ashx";


    public static final String AccountList = "Services/Http/AccountList.ashx";

    public static final String AccountLastUpdateTime = "Services/Http/AccountLastUpdateTime.ashx";


    /**
     * 添加DeviceToken
     */
    public static final String AddDeviceToken = "Services/Http/AddDeviceToken.ashx";

    /**
     * 删除DeviceToken
     */
    public static final String DeleteDeviceToken = "Services/Http/DeleteDeviceToken.ashx";


    /**
     * 到小助手图标界面
     */
    public static final String SetNavBar = "Services/Http/SetNavBar.ashx";

    /**
     * 重新排列小助手图标界面
     */
    public static final String ReSetNavBar = "Services/Http/ReSetNavBar.ashx";

    //-------------------mobile------------------------
    public static final String DoReg = "/Mobile/Action/do_reg.aspx?wechatInvite=1";

    /**
     * Already carries a tag=logo query string, so any further parameter must be appended with "&",
     * not "?".
     */
    public static final String doShowPhoto = "Apps/People/Shared/do_ShowPhoto.aspx?tag=logo";

    /**
     * 获取消息通知
     */
    public static final String GetMobileNotificationMessage = "Services/Http/GetMobileNotificationMessage.ashx";

    //-------------------------------------------------------------
    /**
     * 获取群列表和个人列表
     */
    public static final String GetGroupList = "/Frame/Push/Http/GetGroupList.ashx";

    /**
     * 根据ID获取群
     */
    public static final String GetGroupById = "/Frame/Push/Http/GetGroupById.ashx";

    /**
     * 创建群
     */
    public static final String CreateGroupConversation = "/Frame/Push/Http/CreateGroupConversation.ashx";

    /**
     * 修改群
     */
    public static final String UpdateGroupConversation = "/Frame/Push/Http/UpdateGroupConversation.ashx";

    /**
     * 退出群
     */
    public static final String ExitGroupConversation = "/Frame/Push/Http/ExitGroupConversation.ashx";


    /**
     * UDP连接网址
     */
    public static final String Conn = "/Frame/Push/mobile/conn.html";

    /**
     * 获取最新消息
     */
    public static final String GetMessageListByLastTime = "/Frame/Push/Http/GetMessageListByLastTime.ashx";

    /**
     * 确认消息
     */
    public static final String ConfirmMsg = "/Frame/Push/Http/ConfirmMsg.ashx";

    /**
     * 获取会话列表
     */
    public static final String GetConversationList = "/Frame/Push/Http/GetConversationList.ashx";

    /**
     * 根据ID获取会话
     */
    public static final String GetConversationById = "/Frame/Push/Http/GetConversationById.ashx";

    /**
     * 发送文本
     */
    public static final String SendText = "/Frame/Push/Http/SendText.ashx";

    /**
     * 获取通知源
     */
    public static final String do_ListNotifySource = "Frame/do_ListNotifySource.aspx";

    /**
     * Download and Plupload sit directly under /Frame/Push, not in the Http subfolder the message
     * and group endpoints use.
     */
    public static final String Download = "/Frame/Push/Download.ashx";

    public static final String Plupload = "/Frame/Push/Plupload.ashx";

    /**
     * Deletion counterpart of GetConversationById, in the same folder.
     */
    public static final String DeleteConversationById = "/Frame/Push/Http/DeleteConversationById.ashx";

}
