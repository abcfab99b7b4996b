/*
 * Concrete application setup built on UIApplication. Its init() hook is called from
 * UIApplication.onCreate after the database and key-value store exist. It picks Developer mode,
 * enables the download-service and network-receiver flags, and seeds key-value defaults. It then
 * starts push registration and the WeChat API, and reads the raw config resource to store the
 * server address and app identifiers and pass that address to HttpUrlConstant.setWebSite. The rest
 * is process-wide static state read elsewhere: the cached login user, the push device id, a
 * connection id, the WeChat handle and the login activity class. DBUpdate runs before init, from
 * the database upgrade listener.
 */
package application;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.Login;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.io.ReadProperties;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.app.ThemeManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import menhoo.com.i8officelibrary.R;

import model.EmployeeResultDB;
import model.LoginUser;

public class AppApplication extends UIApplication {
    /**
     * Last login user seen; getLoginUser refreshes it from the database and setUser overwrites it
     * directly.
     */
    private static LoginUser User;

    private static IWXAPI weixinApi;

    /**
     * Written only by the push registration success callback, which runs after init returns, so it
     * stays null until registration succeeds and stays null if it fails.
     */
    private static String ALiYunDeviceId = null;

    /**
     * Connection id stored by setSignalrID; getSignalrID turns null or empty into "" so callers
     * never see null.
     */
    private static String signalrID = null;

    /**
     * Set in init from the raw config resource; stays null if that constructor throws.
     */
    private static ReadProperties readProperties = null;

    /**
     * Activity started by openLogin; defaults to Login, and setting it to null turns openLogin
     * into a no-op.
     */
    private static Class loginClass = Login.class;

    public static boolean isMainUpdateInfo = false;

