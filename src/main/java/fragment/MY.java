/*
 * Drives the user's "my" screen: it shows the logged-in user's name, department and rounded
 * avatar, and wires each menu row to an action. init looks up every view from rootView, attaches
 * the click and switch listeners, fills the user fields from AppApplication.getLoginUser, restores
 * both switches from the app key-value preferences and applies the new-version badge. getCacheSize
 * supplies the cache size to both onResume and the clear-cache row, so the label and the toast
 * show the same two-decimal MB value. The check-version row goes through a permission request, and
 * a granted result opens the upload screen through mPermissionGrant. The exit row runs a confirmed
 * logout chain that ends by closing all activities and showing login.
 */
package fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.About;
import app.AllApp;
import app.ChangePassword;
import app.Main;
import app.MyDownload;
import app.UploadApp;

import application.AppApplication;
import application.UIHttpURL;

import com.example.menhoo.toollibrary.common.assist.Network;
import com.example.menhoo.toollibrary.common.helper.ExitAppUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.io.FileUtils;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.widget.Switch;

import custom.BadgeView;
import custom.ScaleImagesActivity;

import interfaces.IReturnObject;

import java.io.File;
import java.text.DecimalFormat;

import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.ImageInfo;
import model.LoginUser;
import model.TabModel;

import service.DownLoadService;
import service.SignalrService;

import utils.PermissionUtils;

