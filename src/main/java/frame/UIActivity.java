/*
 * Wraps every subclass screen in a shared frame with a title bar, a content area, a hint area and
 * a strip for short prompt banners, and adds helpers for HTTP requests, loading/empty/error
 * layers, file and image choosing, and background services. onCreate inflates the frame first, and
 * the overridden setContentView then inflates the subclass layout into the content area, so the
 * frame views must exist before any other helper is used. HTTP calls go from httpGet/httpPost
 * through httpHelp, which shows the loading layer, to HttpSend, which checks the network,
 * broadcasts the result and sends through one shared HttpUtils whose handlers are cancelled in
 * onDestroy. File-chooser results, download/upload events and network changes arrive as broadcasts
 * that receivers forward to listener fields set by the subclass. Receivers registered in onCreate
 * are unregistered in onDestroy, and the network receivers are registered in onResume and
 * unregistered in onPause.
 */
package frame;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.UIApplication;

import com.example.menhoo.menhoolibrary.R;
import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.assist.IMEHelper;
import com.example.menhoo.toollibrary.common.assist.Network;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.NumberUtil;
import com.example.menhoo.toollibrary.common.utils.UriUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lsjwzh.loadingeverywhere.GenericStatusLayout;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.ThemeManager;
import com.rey.material.widget.ProgressView;

import interfaces.IDownLoadListener;
import interfaces.IFileChooserListener;
import interfaces.IReturnObject;
import interfaces.IUpLoadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import receiver.AndroidNetConnectionChangeStateReceiver;
import receiver.DownloadCancelledReceiver;
import receiver.DownloadErrorReceiver;
import receiver.DownloadFinishReceiver;
import receiver.DownloadLoadingReceiver;
import receiver.DownloadStartReceiver;
import receiver.FileChooserReceiver;
import receiver.NetStateReceiver;
import receiver.UploadCancelledReceiver;
import receiver.UploadErrorReceiver;
import receiver.UploadFinishReceiver;
import receiver.UploadLoadingReceiver;
import receiver.UploadStartReceiver;

import service.DownLoadService;
import service.UDPPushService;

/**
 * 自定义基础Activity布局
 * 有多个布局
 * 1.context布局
 * 2.标题布局
 * 3.状态栏快捷提示
 * 4.额外的提示布局
 */
public class UIActivity extends AppCompatActivity {

    ///////////////////////////////////////////////////
    //Http请求系列
    ///////////////////////////////////////////////////
    private long loadingHideTime = 700;//加载动画隐藏的时间,让观众看一下这个加载动画
    /**
     * Field initializers run in order, so this value is read from UIApplication before the
     * HttpUtils on the next lines is built with it; changing it later has no effect on that
     * instance.
     */
    private int Http_Timeout = UIApplication.NetWorkTimeOut;
    /**
     * Cache expiry in milliseconds, applied to both the current and the default cache setting in
     * onCreate, so a GET repeated within 5 seconds may be answered from the xUtils cache.
     */
    private long Http_CacheTime = 5000;
    /**
     * One HttpUtils serves every request from this activity; HttpSend and getHttp both use it.
     */
    private HttpUtils http = new HttpUtils(Http_Timeout);
    /**
     * Collects the handler of each request sent by HttpSend so onDestroy can cancel them;
     * onDestroy also sets it to null, and HttpSend recreates it if a request is sent afterwards.
     */
    private List<HttpHandler> httpHandlerList = new ArrayList<>();

    ///////////////////////////////////////////////////
    //快捷提示信息系列
    ///////////////////////////////////////////////////
    private long promptShotShowTime = 1000;//快捷提示框显示时间
    /**
     * Used when showType is 1; showType 0 uses the shorter time above, and any other value starts
     * no hide timer.
     */
    private long promptLongShowTime = 2000;//快捷提示框显示时间
    /**
     * A Handler built with no arguments uses the looper of the constructing thread, the main
     * thread for an activity, so the delayed prompt hides and hideAll(delay) run on the UI thread.
     */
    private Handler handler = new Handler();

    ///////////////////////////////////////////////////
    //Bitmap图片加载
    ///////////////////////////////////////////////////
    private BitmapUtils bitmapLoader;//图片加载媒体库
    /**
     * Kept apart from bitmapLoader because it caches under the icon cache path; both are null
     * until onCreate creates them.
     */
    private BitmapUtils iconLoader;//图片加载媒体库

    ///////////////////////////////////////////////////
    //主布局的属性
    ///////////////////////////////////////////////////
    private FrameLayout frame_ui_title_status_prompt_info;//快捷提示信息
    private RelativeLayout frame_ui_title;//标题栏
    private LinearLayout frame_ui_context;//演示内容框
    /**
     * Hint area shown and hidden by showHint/hideHint and filled by setHintView.
     */
    private LinearLayout frame_ui_hint;//提示框
    /**
     * Container that setCustomRightButton inflates into; each call appends further views.
     */
    private LinearLayout frame_ui_layout_custom_cnx;//自定义的右侧按钮布局子框
    /**
     * Wired in onCreate to call onBackPressed; setBtnBackDisplay toggles it.
     */
    private ImageButton frame_ui_btn_back;//返回按钮
    /**
     * Both setTitle overrides write here instead of calling super, so only this frame text shows
     * the title.
     */
    private TextView frame_ui_tv_title_text;

    ///////////////////////////////////////////////////
    //通用状态布局系列
    ///////////////////////////////////////////////////
    private GenericStatusLayout genericStatusLayout;
    /**
     * Its methods inflate a fresh view on each call and store it in loadingView, emptyView or
     * errorView, so those fields stay null until the status layout asks for that layer.
     */
    private GenericStatusLayout.ILayerCreator layerCreator;
    private View loadingView;//加载页显示布局
    /**
     * Read only when the loading layer is created, so a new value from setLoadingView applies only
     * to a loading layer created after the change.
     */
    private int loadingViewResID = R.layout.frame_ui_loading;//默认的等待布局
    private View emptyView;//空页显示布局
    private int emptyViewResID = R.layout.frame_ui_empty;//默认空页布局
    private View errorView;//错误页显示布局
    private int errorViewResID = R.layout.frame_ui_error;//默认错误页布局
    /**
     * Set by showError; createErrorLayer adds a click listener only if this is non-null at that
     * moment, and the listener reads the field when tapped, so a later showError changes what a
     * tap on an existing error layer retries.
     */
    private IReturnObject<String> errorViewCall = null;

    /**
     * 设置自定义加载控件布局
     */
    public void setLoadingView(int resID) {
        // Only stores the id; the inflation happens in createLoadingLayer, and showLoading starts
        // a ProgressView only if the new layout contains one with the progress_pv_linear_colors
        // id.
        loadingViewResID = resID;
    }