    @Override
    public void DBUpdate(DbUtils db, int oldVersion, int newVersion) {
        // Clears every EmployeeResultDB row on any upgrade, whatever the old and new versions are;
        // a DbException is only printed and the upgrade carries on.
        super.DBUpdate(db, oldVersion, newVersion);
        try {
            db.deleteAll(EmployeeResultDB.class);
            LogUtils.e("xxxx删除成功");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init() {
        // UIApplication.onCreate reads this type only after init returns: Developer calls the
        // empty debug(), while Production would call prduct() and install the crash handler.
        this.setUIApplicationType(UIApplicationType.Developer);

        this.setRunDownloadService(true);

        this.setIsNetworkStateReceiver(true);

        ThemeManager.init(this, 2, 0, null);

        getAppKeyValueSet().setInitKey(KeyConstant.Network2G3GTipCount, "false");//2G 3G网络登录提示
        getAppKeyValueSet().setInitKey(KeyConstant.IsDownloadUpdateTestApk, "false");//下载更新用测试库

        //初始化阿里云推送服务
        initCloudChannel(this);

        //初始化微信
        initWeiXin(this);

        // AppIPUrl is first stored with setInitKey and then read back from preferences, so
        // setWebSite receives the stored value rather than the config value directly. Any
        // exception, such as a failed config read, skips every remaining step in this block and
        // leaves the later keys and the web site unset.
        try {
            readProperties = new ReadProperties(this, R.raw.config);
            //定义APP IP
            getAppKeyValueSet().setInitKey(KeyConstant.AppIPUrl, readProperties.getValue("AppIPUrl"));
            //定义首页头部图片
            getAppKeyValueSet().setInitKey(KeyConstant.AppIconTitle, "app_icon_title.png");
            //定义首页头部背景
            getAppKeyValueSet().setInitKey(KeyConstant.AppIconBackground, "app_icon_background.png");

            //APP 唯一识别码
            getAppKeyValueSet().writeAppSetPreferences(KeyConstant.AppUniquenessName, readProperties.getValue("AppUniquenessName"));
            //APPKEY
            getAppKeyValueSet().writeAppSetPreferences(KeyConstant.AppDesc, readProperties.getValue("AppDesc"));

            //添加网站配置地址
            HttpUrlConstant.setWebSite(getAppKeyValueSet().readAppSetPreferences(KeyConstant.AppIPUrl));
        } catch (Exception e) {
            // Only logged; init still returns and startup continues.
            LogUtils.e(e + "");
        }

    }

    @Override
    public void debug() {
    }

    @Override
    public void prduct() {
        // Turns off every LogUtils level, including errors, so the LogUtils calls in this class
        // print nothing in Production.
        LogUtils.allowD = false;
        LogUtils.allowE = false;
        LogUtils.allowI = false;
        LogUtils.allowV = false;
        LogUtils.allowW = false;
        LogUtils.allowWtf = false;
    }

    /**
     * Starts the login activity from the given context without adding FLAG_ACTIVITY_NEW_TASK, so
     * the caller should pass an Activity; Android can refuse the start from other contexts.
     */
    public static void openLogin(Context request) {
        if (loginClass != null) {
            Intent intent = new Intent(request, loginClass);
            request.startActivity(intent);
        }
    }

    public static void setLoginClass(Class clazz) {
        loginClass = clazz;
    }

    /**
     * Re-reads the first LoginUser row on each call. With no row, it returns the previously cached
     * User (for example one given to setUser) instead of null. If the query throws, as with no
     * database yet, the cache is cleared and null is returned.
     */
    public static LoginUser getLoginUser() {
        try {
            LoginUser user = getDB().findFirst(LoginUser.class);
            if (user != null) {
                User = user;
            }
        } catch (Exception e) {
            User = null;
        }
        return User;
    }

    public static void setUser(LoginUser user) {
        User = user;
    }

    public static void setSignalrID(String connid) {
        signalrID = connid;
    }

    public static String getSignalrID() {
        return TextUtils.isEmpty(signalrID) ? "" : signalrID;
    }


    /**
     * 初始化云推送通道
     *
     * @param applicationContext
     */
    private void initCloudChannel(final Context applicationContext) {
        // PushServiceFactory.init must run before getCloudPushService is used.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration is asynchronous; either callback runs later, so nothing after this call in
        // init can rely on the device id.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d("init cloudchannel success");
                PushServiceFactory.getCloudPushService().setNotificationSmallIcon(R.mipmap.icon_small58);
                // Stores the id read back after success, for getALiYunDeviceId.
                ALiYunDeviceId = PushServiceFactory.getCloudPushService().getDeviceId();
                String id = PushServiceFactory.getCloudPushService().getDeviceId();
                LogUtils.d("Aliyun device id: " + id);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Each listed code shows a short toast through the application context; any other
                // code only reaches the log line below, which runs for every failure.
                if ("1101".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:网络不可用");
                } else if ("1056".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:注册/鉴权失败(请检查AppSecret配置)");
                } else if ("1052".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:AppKey不存在");
                } else if ("1053".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:包名与配置的不符");
                } else if ("1054".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:Appsecret不合法");
                } else if ("1105".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:网络不稳定或连接异常");
                } else if ("1115".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:不合法的服务端返回（请检查返回是否被篡改）");
                } else if ("1108".equals(errorCode)) {
                    MessageUtil.showShortToast(getApplicationContext(), "推送:推送--系统未知异常");
                }
                LogUtils.e("init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Reads the "weixin.appid" manifest meta-data entry. A failed package lookup, missing
     * meta-data or empty id leaves weixinApi null and only logs, so getWeiXinApi callers must
     * handle null.
     */
    private void initWeiXin(Context applicationContext) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = applicationContext.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String id = appInfo == null || appInfo.metaData == null ? null : appInfo.metaData.getString("weixin.appid");
        if (id != null && !id.equalsIgnoreCase("")) {
            // The true argument asks the SDK to check the app signature; registerApp then
            // registers the same id.
            weixinApi = WXAPIFactory.createWXAPI(applicationContext, id, true);
            weixinApi.registerApp(id);
        } else {
            LogUtils.e("请设置 微信appid");
        }

    }

    public static IWXAPI getWeiXinApi() {
        return weixinApi;
    }

    /**
     * Null until push registration has succeeded.
     */
    public static String getALiYunDeviceId() {
        return ALiYunDeviceId;
    }

}
