/*
 * Shows the installed version, checks a remote update service for a newer build, downloads the
 * chosen APK and starts its install. onCreate downloads at once when the launching intent carries
 * both a version and a url; otherwise it runs getData, which calls the static CheckUpdate, picks
 * the highest eligible version from the JSON reply and compares it with the installed one through
 * compareVersion. download reports start, progress, finish and error as broadcasts tagged with
 * Tag, and the listener set in onCreate acts only on that tag, moving the screen through the step
 * methods to stepFinish and installAPK. Running downloads are kept in downloadList by tag so that
 * cancelDownload, called on back, can stop them.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.AndroidUtil;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.widget.ProgressView;

import interfaces.IDownLoadListener;
import interfaces.IReturnObject;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import org.json.JSONArray;
import org.json.JSONObject;

import receiver.DownloadErrorReceiver;
import receiver.DownloadFinishReceiver;
import receiver.DownloadLoadingReceiver;
import receiver.DownloadStartReceiver;

public class UploadApp extends AppActivity {

    /**
     * Key for this screen's download in downloadList and the tag put into every broadcast that
     * download sends, so the listener can ignore other downloads' broadcasts.
     */
    public static String Tag = "UploadApp";

    TextView textViewVer = null;
    TextView textViewCurrVerIsNew = null;
    TextView textViewProgress = null;
    ProgressView progress = null;
    Button button = null;
    LinearLayout linearLayoutVersion = null;
    FrameLayout frameLayoutUploading = null;
    ImageButton titlebar_btn_back = null;
    TextView AppDesc = null;
    ImageView AppIconBackground = null;
    ImageView AppIconTitle = null;

    /**
     * Filled from the launching intent's extras; VERSION and URL together decide whether onCreate
     * skips the version check.
     */
    String VERSION = null;
    String URL = null;
    String VERSION_INFO = null;

    /**
     * Maps a tag to its running download handler; a second download under the same tag replaces
     * the earlier handler, which then can no longer be cancelled through this map.
     */
    protected Map<String, HttpHandler> downloadList = new HashMap<String, HttpHandler>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_app);
        try {
            textViewVer = (TextView) findViewById(R.id.textViewVer);
            textViewCurrVerIsNew = (TextView) findViewById(R.id.textViewCurrVerIsNew);
            textViewProgress = (TextView) findViewById(R.id.textViewProgress);
            progress = (ProgressView) findViewById(R.id.progress);
            button = (Button) findViewById(R.id.button);
            linearLayoutVersion = (LinearLayout) findViewById(R.id.linearLayoutVersion);
            frameLayoutUploading = (FrameLayout) findViewById(R.id.frameLayoutUploading);
            titlebar_btn_back = (ImageButton) findViewById(R.id.titlebar_btn_back);
            AppDesc = (TextView) findViewById(R.id.AppDesc);
            AppIconBackground = (ImageView) findViewById(R.id.AppIconBackground);
            AppIconTitle = (ImageView) findViewById(R.id.AppIconTitle);

            // Starts with a check; after a newer version is found, getData replaces this listener
            // with one that downloads.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getData();
                }
            });
            titlebar_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }

        String version = AndroidUtil.getVerName(this);
        textViewVer.setText(version);
        try {
            // getExtras can be null when the activity is started without extras; the catch then
            // leaves all three fields null, which sends onCreate down the check path.
            VERSION = getIntent().getExtras().getString("version");
            URL = getIntent().getExtras().getString("url");
            VERSION_INFO = getIntent().getExtras().getString("version_info");
        } catch (Exception e) {
        }

        setTitleDisplay(false);
        initImage();

        // Each callback compares the broadcast's tag with Tag first, so progress from downloads
        // started elsewhere does not touch this screen.
        setDownLoadReceiverHandle(new IDownLoadListener() {
            @Override
            public void DownloadStart(Context context, Intent intent, String sourceUrl, String tag) {
                if (tag.equalsIgnoreCase(Tag)) {
                    textViewProgress.setText("0");
                    progress.setProgress(0);
                    progress.start();

                    stepUploading();
                    LogUtils.e("DownloadStart");
                }
            }

            @Override
            public void DownloadLoading(Context context, Intent intent, String sourceUrl, long total, long current, String tag) {
                if (tag.equalsIgnoreCase(Tag)) {
                    // Dividing by 1.0f forces float division; for example current 512 of total
                    // 2048 gives 0.25, shown as "25" and passed as 0.25 to the progress view.
                    float val = (current / 1.0f / total);
                    textViewProgress.setText((int) (val * 100.0f) + "");
                    progress.setProgress(val);
                    LogUtils.e("DownloadLoading:" + (int) (val * 100.0f));
                }
            }

            @Override
            public void DownloadFinish(Context context, Intent intent, String sourceUrl, String filePath, String tag) {
                LogUtils.e("DownloadFinish");
                if (tag.equalsIgnoreCase(Tag)) {
                    try {
                        // The finished file is moved to a fixed name in the app download folder,
                        // so the installer always opens the same path.
                        String fullPath = AppApplication.getAppDownLoadAppPath(UploadApp.this, false) + "/newVersion.apk";

                        File file = new File(filePath);
                        if (file.exists() && !(Check.isEmpty(fullPath))) {
                            file.renameTo(new File(fullPath));
                        }
                        stepFinish(fullPath);
                    } catch (Exception e) {
                        LogUtils.e("" + e.getMessage());
                    }
                }
            }

            @Override
            public void DownloadCancelled(Context context, Intent intent, String sourceUrl, String tag) {
                LogUtils.e("DownloadCancelled");
                if (tag.equalsIgnoreCase(Tag)) {
                }
            }

            @Override
            public void DownloadError(Context context, Intent intent, String sourceUrl, String msg,
                                      String tag) {
                LogUtils.e("DownloadError:" + msg);
                if (tag.equalsIgnoreCase(Tag)) {
                }
            }
        });

        // Both values must be present to download directly; if either is empty the screen first
        // asks the server for the latest version.
        if (!Check.isEmpty(VERSION) && !Check.isEmpty(URL)) {
            //直接下载
            download(Tag, URL, AppApplication.getAppDownLoadAppPath(this, URL));
            stepUploading();
        } else {
            //检测最新版本信息
            stepInit();
            getData();
        }
    }

    /**
     * Checking state: version block shown, progress frame hidden, button visible but disabled
     * until CheckUpdate answers.
     */
    void stepInit() {
        textViewCurrVerIsNew.setText("正在检查版本信息");
        linearLayoutVersion.setVisibility(View.VISIBLE);
        frameLayoutUploading.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(false);
        button.setText("检查中...");
    }

    /**
     * Up-to-date state; the button keeps the enabled "check update" label and click handler set by
     * getData's callback, so the user can check again.
     */
    void stepHeightVersion() {
        textViewCurrVerIsNew.setText("已经是最新版本");
        String version = AndroidUtil.getVerName(this);
        textViewVer.setText(version);
        linearLayoutVersion.setVisibility(View.VISIBLE);
        frameLayoutUploading.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Download state: only the progress frame is shown and the button is hidden, so no second
     * download can be started from it.
     */
    void stepUploading() {
        linearLayoutVersion.setVisibility(View.GONE);
        frameLayoutUploading.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
    }

    /**
     * The button is rewired to install so the user can reopen the installer if the prompt opened
     * at the end of this method is dismissed.
     */
    void stepFinish(final String path) {
        linearLayoutVersion.setVisibility(View.GONE);
        frameLayoutUploading.setVisibility(View.VISIBLE);
        button.setText("点击更新");
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                installAPK(path);
            }
        });
        installAPK(path);
    }

    /**
     * Any failure to start the installer, such as a missing file, is shown to the user as a toast
     * instead of crashing.
     */
    void installAPK(final String path) {
        try {
            AndroidUtil.installApkWithPrompt(new File(path), this);
        } catch (Exception e) {
            MessageUtil.showShortToast(this, "" + e.getMessage());
        }
    }

    /**
     * Sends a GET to the update service with the app's unique name as the "name" query parameter;
     * the callback receives the response body, or null when the body is empty or the request
     * fails, and a null callback is allowed.
     */
    public static void CheckUpdate(final IReturnObject<String> function) {
        String appName = AppApplication.getAppKeyValueSet().readAppSetPreferences("AppUniquenessName");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("name", appName);

        HttpUtils http = new HttpUtils(UIApplication.NetWorkTimeOut);
        LogUtils.e("版本更新url:" + HttpUrlConstant.getWebSiteFullUrl("http://update-store.example/Package/CheckVersion"));
        LogUtils.e("版本更新参数:" + appName);
        http.send(HttpRequest.HttpMethod.GET,
                HttpUrlConstant.getWebSiteFullUrl("http://update-store.example/Package/CheckVersion"),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        LogUtils.e("检测更新：" + result);
                        if (!Check.isEmpty(result)) {
                            if (function != null) {
                                function.returnResult(result);
                            }
                        } else {
                            if (function != null) {
                                function.returnResult(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (function != null) {
                            function.returnResult(null);
                        }
                    }
                });
    }

    /**
     * 获取数据
     */
    void getData() {
        // The button is disabled for the length of the request so repeated taps do not start
        // parallel checks; the callback re-enables it in every case.
        button.setEnabled(false);
        button.setText("检查中...");
        CheckUpdate(new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                button.setEnabled(true);
                button.setText("检查更新");
                try {
                    if (result != null) {
                        JSONObject tempHeightVer = null;
                        String IsDownloadUpdateTestApk = AppApplication.getAppKeyValueSet().readAppSetPreferences("IsDownloadUpdateTestApk");
                        String appName = AppApplication.getAppKeyValueSet().readAppSetPreferences("AppUniquenessName");

                        // The reply is expected to be an object keyed by the app's unique name,
                        // holding a "Versions" array whose entries have Type, Version, Url and
                        // Note; a missing key throws and ends in the "check failed" toast.
                        JSONObject jsonObject = new JSONObject(result);

                        JSONObject appJson = jsonObject.getJSONObject(appName);
                        JSONArray Versions = appJson.getJSONArray("Versions");

                        for (int i = 0; i < Versions.length(); i++) {
                            JSONObject versionJson = Versions.getJSONObject(i);
                            // Entries of Type "T" are skipped unless the IsDownloadUpdateTestApk
                            // preference is "true".
                            if (!IsDownloadUpdateTestApk.equalsIgnoreCase("true") && versionJson.getString("Type").equalsIgnoreCase("T")) {
                                continue;
                            }

                            // Keeps the entry with the highest Version seen so far; an entry is
                            // only taken over the current best when compareVersion reports it
                            // newer, so among equal versions the first one wins.
                            if (tempHeightVer == null) {
                                tempHeightVer = versionJson;
                            } else {
                                String oldVer = tempHeightVer.getString("Version");
                                String newVer = versionJson.getString("Version");
                                if (!Check.isEmpty(oldVer) && !Check.isEmpty(newVer)) {
                                    if (compareVersion(newVer, oldVer) == 1)
                                        tempHeightVer = versionJson;
                                }
                            }
                        }

                        String currVersion = AndroidUtil.getVerName(UploadApp.this);

                        // An update is offered only when the best entry is strictly newer than the
                        // installed version name; otherwise, including when no entry passed the
                        // filter, the screen shows the up-to-date state.
                        if (tempHeightVer != null && compareVersion(tempHeightVer.getString("Version"), currVersion) == 1){
                            final String url = tempHeightVer.getString("Url");
                            final String ver = tempHeightVer.getString("Version");
                            final String note = tempHeightVer.getString("Note");

                            textViewCurrVerIsNew.setText("发现新版本:" + ver);

                            // Tapping the version block shows the release note of the found
                            // version.
                            linearLayoutVersion.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showSimpleDialogMessage(note, true);
                                }
                            });

                            button.setText("立即更新");
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    download(Tag, url, AppApplication.getAppDownLoadAppPath(UploadApp.this, url));
                                    stepUploading();
                                }
                            });
                        } else{
                            //已经是最新版本
                            stepHeightVersion();
                        }
                    } else {
                        MessageUtil.showShortToast(UploadApp.this, "检查失败");
                    }
                } catch (Exception e) {
                    LogUtils.e("" + e.getMessage());
                    MessageUtil.showShortToast(UploadApp.this, "检查失败");
                }
            }
        });
    }

    //1 oldVer 较新
    //-1 oldVer 较旧
    //0 oldVer == newVer
    public static int compareVersion(String oldVer, String newVer) {
        // These plain digit values parse outside the try, so a non-numeric part throws to the
        // caller; they remain the result only if the padded parsing below fails.
        int oldVerInt = Integer.parseInt(oldVer.replace(".", ""));
        int newVerInt = Integer.parseInt(newVer.replace(".", ""));
        try {
            String oldStr = "";
            // Each one-digit part is padded to two digits before joining; for example "1.2.10"
            // becomes "010210", that is 10210, and "1.3" becomes "0103", that is 103.
            String[] oldArray = oldVer.split("\\.");
            for (String item : oldArray) {
                if (item.length() == 1)
                    oldStr += ("0" + item);
                else
                    oldStr += (item);
            }
            oldVerInt = Integer.parseInt(oldStr);

            String newStr = "";
            String[] newArray = newVer.split("\\.");
            for (String item : newArray) {
                if (item.length() == 1)
                    newStr += ("0" + item);
                else
                    newStr += (item);
            }
            newVerInt = Integer.parseInt(newStr);
            // The shorter version is scaled by 100 per missing part so both have the same width;
            // "1.3" becomes 10300, which beats 10210, so "1.3" is newer than "1.2.10".
            for (int i = oldArray.length; i < newArray.length; i++) oldVerInt *= 100;
            for (int i = newArray.length; i < oldArray.length; i++) newVerInt *= 100;

        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }

        // Returns 1 when the first argument is larger, 0 only when the two strings are identical,
        // and -1 otherwise, including when the numbers match but the strings differ, such as
        // "1.02" and "1.2".
        return oldVerInt <= newVerInt ? newVer.equals(oldVer) ? 0 : -1 : 1;
    }

    public void download(final String tag, final String url, String sd_file_name) {

        try {
            // Any earlier file at the target path is deleted first so the new download starts from
            // an empty file.
            File fileDir = new File(sd_file_name);
            if (fileDir.exists()) {
                fileDir.delete();
            }
            LogUtils.d("删除历史升级APK,并且请求最新的更新APK文件");
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Each callback below turns a download event into a broadcast carrying the request URL and
        // the tag, which the listener registered in onCreate picks up.
        HttpHandler<File> handler = http.download(url, sd_file_name,
                params, true, true,
                new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        this.setRate(200);
                        LogUtils.d("开始下载:");

                        Intent it = new Intent();
                        it.setAction(DownloadStartReceiver.Action);
                        it.putExtra("url", this.getRequestUrl());
                        it.putExtra("tag", tag);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        LogUtils.d("当前下载:" + current + "/" + total);

                        Intent it = new Intent();
                        it.setAction(DownloadLoadingReceiver.Action);
                        it.putExtra("url", this.getRequestUrl());
                        it.putExtra("tag", tag);
                        it.putExtra("total", total);
                        it.putExtra("current", current);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        LogUtils.d("下载成功:" + responseInfo.result.getPath());

                        Intent it = new Intent();
                        it.setAction(DownloadFinishReceiver.Action);
                        it.putExtra("url", this.getRequestUrl());
                        it.putExtra("tag", tag);
                        // The saved path is URL-decoded before it is sent, turning percent escapes
                        // and plus signs back into plain characters so the listener can open the
                        // file by that path.
                        it.putExtra("filePath", URLDecoder.decode(responseInfo.result.getPath()));
                        sendBroadcast(it);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.d("下载错误:" + msg);
                        Intent it = new Intent();
                        it.setAction(DownloadErrorReceiver.Action);
                        it.putExtra("url", this.getRequestUrl());
                        it.putExtra("tag", tag);
                        it.putExtra("msg", msg);
                        sendBroadcast(it);
                    }
                });
        // Stored after the request is started, so cancelDownload can find it by the same tag.
        downloadList.put(tag, handler);
    }

    @Override
    public void cancelDownload(String tag) {
        HttpHandler httpHandler = downloadList.get(tag);
        if (httpHandler != null) {
            httpHandler.cancel();
            downloadList.remove(tag);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the screen stops this screen's download as well.
        cancelDownload(Tag);
    }

    void initImage() {
        try {
            AppDesc.setText(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppDesc"));
            String AppIconTitleVal = AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIconTitle");
            String AppIconBackgroundVal = AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIconBackground");

            // The stored name "app_icon_title.png" selects the bundled raw image, drawn with
            // corners rounded by 15; any other value is treated as a site path and loaded through
            // the icon loader.
            if (AppIconTitleVal.equalsIgnoreCase("app_icon_title.png")) {
                // try-with-resources closes the raw resource stream once the bitmap is decoded.
                try (InputStream in = getResources().openRawResource(R.raw.app_icon_title)) {
                    AppIconTitle.setImageBitmap(
                            BitmapUtil.getRoundedCornerBitmap(
                                    BitmapFactory.decodeStream(in),
                                    15.0f)
                    );
                }
            } else {
                getIconLoader().display(AppIconTitle, HttpUrlConstant.getWebSiteFullUrl(AppIconTitleVal));
            }

            // Same rule for the background icon, but the bundled image is shown without rounding.
            if (AppIconBackgroundVal.equalsIgnoreCase("app_icon_background.png")) {
                try (InputStream in = getResources().openRawResource(R.raw.app_icon_background)) {
                    AppIconBackground.setImageBitmap(
                            BitmapFactory.decodeStream(in)
                    );
                }
            } else {
                getIconLoader().display(AppIconBackground, HttpUrlConstant.getWebSiteFullUrl(AppIconBackgroundVal));
            }
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
    }
}