    /**
     * 获得loadingView控件
     */
    public View getLoadingView() {
        // Null until the status layout has created its loading layer.
        return loadingView;
    }

    ///////////////////////////////////////////////////
    //Network网络变更广播
    ///////////////////////////////////////////////////
    private AndroidNetConnectionChangeStateReceiver androidNetConnectionChangeStateReceiver = null;
    /**
     * Forwards each NetStateReceiver.Action broadcast, including the ones HttpSend sends before
     * every request, to onNetworkStateChange.
     */
    private NetStateReceiver netStateReceiver = null;

    ///////////////////////////////////////////////////
    //DownLoadService下载服务系列
    ///////////////////////////////////////////////////
    private DownLoadService downLoadService;//下载服务
    /**
     * Null unless bindDownLoadService ran; unBindDownLoadService checks it before unbinding.
     */
    private ServiceConnection downLoadServiceConn;//服务联接对象
    private DownloadStartReceiver downloadStartReceiver;//下载开始
    private DownloadLoadingReceiver downloadLoadingReceiver;//下载加载中
    private DownloadFinishReceiver downloadFinishReceiver;//下载完成
    private DownloadErrorReceiver downloadErrorReceiver;//下载错误
    /**
     * Like the other download receivers, created and registered in bindDownLoadService and
     * forwarding to iDownLoadListener.
     */
    private DownloadCancelledReceiver downloadCancelledReceiver;//下载取消

    ///////////////////////////////////////////////////
    //下载上传事件
    ///////////////////////////////////////////////////
    private IDownLoadListener iDownLoadListener;//下载事件
    /**
     * Both listeners may be set or replaced at any time; the receivers read them at each event and
     * drop the event while they are null.
     */
    private IUpLoadListener iUpLoadListener;//上传事件

    ///////////////////////////////////////////////////
    //上传广播系列
    ///////////////////////////////////////////////////
    private UploadStartReceiver uploadStartReceiver;//上传开始
    private UploadLoadingReceiver uploadLoadingReceiver;//上传加载中
    private UploadFinishReceiver uploadFinishReceiver;//上传完成
    private UploadErrorReceiver uploadErrorReceiver;//上传错误
    /**
     * The upload receivers are also created and registered inside bindDownLoadService, so upload
     * events reach iUpLoadListener only when the download service flag is on.
     */
    private UploadCancelledReceiver uploadCancelledReceiver;//上传取消

    ///////////////////////////////////////////////////
    //UDPPushService系列
    ///////////////////////////////////////////////////
    private Intent udpPushService;

