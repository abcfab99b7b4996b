/*
 * Base fragment that wraps a subclass's content layout in a shared frame with a title bar, back
 * button and right-hand custom area, and lays loading, empty and error layers over that content.
 * The first onCreateView builds the frame, inflates the layout set by setContextView into it, sets
 * up two image caches and the status layers, then calls the init hook. HTTP calls go through
 * httpGet, httpPost or httpHelp: they show the loading layer, check reachability in HttpSend, send
 * with the shared HttpUtils and track each handle so onDestroy can cancel it. A success hides the
 * layers after a short delay; a failure shows the error layer, and a click on it retries the
 * request.
 */
package frame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.UIApplication;

import com.example.menhoo.menhoolibrary.R;
import com.example.menhoo.toollibrary.common.assist.IMEHelper;
import com.example.menhoo.toollibrary.common.assist.Network;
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
import com.rey.material.widget.ProgressView;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.List;

import receiver.NetStateReceiver;

/**
 * Subclasses call setContextView before the view is created and do their own setup in init(), once
 * all frame views exist.
 */
public class UIFragment extends Fragment {
    /**
     * Kept across onCreateView calls, so the frame is built only once per fragment instance; later
     * calls detach and return it.
     */
    public View rootView;

    /**
     * Same view as frame_ui_context, since both are looked up by R.id.frame_ui_context; the status
     * layers attach to it.
     */
    public LinearLayout minaLinearLayout;//最外层显示的布局  子布局需要添加到此布局上
    public LayoutInflater inflater;
    /**
     * Application context taken from the inflater in onCreateView, so it is null until then; used
     * for inflation, image caches and broadcasts.
     */
    public Context context;

    private LinearLayout frame_ui_context;//内容布局
    private RelativeLayout frame_ui_title;//标题布局
    private LinearLayout frame_ui_layout_custom_cnx;//右上角自定义区域

    private TextView frame_ui_tv_title_text;
    private ImageButton frame_ui_btn_back;

    /**
     * Read only in the first onCreateView; changing it afterwards does not change the shown
     * content.
     */
    public int viewLayoutID;//需要加载的布局文件ID

    /**
     * Takes effect only if set before createLoadingLayer inflates the loading layer.
     */
    public void setLoadingView(int resID) {
        this.loadingViewResID = resID;
    }

    /**
     * Null until the status layout has asked the layer creator for its loading layer.
     */
    public View getLoadingView() {
        return loadingView;
    }

    private BitmapUtils bitmapLoader;

