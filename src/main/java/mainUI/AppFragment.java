/*
 * Base fragment that gives subclasses a server session, authenticated GET and POST helpers, a
 * message dialog and an optional bridge for Signalr broadcasts. onCreate reads display flags and a
 * title from the fragment arguments and binds the hosting activity as a BackHandledInterface, and
 * init applies those values to the title bar. Get and Post first call checkLogin, which reuses the
 * session held by AppApplication or logs in again through Login with the stored LoginUser. Only
 * then is the session added and the request sent, and a reply whose Succeed is false goes to
 * loginIdIsOverdue. Login saves the user and navigation tabs to the database and registers the
 * push device id, while onResume and onPause register and unregister the broadcast receiver when
 * setRunSignalrService(true) was called.
 */
package mainUI;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.ExitAppUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.AndroidUtil;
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

import frame.UIFragment;

import interfaces.IReturnObject;
import interfaces.ISignalrListener;

import java.net.URLEncoder;

import menhoo.com.i8officelibrary.R;

import model.LoginUser;
import model.TabModel;

import org.json.JSONArray;
import org.json.JSONObject;

import receiver.SignalrReceiver;

/**
 * Subclasses implement onBackPressed and inherit the session handling, so any request helper here
 * may first trigger a network login before the real request runs.
 */
public abstract class AppFragment extends UIFragment {

    /**
     * Defaults to true but is overwritten in onCreate whenever arguments exist, because
     * Bundle.getBoolean returns false for a missing key; with no arguments the null Bundle throws,
     * the exception is swallowed and true stays.
     */
    public boolean IsShowTitle = true;
    public boolean IsShowBtnBack = true;
    /**
     * Set in onCreate from the hosting activity; onStart uses it to report this fragment as the
     * selected one.
     */
    protected BackHandledInterface mBackHandledInterface;
    /**
     * Filled from the "IsReturnResult" argument in onCreate and left public for subclasses and
     * callers.
     */
    public boolean IsReturnResult = false;
    /**
     * Filled from the "TagBundle" argument in onCreate; stays null when there are no arguments or
     * the key is missing.
     */
    public Bundle TagBundle = null;
    /**
     * Filled from the "Title" argument; Bundle.getString returns null for a missing key, so
     * getTitle and init can see null after onCreate.
     */
    private String Title = "";
    /**
     * Read on every broadcast rather than at registration, so it can be set or replaced at any
     * time; while null, broadcasts are received but ignored.
     */
    private ISignalrListener iSignalrListener;
    /**
     * Only read in onResume, so setRunSignalrService must be called before the fragment resumes
     * for the receiver to be registered.
     */
    private boolean isRunSignalrService = false;