    /**
     * Writes the server address, port, device id and app id to the UDPPushService preferences,
     * then starts the service with a RESET command; the service is expected to read its settings
     * from these preferences.
     */
    public void startUDPPushService(String deviceID, int appid, String ip, String port) {

        //赋值参数
        SharedPreferences udpAccount = getSharedPreferences(UDPPushService.DEFAULT_PRE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = udpAccount.edit();
        editor.putString(UDPPushService.SERVER_IP, ip);
        // When Check.isEmpty reports the port as empty, 9966 is stored instead, so the preference
        // never keeps an empty port from this call.
        if (Check.isEmpty(port))//如果port为空，使用默认端口
        {
            port = "9966";
        }
        editor.putString(UDPPushService.SERVER_PORT, port);
        editor.putString(UDPPushService.DEVICE_ID, deviceID);
        editor.putInt(UDPPushService.APP_ID, appid);
        // commit writes synchronously, unlike apply, so the values are stored before startService
        // below runs.
        editor.commit();//提交修改
        //设置固件参数的时候要在启动服务之前设置参数
        udpPushService = new Intent(this, UDPPushService.class);
        // The CMD extra travels with the start intent; calling this method again on a running
        // service delivers another RESET with the new settings.
        udpPushService.putExtra("CMD", "RESET");
        startService(udpPushService);

    }

    /**
     * Acts only if this instance started the service; it blanks the address, port and device id,
     * resets the app id to 1, then stops the service.
     */
    public void stopUDPPushService() {
        if (udpPushService != null) {
            SharedPreferences udpAccount = getSharedPreferences(UDPPushService.DEFAULT_PRE_NAME, Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = udpAccount.edit();
            editor.putString(UDPPushService.SERVER_IP, "");
            editor.putString(UDPPushService.SERVER_PORT, "");
            editor.putString(UDPPushService.DEVICE_ID, "");
            editor.putInt(UDPPushService.APP_ID, 1);
            editor.commit();//提交修改
            stopService(udpPushService);
        }
    }

    /**
     * 初始化BitmapUtils对象
     *
     * @param cachePath
     */
    private BitmapUtils initBitmapUtils(String cachePath) {
        // Each loader caches under the directory it is given, which is why two instances are built
        // with different paths in onCreate.
        return new BitmapUtils(this, cachePath);
    }

    ///////////////////////////////////////////////////
    //设置快捷提示框
    ///////////////////////////////////////////////////
    Map<String, View> promptInfoMap = new HashMap<>();

    /**
     * 获得网络访问对象
     *
     * @return
     */
    public HttpUtils getHttp() {
        // Requests sent directly through this object do not go through HttpSend, so they are not
        // added to httpHandlerList and are not cancelled in onDestroy.
        return http;
    }

    /**
     * 显示临时的Prompt信息块
     *
     * @param message     输入需要提示的信息
     * @param textColor   输入字体颜色
     * @param backColor   输入背景颜色
     * @param showType    输入显示信息的类型  0：短信息  1：长信息
     * @return 返回promptInfoViewID
     */
    public String promptInfoShow(String message, int textColor, int backColor, int showType) {
        // Passing 0 as the image id makes the banner hide its icon.
        return promptInfoShow(0, message, textColor, backColor, showType);
    }

    /**
     * 显示临时的Prompt信息块
     *
     * @param imageRid    输入图标
     * @param message     输入需要提示的信息
     * @param textColor   输入字体颜色
     * @param backColor   输入背景颜色
     * @param showType    输入显示信息的类型  0：短信息  1：长信息
     * @return 返回promptInfoViewID
     */
    public String promptInfoShow(final int imageRid, final String message,
                                 final int textColor, final int backColor, final int showType) {
        // The GUID keys the banner in promptInfoMap and is returned so the caller can remove this
        // banner early with promptInfoHide.
        final String key = NumberUtil.getGuid();
        // The status bar is hidden before the banner is added so the banner takes its place;
        // promptInfoHide shows it again only when no banners remain.
        statusBarDisplay(false);//隐藏状态栏
        try {
            //查找控件
            View view = getLayoutInflater().inflate(R.layout.frame_ui_status_bar_prompt_info, null);
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.frame_ui_status_bar_prompt_info_background);
            ImageView image = (ImageView) view.findViewById(R.id.frame_ui_status_bar_prompt_info_image);
            TextView text = (TextView) view.findViewById(R.id.frame_ui_status_bar_prompt_info_text);
            //设置颜色和文字
            linearLayout.setBackgroundColor(backColor);
            text.setTextColor(textColor);
            text.setText(message);
            // The icon is sized to four fifths of the status bar height with integer division: a
            // 63 px bar gives 63 / 5 = 12, so the icon is 51 by 51 px.
            if (imageRid > 0) {
                int statusBarHeight = getStatusBarHeight(getBaseContext());
                int statusBarHeightFifth = statusBarHeight / 5;
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                layoutParams.height = statusBarHeight - statusBarHeightFifth;
                layoutParams.width = statusBarHeight - statusBarHeightFifth;
                image.setLayoutParams(layoutParams);
                image.setImageResource(imageRid);
            } else {
                // GONE rather than INVISIBLE, so the text takes the whole width when there is no
                // icon.
                image.setVisibility(View.GONE);
            }
            //开始显示并启动定时消失触发器
            frame_ui_title_status_prompt_info.addView(view);//将挂件添加到布局中
            view.startAnimation(UIApplication.getAnimationSet());
            promptInfoMap.put(key, view);
            // A showType other than 0 or 1 posts no timer, so that banner stays until
            // promptInfoHide or promptInfoHideAll removes it.
            switch (showType) {
                case 0:// 显示短时间
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable keeps the key, so it hides only its own banner even if
                            // others were added later.
                            promptInfoHide(key);// 隐藏view
                        }
                    }, promptShotShowTime);//promptShotShowTime毫秒
                    break;
                case 1:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            promptInfoHide(key);// 隐藏view
                        }
                    }, promptLongShowTime);//promptLongShowTime毫秒
                    break;
            }
        } catch (Exception e) {
            // Called with the key even if the view was never registered, so the status bar is
            // restored when the frame ended up empty; the caller then gets null instead of a key.
            promptInfoHide(key);// 隐藏view
            LogUtils.e(e.getMessage() + "");
            return null;
        }
        return key;
    }

    /**
     * 去掉一个提示信息
     *
     * @param promptID
     */
    public void promptInfoHide(String promptID) {
        // An unknown or null id removes nothing but still runs the child-count check below.
        if (promptInfoMap.containsKey(promptID)) {
            View view = promptInfoMap.get(promptID);
            if (view != null) {
                frame_ui_title_status_prompt_info.removeView(view);
            }
        }
        // With a 1000 ms banner and a 2000 ms banner shown together, the first timer leaves one
        // child, so the status bar comes back only when the second timer fires.
        if (frame_ui_title_status_prompt_info.getChildCount() == 0) {
            statusBarDisplay(true);//显示状态栏
        }
    }

    /**
     * 去掉所有的提示信息
     */
    public void promptInfoHideAll() {
        // Timers still pending afterwards call promptInfoHide with their keys, which finds no
        // child to remove and shows the status bar again.
        frame_ui_title_status_prompt_info.removeAllViews();
        statusBarDisplay(true);//显示状态栏
    }

    /**
     * 控制statusBar的可见
     *
     * @param isShow
     */
    public void statusBarDisplay(boolean isShow) {
        // Hiding sets FLAG_FULLSCREEN through the window attributes and adds FLAG_LAYOUT_NO_LIMITS
        // so the layout may extend into the area the status bar used; showing clears both flags.
        if (!isShow) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 设置沉浸式通知栏颜色
     *
     * @param color 需要设置的颜色
     */
    public void setImmerseStatusBar(int color){
        // Only Lollipop and later can colour the status bar; earlier versions are left unchanged,
        // and any exception is printed rather than thrown.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // setStatusBarColor has an effect only when the window draws the system bar
                // backgrounds, so this flag is added first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 沉浸式顶部
     *
     * @param view
     */
    public void setImmerseLayout(View view) {
        // On KitKat and later the status bar becomes translucent and the content starts under it,
        // so the given view is resized to the status bar height to act as a spacer; earlier
        // versions change nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int statusBarHeight = getStatusBarHeight(getBaseContext());
            //往下测绘状态栏宽度
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = statusBarHeight;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获得状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimension up by name; when no such resource is found the result
        // stays 0 and callers size their views to 0.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 在创建之前和创建之后加入初始化代码
     */
    public void beforeOnCreate() {
    }

    /**
     * Runs after super.onCreate but before the frame layout is set, so the frame views, loaders
     * and status layout do not exist yet inside this hook.
     */
    public void afterOnCreate() {
    }

    /**
     * 显示内容
     */
    public void showContent() {
        // Unlike hideContent, showing plays the shared animation from UIApplication.
        frame_ui_context.setVisibility(View.VISIBLE);
        frame_ui_context.startAnimation(UIApplication.getAnimationSet());
    }

    /**
     * 显示提示
     */
    public void showHint() {
        frame_ui_hint.setVisibility(View.VISIBLE);
        frame_ui_hint.startAnimation(UIApplication.getAnimationSet());
    }

    /**
     * 隐藏内容
     */
    public void hideContent() {
        frame_ui_context.setVisibility(View.GONE);
    }

    /**
     * 隐藏提示
     */
    public void hideHint() {
        frame_ui_hint.setVisibility(View.GONE);
    }

    /**
     * 获得BitmapUtils对象
     *
     * @return
     */
    public BitmapUtils getBitmapLoader() {
        // Null until onCreate has run.
        return bitmapLoader;
    }

    /**
     * 获得BitmapUtils对象
     *
     * @return
     */
    public BitmapUtils getIconLoader() {
        return iconLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The hook runs before super.onCreate, so window features that must be requested before
        // the content is set can be requested here.
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        afterOnCreate();
        ///////////////////////////////////////////////////
        //网络配置
        ///////////////////////////////////////////////////
        http.configCurrentHttpCacheExpiry(Http_CacheTime);
        http.configDefaultHttpCacheExpiry(Http_CacheTime);

        // Calls super directly because this class overrides setContentView to inflate into
        // frame_ui_context, which does not exist until this frame is set.
        super.setContentView(R.layout.frame_ui);
        //创建新的布局
        frame_ui_context = (LinearLayout) findViewById(R.id.frame_ui_context);//找到主线性布局
        frame_ui_hint = (LinearLayout) findViewById(R.id.frame_ui_hint);//找到提示布局
        frame_ui_title_status_prompt_info = (FrameLayout) findViewById(R.id.frame_ui_title_status_prompt_info);//找到快捷提示信息帧布局
        frame_ui_title = (RelativeLayout) findViewById(R.id.frame_ui_title);//找到标题相对布局
        frame_ui_layout_custom_cnx = (LinearLayout) findViewById(R.id.frame_ui_layout_custom_cnx);//找到自定义布局子线性布局
        frame_ui_btn_back = (ImageButton) findViewById(R.id.frame_ui_btn_back);//找到标题的返回按钮
        frame_ui_tv_title_text = (TextView) findViewById(R.id.frame_ui_tv_title_text);//找到标题文字
        // Goes through the overridden onBackPressed, which logs instead of throwing.
        frame_ui_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //XUTILS 注解部分
        ViewUtils.inject(this);
        //初始化BitmapUtils
        bitmapLoader = initBitmapUtils(UIApplication.getAppCachePath(this));
        iconLoader = initBitmapUtils(UIApplication.getAppIconCachePath(this));
        //加载loadingEverywhere
        initGenericStatusLayout();
        //设置标题
        setTitle(getTitle());
        //启动下载服务
        if (UIApplication.getRunDownloadService()) {
            bindDownLoadService();//绑定下载服务
        }
        //加载全局网络监听服务
        if (UIApplication.isNetworkStateReceiver()) {
            androidNetConnectionChangeStateReceiver = new AndroidNetConnectionChangeStateReceiver();
            netStateReceiver = new NetStateReceiver() {
                @Override
                public void run(Context context, Intent intent, boolean isWifi, boolean isNetworkAvailable, String message) {
                    onNetworkStateChange(context,intent,isWifi,isNetworkAvailable,message);
                }
            };
        }

        //加载FileChooser
        bindFileChooser();
    }

    /**
     * 获得数据库对象
     *
     * @return
     */
    public DbUtils getDB() {
        // Hands out the database held by UIApplication, so every activity shares the same
        // instance.
        return UIApplication.getDB();
    }

    /**
     * 初始化LoadingEverywhere
     */
    public void initGenericStatusLayout() {
        //创建对象
        genericStatusLayout = new GenericStatusLayout(this);
        //创建一个创造对象
        layerCreator = new GenericStatusLayout.ILayerCreator() {
            @Override
            public View createLoadingLayer() {
                // A new view is inflated each time the layer is requested, and the field always
                // points at the latest one.
                loadingView = getLayoutInflater().inflate(loadingViewResID, null);
                // An empty click listener makes the layer clickable, so taps on it are consumed
                // and do not reach the content beneath.
                loadingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //啥都不干
                    }
                });
                return loadingView;
            }

            @Override
            public View createEmptyLayer() {
                emptyView = getLayoutInflater().inflate(emptyViewResID, null);
                return emptyView;
            }

            @Override
            public View createErrorLayer() {
                errorView = getLayoutInflater().inflate(errorViewResID, null);
                // The check happens at creation time; if the layer is created while errorViewCall
                // is still null, that error view never gets a tap handler.
                if (errorViewCall != null) {
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry callback from the HTTP helpers ignores this argument and
                            // re-sends the failed request.
                            errorViewCall.returnResult("");
                        }
                    });//添加触发器
                }
                return errorView;
            }
        };
        //加入这个loadingEverywhere
        genericStatusLayout.setLayerCreator(layerCreator);
        //绑定这个loadingEverywhere到context的父类中
        genericStatusLayout.attachTo(frame_ui_context);
    }

    /**
     * 使用方法继承XML的方式
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflates the subclass layout into the content area under the title bar; each call adds
        // to what is already there instead of replacing it.
        try {
            View.inflate(this, layoutResID, frame_ui_context);
        } catch (Exception ex) {
            // If inflating into the frame throws, the layout becomes the whole window content and
            // the frame with its title bar is replaced.
            super.setContentView(layoutResID);
        }
    }

    /**
     * 使用方法继承XML的方式
     *
     * @param layoutResID
     */
    public void setHintView(int layoutResID) {
        // Inflates into the hint area; any failure is ignored without logging.
        try {
            View.inflate(this, layoutResID, frame_ui_hint);
        } catch (Exception ex) {
        }
    }

    /**
     * 按下back键
     */
    @Override
    public void onBackPressed() {
        // Exceptions from the default back handling are logged, not thrown, which also covers taps
        // on the frame's back button.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage() + "");
        }
    }

    /**
     * 设置右边的自定义按钮布局，直接添加按钮，不要带事出触发器
     *
     * @param layoutResID 按钮布局ID
     */
    public void setCustomRightButton(int layoutResID) {
        // Views are only inflated here; the caller finds them afterwards to attach click handlers,
        // and repeated calls append more buttons.
        try {
            View.inflate(this, layoutResID, frame_ui_layout_custom_cnx);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage() + "");
        }
    }

    /**
     * 设置标题显示
     *
     * @param isShow
     */
    public void setTitleDisplay(boolean isShow) {
        // GONE removes the title bar from the layout, so the content area moves up.
        if (isShow) {
            frame_ui_title.setVisibility(View.VISIBLE);
        } else {
            frame_ui_title.setVisibility(View.GONE);
        }
    }

    /**
     * 设置返回
     */
    public void setBtnBackDisplay(boolean isShow) {
        // INVISIBLE keeps the button's space, so the title text does not shift when the button is
        // hidden.
        if (isShow) {
            frame_ui_btn_back.setVisibility(View.VISIBLE);
        } else {
            frame_ui_btn_back.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重写改变标题CharSequence
     **/
    @Override
    public void setTitle(CharSequence title) {
        // super is not called, so only the frame's title text changes.
        frame_ui_tv_title_text.setText(title);
    }

    /**
     * 重写改变标题Title
     **/
    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and shows it in the same frame title text.
        frame_ui_tv_title_text.setText(getString(titleId));
    }

    /**
     * 显示loading编辑页面
     */
    public void showLoading() {
        // hideAll runs first so at most one layer shows at a time; it also hides the soft
        // keyboard.
        hideAll();
        genericStatusLayout.showLoading();
        if (loadingView != null) {
            // The progress animation is started only if the current loading layout contains a
            // ProgressView with this id; a custom layout without it shows no progress animation.
            ProgressView pv_linear_colors = (ProgressView) loadingView.findViewById(R.id.progress_pv_linear_colors);
            if (pv_linear_colors != null)
                pv_linear_colors.start();
        }
    }

    /**
     * 隐藏loading编辑页面
     */
    public void hideLoading() {
        // The animation is stopped before the layer is hidden, mirroring showLoading.
        if (loadingView != null) {
            ProgressView pv_linear_colors = (ProgressView) loadingView.findViewById(R.id.progress_pv_linear_colors);
            if (pv_linear_colors != null)
                pv_linear_colors.stop();
        }
        genericStatusLayout.hideLoading();
    }

    /**
     * 显示空页面
     */
    public void showEmpty() {
        // Clears the loading and error layers and the keyboard before showing the empty layer.
        hideAll();
        genericStatusLayout.showEmpty();
    }

    /**
     * 隐藏空页面
     */
    public void hideEmpty() {
        genericStatusLayout.hideEmpty();
    }

    /**
     * 显示错误页面
     */
    public void showError(IReturnObject<String> iReturnObject) {
        hideAll();
        // Stored before the layer is shown, so an error layer created by this call gets a tap
        // handler for this callback.
        errorViewCall = iReturnObject;
        genericStatusLayout.showError();
    }

    /**
     * 隐藏错误页面
     */
    public void hideError() {
        genericStatusLayout.hideError();
    }

    /**
     * 延迟隐藏所有提示页面
     *
     * @param delayMillis
     */
    public void hideAll(long delayMillis) {

        // HTTP success uses this with 700 ms, so the loading layer stays visible that long after
        // the response arrives.
        handler.postDelayed(new Runnable() {
            public void run() {
                //execute the task
                hideAll();
            }
        }, delayMillis);
    }

    /**
     * 隐藏所有提示页面
     */
    public void hideAll() {
        // Hides the error, empty and loading layers in that order, then the soft keyboard.
        hideError();
        hideEmpty();
        hideLoading();
        IMEHelper.hideIME(this, true);
    }

    ///////////////////////////////////////////////////
    //键盘控制
    ///////////////////////////////////////////////////

    /**
     * 隐藏键盘
     */
    public void hideIME() {
        IMEHelper.hideIME(this, true);
    }

    ///////////////////////////////////////////////////
    //退出system
    ///////////////////////////////////////////////////
    @Override
    protected void onDestroy() {
        // After super.onDestroy the status layers and keyboard are cleared, the download service
        // and receivers released, and the tracked requests cancelled.
        super.onDestroy();
        hideAll();//隐藏所有的提示页面
        hideIME();//隐藏键盘
        unBindDownLoadService();//解绑下载服务
        unBindFileChooser();//解绑文件选择器

        //取消所有未完成的http请求
        for (HttpHandler httpHandler : httpHandlerList) {
            if (httpHandler != null) {
                httpHandler.cancel();
            }
        }
        // Removing the list from itself empties it; it is then set to null, and HttpSend creates a
        // new list if a request is still sent later.
        httpHandlerList.removeAll(httpHandlerList);
        httpHandlerList = null;
    }

    //以下为http请求

    /**
     * 使用xUtils处理简单的get和post事件,执行前显示等待提示，完成后隐藏等待提示
     *
     * @param url       输入访问链接
     * @param params    输入需要带的参数
     * @param returnObj 返回值OBJ
     */
    private void httpHelp(final HttpRequest.HttpMethod GetOrPost, final String url, final RequestParams params, final IReturnObject<String> returnObj) {
        // Adapts a plain string callback to a RequestCallBack: success passes the body on and
        // schedules the delayed hide, while failure shows the error layer and passes null.
        httpHelp(GetOrPost, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onCancelled() {
                LogUtils.d("url:" + url + ":" + "请求已经取消");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The whole response body is logged at debug level.
                LogUtils.d(responseInfo.result + "");

                if (returnObj != null) {
                    returnObj.returnResult(responseInfo.result);
                }
                // Runs after returnObj, so the loading layer is still visible while the caller
                // handles the result.
                hideAll(loadingHideTime);//延迟隐藏所有提示页面

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // showError first calls hideAll, which removes the loading layer; a tap on the
                // error layer calls httpHelp again with the same method, url, params and callback.
                showError(new IReturnObject<String>() {
                    @Override
                    public void returnResult(String result) {
                        // The retry goes through the four-argument httpHelp with a
                        // RequestCallBack, which shows the loading layer again before sending.
                        httpHelp(GetOrPost, url, params, returnObj);
                    }
                });
                // The caller gets null on every failure, including each failed retry, so returnObj
                // must treat null as failure.
                if (returnObj != null) {
                    returnObj.returnResult(null);
                }
                LogUtils.e(s + "");
            }
        });
    }

    /**
     * 使用xUtils处理简单的get和post事件,执行前显示等待提示，完成后隐藏等待提示
     *
     * @param url      输入访问链接
     * @param params   输入需要带的参数
     * @param callBack 回调
     */
    public void httpHelp(final HttpRequest.HttpMethod GetOrPost, final String url, final RequestParams params, final RequestCallBack callBack) {
        // Always shows the loading layer; use the five-argument form to send without it.
        httpHelp(GetOrPost, url, params, callBack, true);
    }

    /**
     * 使用xUtils处理简单的get和post事件,执行前显示等待提示，完成后隐藏等待提示
     *
     * @param url           输入访问链接
     * @param params        输入需要带的参数
     * @param callBack      输入回调对象
     * @param isShowLoading 执行过程中是否显示loading层
     */
    public void httpHelp(final HttpRequest.HttpMethod GetOrPost, final String url, final RequestParams params, final RequestCallBack callBack, boolean isShowLoading) {
        // With isShowLoading false nothing is shown here, and only the callback decides what the
        // user sees.
        if (isShowLoading) {
            showLoading();//显示等待提示
        }
        //执行请求，准备服务器
        HttpSend(GetOrPost, url, params, callBack);

    }

    /**
     * 发送Http请求
     *
     * @param GetOrPost
     * @param url
     * @param params
     * @param callBack
     */
    public void HttpSend(final HttpRequest.HttpMethod GetOrPost, final String url, final RequestParams params, final RequestCallBack callBack) {
        //检查是否有网络
        Network.isNetworkAvailable(this, url, new com.example.menhoo.toollibrary.android.async.IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean isNetwork) {
                if (isNetwork) {
                    //网络畅通
                    //发送广播通知
                    Intent it = new Intent();
                    it.setAction(NetStateReceiver.Action);
                    it.putExtra("isNetworkAvailable", true);
                    it.putExtra("message", getString(R.string.available_network_title));
                    sendBroadcast(it);
                    //执行请求
                    HttpHandler handle = http.send(GetOrPost, url, params, callBack);//返回请求
                    //放入集合中
                    if (httpHandlerList == null) {
                        httpHandlerList = new ArrayList<HttpHandler>();
                    }
                    httpHandlerList.add(handle);
                } else {
                    //网络不通
                    String message = getString(R.string.no_conn_server);
                    //发送广播通知
                    Intent it = new Intent();
                    it.setAction(NetStateReceiver.Action);
                    it.putExtra("isNetworkAvailable", false);
                    it.putExtra("message", message);
                    sendBroadcast(it);
                    // Without a network the request is never sent, no handler is recorded, and
                    // only onFailure runs, with the same message that was broadcast.
                    callBack.onFailure(new HttpException(message), message);
                }
            }
        });
    }

    /**
     * 使用xUtils处理get,post事件
     *
     * @param url
     * @param callBack
     */
    public void httpHelp(HttpRequest.HttpMethod GetOrPost, String url, RequestCallBack callBack) {
        // Sends with null params and shows the loading layer.
        httpHelp(GetOrPost, url, null, callBack);
    }

    /**
     * 使用xUtils处理简单的get
     *
     * @param url       输入访问链接
     * @param params    输入需要带的参数
     * @param returnObj 返回当前执行方法中所用参数的OBJ
     */
    public void httpGet(String url, RequestParams params, IReturnObject<String> returnObj) {
        // The body reaches returnObj on success, and null on failure after the error layer is
        // shown.
        httpHelp(HttpRequest.HttpMethod.GET, url, params, returnObj);
    }

    /**
     * 使用xUtils处理简单的get
     *
     * @param url       输入访问链接
     * @param returnObj 返回当前执行方法中所用参数的OBJ
     */
    public void httpGet(String url, IReturnObject<String> returnObj) {
        // GET without params; same loading, error and retry handling as the form with params.
        httpGet(url, null, returnObj);
    }

    /**
     * 使用xUtils处理简单的post
     *
     * @param url       输入访问链接
     * @param params    输入需要带的参数
     * @param returnObj 返回当前执行方法中所用参数的OBJ
     */
    public void httpPost(String url, RequestParams params, IReturnObject<String> returnObj) {
        // Same flow as httpGet, with the POST method.
        httpHelp(HttpRequest.HttpMethod.POST, url, params, returnObj);
    }

    /**
     * 使用xUtils处理简单的post
     *
     * @param url       输入访问链接
     * @param returnObj 返回当前执行方法中所用参数的OBJ
     */
    public void httpPost(String url, IReturnObject<String> returnObj) {
        // POST without params.
        httpPost(url, null, returnObj);
    }

    ///////////////////////////////////////////////////
    //屏幕方向改变监听
    ///////////////////////////////////////////////////

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the manifest declares as handled by
        // the activity; here the new orientation is only logged.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            LogUtils.d("当前屏幕为横屏");
        } else {
            //竖屏
            LogUtils.d("当前屏幕为竖屏");
        }
    }

    ////////////////////////////////////////////////////////////
    //DownLoadService下载管理系列
    ////////////////////////////////////////////////////////////

    /**
     * 绑定下载服务
     */
    private void bindDownLoadService() {
        //创建下载服务联接对象
        downLoadServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                //获得下载服务实例
                try {
                    // If the binder is not a DownLoadService.DownLoadBinder the cast throws, the
                    // message is logged, and the field stays null.
                    downLoadService = ((DownLoadService.DownLoadBinder) service).getService();
                } catch (Exception ex) {
                    LogUtils.e(ex.getMessage() + "");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Set to null when the service connection is lost, so callers must check
                // getDownLoadService for null each time.
                downLoadService = null;
            }
        };
        //绑定下载服务
        if (downLoadServiceConn != null) {
            // The Intent names the service through the application context, but the binding is
            // made on the activity and released in unBindDownLoadService.
            Context applicationContext = getApplicationContext();
            Intent it_service = new Intent(applicationContext, DownLoadService.class);
            // BIND_AUTO_CREATE creates the service if it is not already running.
            bindService(it_service, downLoadServiceConn, Context.BIND_AUTO_CREATE);//绑定并启动
        }
        //实例化下载监听
        //下载开始时的监听
        downloadStartReceiver = new DownloadStartReceiver() {
            @Override
            public void DownloadStart(Context context, Intent intent, String url, String tag) {
                if (iDownLoadListener != null) {
                    iDownLoadListener.DownloadStart(context, intent, url, tag);
                }
            }
        };
        downloadLoadingReceiver = new DownloadLoadingReceiver() {
            @Override
            public void DownloadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                if (iDownLoadListener != null) {
                    iDownLoadListener.DownloadLoading(context, intent, url, total, current, tag);
                }
            }
        };
        downloadFinishReceiver = new DownloadFinishReceiver() {
            @Override
            public void DownloadFinish(Context context, Intent intent, String url, String filePath, String tag) {
                if (iDownLoadListener != null) {
                    iDownLoadListener.DownloadFinish(context, intent, url, filePath, tag);
                }
            }
        };
        downloadErrorReceiver = new DownloadErrorReceiver() {
            @Override
            public void DownloadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                if (iDownLoadListener != null) {
                    iDownLoadListener.DownloadError(context, intent, url, errorMsg, tag);
                }
            }
        };
        downloadCancelledReceiver = new DownloadCancelledReceiver() {
            @Override
            public void DownloadCancelled(Context context, Intent intent, String url, String tag) {
                if (iDownLoadListener != null) {
                    iDownLoadListener.DownloadCancelled(context, intent, url, tag);
                }
            }
        };

        //实例化上传监听
        //开始上传
        uploadStartReceiver = new UploadStartReceiver() {
            @Override
            public void UploadStart(Context context, Intent intent, String url, String tag) {
                if (iUpLoadListener != null) {
                    iUpLoadListener.UploadStart(context, intent, url, tag);
                }
            }
        };

        //上传进度
        uploadLoadingReceiver = new UploadLoadingReceiver() {
            @Override
            public void UploadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                if (iUpLoadListener != null) {
                    iUpLoadListener.UploadLoading(context, intent, url, total, current, tag);
                }
            }
        };

        //上传完成
        uploadFinishReceiver = new UploadFinishReceiver() {
            @Override
            public void UploadFinish(Context context, Intent intent, String url, String filePath, String webResult, String tag) {
                if (iUpLoadListener != null) {
                    iUpLoadListener.UploadFinish(context, intent, url, filePath, webResult, tag);
                }
            }
        };

        //上传错误
        uploadErrorReceiver = new UploadErrorReceiver() {
            @Override
            public void UploadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                if (iUpLoadListener != null) {
                    iUpLoadListener.UploadError(context, intent, url, errorMsg, tag);
                }
            }
        };

        //上传取消
        uploadCancelledReceiver = new UploadCancelledReceiver() {
            @Override
            public void UploadCancelled(Context context, Intent intent, String url, String tag) {
                if (iUpLoadListener != null) {
                    iUpLoadListener.UploadCancelled(context, intent, url, tag);
                }
            }
        };

        //注册下载
        registerReceiver(downloadStartReceiver, new IntentFilter(DownloadStartReceiver.Action));//注册下载开始
        registerReceiver(downloadLoadingReceiver, new IntentFilter(DownloadLoadingReceiver.Action));//注册下载加载中
        registerReceiver(downloadFinishReceiver, new IntentFilter(DownloadFinishReceiver.Action));//注册下载完成
        registerReceiver(downloadErrorReceiver, new IntentFilter(DownloadErrorReceiver.Action));//注册下载错误
        registerReceiver(downloadCancelledReceiver, new IntentFilter(DownloadCancelledReceiver.Action));//注册下载取消

        //注册上传
        registerReceiver(uploadStartReceiver, new IntentFilter(UploadStartReceiver.Action));//注册上传开始
        registerReceiver(uploadLoadingReceiver, new IntentFilter(UploadLoadingReceiver.Action));//注册上传加载中
        registerReceiver(uploadFinishReceiver, new IntentFilter(UploadFinishReceiver.Action));//注册上传完成
        registerReceiver(uploadErrorReceiver, new IntentFilter(UploadErrorReceiver.Action));//注册上传错误
        registerReceiver(uploadCancelledReceiver, new IntentFilter(UploadCancelledReceiver.Action));//注册上传取消
    }

    /**
     * 解绑下载服务
     */
    private void unBindDownLoadService() {
        // Every step is null-checked because bindDownLoadService runs only when
        // UIApplication.getRunDownloadService() is true; otherwise all fields are null and nothing
        // happens.
        if (downLoadServiceConn != null) {
            unbindService(downLoadServiceConn);
        }
        if (downloadStartReceiver != null) {
            unregisterReceiver(downloadStartReceiver);//注销下载开始
        }
        if (downloadLoadingReceiver != null) {
            unregisterReceiver(downloadLoadingReceiver);//注销下载加载中
        }
        if (downloadFinishReceiver != null) {
            unregisterReceiver(downloadFinishReceiver);//注销下载完成
        }
        if (downloadErrorReceiver != null) {
            unregisterReceiver(downloadErrorReceiver);//注销下载错误
        }
        if (downloadCancelledReceiver != null) {
            unregisterReceiver(downloadCancelledReceiver);//注销下载取消
        }
        if (uploadStartReceiver != null) {
            unregisterReceiver(uploadStartReceiver);//注销上传开始
        }
        if (uploadLoadingReceiver != null) {
            unregisterReceiver(uploadLoadingReceiver);//注销上传加载中
        }
        if (uploadFinishReceiver != null) {
            unregisterReceiver(uploadFinishReceiver);//注销上传完成
        }
        if (uploadErrorReceiver != null) {
            unregisterReceiver(uploadErrorReceiver);//注销上传错误
        }
        if (uploadCancelledReceiver != null) {
            unregisterReceiver(uploadCancelledReceiver);//注销上传取消
        }
    }

    /**
     * 绑定下载事件
     *
     * @param iDownLoadListener
     */
    public void setDownLoadReceiverHandle(IDownLoadListener iDownLoadListener) {
        // Only one download listener is kept; a new call replaces the previous one.
        this.iDownLoadListener = iDownLoadListener;
    }

    /**
     * 绑定上传事件
     *
     * @param iUpLoadListener
     */
    public void setUploadLoadReceiverHandle(IUpLoadListener iUpLoadListener) {
        // Replaces any previous upload listener; events go to whichever listener is set when they
        // arrive.
        this.iUpLoadListener = iUpLoadListener;
    }

    /**
     * 返回DownLoadServe对象
     *
     * @return
     */
    public DownLoadService getDownLoadService() {
        // Null until the service connection completes, after a disconnect, or when the service was
        // never bound.
        return downLoadService;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //打开文件选择器
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static final int File_Chooser = 43929;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it is the one path through
     * which all chooser results reach iFileChooserListener.
     */
    private FileChooserReceiver fileChooserReceiver;//选择文件广播接收器
    /**
     * Set each time the camera intent is built, i.e. on every openFileChooser call, and read in
     * onActivityResult to find the photo the camera wrote.
     */
    private String mCameraFilePath;
    /**
     * Shared by the three chooser methods; the most recent call sets the listener that gets the
     * next result.
     */
    private IFileChooserListener iFileChooserListener;//选择器事件接口

    /**
     * 打开默认的选择文件的对话框
     */
    private Intent createDefaultOpenableIntent() {
        // Create and return a chooser with the default OPENABLE
        // actions including the camera and sound
        // recorder source intent.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // The file picker is the chooser's main intent, and the camera and sound recorder are
        // offered as extra initial choices.
        Intent chooser = createChooserIntent(createCameraIntent(), createSoundRecorderIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    /**
     * createChooserIntent值返回给Chooser intent的选择系统。
     */
    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // EXTRA_INITIAL_INTENTS puts these intents ahead of the apps that match the main intent.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
        return chooser;
    }

    /**
     * 创建照相intent.
     */
    private Intent createCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo target is DCIM/Camera in public storage, created if missing, with the current
        // time in milliseconds as the file name.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator
                + "Camera");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator
                + System.currentTimeMillis() + ".jpg";
        // With EXTRA_OUTPUT set the camera writes to this file, which is why onActivityResult
        // looks for the file when no Uri comes back.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
        return cameraIntent;
    }

    /**
     * 创建摄像机的intent.
     */
    private Intent createCamcorderIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * 创建录制声音的intent.
     */
    private Intent createSoundRecorderIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    /**
     * 打开选择文件的工具
     */
    public void openFileChooser(IFileChooserListener iFileChooserListener) {
        // The listener is stored before the chooser starts so the result broadcast can reach it;
        // if no app can handle the chooser a toast is shown instead.
        try {
            this.iFileChooserListener = iFileChooserListener;
            startActivityForResult(createDefaultOpenableIntent(), File_Chooser);
        } catch (ActivityNotFoundException ex) {
            MessageUtil.showShortToast(this, "请安装文件管理器");
        }
    }

    public void openImageFileChooserSingle(final boolean isShowCamera, IFileChooserListener iFileChooserListener) {
        try {
            this.iFileChooserListener = iFileChooserListener;
            // The picker result is rebroadcast with the FileChooserReceiver action, so it reaches
            // iFileChooserListener the same way onActivityResult results do.
            AndroidImagePicker.getInstance().pickSingle(this, isShowCamera, new AndroidImagePicker.OnImagePickCompleteListener() {
                //这里返回得到的图片列表
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                    //把选中的图片路径用逗号拼接后广播出去
                    if (items != null && items.size() > 0) {
                        Intent it = new Intent();
                        it.setAction(FileChooserReceiver.Action);
                        String path = "";
                        for (ImageItem item : items) {
                            // A comma goes before every item except the first, so paths a, b and c
                            // become "a,b,c".
                            if (items.indexOf(item) != 0) {
                                path += ",";
                            }
                            path += item.path;
                        }
                        it.putExtra("fileFullName", path);
                        sendBroadcast(it);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage() + "");
        }
    }

    public void openImageFileChooserMulti(final boolean isShowCamera, int selectImageCount, IFileChooserListener iFileChooserListener) {
        try {
            this.iFileChooserListener = iFileChooserListener;
            // Sets the picker's selection limit before the multi-picker opens.
            AndroidImagePicker.getInstance().setSelectLimit(selectImageCount);
            AndroidImagePicker.getInstance().pickMulti(this, isShowCamera, new AndroidImagePicker.OnImagePickCompleteListener() {
                //这里返回得到的图片列表
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                    //把选中的图片路径用逗号拼接后广播出去
                    if (items != null && items.size() > 0) {
                        // Same comma-joined broadcast as the single picker, but possibly with
                        // several paths.
                        Intent it = new Intent();
                        it.setAction(FileChooserReceiver.Action);
                        String path = "";
                        for (ImageItem item : items) {
                            if (items.indexOf(item) != 0) {
                                path += ",";
                            }
                            path += item.path;
                        }
                        it.putExtra("fileFullName", path);
                        sendBroadcast(it);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage() + "");
        }
    }

    /**
     * 打开图片选择器，单选，返回裁剪图片
     *
     * @param isShowCamera
     * @param cropSize
     * @param onImageCropCompleteListener
     */
    public void openImageFileChooserCrop(final boolean isShowCamera, int cropSize, AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener) {
        // The cropped result goes straight to the given listener, not through the broadcast or
        // iFileChooserListener.
        AndroidImagePicker.getInstance().pickAndCrop(this, isShowCamera, cropSize, onImageCropCompleteListener);
    }

    /**
     * 绑定文件选择器
     */
    private void bindFileChooser() {
        //加载文件选择器广播
        fileChooserReceiver = new FileChooserReceiver() {
            @Override
            public void FileChooser(Context context, Intent intent, String fileFullName) {
                if (iFileChooserListener != null) {
                    iFileChooserListener.FileChooser(context, intent, fileFullName);
                    // The listener has already been called at this point; a null or literal "null"
                    // name is only logged.
                    if (fileFullName == null || fileFullName.equalsIgnoreCase("null")) {
                        LogUtils.e("FileChooser选择文件的时候得到了null值");
                    }
                }
            }
        };
        //注册文件选择器
        registerReceiver(fileChooserReceiver, new IntentFilter(FileChooserReceiver.Action));
    }

    /**
     * 解绑文件选择器
     */
    private void unBindFileChooser() {
        // Null-checked so an activity destroyed before onCreate finished does not unregister a
        // receiver that was never registered.
        if (fileChooserReceiver != null) {
            unregisterReceiver(fileChooserReceiver);//注销文件选择器
        }
    }

    /**
     * 回调当前Activity
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser still produces a broadcast with a null path, so the listener learns
        // the choice ended.
        if (requestCode == File_Chooser && resultCode == Activity.RESULT_CANCELED) {
            //如果用户取消了，返回一个null
            Intent it = new Intent();
            it.setAction(FileChooserReceiver.Action);
            String path = null;
            it.putExtra("fileFullName", path);
            sendBroadcast(it);
        } else {

            // Other request codes, such as the image picker's, are not handled here.
            if (requestCode == File_Chooser) {
                Uri result = null;
                // A gallery or file manager result carries its Uri in the returned data.
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                // An OK result without a Uri is taken to be the camera, which wrote to
                // mCameraFilePath; the file is used only if it exists.
                if (result == null && resultCode == RESULT_OK) {
                    File cameraFile = new File(mCameraFilePath);
                    if (cameraFile.exists()) {
                        result = Uri.fromFile(cameraFile);
                        // 通知图库更新
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(scanIntent);
                    }
                }
                //发送广播
                Intent it = new Intent();
                it.setAction(FileChooserReceiver.Action);
                // UriUtil.getPath turns the Uri into a file path; when it gives null for a
                // non-null Uri, the Uri string is sent instead.
                String resultPath = UriUtil.getPath(this.getApplicationContext(), result);
                // result can still be null here, for an unknown result code or a missing camera
                // file, and is then passed to UriUtil.getPath as is.
                if (resultPath == null && result != null) {
                    resultPath = result.toString();
                }
                it.putExtra("fileFullName", resultPath);
                sendBroadcast(it);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //打开提示框系列
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 显示自定义布局的提示框
     *
     * @param contentViewID
     * @param isCancelable  是否在Dialog内部点击其他区域让其消失
     * @return
     */
    public Dialog showSimpleCustomDialogMessage(int contentViewID, boolean isCancelable) {
        // Theme 0 counts as the light theme and chooses the light dialog style.
        boolean isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0;
        com.rey.material.app.Dialog.Builder builder = new SimpleDialog.Builder(isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog);
        builder.contentView(contentViewID);
        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(isCancelable);
        fragment.show(getSupportFragmentManager(), null);
        // Running the pending transaction at once shows the fragment now, so the builder has built
        // its dialog before getDialog is read.
        getSupportFragmentManager().executePendingTransactions();
        return builder.getDialog();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //网络监听
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void onNetworkStateChange(Context context, Intent intent, boolean isWifi, boolean isNetworkAvailable, String message){}

    @Override
    protected void onResume() {
        super.onResume();
        //注册网络状态监听广播
        if (UIApplication.isNetworkStateReceiver() && androidNetConnectionChangeStateReceiver != null && netStateReceiver != null) {
            // The system connectivity broadcast goes to the Android-level receiver, and this
            // library's own action goes to netStateReceiver, which calls onNetworkStateChange.
            registerReceiver(androidNetConnectionChangeStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registerReceiver(netStateReceiver, new IntentFilter(NetStateReceiver.Action));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //卸载网络监听广播
        if (UIApplication.isNetworkStateReceiver() && androidNetConnectionChangeStateReceiver != null && netStateReceiver != null) {
            unregisterReceiver(androidNetConnectionChangeStateReceiver);
            unregisterReceiver(netStateReceiver);
        }
    }


}