    private View loadingView;
    private View errorView;
    private View emptyView;
    /**
     * In milliseconds; applied as both the current and the default cache expiry in onCreateView.
     */
    private long Http_CacheTime = 5000L;//缓存时间
    private int Http_Timeout = UIApplication.NetWorkTimeOut;//连接超时时间
    /**
     * Delay in milliseconds before hideRun runs after a successful response, so the loading layer
     * stays briefly visible.
     */
    private long loadingHideTime = 700;//Loading的显示时间
    private Handler handler = new Handler();
    /**
     * Set by showError and read when the error layer is clicked; it stays set after later calls.
     */
    private IReturnObject<String> errorViewCall = null;
    private HttpUtils http = new HttpUtils(Http_Timeout);
    private BitmapUtils iconLoader;
    /**
     * Handles of requests that HttpSend actually sent; onDestroy sets it to null, and HttpSend's
     * callback checks that to drop late results.
     */
    private List<HttpHandler> httpHandlerList = new ArrayList<HttpHandler>();
    private GenericStatusLayout genericStatusLayout;
    private GenericStatusLayout.ILayerCreator layerCreator;
    private int loadingViewResID = R.layout.frame_ui_loading;
    private int emptyViewResID = R.layout.frame_ui_empty;
    private int errorViewResID = R.layout.frame_ui_error;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Cancels every tracked request, then nulls the list, which also marks the fragment as
     * destroyed for pending reachability checks; any exception here is swallowed so destruction
     * continues.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (httpHandlerList != null)
                for (HttpHandler httpHandler : httpHandlerList) {
                    if (httpHandler != null)
                        httpHandler.cancel();
                }
            httpHandlerList.removeAll(httpHandlerList);
            httpHandlerList = null;
        } catch (Exception e) {

        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the first call builds the frame; later calls reuse the cached view and whatever
        // state it holds.
        if (rootView == null) {
            this.inflater = inflater;
            context = inflater.getContext().getApplicationContext();
            rootView = inflater.inflate(R.layout.frame_ui, null);
            minaLinearLayout = (LinearLayout) rootView.findViewById(R.id.frame_ui_context);

            try {
                // Inflation errors, such as viewLayoutID still being 0 because setContextView was
                // never called, are logged and leave the content area empty.
                View.inflate(context, viewLayoutID, minaLinearLayout);//加载进去
            } catch (Exception e) {
                LogUtils.e(e.getMessage() + "");
            }
            //设置下载的缓存时间

            http.configCurrentHttpCacheExpiry(Http_CacheTime);

            http.configDefaultHttpCacheExpiry(Http_CacheTime);
            // Two separate BitmapUtils caches, one for general images and one for icons, each in
            // its own app cache directory.
            bitmapLoader = initBitmapUtils(UIApplication.getAppCachePath(context));
            iconLoader = initBitmapUtils(UIApplication.getAppIconCachePath(context));

            frame_ui_context = (LinearLayout) rootView.findViewById(R.id.frame_ui_context);
            frame_ui_title = (RelativeLayout) rootView.findViewById(R.id.frame_ui_title);
            frame_ui_layout_custom_cnx = (LinearLayout) rootView.findViewById(R.id.frame_ui_layout_custom_cnx);
            frame_ui_btn_back = (ImageButton) rootView.findViewById(R.id.frame_ui_btn_back);
            frame_ui_tv_title_text = (TextView) rootView.findViewById(R.id.frame_ui_tv_title_text);

            // The back button passes the press on to the host activity's back handling.
            frame_ui_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });


            //注入控件
            ViewUtils.inject(this, rootView);
            // The status layers must attach after minaLinearLayout is found and before init(), so
            // subclasses can call showLoading or the http helpers from init().
            initGenericStatusLayout();
            init();
        }
        // A reused rootView may still sit in the previous container, and Android will not add a
        // view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    private BitmapUtils initBitmapUtils(String cachePath) {
        return new BitmapUtils(context, cachePath);
    }

    /**
     * Shows the content with the app-wide animation set; hideContent uses GONE, so the hidden area
     * takes no space.
     */
    public void showContent() {
        minaLinearLayout.setVisibility(View.VISIBLE);
        minaLinearLayout.startAnimation(UIApplication.getAnimationSet());
    }

    public void hideContent() {
        minaLinearLayout.setVisibility(View.GONE);
    }

    public BitmapUtils getBitmapLoader() {
        return bitmapLoader;
    }

    public BitmapUtils getIconLoader() {
        return iconLoader;
    }

    /**
     * 设置内容布局ID
     *
     * @param layout
     */
    public void setContextView(int layout) {
        viewLayoutID = layout;
    }

    /**
     * 设置右上角的自定义布局
     *
     * @param layoutResID
     */
    public void setCustomRightButton(int layoutResID) {
        // Needs onCreateView to have run so the custom area and context exist; each call appends
        // another inflated layout rather than replacing the last.
        try {

            View.inflate(context, layoutResID, frame_ui_layout_custom_cnx);//加载进去
        } catch (Exception e) {
            LogUtils.e(e.getMessage() + "");
        }

    }

    /**
     * 设置是否显示标题栏
     *
     * @param isShow
     */
    public void setTitleDisplay(boolean isShow) {
        if (isShow) {
            frame_ui_title.setVisibility(View.VISIBLE);
        } else {
            frame_ui_title.setVisibility(View.GONE);
        }
    }

    /**
     * A hidden back button uses INVISIBLE rather than GONE, so it keeps its space in the title
     * bar.
     */
    public void setBtnBackDisplay(boolean isShow) {
        if (isShow) {
            frame_ui_btn_back.setVisibility(View.VISIBLE);
        } else {
            frame_ui_btn_back.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置标题文本
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        frame_ui_tv_title_text.setText(title);
    }

    /**
     * 设置标题文本
     *
     * @param titleId
     */
    public void setTitle(int titleId) {
        // getString needs the fragment to be attached to an activity.
        frame_ui_tv_title_text.setText(getString(titleId));
    }

    /**
     * Hook called once at the end of the first onCreateView, after the frame views, injection and
     * status layers are ready; empty here.
     */
    public void init() {

    }

    public View getRootView() {
        return rootView;
    }

    public DbUtils getDB() {
        return UIApplication.getDB();
    }

    /**
     * Returns the inflater saved in onCreateView, which is null before that call.
     */
    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    //加载loadingview错误view情况view动画
    public void initGenericStatusLayout() {
        // The layer creator inflates each status view from the resource IDs current at the time
        // the layer is created.
        genericStatusLayout = new GenericStatusLayout(context);
        layerCreator = new GenericStatusLayout.ILayerCreator() {
            @Override
            public View createLoadingLayer() {
                loadingView = getLayoutInflater().inflate(loadingViewResID, null);
                // The empty listener makes the loading layer clickable, so it takes the taps and
                // the content beneath cannot be clicked while loading.
                loadingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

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
                // The listener is added only if a callback is already set when the layer is
                // created; the inner check reads the field at click time, so the latest callback
                // from showError runs.
                if (errorViewCall != null)
                    errorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (errorViewCall != null)
                                errorViewCall.returnResult("");
                        }
                    });
                return errorView;
            }
        };
        genericStatusLayout.setLayerCreator(layerCreator);
        genericStatusLayout.attachTo(minaLinearLayout);


    }

    public void showLoading() {
        // Cancels any delayed hideAll left from an earlier success first; otherwise it could fire
        // and hide this new loading layer.
        handler.removeCallbacks(hideRun);
        hideError();
        hideEmpty();
        IMEHelper.hideIME(getActivity(), true);
        genericStatusLayout.showLoading();

        // loadingView may still be null if the layer has not been created, so the progress bar is
        // started only when the view exists.
        if (loadingView != null) {
            ProgressView pv_linear_colors = (ProgressView) loadingView.findViewById(R.id.progress_pv_linear_colors);

            if (pv_linear_colors != null)
                pv_linear_colors.start();
        }

    }

    public void hideLoading() {
        if (loadingView != null) {
            ProgressView pv_linear_colors = (ProgressView) loadingView.findViewById(R.id.progress_pv_linear_colors);

            if (pv_linear_colors != null)
                pv_linear_colors.stop();
        }
        genericStatusLayout.hideLoading();
    }


    public void showEmpty() {
        hideAll();
        genericStatusLayout.showEmpty();
    }

    public void hideEmpty() {
        genericStatusLayout.hideEmpty();
    }

    /**
     * hideAll runs first so only the error layer is shown; the callback is stored before the layer
     * appears so a click can reach it.
     */
    public void showError(IReturnObject<String> iReturnObject) {
        hideAll();
        this.errorViewCall = iReturnObject;
        genericStatusLayout.showError();
    }

    public void hideError() {
        genericStatusLayout.hideError();
    }

    Runnable hideRun = new Runnable() {
        @Override
        public void run() {
            hideAll();
        }
    };

    /**
     * Schedules hideRun; after a success with loadingHideTime 700, the layers stay for 0.7 s
     * unless showLoading or hideAll() cancels the pending run.
     */
    public void hideAll(long delayMillis) {
        handler.postDelayed(hideRun, delayMillis);
    }


    /**
     * Clears any pending delayed hide, hides every layer and closes the soft keyboard.
     */
    public void hideAll() {
        handler.removeCallbacks(hideRun);
        hideError();
        hideEmpty();
        hideLoading();
        IMEHelper.hideIME(getActivity(), true);
    }


    /**
     * Wraps a string callback: on success returnObj gets the body and the layers hide 700 ms
     * later; on failure returnObj gets null and the error layer is shown. Clicking that layer
     * resends the same request, so returnObj must accept null and may be called again on each
     * retry.
     */
    private void httpHelp(final HttpRequest.HttpMethod GetOrPost,
                          final String url, RequestParams params, final IReturnObject<String> returnObj) {
        httpHelp(GetOrPost, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {


            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onCancelled() {
                LogUtils.d("url:" + url + ":请求已经取消");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                LogUtils.d(responseInfo.result + "");


                if (returnObj != null) {
                    returnObj.returnResult(responseInfo.result);
                }
                hideAll(loadingHideTime);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                showError(new IReturnObject<String>() {
                    @Override
                    public void returnResult(String result) {

                        // The retry takes the normal path again, so it shows loading and rechecks
                        // reachability.
                        httpHelp(GetOrPost, url, params, returnObj);
                    }
                });
                if (returnObj != null) {
                    returnObj.returnResult(null);
                }
                LogUtils.e(s + "");

            }
        });
    }

    /**
     * This default overload shows the loading layer before sending.
     */
    public void httpHelp(HttpRequest.HttpMethod GetOrPost, String url, RequestParams params, RequestCallBack callBack) {
        httpHelp(GetOrPost, url, params, callBack, true);
    }

    /**
     * With isShowLoading false, nothing on this path shows the loading layer; the callback alone
     * handles the UI.
     */
    public void httpHelp(HttpRequest.HttpMethod GetOrPost, String url, RequestParams params, RequestCallBack callBack, boolean isShowLoading) {
        if (isShowLoading)
            showLoading();
        HttpSend(GetOrPost, url, params, callBack);
    }

    //网络请求接口 添加判断网络是否可用

    public void HttpSend(final HttpRequest.HttpMethod GetOrPost,
                         final String url, final RequestParams params, final RequestCallBack callBack) {

        // The check is asynchronous; the request is sent, and its handle tracked, only after it
        // reports the server reachable. Each check broadcasts the network state to
        // NetStateReceiver. A fragment destroyed before the check ends sends nothing.
        Network.isNetworkAvailable(context, url, new com.example.menhoo.toollibrary.android.async.IReturnObject<Boolean>() {
            @Override
            public void returnResult(Boolean isNetwork) {
                if (httpHandlerList == null)
                    return;
                if (isNetwork) {
                    Intent it = new Intent();
                    it.setAction(NetStateReceiver.Action);
                    it.putExtra("isNetworkAvailable", true);
                    it.putExtra("message", getString(R.string.available_network_title));
                    context.sendBroadcast(it);//发送广播通知网络状态

                    // The handle is kept so onDestroy can cancel the request.
                    HttpHandler handle = http.send(GetOrPost, url, params, callBack);
                    httpHandlerList.add(handle);
                } else {
                    String message = getString(R.string.no_conn_server);
                    Intent it = new Intent();
                    it.setAction(NetStateReceiver.Action);
                    it.putExtra("isNetworkAvailable", false);
                    it.putExtra("message", message);
                    context.sendBroadcast(it);//发送广播通知网络状态
                    // An unreachable server is passed to the caller's onFailure with the
                    // no_conn_server message, so the private httpHelp wrapper shows the error
                    // layer and offers a retry.
                    callBack.onFailure(new HttpException(message), message);
                }

            }
        });


    }

    /**
     * Shortcut without request parameters; the loading layer is still shown.
     */
    public void httpHelp(final HttpRequest.HttpMethod GetOrPost,
                         final String url, RequestCallBack callBack) {
        httpHelp(GetOrPost, url, null, callBack);
    }

    /**
     * 获取服务器的返回数据
     *
     * @param url
     * @param params
     * @param returnObj
     */

    public void httpGet(String url, RequestParams params, final IReturnObject<String> returnObj) {
        // GET through the wrapping callback: loading is shown, then returnObj gets the body, or
        // null on failure.
        httpHelp(HttpRequest.HttpMethod.GET, url, params, returnObj);

    }

    public void httpGet(String url, final IReturnObject<String> returnObj) {
        // Null params sends the request without parameters.
        httpGet(url, null, returnObj);
    }


    public void httpPost(String url, RequestParams params, final IReturnObject<String> returnObj) {
        // Same flow as httpGet, but with the POST method.
        httpHelp(HttpRequest.HttpMethod.POST, url, params, returnObj);

    }

    public void httpPost(String url, final IReturnObject<String> returnObj) {
        // Null params sends the request without parameters.
        httpPost(url, null, returnObj);
    }


}
