/*
 * Keeps a push connection going through an off-screen WebView that loads a connection page and is
 * driven by JavaScript calls. Commands such as start(), stop() and isConnection() go in as
 * javascript: URLs, and answers come back through the phoneObject bridge to one shared callback.
 * The page sends events out by navigating to a marker URL, whose json parameter is rebroadcast as
 * a SignalrReceiver intent. A background thread polls once a second: in the foreground it checks
 * the connection, broadcasts conn or stop and restarts on a disconnect, while in the background it
 * sends stop(). Clients bind through SignalrBinder to call the service directly.
 */
package service;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.helper.DateUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.lidroid.xutils.util.LogUtils;

import interfaces.IReturnObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import receiver.SignalrConnReceiver;
import receiver.SignalrReceiver;

public class SignalrService extends UIService {
    /**
     * Created in onCreate; the polling thread does not touch it itself but hands its WebView calls
     * to HandlerUtil.runOnUiThread.
     */
    WebView webView;

    /**
     * Every bind gets this same binder, and its getService returns this service instance so bound
     * clients can call StartSignalr, IsConn and the others.
     */
    IBinder binder=new SignalrBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class SignalrBinder extends Binder {
        public SignalrService getService(){
            return SignalrService.this;
        }
    }

    /**
     * Marker the page navigates to when it sends a message out; UrlLoad looks for it
     * case-insensitively anywhere in the URL.
     */
    public final static String _uniqueUrl = "http://www.bridge-function.example";
    private ActivityManager activityManager;
    private String packageName;

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
        packageName = this.getPackageName();

        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();

        //设置自适应屏幕，两者合用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true);
        // 缩放操作
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口