public class MY extends AppFragment {
    /**
     * Menu rows that act as click targets; each one is bound in init to open a screen or run an
     * action.
     */
    LinearLayout ripple_sort, ripple_down_list, ripple_change_pwd, ripple_check_new_versioin, ripple_only_wifi_upload_download,
            ripple_clear, ripple_exit, ripple_about;
    TextView textViewName, textViewDeptAndPos, textView_clear;
    ImageView imageViewUser;
    /**
     * Created in init and anchored to the check-new-version row; setNewVerTipShow does nothing
     * while this is still null.
     */
    BadgeView badgeViewNewVer;
    Switch switchWifi, switchIsDownloadTestApk;
    /**
     * Snapshot of the logged-in user taken in init; the avatar click handler reads its name and
     * image from here.
     */
    LoginUser user;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextView(R.layout.fragment_my);
    }

    @Override
    public void init() {
        super.init();
        try {
            textViewName = (TextView) rootView.findViewById(R.id.textViewName);
            textViewDeptAndPos = (TextView) rootView.findViewById(R.id.textViewDeptAndPos);
            textView_clear = (TextView) rootView.findViewById(R.id.textView_clear);
            imageViewUser = (ImageView) rootView.findViewById(R.id.imageViewUser);
            ripple_sort = (LinearLayout) rootView.findViewById(R.id.ripple_sort);
            ripple_down_list = (LinearLayout) rootView.findViewById(R.id.ripple_down_list);
            ripple_change_pwd = (LinearLayout) rootView.findViewById(R.id.ripple_change_pwd);
            ripple_check_new_versioin = (LinearLayout) rootView.findViewById(R.id.ripple_check_new_versioin);
            ripple_only_wifi_upload_download = (LinearLayout) rootView.findViewById(R.id.ripple_only_wifi_upload_download);
            switchWifi = (Switch) rootView.findViewById(R.id.switchWifi);
            switchIsDownloadTestApk = (Switch) rootView.findViewById(R.id.switchIsDownloadTestApk);
            ripple_clear = (LinearLayout) rootView.findViewById(R.id.ripple_clear);
            ripple_exit = (LinearLayout) rootView.findViewById(R.id.ripple_exit);
            ripple_about = (LinearLayout) rootView.findViewById(R.id.ripple_about);
            // The handlers below start activities with the fragment's own startActivity. The
            // avatar handler uses getAppActivity as the Intent context and applies a scale
            // transition on the hosting activity.
            ripple_change_pwd.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, ChangePassword.class);
                    MY.this.startActivity(it);
                }
            });
            ripple_check_new_versioin.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 7 is the same value that mPermissionGrant matches. Opening the
                    // next screen therefore happens only after the permission is granted, not on
                    // this click.
                    PermissionUtils.requestPermission(MY.this.getActivity(), 7, mPermissionGrant);
                }
            });
            ripple_sort.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, AllApp.class);
                    MY.this.startActivity(it);
                }
            });
            imageViewUser.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MY.this.getAppActivity(), ScaleImagesActivity.class);
                    // The ImageInfo extra is built from the user field, so this handler depends on
                    // init having already assigned user.
                    it.putExtra("imageInfo", new ImageInfo(user.EmplName, user.Image));
                    MY.this.startActivity(it);
                    MY.this.getActivity().overridePendingTransition(com.example.menhoo.menhoolibrary.R.anim.anim_scale_in,
                            com.example.menhoo.menhoolibrary.R.anim.anim_scale_out);
                }
            });
            ripple_exit.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout chain: after the user confirms, the device ID is deleted first.
                    // Everything else runs only in that deletion's callback: clear the session,
                    // save autoLogin off, delete the TabModel rows, stop SignalR, and finally
                    // reopen login.
                    MY.this.showSimpleDialogMessage("是否要退出登录?", new IReturnObject() {
                        @Override
                        public void returnResult(Object result) {
                            final String DeviceToken = AppApplication.getALiYunDeviceId();
                            MY.this.DeleteDeviceToken(DeviceToken, new IReturnObject() {
                                @Override
                                public void returnResult(Object result) {
                                    AppApplication.setSession(null);
                                    // Each cleanup step has its own try block, so a failure while
                                    // saving the user still lets the tab rows and the SignalR
                                    // service be cleared.
                                    try {
                                        LoginUser u = AppApplication.getLoginUser();
                                        u.autoLogin = false;
                                        MY.this.getDB().update(u);
                                    } catch (Exception ex) {
                                        LogUtils.e("" + ex.getMessage());
                                    }
                                    try {
                                        MY.this.getDB().deleteAll(TabModel.class);
                                        //停止后台信号服务
                                        SignalrService signalr = MY.this.getAppActivity().getSignalrService();
                                        // The service may not exist, so it is stopped only when
                                        // the host activity returns one.
                                        if (signalr != null) {
                                            signalr.StopSignalr();
                                        }
                                    } catch (Exception e) {
                                        LogUtils.e("" + e.getMessage());
                                    }
                                    //退出程序
                                    HandlerUtil.runOnUiThreadDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            ExitAppUtil.getInstance().exitAllActivity();
                                            //显示登录界面
                                            AppApplication.openLogin(MY.this.getAppActivity());
                                        }
                                    }, 400L);
                                }
                            });
                        }
                    }, true, true);
                }
            });
            ripple_clear.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null size means the cache is empty or could not be measured, so nothing is
                    // cleared. The toast reports the size measured before clearing, for example
                    // "1.50".
                    String dir_size = getCacheSize();//判断需要清除的缓存是否存在
                    if (dir_size != null) {
                        BitmapGlobalConfig bitmapGlobalConfig = BitmapGlobalConfig.getInstance(context, AppApplication.getAppCachePath(context));
                        // Clears both the in-memory and the on-disk bitmap cache under the app
                        // cache path. The label is then reset without a size, because the old
                        // figure no longer applies.
                        bitmapGlobalConfig.clearMemoryCache();//清除内存缓存
                        bitmapGlobalConfig.clearCache();//清除硬盘缓存
                        MessageUtil.showShortToast(context, "清除了: " + dir_size + "MB 缓存数据");
                        textView_clear.setText("清除缓存");
                    } else {
                        MessageUtil.showShortToast(context, "缓存已经清空");
                    }
                }
            });
            ripple_down_list.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, MyDownload.class);
                    MY.this.startActivity(it);
                }
            });
            ripple_about.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, About.class);
                    MY.this.startActivity(it);
                }
            });
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        // This code runs outside the try block above, so it relies on every view lookup there
        // having succeeded.
        badgeViewNewVer = new BadgeView(context, ripple_check_new_versioin);
        user = AppApplication.getLoginUser();
        textViewName.setText(user.EmplName);
        textViewDeptAndPos.setText(user.DeptAndPos);
        // The stored image path is turned into a full site URL. A loaded bitmap gets 15-pixel
        // rounded corners; a failed load falls back to a bundled placeholder.
        getBitmapLoader().display(imageViewUser, UIHttpURL.getWebSiteFullUrl(user.Image),
                new BitmapLoadCallBack<ImageView>() {

                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        imageView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 15.0f));
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        imageView.setImageResource(R.mipmap.untitled);
                    }
                });
        switchWifi.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                // Turning the WiFi-only switch on while not on WiFi stops all download tasks at
                // once, but only when the host activity has a download service. Turning it off
                // never stops anything.
                if (!Network.isWifi(context) && isChecked) {
                    DownLoadService downLoadService = MY.this.getAppActivity().getDownLoadService();
                    if (downLoadService != null) {
                        DownLoadService.stopAllDownloadTask(MY.this.getDB());
                    }
                }
                // The preference is stored as the string "true" or "false". The read below treats
                // any other stored value as off.
                AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppSet_IsOnlyWiFiUploadAndDownload", "" + isChecked);
            }
        });
        // The listener is registered before the stored value is applied.
        switchWifi.setChecked(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppSet_IsOnlyWiFiUploadAndDownload").equalsIgnoreCase("true"));

        switchIsDownloadTestApk.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch aSwitch, boolean isChecked) {
                // Only persists the flag; this screen does nothing else with it.
                AppApplication.getAppKeyValueSet().writeAppSetPreferences("IsDownloadUpdateTestApk", "" + isChecked);
            }
        });
        switchIsDownloadTestApk.setChecked(AppApplication.getAppKeyValueSet().readAppSetPreferences("IsDownloadUpdateTestApk").equalsIgnoreCase("true"));
        try {
            // Shows or hides the badge from the static flag on Main, which is read once per init.
            setNewVerTipShow(Main.isShowNewVerTip);
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so the label reflects cache changes made while the user was
        // on another screen.
        String dir_size = getCacheSize();
        // When there is no measurable cache, the label shows just the text without a number.
        textView_clear.setText("清除缓存  " + (dir_size == null ? "" : (dir_size + "MB")));
    }

    /**
     * Returns the app cache directory size in MB, formatted to two decimals, or null. For example,
     * 1,572,864 bytes / 1024 / 1024 = 1.5, which gives "1.50". A 4 KB directory is about 0.0039
     * MB, which formats as "0.00" and returns null. Any exception while measuring also returns
     * null.
     */
    String getCacheSize() {
        try {
            DecimalFormat df = new DecimalFormat("#0.00");//缓存大小保留两位小数
            float size = FileUtils.sizeOf(new File(AppApplication.getAppCachePath(context))) / 1024.0f / 1024.0f;
            String s = df.format(size);
            // The check is made on the formatted text rather than the raw float, so sizes too
            // small to show as a non-zero value count as empty.
            if (!s.equalsIgnoreCase("0.00"))
                return s;
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        return null;
    }

    /**
     * Public so callers outside init can toggle the badge. Before init has created the badge, the
     * call is ignored.
     */
    public void setNewVerTipShow(boolean show) {
        if (badgeViewNewVer != null) {
            if (show) {
                badgeViewNewVer.setBackgroundResource(R.drawable.corners_red_50dp);//设置背景
                badgeViewNewVer.setText("新版本");
                badgeViewNewVer.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                // The margin and position are passed to BadgeView as raw numbers, and the badge is
                // restyled on every show call.
                badgeViewNewVer.setBadgeMargin(380,36);//设置边距
                badgeViewNewVer.setBadgePosition(1);//设置位置
                badgeViewNewVer.setPadding(15, 10, 15, 10);
                badgeViewNewVer.show();
            } else {
                badgeViewNewVer.hide();
            }
        }
    }


    /**
     * 权限请求结果处理
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            //请求的权限已经被授予：
            switch (requestCode) {
                case 7:
                    Log.e("权限申请", "权限通过");
                    startActivity(new Intent(context, UploadApp.class));
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // Passes the system permission result to PermissionUtils together with mPermissionGrant,
        // so grants come back into the callback above.
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults, mPermissionGrant);
    }
}