    public AppFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast during creation so that onStart can later call setSelectedFragment without a
        // null or wrong-type host.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            mBackHandledInterface = (BackHandledInterface) getActivity();
        }
        // Each argument is read in its own try so that one failure (for example a null arguments
        // Bundle) leaves the other fields at their current values instead of aborting the rest.
        try {
            IsShowTitle = getArguments().getBoolean("IsShowTitle");
        } catch (Exception ignored) {
        }
        try {
            IsShowBtnBack = getArguments().getBoolean("IsShowBtnBack");
        } catch (Exception ignored) {
        }
        try {
            IsReturnResult = getArguments().getBoolean("IsReturnResult");
        } catch (Exception ignored) {
        }
        try {
            Title = getArguments().getString("Title");
        } catch (Exception ignored) {
        }
        try {
            TagBundle = getArguments().getBundle("TagBundle");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the host always points at the fragment that most recently became
        // visible.
        mBackHandledInterface.setSelectedFragment(this);
    }

    /**
     * Holds the receiver registered in onResume; onPause uses it to unregister and then clears it,
     * which keeps each registration paired with exactly one unregistration.
     */
    private SignalrReceiver signalrReceiver;

    @Override
    public void onResume() {
        super.onResume();

        // A new receiver is built on each resume because onPause drops the previous one.
        if (isRunSignalrService) {
            signalrReceiver = new SignalrReceiver() {

                @Override
                public void SignalrHandle(Context context, Intent intent, String action, String data) {
                    if (iSignalrListener != null) {
                        JSONObject jsonData = null;
                        // If data is not valid JSON, jsonData stays null and the JSON-based
                        // callbacks below receive null, while the string-based callbacks still get
                        // the raw data.
                        try {
                            jsonData = new JSONObject(data);
                        } catch (Exception ignored) {
                        }
                        // Actions not listed here fall through the switch and are ignored.
                        switch (action) {
                            case "onStart": {
                                iSignalrListener.OnStart(context, intent, data);
                            }
                            break;
                            case "onStop": {
                                iSignalrListener.OnStop(context, intent);
                            }
                            break;

                            case "onRefreshOnline": {
                                iSignalrListener.OnRefreshOnline(context, intent, data);
                            }
                            break;
                            case "hasUserOnline": {
                                iSignalrListener.HasUserOnline(context, intent, jsonData);
                            }
                            break;
                            case "hasUserOffline": {
                                iSignalrListener.HasUserOffline(context, intent, jsonData);
                            }
                            break;
                            case "onMessage": {
                                iSignalrListener.OnMessage(context, intent, jsonData);
                            }
                            break;
                            case "hasCvnUpdate": {
                                iSignalrListener.HasCvnUpdate(context, intent, jsonData);
                            }
                            break;
                        }
                    }
                }
            };
            // Registered on the fragment's context with the SignalrReceiver.Action filter, so only
            // broadcasts with that action reach SignalrHandle.
            context.registerReceiver(signalrReceiver, new IntentFilter(SignalrReceiver.Action));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers resumes where the service flag was false and no receiver was
        // registered.
        if (signalrReceiver != null) {
            context.unregisterReceiver(signalrReceiver);
            signalrReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public String getTitle() {
        return Title;
    }

    @Override
    public void init() {
        super.init();
        setTitleDisplay(IsShowTitle);
        setBtnBackDisplay(IsShowBtnBack);
        setTitle(Title);
    }


    //TODO Simple提示信息
    public void showSimpleDialogMessage(String message, boolean isCancelable) {
        // Shortcut for an OK-only dialog with no callbacks; the cancelable flag decides whether
        // back or an outside touch can close it.
        showSimpleDialogMessage(message, null, null, isCancelable, false);
    }

    public void showSimpleDialogMessage(String message, final IReturnObject positiveAction, boolean isCancelable, boolean isCancelBtn) {
        showSimpleDialogMessage(message, positiveAction, null, isCancelable, isCancelBtn);
    }

    /**
     * Builds and shows a SimpleDialog with an OK button and, when isCancelBtn is true, a neutral
     * cancel button; message must not be null because its length is read for padding.
     */
    public void showSimpleDialogMessage(String message, final IReturnObject positiveAction, final IReturnObject neutralAction, boolean isCancelable, boolean isCancelBtn) {
        StringBuilder sb = new StringBuilder();
        // Short messages are centred by padding both sides with the same number of spaces: for
        // length 10, sl is 30 and ks is 15, giving 40 characters; for length 11, ks is 14 and the
        // result is 39 characters.
        if (message.length() < 40) {
            int sl = 40 - message.length();
            int ks = sl / 2;
            for (int i = 0; i < ks; i++)
                sb.append(" ");
            sb.append(message);
            for (int i = 0; i < ks; i++)
                sb.append(" ");
        } else {
            sb.append(message);
        }

        // Theme 0 from ThemeManager selects the light dialog style; any other theme uses the
        // default SimpleDialog style.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        Dialog.Builder builder;
        builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                // The callback receives null; callers only use it as a signal that OK was pressed.
                if (positiveAction != null)
                    positiveAction.returnResult(null);
            }

            @Override
            public void onNeutralActionClicked(DialogFragment fragment) {
                if (neutralAction != null) {
                    neutralAction.returnResult(null);
                }
                // The neutral button dismisses the dialog itself after running the optional
                // callback.
                fragment.dismiss();
            }
        };

        ((SimpleDialog.Builder) builder).message(sb.toString()).positiveAction("确定");
        if (isCancelBtn) {
            builder.neutralAction("取消");
        }

        // Passing a null tag to show means several of these dialogs can be on screen at once.
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(isCancelable);
        fragment.show(getFragmentManager(), null);
    }

    public AppActivity getAppActivity() {
        // Casts the host; a host that is not an AppActivity throws ClassCastException here and in
        // setOnMenuItemClickListener.
        return (AppActivity) getActivity();
    }

    /**
     * 处理点击事件(托付于Activity)
     *
     * @param onMenuItemClickListener
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        getAppActivity().setOnMenuItemClickListener(onMenuItemClickListener);
    }

    //TODO 登陆/证明身份
    public void checkLogin(final IReturnObject<Boolean> returnObject) {
        // A non-empty session is trusted without contacting the server; only when it is empty does
        // a network login happen. returnObject must be non-null here, unlike in Login.
        if (!Check.isEmpty(AppApplication.getSession())) {
            returnObject.returnResult(true);
            return;
        } else {
            LoginUser user = AppApplication.getLoginUser();

            try {
                //设置Web域名 sp存放的IP
                HttpUrlConstant.setWebSite(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIPUrl"));
            } catch (Exception e) {
                LogUtils.e(e.getMessage() + "");
            }

            // Without a stored user there is nothing to log in with, so the caller gets false
            // immediately and no request is sent.
            if (user != null) {
                Login(user.userName, user.pwd, returnObject);
            } else {
                returnObject.returnResult(false);
            }
        }
    }

    public void Login(final String name, final String pwd, final IReturnObject<Boolean> returnObject) {
        // Shows the loading indicator by default; the four-argument overload lets background
        // logins hide it.
        Login(name, pwd, returnObject, true);
    }

    /**
     * Posts the credentials to Logon.ashx and reports true only after a successful login and the
     * push registration attempt; every other path reports false. returnObject may be null.
     */
    public void Login(final String name, final String pwd, final IReturnObject<Boolean> returnObject, boolean isShowLoading) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("pwd", pwd);
        try {
            // The device description is sent as a JSON query parameter with the type, a hardware
            // id from AndroidUtil.getUniqueID and the platform; if building it fails, the login is
            // sent without it.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Type", "MobileApp");
            jsonObject.put("Hardware", AndroidUtil.getUniqueID(context));
            jsonObject.put("Info", "android");
            params.addQueryStringParameter("device", jsonObject.toString());
        } catch (Exception ignored) {
        }

        params.addQueryStringParameter("persistent", "true");
        httpHelp(HttpRequest.HttpMethod.POST, HttpUrlConstant.getWebSiteFullUrl("services/Http/Logon.ashx"), params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                if (responseInfo.result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                        // On success the server's "Message" field carries the new session string.
                        if (jsonObject.getBoolean("Succeed")) {
                            AppApplication.setSession(jsonObject.getString("Message"));
                            // Every field read below with getString or getBoolean must exist in
                            // "Data"; a missing key throws a JSONException, which lands in the
                            // catch below and reports false.
                            JSONObject jsonData = jsonObject.getJSONObject("Data");
                            JSONArray NavbarArray;
                            if (jsonData.isNull("Navbar")) {
                                NavbarArray = null;
                            } else {
                                NavbarArray = jsonData.getJSONArray("Navbar");
                            }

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
                            // An existing stored user keeps its id and autoLogin flag, and the
                            // table is cleared before saving, so the database holds a single
                            // LoginUser row.
                            if (AppApplication.getLoginUser() != null) {
                                user.setId(AppApplication.getLoginUser().getId());
                                user.autoLogin = AppApplication.getLoginUser().autoLogin;
                                getDB().deleteAll(LoginUser.class);
                                getDB().save(user);
                            } else {
                                getDB().save(user);
                            }
                            // The in-memory user is reloaded from the database so that
                            // AppApplication sees the saved row, including its id.
                            AppApplication.setUser(getDB().findFirst(LoginUser.class));
                            // Tabs are replaced only when the server sends a non-empty Navbar; a
                            // null or empty array leaves the previously stored tabs untouched.
                            if (NavbarArray != null && NavbarArray.length() > 0) {
                                getDB().deleteAll(TabModel.class);
                                for (int i = 0; i < NavbarArray.length(); i++) {
                                    JSONObject navber = NavbarArray.getJSONObject(i);

                                    String Code = navber.getString("Code");
                                    String Name = navber.getString("Name");
                                    String Type = navber.getString("Type");
                                    String Permisson;
                                    // A null "Permisson" becomes an empty string; the other navbar
                                    // keys are required and throw when missing.
                                    if (navber.isNull("Permisson"))
                                        Permisson = "";
                                    else
                                        Permisson = navber.getString("Permisson");

                                    String Icon = navber.getString("Icon");
                                    String Url = navber.getString("Url");

                                    TabModel model = new TabModel();
                                    model.code = Code;
                                    model.type = Type;
                                    model.name = Name;
                                    model.permisson = Permisson;
                                    model.htmlUrl = Url;
                                    // Icon paths are turned into full URLs against the current web
                                    // site, while Url is stored as received.
                                    model.iconUrl = HttpUrlConstant.getWebSiteFullUrl(Icon);
                                    // A tab is hidden when its Code is empty or equals "NULL" in
                                    // any case, for example "null" gives isShow false and "home"
                                    // gives true.
                                    model.isShow = !(Check.isEmpty(Code) || Code.equalsIgnoreCase("NULL"));
                                    getDB().save(model);
                                }
                            }

                            //向服务器注册 用于推送消息
                            if (AppApplication.getALiYunDeviceId() == null) {
                                // Without a push device id the login still counts as successful;
                                // the toast only reports that push messages cannot be set up.
                                MessageUtil.showLongToast(context, "无法与服务器建立推送连接");
                                if (returnObject != null)
                                    returnObject.returnResult(true);
                            } else {
                                // The caller gets true once registration finishes, whatever its
                                // outcome, because AddDeviceToken always calls back.
                                AddDeviceToken(AppApplication.getALiYunDeviceId(), new IReturnObject() {
                                    @Override
                                    public void returnResult(Object Object) {
                                        if (returnObject != null)
                                            returnObject.returnResult(true);
                                    }
                                });
                            }
                        } else {
                            String Message = jsonObject.getString("Message");
                            // Only the PWD_INVALID and NO_USER codes show a toast; any other
                            // failure message reports false silently.
                            if (Message.equals("PWD_INVALID"))
                                MessageUtil.showShortToast(context, "用户名密码错误");
                            else if (Message.equals("NO_USER"))
                                MessageUtil.showShortToast(context, "此用户尚未注册");

                            if (returnObject != null)
                                returnObject.returnResult(false);
                        }
                    } catch (Exception ex) {
                        MessageUtil.showShortToast(context, "无法登陆,请联系网站管理员");
                        if (returnObject != null)
                            returnObject.returnResult(false);
                    }
                } else {
                    // An empty response body counts as a failed login, without a toast.
                    if (returnObject != null)
                        returnObject.returnResult(false);
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                // Network or HTTP errors report false without a toast.
                if (returnObject != null)
                    returnObject.returnResult(false);
            }
        }, isShowLoading);
    }

    //TODO 返回的都是异步的信息
    public void AddDeviceToken(String aliyunDeviceId, final IReturnObject returnObject) {
        // Builds a label like "Android:9(28)" from the OS release and SDK strings; it is
        // URL-encoded before being added as a query parameter.
        String deviceName = "Android:" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK + ")";

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("deviceId", aliyunDeviceId);
        params.addQueryStringParameter("appName", getString(R.string.app_name));
        params.addQueryStringParameter("deviceName", URLEncoder.encode(deviceName));
        // Sent without a loading indicator. The callback gets the success string even when the
        // server reports failure or the reply cannot be parsed, and the failure string only for a
        // network or HTTP error; returnObject must be non-null.
        httpHelp(HttpRequest.HttpMethod.GET, HttpUrlConstant.getWebSiteFullUrl("Services/Http/AddDeviceToken.ashx"), params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result == null ? null : responseInfo.result.toString();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.getBoolean("Succeed")) {
                            MessageUtil.showShortToast(context, "TokenID 没有成功注册到 web 失败");
                            LogUtils.e("" + jsonObject.getString("Message"));
                        }
                    } catch (Exception ex) {
                        LogUtils.e("" + ex.getMessage());
                    }
                }
                returnObject.returnResult("成功");
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                returnObject.returnResult("失败");
            }
        }, false);
    }

    //TODO 删除指定TocketId
    public void DeleteDeviceToken(String aliyunDeviceId, final IReturnObject returnObject) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("deviceId", aliyunDeviceId);
        // Same reporting as AddDeviceToken, except that the failure string includes the HTTP error
        // message.
        httpHelp(HttpRequest.HttpMethod.GET, HttpUrlConstant.getWebSiteFullUrl("Services/Http/DeleteDeviceToken.ashx"), params, new RequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                String result = responseInfo.result == null ? null : responseInfo.result.toString();
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (!jsonObject.getBoolean("Succeed")) {
                            MessageUtil.showShortToast(context, "TokenID delete失败");
                            LogUtils.e("" + jsonObject.getString("Message"));
                        }
                    } catch (Exception ex) {
                        LogUtils.e("" + ex.getMessage());
                    }
                }
                returnObject.returnResult("成功");
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                returnObject.returnResult("失败:" + msg);
            }
        }, false);
    }

    //region 登陆信息过期
    public void sessionOverdue() {
        // Passes the SESSION_INVALID marker so that the session-expired dialog is always shown.
        loginIdIsOverdue("SESSION_INVALID");
    }

    //显示提示
    private void loginIdIsOverdue(String message) {
        // A null message shows a toast; a message containing "SESSION_INVALID" shows a
        // non-cancelable dialog whose OK closes all activities and opens the login screen; any
        // other message shows nothing.
        if (message == null) {
            MessageUtil.showShortToast(context, "身份验证有问题,但是没有任何的提示信息");
        } else if (message.indexOf("SESSION_INVALID") >= 0) {
            // The cancel button has no callback, so pressing it only dismisses the dialog and the
            // user stays where they are.
            showSimpleDialogMessage(getString(R.string.login_id_is_overdue), new IReturnObject() {
                @Override
                public void returnResult(Object Object) {
                    ExitAppUtil.getInstance().exitAllActivity();
                    //反回登陆
                    AppApplication.openLogin(getAppActivity());
                }
            }, false, true);
        }
    }
    //endregion

    //TODO 公共提交数据请求
    //TODO 请求数据--验证合法--返回数据
    public void Get(final String url, final RequestParams params, final IReturnObject<String> returnObj) {
        // Flow: checkLogin, then the session query parameter is added, the relative url is
        // resolved against the web site and httpGet runs; returnObj gets the raw JSON text only
        // when Succeed is true.
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    // The session is added only after checkLogin, so a login that just ran has
                    // already stored it; with null params the request is sent without a session.
                    if (params != null) {
                        params.addQueryStringParameter("__session__", AppApplication.getSession());
                    }
                    final String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    httpGet(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("Succeed")) {
                                    returnObj.returnResult(result);
                                } else {
                                    String message = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                    loginIdIsOverdue(message);
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                    });
                } else {
                    MessageUtil.showShortToast(context, "登陆-身份-出现问题");
                }
            }
        });
    }

    //TODO 请求数据--验证合法--返回数据
    public void Get(final String url, final IReturnObject<String> returnObj) {
        // Same as the overload above, but always sends a fresh RequestParams carrying only the
        // session, and logs the resolved URL and the reply.
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("__session__", AppApplication.getSession());
                    final String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    LogUtils.e("请求所有人---__session__");
                    LogUtils.e("请求所有人---urlF" + urlF);
                    httpGet(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                LogUtils.e("请求所有人---成功" + jsonObject.toString());
                                if (jsonObject.getBoolean("Succeed")) {
                                    returnObj.returnResult(result);
                                } else {
                                    String message = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                    loginIdIsOverdue(message);
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                    });
                } else {
                    MessageUtil.showShortToast(context, "登陆-身份-出现问题");
                }
            }
        });
    }

    //TODO 提交数据--验证合法--返回数据
    public void Post(final String url, final RequestParams params, final IReturnObject<String> returnObj) {
        // Same flow as Get with params, but sent through httpPost; null params mean no session
        // parameter is added.
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    if (params != null) {
                        params.addQueryStringParameter("__session__", AppApplication.getSession());
                    }
                    final String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    httpPost(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("Succeed")) {
                                    returnObj.returnResult(result);
                                } else {
                                    String message = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                    loginIdIsOverdue(message);
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                    });
                } else {
                    MessageUtil.showShortToast(context, "登陆-身份-出现问题");
                }
            }
        });
    }

    //TODO 提交数据--验证合法--返回数据
    public void Post(final String url, final IReturnObject<String> returnObj) {
        // POST counterpart of the parameterless Get: a fresh RequestParams with only the session
        // is sent through httpPost.
        checkLogin(new IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean result) {
                if (result) {
                    RequestParams params = new RequestParams();
                    params.addQueryStringParameter("__session__", AppApplication.getSession());
                    final String urlF = HttpUrlConstant.getWebSiteFullUrl(url);
                    httpPost(urlF, params, new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("Succeed")) {
                                    returnObj.returnResult(result);
                                } else {
                                    String message = jsonObject.isNull("Message") ? null : jsonObject.getString("Message");
                                    loginIdIsOverdue(message);
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                    });
                } else {
                    MessageUtil.showShortToast(context, "登陆-身份-出现问题");
                }
            }
        });
    }

    /**
     * 设置信号处理Handle
     *
     * @param iSignalrListener
     */
    public void setSignalreceiverHandle(ISignalrListener iSignalrListener) {
        // Takes effect on the next broadcast because the receiver reads the field each time.
        this.iSignalrListener = iSignalrListener;
    }

    public boolean isRunSignalrService() {
        return isRunSignalrService;
    }

    /**
     * 设置是否启动信号接收
     *
     * @param runSignalrService
     */
    public void setRunSignalrService(boolean runSignalrService) {
        // Only takes effect at the next onResume; an already registered receiver stays until
        // onPause.
        this.isRunSignalrService = runSignalrService;
    }

    public abstract boolean onBackPressed();

    /**
     * Hosts of this fragment must implement this, because onCreate throws ClassCastException
     * otherwise; onStart passes the fragment in on every start.
     */
    public interface BackHandledInterface {
        public abstract void setSelectedFragment(AppFragment selectedFragment);
    }

}
