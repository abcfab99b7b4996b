package mainUI;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.assist.Network;
import com.example.menhoo.toollibrary.common.helper.ExitAppUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.AndroidUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.example.menhoo.toollibrary.common.utils.SoundUtil;
import com.example.menhoo.toollibrary.common.utils.VibrateUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;
import com.yalantis.contextmenu.lib.interfaces.OnMenuItemLongClickListener;

import frame.UIActivity;

import interfaces.IReturnObject;
import interfaces.ISignalrListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import menhoo.com.i8officelibrary.R;

import model.DownloadDbModel;
import model.IMCvnDBModel;
import model.IMFileModel;
import model.IMMessageDBModel;
import model.LoginUser;
import model.TabModel;

import org.json.JSONArray;
import org.json.JSONObject;

import receiver.SignalrConnReceiver;
import receiver.SignalrReceiver;

import service.DownLoadService;
import service.SignalrService;

public class AppActivity extends UIActivity implements
        OnMenuItemClickListener, OnMenuItemLongClickListener {
    OnMenuItemClickListener onMenuItemClickListener;
    List<String> networkStatePromptInfoKeyList = new ArrayList<>();
    String promptKey = null;

    // 返回|打开应用
    public static final int Open_Apps = 0x1001;
    Handler hander = new Handler();

    public AppActivity() {
    }

    private boolean isRunSignalrService = true;

    public boolean isImHint = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitAppUtil.getInstance().addActivity(this);

        setImmerseStatusBar(Color.parseColor("#000000"));

        if (isRunSignalrService) {
            setSignalreceiverHandle(new ISignalrListener() {
                @Override
                public void OnRefreshOnline(Context context, Intent intent, String jsonOnlineEmplIDString) {

                }

                @Override
                public void OnStart(Context context, Intent intent, String connID) {
                    AppApplication.setSignalrID(connID);
                }

                @Override
                public void OnStop(Context context, Intent intent) {

                }

                @Override
                public void HasUserOnline(Context context, Intent intent, JSONObject jsonUserNameString) {

                }

                @Override
                public void HasUserOffline(Context context, Intent intent, JSONObject jsonUserNameString) {

                }

                @Override
                public void OnMessage(Context context, Intent intent, JSONObject jsonMessageString) {
                    IMMessageDBModel message = new IMMessageDBModel(jsonMessageString);
                    OnImMessage(context, message);
                }

                @Override
                public void HasCvnUpdate(Context context, Intent intent, JSONObject jsonCvnString) {
                    ImHasCvnUpdate(context, jsonCvnString);
                }
            });
            bindSignalrService();
        }

        setHintView(R.layout.im_hint);
        textViewIMhint = (TextView) findViewById(R.id.textViewHint);
    }

    public void setIsImHint(boolean isHint) {
        isImHint = isHint;
    }

    TextView textViewIMhint = null;

    public void showHintText(String text) {
        if (textViewIMhint != null) {
            textViewIMhint.setText(text);
            showHint();
            HandlerUtil.removeRunable(hintRun);
            HandlerUtil.runOnUiThreadDelay(hintRun, 2000);
        }
    }

    Runnable hintRun = new Runnable() {
        @Override
        public void run() {
            hideHint();
        }
    };

    //user hasCvnUpdate
    public void ImHasCvnUpdate(Context context, JSONObject jsonCvnString) {

    }

    //user onMessage
    public void OnImMessage(Context context, IMMessageDBModel model) {
        try {
            if (model.MessageType.equalsIgnoreCase("File") && model.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) { // 文件类型 且 是自己的发送方
                IMFileModel fileTempModel = model.getFileInfo();
                IMMessageDBModel fItem = getDB().findById(IMMessageDBModel.class, fileTempModel.ID);
                if (fItem != null) { // 自己发送了一条 File 消息，然后 Signalr 签收了这条消息返回回来 再次插入 此消息的处理
                    model.UID = fItem.UID;
                    model.CreateTime = fItem.CreateTime;
                    getDB().update(model);
                } else {
                    // 播放声音 振动
                    if (context != null && !model.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                        SoundUtil.play(context);
                        VibrateUtil.vibrateLong(context);
                    }
                    getDB().save(model);
                }
            } else {
                // 播放声音 振动
                if (context != null && !model.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                    SoundUtil.play(context);
                    VibrateUtil.vibrateLong(context);
                }
                getDB().save(model);
            }

            // 更新 会话 的未读条数
            IMCvnDBModel cvn = getDB().findFirst(Selector.from(IMCvnDBModel.class).where("groupID", "=", model.GroupID));
            if (cvn != null) {
                cvn.unreadCount++;

                getDB().update(cvn);
            }
        } catch (Exception ex) {
        }

        try {
            //  提示 未读数量
            if (isImHint) {
                List<IMCvnDBModel> cvnList = getDB().findAll(Selector.from(IMCvnDBModel.class).where("unreadCount", ">", 0));
                if (cvnList != null && cvnList.size() > 0) {
                    int sumUnreadCount = 0;
                    for (IMCvnDBModel c : cvnList) {
                        sumUnreadCount += c.unreadCount;
                    }
                    if (sumUnreadCount > 99) {
                        showHintText("99+");
                    } else {
                        showHintText("" + sumUnreadCount);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void showSimpleDialogMessage(String message, boolean isCancelable) {
        showSimpleDialogMessage(message, null, isCancelable, false);
    }

    public void showSimpleDialogMessage(String message, final IReturnObject returnObject, boolean isCancelable, boolean isCancelBtn) {
        try {
            StringBuilder sb = new StringBuilder();
            if (message.length() < 40) {
                int b = (40 - message.length()) / 2;

                for (int i = 0; i < b; i++) {
                    sb.append(" ");
                }
                sb.append(message);
                for (int i = 0; i < b; i++) {
                    sb.append(" ");
                }
            } else {
                sb.append(message);
            }

            boolean isLightTheme;
            if (ThemeManager.getInstance().getCurrentTheme() == 0) {
                isLightTheme = true;
            } else {
                isLightTheme = false;
            }
            // 确认、取消
            Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    if (returnObject != null)
                        returnObject.returnResult(null);
                }
            };

            ((SimpleDialog.Builder) builder).message(sb.toString()).positiveAction("确定");

            if (isCancelBtn)
                builder.neutralAction("取消");

            DialogFragment fragment = DialogFragment.newInstance(builder);
            fragment.setCancelable(isCancelable);
            fragment.show(getSupportFragmentManager(), null);
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
    }

    /**
     * 检测 登录过否
     */
    public void checkLogin(final IReturnObject<Boolean> returnObject) {
        if (!Check.isEmpty(AppApplication.getSession())) { // 如果在同一个应用中，已经有相同的私密票
            returnObject.returnResult(true);
        } else {
            // 登陆过 则重新建立登陆
            final LoginUser user = AppApplication.getLoginUser();

            try {
                // 设置 系统参数 全局域名
                HttpUrlConstant.setWebSite(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIPUrl"));
            } catch (Exception ex) {
                LogUtils.e("" + ex.getMessage());
            }

            if (user != null) {
                Login(user.userName, user.pwd, returnObject);
            } else {
                returnObject.returnResult(false);
            }
        }
    }

    public void Login(String name, String pwd, final IReturnObject<Boolean> returnObject) {
        Login(name, pwd, returnObject, true);
    }

    /**
     * 登录
     *
     * @param name           登录名
     * @param pwd            密码
     * @param returnObject   回调
     * @param isShowLoadding 是否显示加载中
     */
    public void Login(final String name, final String pwd, final IReturnObject<Boolean> returnObject, boolean isShowLoadding) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("pwd", pwd);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", "MobileApp");
            jsonObject.put("Hardware", AndroidUtil.getUniqueID(this));
            jsonObject.put("Info", "android");
            params.addQueryStringParameter("device", jsonObject.toString());
        } catch (Exception ex) {

        }

        params.addQueryStringParameter("persistent", "true");

        httpHelp(HttpRequest.HttpMethod.POST, HttpUrlConstant.getWebSiteFullUrl("services/Http/Logon.ashx"), params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                if (responseInfo.result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                        // 只记录结果，不记录会话信息
                        LogUtils.e("登录结果：" + jsonObject.optBoolean("Succeed"));
                        if (jsonObject.getBoolean("Succeed")) {
                            AppApplication.setSession(jsonObject.getString("Message"));

                            JSONObject jsonData = jsonObject.getJSONObject("Data");
                            JSONArray NavbarArray = null;
                            if (!jsonData.isNull("Navbar"))
                                NavbarArray = jsonData.getJSONArray("Navbar");
                            LoginUser user = new LoginUser();
                            user.userName = name;
                            user.pwd = pwd;
                            user.EmplID = jsonData.getString("ID");
                            user.EmplName = jsonData.getString("Name");
                            user.ProductID = jsonData.getString("ProductID");
                            user.ProductName = jsonData.getString("ProductName");
                            user.DeptAndPos = jsonData.getString("DeptAndPos");
                            user.Image = jsonData.getString("Image");
                            user.CanInvite = jsonData.getBoolean("CanInvite");
                            user.InvitePhoneUrl = jsonData.getString("InvitePhoneUrl");
                            user.InviteWechatUrl = jsonData.getString("InviteWechatUrl");

                            if (AppApplication.getLoginUser() != null) {
                                user.setId(AppApplication.getLoginUser().getId());
                                user.autoLogin = AppApplication.getLoginUser().autoLogin;
                                getDB().deleteAll(LoginUser.class);
                                getDB().save(user);
                            } else {
                                getDB().save(user);
                            }

                            AppApplication.setUser(getDB().findFirst(LoginUser.class));

                            if (NavbarArray != null && NavbarArray.length() > 0) {
                                getDB().deleteAll(TabModel.class);
                                for (int i = 0; i < NavbarArray.length(); i++) {
                                    JSONObject navber = NavbarArray.getJSONObject(i);
                                    String Code = navber.getString("Code");
                                    String Name = navber.getString("Name");
                                    String Type = navber.getString("Type");
                                    String Permisson = navber.isNull("Permisson") ? "" : navber.getString("Permisson");
                                    String Icon = navber.getString("Icon");
                                    String Url = navber.getString("Url");
                                    TabModel tabModel = new TabModel();
                                    tabModel.code = Code;
                                    tabModel.type = Type;
                                    tabModel.name = Name;
                                    tabModel.permisson = Permisson;
                                    tabModel.htmlUrl = Url;
                                    tabModel.iconUrl = HttpUrlConstant.getWebSiteFullUrl(Icon);
                                    tabModel.isShow = !Check.isEmpty(Code) && !Code.equalsIgnoreCase("NULL");
                                    getDB().save(tabModel);
                                }
                            }

                            if (AppApplication.getALiYunDeviceId() == null) {
                                MessageUtil.showLongToast(AppActivity.this, "无法与服务器建立推送连接");
                                if (returnObject != null)
                                    returnObject.returnResult(true);
                            } else {
                                // 把推送的 deviceID 发布到服务器
                                AddDeviceToken(AppApplication.getALiYunDeviceId(), new IReturnObject() {
                                    @Override
                                    public void returnResult(Object result) {
                                        if (returnObject != null)
                                            returnObject.returnResult(true);
                                    }
                                });
                            }
                        } else {
                            String Message = jsonObject.getString("Message");
                            if (Message.equals("PWD_INVALID")) {
                                MessageUtil.showShortToast(AppActivity.this, "用户名密码错误");
                            } else if (Message.equals("NO_USER")) {
                                MessageUtil.showShortToast(AppActivity.this, "此用户尚未注册");
                            }
                            if (returnObject != null)
                                returnObject.returnResult(false);

                        }
                    } catch (Exception ex) {
                        MessageUtil.showShortToast(AppActivity.this, "无法登陆,请联系网站管理员");
                        if (returnObject != null)
                            returnObject.returnResult(false);
                    }
                } else {
                    if (returnObject != null)
                        returnObject.returnResult(false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (returnObject != null)
                    returnObject.returnResult(false);
            }
        }, isShowLoadding);
    }

    /**
     * 把阿里推送的 deviceID 传递到我们服务器
     */
    public void AddDeviceToken(String aliyunDeviceId, final IReturnObject returnObject) {
        String deviceName = "Android:" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK + ")";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("deviceId", aliyunDeviceId);
        params.addQueryStringParameter("appName", getString(R.string.app_name));
        params.addQueryStringParameter("deviceName", URLEncoder.encode(deviceName));
        httpHelp(HttpRequest.HttpMethod.GET, HttpUrlConstant.getWebSiteFullUrl("Services/Http/AddDeviceToken.ashx"),
                params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        String json = responseInfo.result == null ? null : responseInfo.result.toString();
                        if (json != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if (!jsonObject.getBoolean("Succeed")) {
                                    MessageUtil.showShortToast(AppActivity.this, "TokenID 没有成功注册到 web 失败");
                                    LogUtils.e("" + jsonObject.getString("Message"));
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                        returnObject.returnResult("成功");
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        returnObject.returnResult("失败");
                    }
                }, false);
    }

    /**
     * 阿里 推送 注销以后
     *
     * @param aliyunDeviceId 登陆时 阿里推送返回的deviceID
     */
    public void DeleteDeviceToken(String aliyunDeviceId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("deviceId", aliyunDeviceId);
        httpHelp(HttpRequest.HttpMethod.GET, HttpUrlConstant.getWebSiteFullUrl("Services/Http/DeleteDeviceToken.ashx"),
                params, new RequestCallBack<Object>() {
                    @Override
                    public void onSuccess(ResponseInfo<Object> responseInfo) {
                        String json = responseInfo.result == null ? null : responseInfo.result.toString();
                        if (json != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                if (!jsonObject.getBoolean("Succeed")) {
                                    MessageUtil.showShortToast(AppActivity.this, "TokenID delete失败");
                                    LogUtils.e("" + jsonObject.getString("Message"));
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                }, false);
    }

    public void sessionOverdue() {
        loginIdIsOverdue("SESSION_INVALID");
    }

    private void loginIdIsOverdue(String message) {
        if (message == null) {
            MessageUtil.showShortToast(this, "身份验证有问题,但是没有任何的提示信息");
        } else if (message.indexOf("SESSION_INVALID") >= 0) {
            showSimpleDialogMessage(getString(R.string.login_id_is_overdue), new IReturnObject() {
                @Override
                public void returnResult(Object result) {
                    ExitAppUtil.getInstance().exitAllActivity();
                    AppApplication.openLogin(AppActivity.this);
                }
            }, false, true);
        }
    }

    /**
     * 验证 身份之后， httpGet
     *
     * @param url       地址
     * @param params
     * @param returnObj
     */
    public void Get(final String url, final RequestParams params, final IReturnObject<String> returnObj) {
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    if (params != null)
                        params.addQueryStringParameter("__session__", AppApplication.getSession());
                    String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    httpGet(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("Succeed")) { // 访问成功
                                    returnObj.returnResult(result);
                                } else {
                                    String s = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                    loginIdIsOverdue(s);
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }

                        }
                    });
                } else {
                    MessageUtil.showShortToast(AppActivity.this, "登陆-身份-出现问题");
                }
            }
        });
    }

    public void Get(final String url, final IReturnObject<String> returnObj) {
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("__session__", AppApplication.getSession());
                    String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    httpGet(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("Succeed")) { // 访问成功
                                    returnObj.returnResult(result);
                                } else {
                                    String s = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                    loginIdIsOverdue(s);
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }

                        }
                    });
                } else {
                    MessageUtil.showShortToast(AppActivity.this, "登陆-身份-出现问题");
                }
            }
        });
    }

    public void Post(final String url, final RequestParams params, final IReturnObject<String> returnObj) {
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    if (params != null)
                        params.addQueryStringParameter("__session__", AppApplication.getSession());
                    String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    httpPost(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            if (result != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getBoolean("Succeed")) { // 访问成功
                                        returnObj.returnResult(result);
                                    } else {
                                        String s = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                        loginIdIsOverdue(s);
                                    }
                                } catch (Exception ex) {
                                    LogUtils.e("" + ex.getMessage());
                                }
                            }

                        }
                    });
                } else {
                    MessageUtil.showShortToast(AppActivity.this, "登陆-身份-出现问题");
                }
            }
        });
    }

    public void Post(final String url, final IReturnObject<String> returnObj) {
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("__session__", AppApplication.getSession());
                    String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    httpPost(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("Succeed")) { // 访问成功
                                    returnObj.returnResult(result);
                                } else {
                                    String s = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                    loginIdIsOverdue(s);
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }

                        }
                    });
                } else {
                    MessageUtil.showShortToast(AppActivity.this, "登陆-身份-出现问题");
                }
            }
        });
    }

    @Override
    public void onMenuItemClick(View clickedView, int position) {
        onMenuItemClickListener.onMenuItemClick(clickedView, position);
    }

    @Override
    public void onMenuItemLongClick(View clickedView, int position) {

    }

            /*********** 网路是否切换 提示 ****************/

    /**
     * @param context
     * @param intent
     * @param isWifi             当前网络是否 wifi
     * @param isNetworkAvailable 当前是否有网络
     * @param message            无网络的情况下 的提示信息
     */
    @Override
    public void onNetworkStateChange(Context context, Intent intent, boolean isWifi, boolean isNetworkAvailable, String message) {
        if (isNetworkAvailable) {
            clearNetworkPromptInfo();

            if (!isWifi) {
                // 当前不是 wifi：如果当前有下载，则停止并提示是否继续

                // 显示 系统参数 2G 3G 通知 提示一次
                String isTip = AppApplication.getAppKeyValueSet().readAppSetPreferences("Network2G3GTipCount");
                if (isTip != null && isTip.equalsIgnoreCase("true")) {
                    // 直接返回
                    return;
                }

                final DownLoadService downLoadService = getDownLoadService();
                if (downLoadService != null) {
                    final List<DownloadDbModel> list = downLoadService.getCurrDownloadingItem();
                    if (list != null) {
                        MessageUtil.showShortToast(this, list.size() + "");
                        // 停止当前下载
                        DownLoadService.stopAllDownloadTask(getDB());
                        // 提示
                        showSimpleDialogMessage("您当前已经切换为 2G/3G 网络," +
                                "是否继续下载当前文件?", new IReturnObject() {
                            @Override
                            public void returnResult(Object result) {
                                // 继续下载
                                for (DownloadDbModel item : list) {
                                    item.status = "start";
                                }
                                try {
                                    // download
                                    getDB().updateAll(list);
                                    if (list != null && list.size() > 0) {
                                        DownloadDbModel temp_download = list.get(0);
                                        downLoadService.download(temp_download.tag, temp_download.name, temp_download.url, temp_download.path);
                                    }
                                } catch (Exception ex) {
                                    LogUtils.e("" + ex.getMessage());
                                }
                            }
                        }, false, true);

                        // 只提示一次
                        AppApplication.getAppKeyValueSet().writeAppSetPreferences("Network2G3GTipCount", "true");
                    }
                }
            } else {
                // wifi 下 重置提示
                AppApplication.getAppKeyValueSet().writeAppSetPreferences("Network2G3GTipCount", "false");
            }

            // 如果 之前没有链接客户端 则 链接一次
            SignalrService signalr = getSignalrService();
            if (signalr != null) {
                signalr.IsConn(new IReturnObject<String>() {
                    @Override
                    public void returnResult(String result) {
                        // 执行成功
                        if (!"true".equalsIgnoreCase(result))
                            signalr.StartSignalr();
                    }
                });
            }
        } else {
            MessageUtil.showShortToast(context, message == null ? "当前网络已经断开" : message);

            // 断开连接
            SignalrService signalr = getSignalrService();
            if (signalr != null)
                signalr.StopSignalr();
        }
    }

    /**
     * 添加下载
     *
     * @param tag            文件类型
     * @param url            下载地址
     * @param saveFilePath   保存文件
     * @param fileSize       文件大小(以 mb 或 gb 结尾)
     * @param iReturnObject
     */
    public void addDownloadQueue(final String tag, final String url, final String saveFilePath, final String fileSize, final IReturnObject iReturnObject) {
        final int maxMB = 20;// 默认 20M

        if (!Network.isWifi(this)) {// 如果不是 wifi 情况下
            if (UIApplication.getAppKeyValueSet().readAppSetPreferences(
                    "AppSet_IsOnlyWiFiUploadAndDownload").equals("true")) {
                MessageUtil.showShortToast(this, "只能wifi下载");
            } else {
                try {
                    if (fileSize.toLowerCase().endsWith("mb")) {
                        float size = Float.parseFloat(fileSize.toLowerCase().replace("mb", ""));
                        if (size > maxMB) {
                            showSimpleDialogMessage("此文件大于" + maxMB + "MB,确定要用 2G/3G 网络下载么?", new IReturnObject() {
                                        @Override
                                        public void returnResult(Object result) {
                                            addDownloadQueue(tag, url, saveFilePath, iReturnObject);
                                            // 只提示一次
                                            AppApplication.getAppKeyValueSet().writeAppSetPreferences("Network2G3GTipCount", "true");
                                        }
                                    }
                                    , false, true);
                        } else {
                            addDownloadQueue(tag, url, saveFilePath, iReturnObject);
                        }
                    } else if (fileSize.toLowerCase().endsWith("gb")) {
                        float size = Float.parseFloat(fileSize.toLowerCase().replace("gb", "")) * 1024;
                        if (size > maxMB) {
                            showSimpleDialogMessage("此文件大于" + maxMB + "MB,确定要用 2G/3G 网络下载么?", new IReturnObject() {
                                        @Override
                                        public void returnResult(Object result) {
                                            addDownloadQueue(tag, url, saveFilePath, iReturnObject);
                                            // 只提示一次
                                            AppApplication.getAppKeyValueSet().writeAppSetPreferences("Network2G3GTipCount", "true");
                                        }
                                    }
                                    , false, true);
                        } else {
                            addDownloadQueue(tag, url, saveFilePath, iReturnObject);
                        }
                    } else {
                        addDownloadQueue(tag, url, saveFilePath, iReturnObject);
                    }
                } catch (Exception ex) {
                    LogUtils.e("" + ex.getMessage());
                    MessageUtil.showShortToast(this, "获得文件大小失败...");
                }
            }
        } else {
            addDownloadQueue(tag, url, saveFilePath, iReturnObject);
        }
    }

    /**
     * 添加下载
     *
     * @param tag
     * @param url
     * @param saveFilePath
     * @param iReturnObject
     */
    private void addDownloadQueue(String tag, String url, String saveFilePath, IReturnObject iReturnObject) {
        DownLoadService downLoadService = getDownLoadService();
        if (downLoadService != null) {
            downLoadService.addDownloadQueue(tag, url, saveFilePath);
            if (iReturnObject != null)
                iReturnObject.returnResult(null);
        }
    }

    /**
     * 取消下载
     *
     * @param url
     */
    public void cancelDownload(String url) {
        DownLoadService downLoadService = getDownLoadService();
        if (downLoadService != null) {
            downLoadService.cancelDownload(url);
        }
    }

    private void clearNetworkPromptInfo() {
        if (networkStatePromptInfoKeyList != null && networkStatePromptInfoKeyList.size() > 0) {
            for (String key : networkStatePromptInfoKeyList) {
                if (key != null)
                    promptInfoHide(key);
            }
        }
    }
    /**************** 网络是否切换 提示(end) ***********************************************************/

            /**************** 当前页面 接受通知 ***********************************************************/

    private SignalrReceiver signalrReceiver;
    private SignalrConnReceiver signalrConnReceiver;
    private ISignalrListener iSignalrListener;

    @Override
    protected void onResume() {
        super.onResume();
        // 注册广播
        signalrReceiver = new SignalrReceiver() {
            @Override
            public void SignalrHandle(Context context, Intent intent, String type, String jsonString) {
                if (iSignalrListener != null) {
                    JSONObject jsonData = null;
                    try {
                        jsonData = new JSONObject(jsonString);

                    } catch (Exception ex) {

                    }
                    switch (type) {
                        case "onStart":
                            iSignalrListener.OnStart(context, intent, jsonString);
                            break;
                        case "onStop":
                            iSignalrListener.OnStop(context, intent);
                            break;
                        case "onRefreshOnline":
                            iSignalrListener.OnRefreshOnline(context, intent, jsonString);
                            break;
                        case "hasUserOnline": // 有用户上线
                            iSignalrListener.HasUserOnline(context, intent, jsonData);
                            break;
                        case "hasUserOffline": // 有用户下线
                            iSignalrListener.HasUserOffline(context, intent, jsonData);
                            break;
                        case "onMessage": // 有信息推送
                            iSignalrListener.OnMessage(context, intent, jsonData);
                            break;
                        case "hasCvnUpdate": // 有会话组更新
                            iSignalrListener.HasCvnUpdate(context, intent, jsonData);
                            break;
                    }
                }
            }
        };

        signalrConnReceiver = new SignalrConnReceiver() {
            @Override
            public void SignalrConnHandle(Context context, Intent intent) {
            }

            @Override
            public void SignalrStopHandle(Context context, Intent intent) {
                if (iSignalrListener != null)
                    iSignalrListener.OnStop(context, intent);
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(signalrReceiver, new IntentFilter(SignalrReceiver.Action), Context.RECEIVER_NOT_EXPORTED);
            registerReceiver(signalrConnReceiver, new IntentFilter(SignalrConnReceiver.Action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(signalrReceiver, new IntentFilter(SignalrReceiver.Action));
            registerReceiver(signalrConnReceiver, new IntentFilter(SignalrConnReceiver.Action));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (signalrReceiver != null)
            unregisterReceiver(signalrReceiver);
        if (signalrConnReceiver != null)
            unregisterReceiver(signalrConnReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        clearNetworkPromptInfo();

        unBindSignalrService();
    }

    public void setSignalreceiverHandle(ISignalrListener iSignalrListener) {
        this.iSignalrListener = iSignalrListener;
    }

    private ServiceConnection signalrServiceConn;
    private SignalrService signalrService;

    private void bindSignalrService() {
        // 绑定服务
        signalrServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    signalrService = ((SignalrService.SignalrBinder) service).getService();
                } catch (Exception ex) {
                    LogUtils.e("" + ex.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                signalrService = null;
            }
        };

        if (signalrServiceConn != null) {
            Intent it_service = new Intent(getApplicationContext(), SignalrService.class);
            bindService(it_service, signalrServiceConn, BIND_AUTO_CREATE);
        }
    }

    private void unBindSignalrService() {
        if (signalrServiceConn != null)
            unbindService(signalrServiceConn);
    }

    public SignalrService getSignalrService() {
        return signalrService;
    }
    /**************** 当前页面 接受通知(end) **********************************************************/

    public boolean isRunSignalrService() {
        return isRunSignalrService;
    }

    public void setRunSignalrService(boolean runSignalrService) {
        isRunSignalrService = runSignalrService;
    }
}
