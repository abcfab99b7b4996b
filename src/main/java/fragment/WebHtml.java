/*
 * Hosts a WebView inside a fragment and makes it a two-way bridge between a web page and the
 * phone. A page calls native code by navigating to a URL that starts with _uniqueUrl and carries a
 * doubly URL-encoded "json" query parameter. shouldOverrideUrlLoading hands that URL to UrlLoad,
 * which parses the payload into the shared jsonObj field and switches on its "action". Actions
 * that need a runtime permission first ask PermissionUtils with a request code and continue in
 * mPermissionGrant, which reads jsonObj again at grant time, so a newer bridge call made before
 * the grant replaces the data it uses. Results go back to the page through executeJavascript,
 * which loads "javascript:" URLs that call page functions such as _downloadFinishFunction or
 * receiveDataFuntion. Batch image upload keeps static queues and sends one image at a time, each
 * finish, cancel or error callback starting the next.
 */
package fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.Main;
import app.PreviewFileInfo;
import app.ScaleDocImage;
import app.ScaleImage;
import app.map.BasicMapActivity;

import application.AppApplication;
import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.assist.Network;
import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.helper.PhoneUtil;
import com.example.menhoo.toollibrary.common.utils.AndroidUtil;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.example.menhoo.toollibrary.common.utils.FileUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.example.menhoo.toollibrary.common.utils.LocationUtils;
import com.example.menhoo.toollibrary.common.utils.ShakeUtil;
import com.example.menhoo.toollibrary.common.utils.StringUtil;
import com.example.menhoo.toollibrary.common.utils.VibrateUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;

import interfaces.IDownLoadListener;
import interfaces.IFileChooserListener;
import interfaces.IReturnObject;
import interfaces.IUpLoadListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.DownloadDbModel;
import model.FileInfo;
import model.ImageInfo;
import model.UploadICancelBean;
import model.UploadImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receiver.NetStateReceiver;

import service.DownLoadService;

import tools.WeiXinTool;

import utils.PermissionUtils;

/**
 * Fragment that shows one web page; it reads the "Url" and "IsMainPage" arguments in onCreate and
 * builds its WebView in init, so webView is null until init has run.
 */
public class WebHtml extends AppFragment {
    /**
     * Request code for BasicMapActivity; onActivityResult answers the page only for this code with
     * RESULT_OK.
     */
    public static final int ADDRES_GET = 3;
    /**
     * Address from the fragment arguments; loadUrl() with no argument and the retry button of the
     * error view both reload this, not the page the user has since navigated to.
     */
    private String Url;
    /**
     * Set in loadUrl and in onPageStarted, and read by the origin check in UrlLoad before any
     * bridge call is run.
     */
    private String pageUrl;//当前页面地址，执行的javascript:不算
    /**
     * Prefix that marks a navigation as a bridge call rather than a page load; UrlLoad compares it
     * case-insensitively, so an upper-case variant of it also counts.
     */
    public static final String _uniqueUrl="http://www.menhoo.i8jsfunction.com";
    public WebView webView;
    LinearLayout webViewLinearLayout;
    /**
     * Delay handed to runOnUiThreadDelay together with runTimeOut each time a page starts loading.
     */
    private int Http_Timeout = UIApplication.NetWorkTimeOut;
    /**
     * Payload of the most recent bridge call, overwritten on every call; permission callbacks,
     * upload helpers and picUploadFinish read their parameters from it later, not from the call
     * that started them.
     */
    private JSONObject jsonObj;
    /**
     * Handler bound to the looper of the thread that builds the fragment; bridge actions and
     * JavaScript results are posted to it so they run there and not on the WebView's callback
     * thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Exposed to pages as window.phoneObject; it carries back the value of a script run through
     * the two-argument executeJavascript.
     */
    private PhoneObject phoneObject = new PhoneObject();
    /**
     * Cleared by showError and set again by loadUrl; while false, onPageFinished returns early so
     * the blank page loaded in place of the failed one does not hide the error view.
     */
    boolean webViewIsOk = true;
    /**
     * Also decides whether the back button is shown, whether isMainPage=true is sent to the
     * server, and whether tip actions reach Main.
     */
    private boolean IsMainPage = false;//是否是主页面的入口

