/*
 * Database record of the signed-in user: identity, name, department text, saved credentials with
 * an auto-login flag, product data and invitation QR-code URLs. autoLogin and CanInvite start
 * false. The IM models copy EmplID into CurrUserID.
 */
package model;

public class LoginUser extends DbModel {

    /**
     * 用户ID
     */
    public String EmplID;
    /**
     * 用户姓名
     */
    public String EmplName;
    /**
     * 用户名称(登录名)
     */
    public String userName;
    /**
     * 用户密码
     */
    public String pwd;
    /**
     * 用户头像标识
     */
    public String Image;
    /**
     * 是否自动登录
     */
    public boolean autoLogin = false;
    /**
     * 部门与职位
     */
    public String DeptAndPos;

    /**
     * 产品ID
     */
    public String ProductID;
    /**
     * 产品名称
     */
    public String ProductName;
    /**
     * 扫一扫二维码
     */
    public String InvitePhoneUrl;
    /**
     * 微信二维码
     */
    public String InviteWechatUrl;
    /**
     * 是否允许扫一扫生成二维码
     */
    public boolean CanInvite = false;


}