        webSettings.setLoadsImagesAutomatically(true); //自动加载图片


        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存
        //开启DOM缓存，关闭的话H5自身的一些操作是无效的
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(1024*1024*8);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true); //打开Application Caches功能
        // The page answers through window.phoneObject, and executeJavascript with a callback
        // depends on this name.
        webView.addJavascriptInterface(phoneObject, "phoneObject");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Marker URLs with a json parameter are consumed as messages; any other URL is
                // loaded in this same WebView, and returning true keeps the system from handling
                // it.
                if (!UrlLoad(view, url)) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so a page with a certificate problem is
                // not shown.
                handler.cancel();
            }
        });

        // The page is loaded as soon as the service is created, with the session attached by
        // loadUrl.
        loadUrl(HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/mobile/conn.html"));

        // 每秒检查连接状态，前台时保持连接，后台时停止
        new Thread(){
            @Override
            public void run() {
                try {
                    // Polls once a second until StopSignalr or onDestroy sets isStop.
                    while (!isStop){
                        Thread.sleep(1000);
                        // isAppOnForeground runs on this worker thread; only the WebView calls are
                        // moved to the UI thread.
                        if(isAppOnForeground()){
                            HandlerUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The answer comes back later, through
                                    // PhoneObject.getResultContext posting to mHandler, not during
                                    // this call.
                                    IsConn(new IReturnObject<String>() {
                                        @Override
                                        public void returnResult(String result) {

                                            // Only a literal "false" counts as disconnected; any
                                            // other answer, null included, is broadcast as conn.
                                            if("false".equalsIgnoreCase(result)){
                                                Intent it=new Intent();

                                                it.setAction(SignalrConnReceiver.Action);
                                                it.putExtra("action","stop");
                                                sendBroadcast(it);
                                                // If StopSignalr or onDestroy set isStop while the
                                                // answer was pending, the connection is not
                                                // restarted.
                                                if(!isStop) {
                                                    StartSignalr();
                                                }
                                            }else{
                                                Intent it=new Intent();
                                                it.setAction(SignalrConnReceiver.Action);
                                                it.putExtra("action", "conn");
                                                sendBroadcast(it);
                                            }
                                            LogUtils.d("signalr运行:" + result);
                                        }
                                    });
                                }
                            });
                        }else {
                            LogUtils.d("后台运行");
                            HandlerUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // In the background stop() is sent every second; nothing
                                    // restarts the connection until the app is in the foreground
                                    // again and isConnection() reports false.
                                    executeJavascript("stop()");
                                }
                            });
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();

                }
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isStop is set first so the polling loop exits and a pending connection check does not
        // call StartSignalr.
        isStop=true;
        executeJavascript("stop()");
    }

    /**
     * Adds the session, device=android and a millisecond timestamp t to the query; because t
     * changes on each call, every request URL is distinct.
     */
    public void loadUrl(String urlPar){
        Map<String,String> parm=new HashMap<String, String>();
        parm.put("__session__", AppApplication.getSession());
        parm.put("device", "android");
        parm.put("t",""+ DateUtil.Now().getTime());

        String url_ = HttpUrlConstant.getWebSiteFullUrl(urlPar,parm);

        webView.loadUrl(url_);
    }

    public void executeJavascript(String JavascriptStr) {
        // The script's result is discarded; use the two-argument form to read it.
        webView.loadUrl("javascript:" + JavascriptStr + ";");
    }
    /**
     * Only one callback is held: a second call before the first answer arrives replaces it, and
     * both answers then go to the newer callback.
     */
    public void executeJavascript(String JavascriptStr,IReturnObject<String> onFinction) {
        phoneObject.setOnFinction(onFinction);
        // The expression is evaluated in the page and its value handed to getResultContext; for
        // example isConnection() returning false arrives as the string "false".
        webView.loadUrl("javascript:window.phoneObject.getResultContext(" + JavascriptStr + ");");
    }

    public boolean UrlLoad(WebView view, String url) {
        boolean result =false;
        if (url.toLowerCase().indexOf(_uniqueUrl.toLowerCase()) >= 0) {
            final Map<String, String> urlParameters = HttpUrlConstant.getUrlParameters(url);
            // Without a json parameter result stays false and the caller loads the URL as a normal
            // page.
            if (urlParameters != null && urlParameters.containsKey("json")) {

                try {
                    // Only decoding happens now; parsing and broadcasting run later on mHandler.
                    final String jsonStr=URLDecoder.decode(urlParameters.get("json").toString(),"UTF-8");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                // action is required: a message without it throws, is logged and
                                // is not broadcast, while a null or absent data is sent as an
                                // empty string.
                                String action=jsonObj.getString("action");
                                String data="";

                                if(!jsonObj.isNull("data")){
                                    data=jsonObj.getString("data");
                                }
                                Intent it=new Intent();
                                it.setAction(SignalrReceiver.Action);
                                it.putExtra("action", action);
                                it.putExtra("data",data);
                                sendBroadcast(it);

                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e(e.getMessage() + "");
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Set even when decoding failed, so a marker URL with json is never loaded as a
                // page.
                result = true;
            }
        }
        return result;
    }

    /**
     * Built while the service is constructed on the main thread, so posted work runs there.
     */
    private Handler mHandler = new Handler();

    private PhoneObject phoneObject = new PhoneObject();

    private  boolean isStop=false;
    /**
     * The WebView calls getResultContext on its own bridge thread, so the result is posted to
     * mHandler and callbacks run on the main thread.
     */
    class PhoneObject {

        IReturnObject<String> onFinction=null;
        public void setOnFinction(IReturnObject<String> onFinction){
            this.onFinction=onFinction;
        }
        @JavascriptInterface
        public void getResultContext(final String result) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (onFinction != null){
                        // JavaScript undefined reaches Java as the string "undefined" and is
                        // handed on as null.
                        if("undefined".equalsIgnoreCase(result)){
                            onFinction.returnResult(null);
                        }else {
                            onFinction.returnResult(result);
                        }
                    }
                }
            });
        }

    }

    public void StartSignalr(){
        executeJavascript("start()");
    }

    public void StopSignalr(){
        isStop=true;
        executeJavascript("stop()");
    }

    public void IsConn(IReturnObject<String> onfunction){
        executeJavascript("isConnection()",onfunction);
    }

    public void GetTransport(IReturnObject<String> onfunction){
        executeJavascript("getTransport()",onfunction);
    }
    /**
     * True only when a process named exactly as this package is at IMPORTANCE_FOREGROUND; a null
     * process list gives false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        boolean result=false;
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    result= true;
                    break;
                }
            }
        }
        return result;
    }


}