    /**
     * Always returns false; moving back through the WebView history happens only through goBack.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Each argument is read in its own try block, so with no arguments bundle Url stays null and
     * IsMainPage stays false, and init then shows an empty WebView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextView(R.layout.fragment_web_html);

        try{
            this.Url = getArguments().getString("Url");
        }catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        try{
            IsMainPage = getArguments().getBoolean("IsMainPage");
        }catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
    }

    /**
     * Creates the WebView, configures its settings, shake handling, page and chrome clients, and
     * finally loads Url when it is not empty.
     */
    @Override
    public void init() {
        super.init();

        try {
            // The WebView is added to this layout; it is the only container used for the page.
            webViewLinearLayout = (LinearLayout)rootView.findViewById(R.id.webViewLinearLayout);
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }

        // The WebView is built in code with the activity as context and added to fill the whole
        // layout.
        webView = new WebView(getActivity());
        webViewLinearLayout.addView(webView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);


        setTitleDisplay(true);
        // A page opened as the main entry has no back button; any other page gets one.
        if(!IsMainPage){
            setBtnBackDisplay(true);
        }

        // The shake detector is created here and only started in onResume; a shake gives a
        // vibration and then calls the page only while a page has registered addShakeHandler.
        shakeUtil = new ShakeUtil(context) {
            @Override
            public void onShake() {
                if(shakeJsFunction != null){
                    //震动提示
                    long[] pattern = {0, 500};
                    VibrateUtil.vibrate(WebHtml.this.context, pattern, -1);
                    shakeJsFunction.returnResult(null);
                }
            }
        };

        // A long press on the page asks the user whether to reload; returning false leaves the
        // WebView free to handle the long press as well.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Reload();
                return false;
            }
        });

        webView.requestFocusFromTouch();

        // JavaScript must stay enabled: the bridge, the result callbacks and every
        // executeJavascript call depend on it.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setSupportZoom(true); //设置是否支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); //设置可以访问文件
        webSettings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // With LOAD_NO_CACHE every page load goes to the network instead of reusing cached
        // responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);


        // Application cache limit of 1024 * 1024 * 8 = 8,388,608 bytes, stored under the
        // activity's cache directory.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getAppActivity().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // The name "phoneObject" must match the window.phoneObject call built by the two-argument
        // executeJavascript.
        webView.addJavascriptInterface(phoneObject, "phoneObject");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("webview:shouldOverrideUrlLoading:"+url);
                if (!UrlLoad(view, url)) {
                    loadUrl(url);
                }
                return true;
            }

            // Records the address being loaded for the origin check and restarts the timeout so
            // only the latest load is timed.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtils.e("webview:onPageStarted:"+url);
                pageUrl = url;
                HandlerUtil.removeRunable(runTimeOut);
                HandlerUtil.runOnUiThreadDelay(runTimeOut, Http_Timeout);

                // Starting any page clears the static lists of failed uploads and of the batch
                // snapshot, which are shared by every WebHtml instance; upLoadList and nowUpLoad
                // are left as they are.
                reUpLoadList.clear();
                allUpLoadList.clear();
            }

            // Returns at once after an error so the blank replacement page does not hide the error
            // view; otherwise it gives focus back to the page and hides the loading view.
            public void onPageFinished(WebView view, String url) {
                LogUtils.e("webview:onPageFinished:"+url);
                if(!webViewIsOk)return;

                webView.requestFocus();
                super.onPageFinished(view, url);

                hideAll(1000);

                LogUtils.e("4");
                // When this page is the main entry and its host is Main, the host is asked to
                // refresh its tab tip numbers after every completed load.
                if(IsMainPage){
                    if(getActivity() instanceof Main){
                        ((Main) getActivity()).getTabTipNum();
                    }
                }

            }

            // Both onReceivedError overloads show the error view, which stops loading and blanks
            // the page.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                showError();
            }

            // HTTP error statuses lead to the error view only when SDK_INT is below M.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showError();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showError();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书无效时不继续加载
                handler.cancel();
            }
        });
        // Turns page alerts and confirms into native dialogs and sends the page's file inputs to
        // the activity's file chooser.
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The alert is confirmed right away, so page script resumes without waiting for
                // the dialog to close.
                showSimpleDialogMessage(message, false);
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
                // The page's confirm() stays blocked until one of the two callbacks runs: the
                // first confirms, the second cancels.
                showSimpleDialogMessage(message, new IReturnObject() {
                    @Override
                    public void returnResult(Object object) {
                        jsResult.confirm();
                    }
                }, new IReturnObject() {
                    @Override
                    public void returnResult(Object object) {
                        jsResult.cancel();
                    }
                }, false, true);
                return true;
            }

            // Every openFileChooser overload goes to openFileChooserImpl, which answers with a
            // single Uri.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(uploadMsg);
                return true;
            }


        });
        // With no Url argument nothing is loaded; a caller can start loading later through
        // loadUrl(String).
        if(!Check.isEmpty(Url))
            loadUrl(this.Url);
    }

    /**
     * Posted from onPageStarted with Http_Timeout as its delay; if the page progress is still
     * below 100 when it runs, the load is treated as failed and the error view is shown.
     */
    Runnable runTimeOut = new Runnable() {
        @Override
        public void run() {
            if (webView.getProgress() < 100) {
                LogUtils.e("链接超时");
                showError();
            }
        }
    };

    /**
     * Resets the error flag, shows the loading view and builds the full URL with __session__,
     * openType=i8app and, for the main entry, isMainPage=true; with a connection it broadcasts
     * that the network is available and loads, otherwise it shows the error view.
     */
    public void loadUrl(String urlPar){
        LogUtils.e("webView--loadUrl:"+urlPar);
        webViewIsOk = true;
        showLoading();
        Map<String, String> parm = new HashMap<String, String>();
        parm.put("__session__", AppApplication.getSession());
        parm.put("openType", "i8app");
        if(IsMainPage){
            parm.put("isMainPage", "true");
        }
        String url_ = HttpUrlConstant.getWebSiteFullUrl(urlPar, parm);
        boolean isNetwork = Network.isConnected(context);
        if (isNetwork) {
            // Listeners of NetStateReceiver.Action receive isNetworkAvailable=true and a message
            // on every load made while connected.
            Intent it = new Intent();
            it.setAction(NetStateReceiver.Action);
            it.putExtra("isNetworkAvailable", true);
            it.putExtra("message", getString(com.example.menhoo.menhoolibrary.R.string.available_network_title));
            context.sendBroadcast(it);

            // pageUrl is set before loading so a bridge call from the new page passes the origin
            // check even before onPageStarted runs.
            pageUrl = url_;
            webView.loadUrl(url_);
            LogUtils.i("WebHtml url:" + urlPar);
        } else {
            showError();
        }
    }

    /**
     * Shows the error view whose retry button reloads the argument Url, and broadcasts
     * isNetworkAvailable=false with the no-connection message.
     */
    public void showError(){
        // The flag is cleared before the blank page is loaded, so its onPageFinished returns early
        // and the error view stays visible.
        webViewIsOk = false;
        webView.stopLoading();
        // Loading empty HTML replaces whatever the failed page had already drawn.
        webView.loadData("", "text/html", "UTF-8");

        showError(new IReturnObject<String>() {
            @Override
            public void returnResult(String object) {
                loadUrl();
            }
        });

        String message = getString(com.example.menhoo.menhoolibrary.R.string.no_conn_server);
        Intent it=new Intent();
        it.setAction(NetStateReceiver.Action);
        it.putExtra("isNetworkAvailable", false);
        it.putExtra("message",message);
        context.sendBroadcast(it);
    }

    /**
     * Reloads the address from the arguments, not pageUrl, so any navigation inside the page is
     * lost.
     */
    public void loadUrl(){
        loadUrl(this.Url);
    }

    /**
     * Asks for confirmation first; on confirm the reload runs after a 400 delay through
     * HandlerUtil instead of inside the dialog callback.
     */
    public void Reload(){
        showSimpleDialogMessage("是否重新载入当前页面？", new IReturnObject() {
            @Override
            public void returnResult(Object object) {
                HandlerUtil.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        loadUrl();
                    }
                }, 400);
            }
        },true,true);
    }

    private SensorManager sensorManager;
    /**
     * Set by the addShakeHandler action and cleared by removeShakeHandler; while it is null a
     * shake does nothing.
     */
    private IReturnObject shakeJsFunction;
    private ShakeUtil shakeUtil;
    /**
     * Returns true when url starts with the bridge prefix and was consumed, including when the
     * origin check fails or decoding fails; returns false for an ordinary URL, which
     * shouldOverrideUrlLoading then loads itself. The action is only posted to mHandler here and
     * runs after this method returns.
     */
    public boolean UrlLoad(final WebView view, final String url) {
        boolean isJsFunction = false;
        if(url.toLowerCase().startsWith((_uniqueUrl).toLowerCase())){
            // Only a page of the configured site may call the bridge; another page's call is dropped.
            if(pageUrl == null || !pageUrl.toLowerCase().startsWith(HttpUrlConstant.getWebSiteFullUrl("").toLowerCase()))return true;
            Map<String, String> urlParameters = HttpUrlConstant.getUrlParameters(url);
            if(urlParameters!= null && urlParameters.containsKey("json")){
                String jsonStr = null;
                try {
                    // The payload is decoded twice, so a value encoded twice by the page arrives
                    // as plain JSON; "%257B" becomes "%7B" and then "{".
                    jsonStr = URLDecoder.decode(urlParameters.get("json").toString(), "UTF-8");
                    jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return true;
                }
                final String finalJsonStr = jsonStr;
                // Posting moves the action off the WebView callback and lets
                // shouldOverrideUrlLoading return true at once.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtils.d(url);
                            // jsonObj is replaced here; a missing key in any case below raises
                            // JSONException, which the catch at the end logs, and that action is
                            // skipped.
                            jsonObj = new JSONObject(finalJsonStr);
                            String action = jsonObj.getString("action");

                            LogUtils.e("webhtml点击："+jsonObj.toString());
                            LogUtils.e("webhtml点击-action："+action);

                            // Unknown actions fall through to default and are ignored without any
                            // answer to the page.
                            switch (action) {
                                case "closePage":
                                    // closePage leaves the page through the activity's back
                                    // handling.
                                    getActivity().onBackPressed();
                                    break;
                                case "applicationTipShow":
                                    //显示tip
                                    String tipMessage = jsonObj.getString("message");
                                    // Tips reach Main only for the main entry; the cast is inside
                                    // a try so another host only logs the failure.
                                    if (IsMainPage) {
                                        try{
                                            ((Main) getActivity()).showTip(getTitle(), tipMessage);
                                        }catch (Exception e) {
                                            LogUtils.e("" + e.getMessage());
                                        }
                                    }
                                    break;
                                case "applicationTipHide":
                                    //隐藏tip
                                    if(IsMainPage){
                                        try{
                                            ((Main) getActivity()).hideTip(getTitle());
                                        }catch (Exception e) {
                                            LogUtils.e("" + e.getMessage());
                                        }
                                    }
                                    break;
                                // The title bar follows the page's flag, and the back button is
                                // applied again by the same rule as in init: hidden for the main
                                // entry, shown otherwise.
                                case "applicationTitleBarDisplay":
                                    //是否显示title
                                    boolean isShowTitleBar = jsonObj.getBoolean("isShowTitleBar");
                                    setTitleDisplay(isShowTitleBar);
                                    if(IsMainPage){
                                        setBtnBackDisplay(false);
                                    }else{
                                        setBtnBackDisplay(true);
                                    }
                                    break;
                                case "getGps":
                                    // Request code 5 leads, once granted, to getGps through
                                    // mPermissionGrant.
                                    PermissionUtils.requestPermission(getActivity(), 5, mPermissionGrant);
                                    break;
                                case "showDialog":
                                    String showDialogMessage = jsonObj.getString("message");
                                    // The page's _showMessageFunction is called only when the user
                                    // confirms the dialog.
                                    showSimpleDialogMessage(showDialogMessage, new IReturnObject(){

                                        @Override
                                        public void returnResult(Object object) {
                                            executeJavascript("_showMessageFunction()");
                                        }
                                    }, true, true);
                                    break;
                                case "showToast":
                                    String showToastMessage = jsonObj.getString("message");
                                    MessageUtil.showShortToast(context, showToastMessage);
                                    break;
                                case "openFile":
                                    String openFilePath = jsonObj.getString("filePath");
                                    // The path must be non-empty and exist on disk; otherwise a
                                    // toast shows the path and no activity is started.
                                    if(!Check.isEmpty(openFilePath) && new File(openFilePath).exists()){
                                        startActivity(AndroidFileUtil.openFile(openFilePath));
                                    }else{
                                        MessageUtil.showShortToast(context, "文件不存在:" + openFilePath);
                                    }
                                    break;
                                case "showFile":
                                    JSONObject fileInfo = null;
                                    // Each optional key is checked with isNull first, so a missing
                                    // or null key becomes null or a default instead of throwing.
                                    if(jsonObj.isNull("fileInfo"))fileInfo=null;else fileInfo=jsonObj.getJSONObject("fileInfo");
                                    JSONObject imgInfo = null;
                                    if(jsonObj.isNull("imgInfo")){imgInfo=null;;}else imgInfo=jsonObj.getJSONObject("imgInfo");
                                    boolean defaultInfoView = false;
                                    if(jsonObj.isNull("defaultInfoView")){defaultInfoView=false;;}else defaultInfoView=jsonObj.getBoolean("defaultInfoView");

                                    String showFile_fileName = null;
                                    String showFile_fileSize = null;
                                    String showFile_fileDate = null;
                                    String showFile_downloadUrl = null;
                                    String showFile_downloadTag = null;
                                    String showFile_thumbUrl = null;
                                    JSONObject showFile_metadata = null;
                                    if(fileInfo != null){
                                        if(fileInfo.isNull("fileName")){showFile_fileName=null;;}else showFile_fileName=fileInfo.getString("fileName");
                                        if(fileInfo.isNull("fileSize")){showFile_fileSize=null;;}else showFile_fileSize=fileInfo.getString("fileSize");
                                        if(fileInfo.isNull("fileDate")){showFile_fileDate=null;;}else showFile_fileDate=fileInfo.getString("fileDate");
                                        if(fileInfo.isNull("downloadUrl")){showFile_downloadUrl=null;;}else showFile_downloadUrl=fileInfo.getString("downloadUrl");
                                        // downloadTag falls back to fileName; if both are missing
                                        // getString throws and the whole showFile action is
                                        // abandoned.
                                        if(fileInfo.isNull("downloadTag")){showFile_downloadTag=fileInfo.getString("fileName");}else showFile_downloadTag=fileInfo.getString("downloadTag");
                                        if(fileInfo.isNull("thumbUrl")){showFile_thumbUrl=null;;}else showFile_thumbUrl=fileInfo.getString("thumbUrl");
                                        if(fileInfo.isNull("metadata")){showFile_metadata=null;;}else showFile_metadata=fileInfo.getJSONObject("metadata");
                                    }

                                    String imageInfoTitle = null;
                                    JSONArray showFileUrlArray = null;
                                    int curIndex = 1;
                                    if(imgInfo != null){
                                        if(imgInfo.isNull("title")){imageInfoTitle=null;;}else imageInfoTitle=imgInfo.getString("title");
                                        if(imgInfo.isNull("urls")){showFileUrlArray=null;;}else showFileUrlArray=imgInfo.getJSONArray("urls");
                                        // curIndex is 1 when the page does not send one.
                                        if(imgInfo.isNull("curIndex")){curIndex=1;;}else curIndex=imgInfo.getInt("curIndex");
                                    }

                                    String[] showFile_Urls = null;
                                    if(showFileUrlArray != null){
                                        showFile_Urls = new String[showFileUrlArray.length()];
                                        for (int i = 0; i < showFileUrlArray.length(); i++) {
                                            showFile_Urls [i] = showFileUrlArray.getString(i);
                                        }
                                    }

                                    HashMap<String, String> metadataMap = null;
                                    // Metadata is flattened into a string map, each value read
                                    // with getString; an empty or missing object leaves the map
                                    // null.
                                    if (showFile_metadata != null && showFile_metadata.length()>0) {
                                        JSONArray showFile_metadata_names = showFile_metadata.names();
                                        metadataMap = new HashMap<>();
                                        for (int i = 0; i < showFile_metadata_names.length(); i++) {
                                            metadataMap.put(showFile_metadata_names.getString(i), showFile_metadata.getString(showFile_metadata_names.getString(i)));
                                        }
                                    }

                                    FileInfo showFile_FileInfo = null;
                                    if(fileInfo != null){
                                        showFile_FileInfo = new FileInfo();
                                        showFile_FileInfo.fileName = showFile_fileName;
                                        showFile_FileInfo.fileSize = showFile_fileSize;
                                        showFile_FileInfo.fileDate = showFile_fileDate;
                                        // The download URL is made absolute, while the thumbnail
                                        // goes through checkURL, which also adds the session when
                                        // the URL lacks it.
                                        showFile_FileInfo.downloadUrl = Check.isEmpty(showFile_downloadUrl) ? null : HttpUrlConstant.getWebSiteFullUrl(showFile_downloadUrl);
                                        showFile_FileInfo.downloadTag = showFile_downloadTag;
                                        showFile_FileInfo.thumbUrl = checkURL(showFile_thumbUrl);
                                        showFile_FileInfo.metadata = metadataMap;
                                    }

                                    ImageInfo showFile_ImageInfo = new ImageInfo();
                                    showFile_ImageInfo.title = imageInfoTitle;
                                    showFile_ImageInfo.urls = showFile_Urls;
                                    showFile_ImageInfo.curIndex = curIndex;

                                    Intent it;
                                    // The viewer is chosen in order: defaultInfoView gives
                                    // PreviewFileInfo; exactly one image URL gives ScaleImage; a
                                    // null or .ppt/.pptx title gives ScaleImage; a .doc/.docx
                                    // title gives ScaleDocImage; anything else gives ScaleImage.
                                    // Title "plan.docx" with 3 URLs opens ScaleDocImage, the same
                                    // title with 1 URL opens ScaleImage, and "PLAN.DOCX" opens
                                    // ScaleImage because the suffix test is case-sensitive.
                                    if(defaultInfoView){
                                        it = new Intent(getAppActivity(), PreviewFileInfo.class);
                                    }
                                    else if (showFile_ImageInfo.urls != null && showFile_ImageInfo.urls.length == 1)
                                        it = new Intent(getAppActivity(), ScaleImage.class);
                                    else if(showFile_ImageInfo.title == null || showFile_ImageInfo.title.endsWith(".ppt") || showFile_ImageInfo.title.endsWith(".pptx"))
                                        it = new Intent(getAppActivity(), ScaleImage.class);
                                    else if(showFile_ImageInfo.title.endsWith(".doc") || showFile_ImageInfo.title.endsWith(".docx"))
                                        it = new Intent(getAppActivity(), ScaleDocImage.class);
                                    else
                                        it = new Intent(getAppActivity(), ScaleImage.class);

                                    // fileInfo is passed even when it is null, so the viewer must
                                    // accept a missing FileInfo.
                                    it.putExtra("imageInfo",showFile_ImageInfo);
                                    it.putExtra("fileInfo",showFile_FileInfo);
                                    startActivity(it);
                                    getActivity().overridePendingTransition(com.example.menhoo.menhoolibrary.R.anim.anim_scale_in, com.example.menhoo.menhoolibrary.R.anim.anim_scale_out);
                                    break;
                                case "downloadFile":
                                    // Request code 8 leads, once granted, to downLoadFile.
                                    PermissionUtils.requestPermission(getActivity(), 8, mPermissionGrant);
                                    break;
                                case "downloadCancelled":
                                    String cancelUrl = jsonObj.getString("url");
                                    DownLoadService downLoadService = getAppActivity().getDownLoadService();
                                    // Cancelling needs the activity's download service; without it
                                    // the request is dropped without telling the page.
                                    if(downLoadService != null){
                                        downLoadService.cancelDownload(cancelUrl);
                                    }
                                    break;
                                case "getDownloadFileList":
                                    // The page receives every stored download as one JSON array
                                    // passed as a single-quoted string, or null when there is
                                    // none; the replace acts only on the template, so the inserted
                                    // JSON is not scanned again.
                                    List<DownloadDbModel> list = AppApplication.getDownloadFiles();
                                    if(list!=null && list.size()>0){
                                        JSONArray jsonListArray = new JSONArray();
                                        for(DownloadDbModel model : list){
                                            jsonListArray.put(model.getJsonObject());
                                        }
                                        executeJavascript("_getDownloadFileList(result)".replace("result", "'"+jsonListArray.toString()+"'"));
                                    }else{
                                        executeJavascript("_getDownloadFileList(null)");
                                    }
                                    break;
                                case "getDownloadFile":
                                    String downloadTagStr = jsonObj.getString("tag");
                                    // Looks up a single stored download by the page's tag and
                                    // sends it to _getDownloadFile as a quoted JSON string, or
                                    // null when no entry has that tag.
                                    DownloadDbModel downloadDbModel = AppApplication.getDownloadFileForTag(downloadTagStr);
                                    if(downloadDbModel == null){
                                        executeJavascript("_getDownloadFile(null)");
                                    }else{
                                        executeJavascript("_getDownloadFile(result)".replace("result", "'"+downloadDbModel.getJsonObject().toString()+"'"));
                                    }
                                    break;
                                case "uploadImageMulti":
                                    // The three upload actions share request code 7; uploadState
                                    // records which of them mPermissionGrant must run once the
                                    // permission is granted.
                                    uploadState = "uploadImageMulti";
                                    PermissionUtils.requestPermission(getActivity(), 7, mPermissionGrant);
                                    break;
                                case "bcw_upload":
                                    uploadState = "bcw_upload";
                                    PermissionUtils.requestPermission(getActivity(), 7, mPermissionGrant);
                                    break;
                                case "bcw_cancel":
                                    // Cancels the running HTTP upload when its id matches, then
                                    // walks the queue from its end and removes the first entry
                                    // whose id matches case-insensitively, deleting that entry's
                                    // file.
                                    String cancelData = jsonObj.toString();
                                    String imageCancelid = jsonObj.getString("id");
                                    String imageCanceltag = jsonObj.getString("tag");
                                    if(nowUpLoad.imageID.equals(imageCancelid)){
                                        nowHandler.cancel();
                                    }
                                    if(upLoadList.size()>0){
                                        for (int i = upLoadList.size(); i>0;i--){
                                            if(upLoadList.get(i-1).imageID.equalsIgnoreCase(imageCancelid)){
                                                String deleFP = upLoadList.get(i-1).filePath;
                                                upLoadList.remove(i-1);

                                                try {
                                                    FileUtil.deleteFile(new File(deleFP));
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                case "uploadFile":
                                    uploadState = "uploadFile";
                                    PermissionUtils.requestPermission(getActivity(), 7, mPermissionGrant);
                                    break;
                                case "sendEmailHandler":
                                    // Email and SMS are handed to PhoneUtil with the page's
                                    // address, subject, number and text as given.
                                    String emailAddress = jsonObj.getString("emailAddress");
                                    String subject = jsonObj.getString("subject");
                                    String text = jsonObj.getString("text");
                                    PhoneUtil.callEmail(context, emailAddress, subject, text);
                                    break;
                                case "sendSmsHandler":
                                    String smsPhoneNumber = jsonObj.getString("phoneNumber");
                                    String message = jsonObj.getString("message");
                                    PhoneUtil.callSMS(context, smsPhoneNumber, message);
                                    break;
                                case "callPhoneHandler":
                                    // Request code 3 leads to callPhone, which reads phoneNumber
                                    // from jsonObj only after the grant.
                                    PermissionUtils.requestPermission(getActivity(), 3, mPermissionGrant);
                                    break;
                                case "getMapLocationHandler": {
                                    // The picked location comes back through onActivityResult
                                    // under ADDRES_GET.
                                    it = new Intent(getActivity(), BasicMapActivity.class);
                                    it.putExtra("title", jsonObj.getString("displayText"));
                                    startActivityForResult(it, ADDRES_GET);
                                    break;
                                }
                                case "addShakeHandler":
                                    // Only one shake callback is kept; a new addShakeHandler
                                    // replaces the previous one.
                                    shakeJsFunction = new IReturnObject(){
                                        @Override
                                        public void returnResult(Object object) {
                                            executeJavascript("_shakeJsFunction()");
                                        }
                                    };
                                    break;
                                case "removeShakeHandler":
                                    shakeJsFunction = null;
                                    break;
                                case "weixinShareText":
                                    // Share failures are swallowed, so the page gets no error for
                                    // either share action.
                                    try{
                                        WeiXinTool.text(jsonObj.getString("text"));
                                    }catch (Exception e){}
                                    break;
                                case "weixinShareURL":
                                    try{
                                        final String weixinTitle = jsonObj.getString("title");
                                        final String weixinUrl = jsonObj.getString("urlString");
                                        final String weixinDesc = jsonObj.getString("description");
                                        final String weixinImgUrl = jsonObj.getString("thumbImgUrl");

                                        // Without a thumbnail URL the app icon with corner radius
                                        // 15 is shared; otherwise the image is loaded first and
                                        // shared only when loading completes, and a failed load
                                        // shares nothing.
                                        if(StringUtil.isEmpty(weixinImgUrl)){
                                            Bitmap thumb = BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(context.getResources().openRawResource(R.raw.app_icon_title)), 15);
                                            WeiXinTool.html(weixinTitle, thumb, weixinUrl, weixinDesc);
                                        }
                                        else{
                                            getBitmapLoader().display(null, weixinImgUrl, new BitmapLoadCallBack<View>() {
                                                @Override
                                                public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                                    WeiXinTool.html(weixinTitle, bitmap, weixinUrl, weixinDesc);
                                                }
                                                @Override
                                                public void onLoadFailed(View container, String uri, Drawable drawable) {}
                                            });
                                        }

                                    }catch (Exception e){}
                                    break;
                                case "sessionOverdue":
                                    getAppActivity().sessionOverdue();
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e("" + e.getMessage());
                        }
                    }
                });

                // Set only when a json payload was found and its action posted.
                isJsFunction = true;
            }
        }

        return isJsFunction;
    }


    /**
     * Continues the action that asked for a permission: code 3 calls, 5 locates, 7 uploads
     * according to uploadState, 8 downloads, 4 only logs. Each branch reads jsonObj as it is at
     * grant time.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 3:
                    callPhone();
                    break;
                case 4:
                    Log.e("权限申请","权限通过");
                    break;
                case 5:
                    Log.e("权限申请","权限通过");
                    getGps();
                    break;
                case 7:
                    // An empty or unknown uploadState leaves code 7 with nothing to run apart from
                    // the log line.
                    switch (uploadState){
                        case "uploadFile":
                            uploadFile();
                            break;
                        case "uploadImageMulti":
                            uploadImageMulti();
                            break;
                        case "bcw_upload":
                            bcwUpload();
                            break;
                        default:
                            break;
                    }
                    Log.e("权限申请","权限通过");
                    break;
                case 8:
                    downLoadFile();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Forwards the system result to PermissionUtils, which calls mPermissionGrant with the request
     * code on a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(getActivity(),requestCode,permissions,grantResults,mPermissionGrant);
    }

    /**
     * Dials the phoneNumber of the latest bridge payload; a missing key is only printed.
     */
    private void callPhone(){
        try {
            String phoneNumber = jsonObj.getString("phoneNumber");
            PhoneUtil.callPhone(context, phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads upload size, shape and thumbnail sizes from jsonObj, lets the user pick up to 9
     * images, queues each in upLoadList with a thumbnail sent to the page as 'filesThumb', then
     * starts the serial upload as a new batch.
     */
    public void bcwUpload(){
        try {
            final String uploadUrlImage = jsonObj.getString("uploadUrl");
            final JSONObject uploadImageFormat = jsonObj.getJSONObject("uploadImageFormat");
            final long size = uploadImageFormat.getLong("size");
            final String shapeWidth = uploadImageFormat.getString("shapeWidth");
            final String shapeHeight = uploadImageFormat.getString("shapeHeight");
            final String thumbWidth = uploadImageFormat.getString("thumbWidth");
            final String thumbHeight = uploadImageFormat.getString("thumbHeight");
            final String tag = jsonObj.getString("tag");
            final String params = jsonObj.getString("params");

            final int tw = Integer.valueOf(thumbWidth);
            final int th = Integer.valueOf(thumbHeight);
            final int sw = Integer.valueOf(shapeWidth);
            final int sh = Integer.valueOf(shapeHeight);

            // The sizes are kept as strings in the payload and parsed to ints above for thumbnail
            // (tw, th) and shrink (sw, sh) dimensions.
            getAppActivity().openImageFileChooserMulti(true, 9, new IFileChooserListener() {
                @Override
                public void FileChooser(Context context, Intent intent, String fileFullName) {
                    if (!Check.isEmpty(fileFullName)) {
                        String driverid = AndroidUtil.getUniqueID(getActivity());
                        JSONObject json = new JSONObject();
                        JSONArray images = new JSONArray();
                        try {
                            json.put("tag", jsonObj.getString("tag"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The chooser returns one comma-separated string of paths, and each path
                        // becomes one queued image.
                        String[] fileFullNameArry = fileFullName.split(",");
                        for (String fullName : fileFullNameArry) {
                            File ff = new File(fullName);
                            // The id is the device's unique id followed by the current time in
                            // milliseconds; it is shared by the thumbnail sent to the page, the
                            // queue entry and later progress reports.
                            String filename=driverid+new Date().getTime();

                            JSONObject jsonimage = new JSONObject();

                            String base64 = BitmapUtil.imgToBase64(ff.getAbsolutePath(),tw,th);

                            // A file that does not exist is reported with total 0.
                            long fileSize = 0;
                            try {
                                if(ff.exists()){
                                    fileSize= ff.length();
                                }
                                jsonimage.put("id", filename);
                                jsonimage.put("total",fileSize);
                                jsonimage.put("base64String", base64);
                                images.put(jsonimage);

                                UploadImage m = new UploadImage();
                                m.imageID = filename;
                                m.total = fileSize;
                                m.filePath = ff.getAbsolutePath();
                                m.TAG = jsonObj.getString("tag");
                                m.params = jsonObj.getString("params");
                                upLoadList.add(m);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(e.toString());
                            }
                            LogUtils.e(filename);
                        }

                        try {
                            json.put("images", images);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The page receives {"tag": ..., "images": [{"id", "total",
                        // "base64String"}]} under the action name 'filesThumb'.
                        executeJavascript("receiveDataFuntion('filesThumb', tag)".replace("tag", "'" + json.toString() + "'"));

                        // Sort 0 tells startUpLoadImage that a new batch begins, so it copies the
                        // queue into allUpLoadList before uploading.
                        startUpLoadImage(checkURL(uploadUrlImage), sw, sh, size, 0);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the single chooser when selectImageCount is 1 or less, otherwise the multi chooser
     * with that limit; a value that is not an integer falls back to 9. The two branches differ
     * only in the chooser.
     */
    private void uploadImageMulti(){
        try {
            final String uploadTagMulti = jsonObj.getString("tag");
            final String uploadUrlMulti = jsonObj.getString("uploadUrl");
            String selectImageCount = jsonObj.getString("selectImageCount");
            int selectImageCount_int = 9;
            try{
                selectImageCount_int = Integer.parseInt(selectImageCount);
            }catch (Exception e){}

            if(selectImageCount_int<=1){
                getAppActivity().openImageFileChooserSingle(true, new IFileChooserListener() {
                    @Override
                    public void FileChooser(Context context, Intent intent, String fileFullName) {
                        if(!Check.isEmpty(fileFullName)){
                            DownLoadService downLoadService = getAppActivity().getDownLoadService();
                            if(downLoadService != null){
                                // The listener forwards each upload event to the page's _upload*
                                // functions with url, tag and, where present, sizes, file path,
                                // server result or error text.
                                getAppActivity().setUploadLoadReceiverHandle(new IUpLoadListener() {
                                    @Override
                                    public void UploadStart(Context context, Intent intent, String url, String tag) {
                                        executeJavascript("_uploadStartFunction(url,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("tag", "'"+tag+"'"));
                                    }

                                    @Override
                                    public void UploadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                                        executeJavascript("_uploadLoadingFunction(url, total, current,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("total", ""+total)
                                                .replace("current", ""+current)
                                                .replace("tag", "'"+tag+"'"));
                                    }

                                    @Override
                                    public void UploadFinish(Context context, Intent intent, String url, String filePath, String webResult, String tag) {
                                        executeJavascript("_uploadFinishFunction(url,filePath,webResult,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("filePath", "'"+filePath+"'")
                                                .replace("tag", "'"+tag+"'")
                                                .replace("webResult", "'"+webResult+"'"));
                                    }

                                    @Override
                                    public void UploadCancelled(Context context, Intent intent, String url, String tag) {
                                        executeJavascript("_uploadCancelledFunction(url,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("tag", "'"+tag+"'"));
                                    }

                                    @Override
                                    public void UploadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                                        executeJavascript("_uploadErrorFunction(url,errorMsg,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("errorMsg", "'"+errorMsg+"'")
                                                .replace("tag", "'"+tag+"'"));
                                    }
                                });
                                String[] fileFullNameArry = fileFullName.split(",");
                                for(String fullName : fileFullNameArry){
                                    final File ff = new File(fullName);
                                    downLoadService.upload(uploadTagMulti+"_"+ff.getName(), uploadUrlMulti, fullName);
                                }
                            }
                        }
                    }
                });
            }else{
                getAppActivity().openImageFileChooserMulti(true, selectImageCount_int, new IFileChooserListener() {
                    @Override
                    public void FileChooser(Context context, Intent intent, String fileFullName) {
                        if(!Check.isEmpty(fileFullName)){
                            DownLoadService downLoadService = getAppActivity().getDownLoadService();
                            if(downLoadService != null){
                                getAppActivity().setUploadLoadReceiverHandle(new IUpLoadListener() {
                                    @Override
                                    public void UploadStart(Context context, Intent intent, String url, String tag) {
                                        executeJavascript("_uploadStartFunction(url,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("tag", "'"+tag+"'"));
                                    }

                                    @Override
                                    public void UploadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                                        executeJavascript("_uploadLoadingFunction(url, total, current,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("total", ""+total)
                                                .replace("current", ""+current)
                                                .replace("tag", "'"+tag+"'"));
                                    }

                                    @Override
                                    public void UploadFinish(Context context, Intent intent, String url, String filePath, String webResult, String tag) {
                                        executeJavascript("_uploadFinishFunction(url,filePath,webResult,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("filePath", "'"+filePath+"'")
                                                .replace("tag", "'"+tag+"'")
                                                .replace("webResult", "'"+webResult+"'"));
                                    }

                                    @Override
                                    public void UploadCancelled(Context context, Intent intent, String url, String tag) {
                                        executeJavascript("_uploadCancelledFunction(url,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("tag", "'"+tag+"'"));
                                    }

                                    @Override
                                    public void UploadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                                        executeJavascript("_uploadErrorFunction(url,errorMsg,tag)"
                                                .replace("url", "'"+url+"'")
                                                .replace("errorMsg", "'"+errorMsg+"'")
                                                .replace("tag", "'"+tag+"'"));
                                    }
                                });
                                String[] fileFullNameArry = fileFullName.split(",");
                                for(String fullName : fileFullNameArry){
                                    final File ff = new File(fullName);
                                    downLoadService.upload(uploadTagMulti+"_"+ff.getName(), uploadUrlMulti, fullName);
                                }
                            }
                        }
                    }
                });
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Registers a listener that forwards download events to the page's _download* functions, then
     * queues the download to the path AppApplication derives from the URL; without a service
     * nothing is queued though the listener stays registered.
     */
    private void downLoadFile(){
        try {
            final String downloadTag = jsonObj.getString("tag");
            final String downloadUrl = jsonObj.getString("downloadUrl");
            getAppActivity().setDownLoadReceiverHandle(new IDownLoadListener() {
                @Override
                public void DownloadStart(Context context, Intent intent, String url, String tag) {
                    executeJavascript("_downloadStartFunction(url,tag)"
                            .replace("url", "'"+url+"'")
                            .replace("tag", "'"+tag+"'"));
                }

                @Override
                public void DownloadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                    LogUtils.e("下载提示: current=" + current+";total=" + total + "; url:" + url);
                    executeJavascript("_downloadLoadingFunction(url, total, current,tag)"
                            .replace("url", "'"+url+"'")
                            .replace("total", ""+total)
                            .replace("current", ""+current)
                            .replace("tag", "'"+tag+"'"));
                }

                @Override
                public void DownloadFinish(Context context, Intent intent, String url, String filePath, String tag) {
                    executeJavascript("_downloadFinishFunction(url,filePath,tag)"
                            .replace("url", "'"+url+"'")
                            .replace("filePath", "'"+filePath+"'")
                            .replace("tag", "'"+tag+"'"));
                }
                @Override
                public void DownloadCancelled(Context context, Intent intent, String url, String tag) {
                    executeJavascript("_downloadCancelledFunction(url,tag)"
                            .replace("url", "'"+url+"'")
                            .replace("tag", "'"+tag+"'"));
                }
                @Override
                public void DownloadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                    executeJavascript("_downloadErrorFunction(url,errorMsg,tag)"
                            .replace("url", "'"+url+"'")
                            .replace("errorMsg", "'"+errorMsg+"'")
                            .replace("tag", "'"+tag+"'"));
                }
            });
            DownLoadService downLoadService = getAppActivity().getDownLoadService();
            if(downLoadService != null){
                downLoadService.addDownloadQueue(downloadTag, downloadUrl, AppApplication.getAppDownLoadPath(context, downloadUrl));
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Lets the user pick one file and uploads it under the page's tag unchanged, unlike
     * uploadImageMulti, which appends the file name.
     */
    private void uploadFile(){
        try {
            final String uploadTag = jsonObj.getString("tag");
            final String uploadUrl = jsonObj.getString("uploadUrl");
            getAppActivity().openFileChooser(new IFileChooserListener() {
                @Override
                public void FileChooser(Context context, Intent intent, String fileFullName) {
                    if(!Check.isEmpty(fileFullName)){
                        DownLoadService downLoadService = getAppActivity().getDownLoadService();
                        if(downLoadService != null){
                            getAppActivity().setUploadLoadReceiverHandle(new IUpLoadListener() {
                                @Override
                                public void UploadStart(Context context, Intent intent, String url, String tag) {
                                    executeJavascript("_uploadStartFunction(url,tag)"
                                            .replace("url", "'"+url+"'")
                                            .replace("tag", "'"+tag+"'"));
                                }

                                @Override
                                 public void UploadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                                    executeJavascript("_uploadLoadingFunction(url, total, current,tag)"
                                            .replace("url", "'"+url+"'")
                                            .replace("total", ""+total)
                                            .replace("current", ""+current)
                                            .replace("tag", "'"+tag+"'"));
                                }

                                @Override
                                public void UploadFinish(Context context, Intent intent, String url, String filePath, String webResult, String tag) {
                                    executeJavascript("_uploadFinishFunction(url,filePath,webResult,tag)"
                                            .replace("url", "'"+url+"'")
                                            .replace("filePath", "'"+filePath+"'")
                                            .replace("tag", "'"+tag+"'")
                                            .replace("webResult", "'"+webResult+"'"));
                                }

                                @Override
                                public void UploadCancelled(Context context, Intent intent, String url, String tag) {
                                    executeJavascript("_uploadCancelledFunction(url,tag)"
                                            .replace("url", "'"+url+"'")
                                            .replace("tag", "'"+tag+"'"));
                                }

                                @Override
                                public void UploadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                                    executeJavascript("_uploadErrorFunction(url,errorMsg,tag)"
                                            .replace("url", "'"+url+"'")
                                            .replace("errorMsg", "'"+errorMsg+"'")
                                            .replace("tag", "'"+tag+"'"));
                                }
                            });
                            // The whole chooser string is passed as the path here, with no
                            // splitting on commas.
                            downLoadService.upload(uploadTag, uploadUrl, fileFullName);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs location lookup on a new thread that owns a Looper so LocationUtils can deliver
     * callbacks to it; the first fix is sent to _gpsJsFunction, then the listener is removed and
     * the looper quit, which ends the thread.
     */
    private void getGps(){
        try {
            final LocationUtils.OnLocationChangeListener mOnLocationChangeListener = new LocationUtils.OnLocationChangeListener() {
                @Override
                public void getLastKnownLocation(Location location) {
                }

                @Override
                public void onLocationChanged(Location location) {
                    // Coordinates are sent as strings with longitude as x and latitude as y;
                    // longitude 116.4 and latitude 39.9 give _gpsJsFunction('116.4','39.9').
                    final String latitude = String.valueOf(location.getLatitude());// 纬度
                    final String longitude = String.valueOf(location.getLongitude());// 经度
                    HandlerUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            executeJavascript("_gpsJsFunction(x,y)"
                                    .replace("x", "'" + longitude + "'")
                                    .replace("y", "'" + latitude + "'"));
                        }
                    });
                    LocationUtils.unregister();
                    // Quitting this thread's looper makes Looper.loop in the thread below return.
                    Looper.myLooper().quit();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    boolean isSuccess = LocationUtils.register(context, 0, 0, mOnLocationChangeListener);
                    // When registration fails the page receives the strings 'null' and 'null', and
                    // quitting before Looper.loop makes loop return at once.
                    if(!isSuccess){
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                executeJavascript("_gpsJsFunction(x,y)"
                                        .replace("x", "'null'")
                                        .replace("y", "'null'"));
                            }
                        });
                        Looper.myLooper().quit();
                    }
                    Looper.loop();
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Runs a script by loading it as a "javascript:" URL with a trailing semicolon; its value is
     * not returned.
     */
    public void executeJavascript(String JavascriptStr) {
        webView.loadUrl("javascript:" + JavascriptStr + ";");
    }

    /**
     * Wraps the expression as the argument of window.phoneObject.getResultContext so its value
     * comes back to onFinction; only one callback is held, so a second call before the first
     * answers replaces it.
     */
    public void executeJavascript(final String JavascriptStr, final IReturnObject<String> onFinction) {
        phoneObject.setOnFinction(onFinction);
        webView.loadUrl("javascript:window.phoneObject.getResultContext(" + JavascriptStr + ");");
    }

    /**
     * Object exposed to the page under the name "phoneObject"; it holds the callback waiting for
     * the value of the last wrapped script.
     */
    class PhoneObject {
        IReturnObject<String> onFinction = null;

        public void setOnFinction(IReturnObject<String> onFinction) {
            this.onFinction = onFinction;
        }

        /**
         * Called from page script off the main thread, so the result is posted to mHandler; the
         * string "undefined" is delivered as null and any other value as it is.
         */
        @JavascriptInterface
        public void getResultContext(final String result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(onFinction != null){
                        if(result.equalsIgnoreCase("undefined"))
                            onFinction.returnResult(null);
                        else
                            onFinction.returnResult(result);
                    }
                }
            });
        }

    }

    /**
     * Shake detection and the WebView run only while the fragment is resumed and stop again in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        shakeUtil.start();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        shakeUtil.stop();
        webView.onPause();
    }

    /**
     * Removing the pending timeout keeps runTimeOut from acting on a fragment that is already
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        HandlerUtil.removeRunable(runTimeOut);
    }


    // ---------------------------------------------------------------------------------------------------------------------------------
    // 批量上传图片
    // ---------------------------------------------------------------------------------------------------------------------------------
    private static  List<UploadImage> upLoadList = new ArrayList<UploadImage>();
    /**
     * Entries whose upload was cancelled or failed in the current batch, keeping their original
     * paths; they are offered for retry once the queue is empty.
     */
    private static  List<UploadImage> reUpLoadList = new ArrayList<UploadImage>();
    /**
     * Copies of every entry queued at the start of each batch, made when sort is 0 and cleared
     * when a page starts loading.
     */
    private static  List<UploadImage> allUpLoadList = new ArrayList<UploadImage>();
    /**
     * The image being uploaded; while it is not null, startUpLoadImage does not start another
     * upload.
     */
    private static  UploadImage nowUpLoad = null;
    /**
     * Handler of the running upload, kept so the bcw_cancel action can stop it.
     */
    private static HttpHandler<String> nowHandler = null;
    /**
     * Set when an uploaded image was taller than wide; picUploadFinish reports it and resets it.
     */
    private boolean isHaveVertical = false;

    /**
     * Uploads the queue one image at a time: an empty queue ends the batch with the failure count,
     * a free slot takes the head, shrinks it, removes it and starts it, and a busy slot just
     * returns because the running upload's callback calls this method again. sort counts the steps
     * and is 0 only for a new batch.
     */
    private void startUpLoadImage(final String uploadUrl, final int sw, final int sh, final long size, final int sort){

        if(sort == 0){
            for (int i =0; i<upLoadList.size(); i++){
                UploadImage uploadFile = upLoadList.get(i);
                UploadImage addFile = new UploadImage();
                addFile.TAG = uploadFile.TAG;
                addFile.imageID = uploadFile.imageID;
                addFile.total = uploadFile.total;
                addFile.filePath = uploadFile.filePath;
                addFile.params = uploadFile.params;

                allUpLoadList.add(addFile);
            }
            Gson gson = new Gson();
            String upLoadListStr = gson.toJson(upLoadList);
            String allUpLoadListStr = gson.toJson(allUpLoadList);
            LogUtils.e("upLoadListStr:"+upLoadListStr);
            LogUtils.e("allUpLoadListStr:"+allUpLoadListStr);
        }


        if(upLoadList.size()<=0){
            picUploadFinish(reUpLoadList.size());
        }else if(nowUpLoad == null){
            nowUpLoad = upLoadList.get(0);
            final String nowUpLoadPath = nowUpLoad.filePath;
            // Width and height are read from the original file before shrinking; a 3000 x 4000
            // image is reported with isVertical 1 when it finishes.
            Bitmap mBitmap = BitmapUtil.getBitmap(nowUpLoadPath);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();
            LogUtils.e("上传时：width"+width);
            LogUtils.e("上传时：height"+height);
            try {
                // URLs containing "SaveVehicleProc" are shrunk by size alone; all others also use
                // the shape width and height.
                if(uploadUrl.contains("SaveVehicleProc")){
                    // filePath now points to the shrunk copy, while nowUpLoadPath keeps the
                    // original so a retry shrinks again from the source.
                    nowUpLoad.filePath = BitmapUtil.smallBitmap(getActivity(), upLoadList.get(0).filePath, size, upLoadList.get(0).imageID);
                }else{
                    nowUpLoad.filePath = BitmapUtil.smallBitmap(getActivity(), upLoadList.get(0).filePath, sw, sh, size, upLoadList.get(0).imageID);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            upLoadList.remove(0);


            DownLoadService downLoadService = getAppActivity().getDownLoadService();
            if(downLoadService != null){
                getAppActivity().setUploadLoadReceiverHandle(new IUpLoadListener() {
                    @Override
                    public void UploadStart(Context context, Intent intent, String url, String tag) {
                    }

                    @Override
                    public void UploadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("tag", tag);
                            json.put("id", nowUpLoad.imageID);
                            json.put("total", total);
                            json.put("current", current);
                            // Progress is current / total as a float, but whenever whole-number
                            // division gives 1 it is capped at 0.99, so the page sees completion
                            // only through 'fileDone'; 500 of 1000 gives 0.5, 1000 of 1000 gives
                            // 0.99.
                            float progress = (float) current / total;
                            if (current / total == 1) {
                                progress = 0.99f;
                            }
                            json.put("progress", progress);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        executeJavascript("receiveDataFuntion(action, tag)".replace("action", "'fileProgress'").replace("tag", "'" + json.toString() + "'"));
                    }

                    @Override
                    public void UploadFinish(Context context, Intent intent, String url, String filePath, String webResult, String tag) {
                        try {
                            // The server reply must be a JSON object; tag, id and isVertical are
                            // added and sent as 'fileDone', then the shrunk copy is deleted. If
                            // the reply is not JSON, that report and the delete are skipped but
                            // the queue still moves on.
                            JSONObject json = new JSONObject(webResult);
                            json.put("tag", tag);
                            json.put("id", nowUpLoad.imageID);
                            if(height>width){
                                isHaveVertical = true;
                                json.put("isVertical", 1);
                            }else{
                                json.put("isVertical", 0);
                            }
                            executeJavascript("receiveDataFuntion(action, tag)".replace("action", "'fileDone'").replace("tag", "'" + json.toString() + "'"));

                            LogUtils.e("upLoadListStr--删除："+nowUpLoad.filePath);
                            FileUtil.deleteFile(new File(nowUpLoad.filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Clearing nowUpLoad before calling again lets the next call take the next
                        // queued image.
                        nowUpLoad = null;
                        startUpLoadImage(uploadUrl, sw , sh , size, sort + 1);
                    }

                    @Override
                    public void UploadCancelled(Context context, Intent intent, String url, String tag) {
                        LogUtils.e("图片数据--失败："+nowUpLoad.toString());

                        // A cancelled upload is kept for retry with its original path, reported as
                        // 'fileFail', and its shrunk copy is deleted before the queue moves on.
                        UploadImage newFile = new UploadImage();
                        newFile.TAG = nowUpLoad.TAG;
                        newFile.imageID = nowUpLoad.imageID;
                        newFile.total = nowUpLoad.total;
                        newFile.filePath = nowUpLoadPath;
                        newFile.params = nowUpLoad.params;
                        reUpLoadList.add(newFile);

                        JSONObject json = new JSONObject();
                        try {
                            json.put("tag", tag);
                            json.put("id", nowUpLoad.imageID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        executeJavascript("receiveDataFuntion(action, tag)".replace("action", "'fileFail'").replace("tag", "'" + json.toString() + "'"));

                        try {
                            LogUtils.e("upLoadListStr--删除："+nowUpLoad.filePath);
                            FileUtil.deleteFile(new File(nowUpLoad.filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        nowUpLoad = null;
                        startUpLoadImage(uploadUrl, sw, sh, size, sort + 1);
                    }

                    @Override
                    public void UploadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                        LogUtils.e("图片数据--失败："+nowUpLoad.toString());

                        // An upload error is handled the same way as a cancel: kept for retry with
                        // the original path, reported as 'fileFail', shrunk copy deleted, queue
                        // continued.
                        UploadImage newFile = new UploadImage();
                        newFile.TAG = nowUpLoad.TAG;
                        newFile.imageID = nowUpLoad.imageID;
                        newFile.total = nowUpLoad.total;
                        newFile.filePath = nowUpLoadPath;
                        newFile.params = nowUpLoad.params;
                        reUpLoadList.add(newFile);

                        JSONObject json = new JSONObject();
                        try {
                            json.put("tag", tag);
                            json.put("id", nowUpLoad.imageID);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        executeJavascript("receiveDataFuntion(action, tag)".replace("action", "'fileFail'").replace("tag", "'" + json.toString() + "'"));

                        try {
                            LogUtils.e("upLoadListStr--删除："+nowUpLoad.filePath);
                            FileUtil.deleteFile(new File(nowUpLoad.filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        nowUpLoad = null;
                        startUpLoadImage(uploadUrl, sw, sh, size, sort + 1);
                    }
                });
                String url = HttpUrlConstant.getWebSiteFullUrl(uploadUrl);
                // The returned handler is kept so the running upload can be cancelled from the
                // page; sort is passed through to the service.
                nowHandler = downLoadService.uploadHaveparamsAndRetHandler(nowUpLoad.TAG, url, nowUpLoad.filePath, nowUpLoad.params, sort);
            }
        }else{
            LogUtils.e("正在上传中等待队列自然调用");
        }
    }

    // 判断是否结束上传了
    public void picUploadFinish(int failNum){
        // failNum above 0 offers a retry dialog naming the count, -1 means the user declined the
        // retry and only a vertical-image warning may follow, and 0 shows the success message,
        // with the vertical note when needed. For URLs containing "SaveVehicleProc" no dialog is
        // shown at all.
        try {
            final String uploadUrlImage = jsonObj.getString("uploadUrl");

            if(!checkURL(uploadUrlImage).contains("SaveVehicleProc")){
                if(failNum>0){
                    dialogShow("上传失败"+failNum+"张图片，是否重新上传");
                }else if (failNum == -1){
                    if(isHaveVertical){
                        dialogShowOneBtn("有图片是竖向的，请检查");
                        isHaveVertical = false;
                    }
                }else{
                    if(isHaveVertical){
                        dialogShowOneBtn("全部图片上传成功\n有图片是竖向的，请检查");
                        isHaveVertical = false;
                    }else{
                        dialogShowOneBtn("全部图片上传成功");
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Two-button dialog: cancel reports every failed entry to the page as 'fileCancel' with an
     * empty fileid, clears the failures and calls picUploadFinish(-1); the OK button puts them
     * back in the queue.
     */
    private void dialogShow(String text) {
        final AlertDialog dialots = new AlertDialog.Builder(getActivity()).create();
        View deview = View.inflate(getActivity(),R.layout.dialog_show,null);
        TextView tv_dialog_cancel = (TextView) deview.findViewById(R.id.tv_dialog_cancel);
        TextView tv_dialog_ok = (TextView) deview.findViewById(R.id.tv_dialog_ok);
        TextView tv_showdialog_text = (TextView) deview.findViewById(R.id.tv_showdialog_text);
        tv_showdialog_text.setText(text);
        // The layout is set on the window after show, and the transparent window background lets
        // the layout's own shape show; touching outside does not close it.
        dialots.show();
        Window windows = dialots.getWindow();
        windows.setBackgroundDrawableResource(android.R.color.transparent);
        windows.setContentView(deview);
        dialots.setCanceledOnTouchOutside(false);

        tv_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<UploadICancelBean> cancelUpLoadList = new ArrayList<UploadICancelBean>();
                for (UploadImage uploadImage : reUpLoadList){
                    UploadICancelBean bean = new UploadICancelBean();
                    bean.setFileid("");
                    bean.setId(uploadImage.imageID);
                    bean.setTag(uploadImage.TAG);
                    cancelUpLoadList.add(bean);
                }
                Gson gson = new Gson();
                String cancelFileStr = gson.toJson(cancelUpLoadList);
                executeJavascript("receiveDataFuntion(action, tag)"
                        .replace("action", "'fileCancel'")
                        .replace("tag", "'" + cancelFileStr + "'"));
                reUpLoadList.clear();
                dialots.dismiss();
                picUploadFinish(-1);
            }
        });

        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reUploadPic();
                dialots.dismiss();
            }
        });
    }

    /**
     * One-button notice with the same layout handling as dialogShow; its button only closes the
     * dialog.
     */
    private void dialogShowOneBtn(String text) {
        final AlertDialog dialots = new AlertDialog.Builder(getActivity()).create();
        View deview = View.inflate(getActivity(),R.layout.dialog_show_one_btn,null);
        TextView tv_dialog_ok = (TextView) deview.findViewById(R.id.tv_dialog_ok);
        TextView tv_showdialog_text = (TextView) deview.findViewById(R.id.tv_showdialog_text);
        tv_showdialog_text.setText(text);
        dialots.show();
        Window windows = dialots.getWindow();
        windows.setBackgroundDrawableResource(android.R.color.transparent);
        windows.setContentView(deview);
        dialots.setCanceledOnTouchOutside(false);

        tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialots.dismiss();
            }
        });
    }


    /**
     * Moves every failed entry back into upLoadList and restarts the queue with sort 0, so the
     * retried entries are copied into allUpLoadList again; the upload settings are read again from
     * jsonObj.
     */
    private void reUploadPic(){
        try {
            LogUtils.e("重传图片--reUpLoadList："+reUpLoadList.size());
            upLoadList.addAll(reUpLoadList);
            reUpLoadList.clear();

            final String uploadUrlImage = jsonObj.getString("uploadUrl");
            final JSONObject uploadImageFormat = jsonObj.getJSONObject("uploadImageFormat");
            final long size = uploadImageFormat.getLong("size");
            final String shapeWidth = uploadImageFormat.getString("shapeWidth");
            final String shapeHeight = uploadImageFormat.getString("shapeHeight");
            final String thumbWidth = uploadImageFormat.getString("thumbWidth");
            final String thumbHeight = uploadImageFormat.getString("thumbHeight");
            final String tag = jsonObj.getString("tag");
            final String params = jsonObj.getString("params");

            final int tw = Integer.valueOf(thumbWidth);
            final int th = Integer.valueOf(thumbHeight);
            final int sw = Integer.valueOf(shapeWidth);
            final int sh = Integer.valueOf(shapeHeight);

            LogUtils.e("重传图片--upLoadList："+upLoadList.size());
            startUpLoadImage(checkURL(uploadUrlImage), sw, sh, size, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an empty URL; otherwise makes it absolute and rebuilds it with __session__
     * only when that parameter is absent, so "/img/a.png" gains the session while a URL that
     * already carries one keeps it.
     */
    String checkURL(String url){
        String fullURL;
        if(Check.isEmpty(url))
            fullURL = null;
        else{
            fullURL = HttpUrlConstant.getWebSiteFullUrl(url);
            Map<String, String> parameters = HttpUrlConstant.getUrlParameters(fullURL);
            if (parameters == null || !parameters.containsKey("__session__")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("__session__", AppApplication.getSession());
                fullURL = HttpUrlConstant.getWebSiteFullUrl(url, map);
            }
        }
        return fullURL;
    }

    /**
     * Guarded because webView exists only after init.
     */
    public void goBack(){
        if(webView != null){
            webView.goBack();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------------------------
    // 同时兼上传文件5.0以上与以下
    // ---------------------------------------------------------------------------------------------------------------------------------
    private String uploadState = "";

    /**
     * Held until the chooser returns and cleared after answering, so each WebView callback is
     * answered once.
     */
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public final static int FILECHOOSER_RESULTCODE = 101;
    public final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 201;

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        getAppActivity().openFileChooser(new IFileChooserListener() {
            @Override
            public void FileChooser(Context context, Intent intent, String fileFullName) {
                try{
                    if(fileFullName != null){
                        if(fileFullName.indexOf("content://") >= 0){
                            mUploadMessage.onReceiveValue(Uri.parse(fileFullName));
                        }else{
                            mUploadMessage.onReceiveValue(Uri.fromFile(new File(fileFullName)));
                        }
                    }
                    else{
                        mUploadMessage.onReceiveValue(null);
                    }
                }catch (Exception e){
                    LogUtils.e("" + e.getMessage());
                }

                mUploadMessage = null;
            }
        });
    }

    /**
     * Same flow as openFileChooserImpl, but the chosen Uri is wrapped in a one-element array as
     * the newer callback expects.
     */
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        getAppActivity().openFileChooser(new IFileChooserListener() {
            @Override
            public void FileChooser(Context context, Intent intent, String fileFullName) {
                try{
                    if(fileFullName != null){
                        if(fileFullName.indexOf("content://") >= 0){
                            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.parse(fileFullName)});
                        }else{
                            mUploadMessageForAndroid5.onReceiveValue(new Uri[]{Uri.fromFile(new File(fileFullName))});
                        }
                    }
                    else{
                        mUploadMessageForAndroid5.onReceiveValue(null);
                    }
                }catch (Exception e){
                    LogUtils.e("" + e.getMessage());
                }

                mUploadMessageForAndroid5 = null;
            }
        });
    }

    /**
     * Passes the picked place to the page's getMapLocationInfo: both names as quoted strings, the
     * coordinates as bare numbers.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADDRES_GET && resultCode == Activity.RESULT_OK) {
            data.putExtra("", "");

            final String locationFullName = data.getStringExtra("locationFullName");
            final String name = data.getStringExtra("name");
            // A coordinate missing from the result becomes "0.0"; longitude 116.4 becomes "116.4".
            final String gps_longitude = ""+data.getDoubleExtra("gps_longitude", 0);
            final String gps_latitude = ""+data.getDoubleExtra("gps_latitude", 0);

            LogUtils.e("locationFullName:" + locationFullName + "\nname:" + name + "\ngps_longitude:" + gps_longitude + "\ngps_latitude:" + gps_latitude + "\n");

            executeJavascript("getMapLocationInfo(locationFullName, name, gps_longitude, gps_latitude)"
                    .replace("locationFullName", "'" + locationFullName + "'")
                    .replace("name", "'" + name + "'")
                    .replace("gps_longitude", gps_longitude)
                    .replace("gps_latitude", gps_latitude));
        }
    }

}
