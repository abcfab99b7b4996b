/*
 * Shows one file passed in the intent extras as "fileInfo" and offers to download, open or play
 * it. onCreate picks an image, music or video layout from the file suffix, then registers a
 * download listener that updates a single button whose text doubles as the download state.
 * onResume rebuilds that state from the stored download record, matched by URL. Audio and video
 * play in VideoMediaPlayerView, either from a complete local copy or streamed with the session
 * added to the URL. The fields fileInfo, suffix, isError and the screen sizes are shared by the
 * listeners, callbacks and lifecycle methods.
 */
package app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import application.UIApplication;
import application.UIHttpURL;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.assist.Network;
import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.example.menhoo.toollibrary.common.utils.NumberUtil;
import com.ksy.media.widget.ui.video.VideoMediaPlayerView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;

import frame.UIActivity;

import interfaces.IDownLoadListener;
import interfaces.IReturnObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.DownloadDbModel;
import model.FileInfo;
import model.ImageInfo;

import service.DownLoadService;

/**
 * Relies on inherited helpers such as getDB, getBitmapLoader, getDownLoadService, addDownloadQueue
 * and setDownLoadReceiverHandle, all called without a receiver.
 */
public class PreviewFileInfo extends AppActivity {

    private ImageView imageViewFile;
    private TextView textViewProgress;
    private TextView textViewFileName;
    private TextView textViewFileDate;
    private TextView textViewFileSize;
    private ProgressBar progressBar;
    private Button btnDownload;
    private TableLayout tableLyout;

    private LinearLayout linearLayoutInfo;
    private LinearLayout linearLayoutDownload;
    private LinearLayout linearLayoutVideo;
    private LinearLayout linearLayoutBtnPlay;

    private ImageButton imgBtnPlay;
    private VideoMediaPlayerView videoPlayerView;
    private Button btnTest;
    private Button btnTest2;

    /**
     * The file suffix must equal one of the names in this text, split on ", ".
     */
    private String VideoFormat = "mp4, flv, ts";
    /**
     * Matching is exact, through List.contains and String.equals, so the case of the suffix must
     * agree with these names.
     */
    private String MusicFormat = "aac, mp3";

    /**
     * Read once in onCreate; if it is still null after that, onCreate finishes the activity
     * instead of calling initData.
     */
    private FileInfo fileInfo = null;
    private ImageInfo imageInfo = null;

    /**
     * Latest download record, reloaded by tag in DownloadStart and by URL in onResume.
     */
    DownloadDbModel downloadDbModel;
    private String suffix = null;

    /**
     * Set by DownloadError and cleared by start, loading and finish events, so a cancel event that
     * follows an error is ignored and the retry text stays on the button.
     */
    boolean isError = false;
    int screenWidth = 0;
    int screenHeight = 0;

    //以屏幕宽度为 16:9
    int videoMediaLayoutHeight16_9 = 0;
    int tempWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.preview_file_info);
        // A failed lookup or cast is only logged; onCreate goes on with whichever fields were
        // already assigned.
        try {

            imageViewFile = (ImageView) findViewById(R.id.imageViewFile);
            textViewProgress = (TextView) findViewById(R.id.textViewProgress);
            textViewFileName = (TextView) findViewById(R.id.textViewFileName);
            textViewFileDate = (TextView) findViewById(R.id.textViewFileDate);
            textViewFileSize = (TextView) findViewById(R.id.textViewFileSize);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            btnDownload = (Button) findViewById(R.id.btnDownload);
            tableLyout = (TableLayout) findViewById(R.id.tableLyout);

            linearLayoutDownload = (LinearLayout) findViewById(R.id.linearLayoutDownload);
            linearLayoutInfo = (LinearLayout) findViewById(R.id.linearLayoutInfo);

            imgBtnPlay = (ImageButton) findViewById(R.id.imgBtnPlay);
            videoPlayerView = (VideoMediaPlayerView) findViewById(R.id.videoPlayerView);
            linearLayoutVideo = (LinearLayout) findViewById(R.id.linearLayoutVideo);
            linearLayoutBtnPlay = (LinearLayout) findViewById(R.id.linearLayoutBtnPlay);

            btnTest = (Button) findViewById(R.id.btnTest);
            btnTest2 = (Button) findViewById(R.id.btnTest2);

            // 下载按钮
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button text is the state machine: download, continue or retry enqueue
                    // the file; open launches a viewer; pause or wait cancels the transfer. Any
                    // other text, such as the label set when there is no URL, does nothing.
                    final String txt = btnDownload.getText().toString();
                    if (txt.equalsIgnoreCase(getString(R.string.download)) || txt.equalsIgnoreCase(getString(R.string.download_go_on)) || txt.equalsIgnoreCase(getString(R.string.retry))) {
                        // Queues the download under the file's tag with a local path derived from
                        // the URL; the callback shows the grey wait state until a DownloadStart
                        // event for this tag sets it to pause.
                        addDownloadQueue(fileInfo.downloadTag, fileInfo.downloadUrl, UIApplication.getAppDownLoadPath(PreviewFileInfo.this, fileInfo.downloadUrl), fileInfo.fileSize, new IReturnObject() {
                            @Override
                            public void returnResult(Object obj) {
                                btnDownload.setText(R.string.wait);
                                btnDownload.setBackgroundResource(R.drawable.corners_gray_10dp);
                            }
                        });
                    } else if (txt.equalsIgnoreCase(getString(R.string.open))) {
                        try {
                            // The tag holds the local path. It is set by DownloadFinish, by
                            // DownloadCancelled when a complete local copy exists, or by onResume
                            // when the record is complete.
                            String downloadFullName = ((String) v.getTag());
                            LogUtils.e("打开文件路径：" + downloadFullName);
                            Intent it = AndroidFileUtil.openFile(downloadFullName);
                            if (it != null) {
                                startActivity(it);
                            } else
                                MessageUtil.showShortToast(PreviewFileInfo.this, "无法打开 " + AndroidFileUtil.getSuffix(downloadFullName) + " 文件");
                        } catch (Exception e) {
                            LogUtils.e("" + e.getMessage());
                        }
                    } else if (txt.indexOf(getString(R.string.pause)) >= 0 || txt.equalsIgnoreCase(getString(R.string.wait))) {
                        // With no service bound nothing happens, and the button keeps its pause or
                        // wait text.
                        DownLoadService downLoadService = getDownLoadService();
                        if (downLoadService != null) {
                            downLoadService.cancelDownload(fileInfo.downloadUrl);
                            btnDownload.setText(R.string.wait);
                            btnDownload.setBackgroundResource(R.drawable.corners_gray_10dp);
                        }
                    }

                }
            });

            // 播放按钮
            imgBtnPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the local copy when a complete one is recorded for the tag. Otherwise it
                    // streams downloadUrl after the network check.
                    if (fileInfo != null && !Check.isEmpty(fileInfo.downloadUrl)) {
                        if (fileInfo != null && !Check.isEmpty(fileInfo.downloadTag)) {
                            // A record marked complete for this tag means the file is played from
                            // its local path and the network check is skipped.
                            DownloadDbModel downloadFile = UIApplication.getDownloadFileForTag(fileInfo.downloadTag);
                            if (downloadFile != null && downloadFile.isComplete) {
                                startPlayer(downloadFile.path);
                            } else {
                                checkWifi(fileInfo.downloadUrl);
                            }
                        } else {
                            checkWifi(fileInfo.downloadUrl);
                        }
                    }
                }
            });

            btnTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoPlayerView.getVideoHeight();
                    videoPlayerView.getVideoWidth();
                }
            });

            btnTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoPlayerView.setMovieRatio(100, 700);
                }
            });

        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }

        // Screen size is captured once here; the 16:9 height below and the fullscreen sizing both
        // reuse these values later.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // For example, a 1080 px wide screen gives 1080 * 9 / 16 = 607.5, truncated to 607.
        videoMediaLayoutHeight16_9 = (int) (screenWidth * (9.0f / 16));

        try {
            // If the intent has no extras this throws, the toast is shown, fileInfo stays null and
            // the activity finishes at the end of onCreate.
            fileInfo = ((FileInfo) getIntent().getExtras().getSerializable("fileInfo"));
            // With an empty file name no view type is chosen, so the views keep the visibility set
            // in the layout.
            if (fileInfo != null && ! Check.isEmpty(fileInfo.fileName)) {
                setTitle(fileInfo.fileName);
                suffix = AndroidFileUtil.getSuffix(fileInfo.fileName);
                // For example, a suffix of mp4 selects the video layout, mp3 the music layout, and
                // pdf falls through to the thumbnail or icon view.
                if (Arrays.asList(VideoFormat.split(", ")).contains(suffix))
                    changeView(ViewType.VideoInit);
                else if (Arrays.asList(MusicFormat.split(", ")).contains(suffix))
                    changeView(ViewType.MusicInit);
                else
                    changeView(ViewType.ImageInit);
            }
        } catch (Exception e) {
            MessageUtil.showShortToast(this, "打开文件详情失败");
        }

        // Optional extra; when it is missing it stays null and is forwarded as null by openFile.
        try {
            imageInfo = ((ImageInfo) getIntent().getExtras().getSerializable("imageInfo"));
        } catch (Exception e) {

        }

        // 开始下载的处理
        setDownLoadReceiverHandle(new IDownLoadListener() {
            @Override
            public void DownloadStart(Context context, Intent intent, String url, String tag) {
                // The listener receives events for every download, so each handler acts only when
                // the tag matches this file's tag.
                if (fileInfo != null && tag.equals(fileInfo.downloadTag)) {
                    isError = false;
                    btnDownload.setBackgroundResource(R.drawable.selector_btn_red);
                    btnDownload.setText(R.string.pause);
                    try {
                        // Looks the record up by tag; if none exists, the dereference throws, the
                        // exception is logged and the progress text is left unchanged.
                        downloadDbModel = getDB().findFirst(Selector.from(DownloadDbModel.class).where("tag", "=", fileInfo.downloadTag));
                        textViewProgress.setText(NumberUtil.getFileSize_KB_MB_GB(downloadDbModel.currDownloadSize) + " / " + NumberUtil.getFileSize_KB_MB_GB(downloadDbModel.size));
                    } catch (Exception e) {
                        LogUtils.e("" + e.getMessage());
                    }
                }
            }

            @Override
            public void DownloadLoading(Context context, Intent intent, String url, long total, long current, String tag) {
                if (fileInfo != null && tag.equals(fileInfo.downloadTag)) {
                    isError = false;
                    btnDownload.setBackgroundResource(R.drawable.selector_btn_red);
                    btnDownload.setText(getString(R.string.pause));
                    // For example, current = 1536 and total = 3072 show as the sizes formatted by
                    // NumberUtil, such as roughly 1.5 KB / 3 KB.
                    textViewProgress.setText(NumberUtil.getFileSize_KB_MB_GB(current) + " / " + NumberUtil.getFileSize_KB_MB_GB(total));
                    progressBar.setMax((int) total);
                    progressBar.setProgress((int) current);
                }
            }

            @Override
            public void DownloadFinish(Context context, Intent intent, String url, String downloadFullName, String tag) {
                if (fileInfo != null && tag.equals(fileInfo.downloadTag)) {
                    isError = false;
                    // The finished path goes into the button tag, where the open branch of the
                    // click handler reads it.
                    progressBar.setVisibility(View.INVISIBLE);
                    btnDownload.setBackgroundResource(R.drawable.selector_btn_green);
                    btnDownload.setText(R.string.open);
                    btnDownload.setTag(downloadFullName);
                }
            }

            @Override
            public void DownloadCancelled(Context context, Intent intent, String url, String tag) {
                if (fileInfo != null && tag.equals(fileInfo.downloadTag)) {
                    // A cancel that follows an error keeps the retry state set by DownloadError.
                    if (isError)
                        return;
                    if (fileInfo == null || Check.isEmpty(fileInfo.downloadTag))
                        return;
                    // A cancel event can still mean a local copy exists. If UIApplication has a
                    // complete file for the tag, the button switches to open with that path;
                    // otherwise it offers to continue.
                    DownloadDbModel downloadFile = UIApplication.getDownloadFileForTag(tag);
                    // Even after a cancel, a record marked complete still lets the file be opened
                    // from its stored path.
                    if (downloadFile != null && downloadFile.isComplete) {
                        progressBar.setVisibility(View.INVISIBLE);
                        btnDownload.setBackgroundResource(R.drawable.selector_btn_green);
                        btnDownload.setText(R.string.open);
                        btnDownload.setTag(downloadFile.path);
                    } else {
                        btnDownload.setBackgroundResource(R.drawable.selector_btn_blue);
                        btnDownload.setText(R.string.download_go_on);
                    }
                }
            }

            @Override
            public void DownloadError(Context context, Intent intent, String url, String errorMsg, String tag) {
                if (fileInfo != null && tag.equals(fileInfo.downloadTag)) {
                    // Marks the error so that a following cancel event for the same tag is
                    // ignored.
                    isError = true;
                    btnDownload.setBackgroundResource(R.drawable.selector_btn_red);
                    btnDownload.setText(R.string.retry);

                    // Only the wifi-only error code from DownLoadService gets its own message;
                    // other errors just show the retry state.
                    if (errorMsg.equals(DownLoadService.ONLY_WIFI_DOWNLOAD)) {
                        MessageUtil.showShortToast(PreviewFileInfo.this, "只能wifi下载");
                    }

                }
            }
        });

        // initData dereferences fileInfo, so it runs only when the extras supplied one.
        if (fileInfo != null)
            initData();
        else
            finish();
    }

    @Override
    public void onNetworkStateChange(Context context, Intent intent, boolean isWifi, boolean isNetworkAvailable, String actionMessage) {
        super.onNetworkStateChange(context, intent, isWifi, isNetworkAvailable, actionMessage);
        // Pauses playback only when playing and wifi is lost; it is not resumed when wifi returns.
        if (videoPlayerView.getMediaPlayerVideoView().isPlaying() && !isWifi) {
            videoPlayerView.getMediaPlayerVideoView().pause();
            MessageUtil.showLongToast(this, "当前是 2G/3G 网络,浏览在线视频将消化大量流量");
        }
    }

    /**
     * Keeps the video's aspect ratio at a given height. For example, a 1280 x 720 video at H = 607
     * gives ratio 1.777..., so the width is (int) 1078.9 = 1078.
     */
    void setMovieRatioLayoutH(int H) {
        int r_w = videoPlayerView.getVideoWidth();
        int r_h = videoPlayerView.getVideoHeight();
        float r_ratio = (r_w / 1.0f) / r_h;
        videoPlayerView.setMovieRatio((int) (H * r_ratio), H);
    }

    /**
     * Sizes the player container; accepts pixel values or the MATCH_PARENT constant, as the
     * fullscreen callback uses.
     */
    void setLinearLayoutVideo(int w, int h) {
        ViewGroup.LayoutParams layoutParams = linearLayoutVideo.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        linearLayoutVideo.setLayoutParams(layoutParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player gets every lifecycle call this activity receives: resume, pause and destroy.
        videoPlayerView.onResume();

        // initData has already defaulted downloadTag to the file name by this point, because
        // onResume runs after onCreate.
        if (fileInfo != null && !Check.isEmpty(fileInfo.downloadTag)) {
            try {
                // Matches by URL, while DownloadStart matches by tag; with no record the button
                // keeps the text set in initData.
                downloadDbModel = getDB().findFirst(Selector.from(DownloadDbModel.class).where("url", "=", fileInfo.downloadUrl));
                if (downloadDbModel != null) {
                    if (downloadDbModel.isComplete) { // 已经下载
                        btnDownload.setBackgroundResource(R.drawable.selector_btn_green);
                        btnDownload.setText(R.string.open);
                        btnDownload.setTag(downloadDbModel.path);
                    } else {
                        // A partial record offers continue and shows the stored progress,
                        // formatted as current / total.
                        btnDownload.setBackgroundResource(R.drawable.selector_btn_blue);
                        btnDownload.setText(R.string.download_go_on);
                        textViewProgress.setText(NumberUtil.getFileSize_KB_MB_GB(downloadDbModel.currDownloadSize) + " / " + NumberUtil.getFileSize_KB_MB_GB(downloadDbModel.size));
                    }
                }
            } catch (Exception e1) {
                LogUtils.e("" + e1.getMessage());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayerView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayerView.onDestroy();
    }

    void startPlayer(String url) {
        // Every source, local path or remote URL, goes through checkURL before it is played.
        videoPlayerView.play(checkURL(url));
        changeView(ViewType.VideoPlaying);
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    /**
     * Fills the info texts and enables downloading only when a URL exists. It also defaults the
     * download tag to the file name, which the tag filters in the listener and in onResume rely
     * on.
     */
    void initData() {
        if (!Check.isEmpty(fileInfo.fileName))
            textViewFileName.setText(fileInfo.fileName);

        // 文件大小
        if (!Check.isEmpty(fileInfo.fileSize))
            textViewFileSize.setText(fileInfo.fileSize);
        else
            textViewFileSize.setVisibility(View.GONE);

        // 文件日期
        if (!Check.isEmpty(fileInfo.fileDate))
            textViewFileDate.setText(fileInfo.fileDate);
        else
            textViewFileDate.setVisibility(View.GONE);

        // 下载按钮
        if (!Check.isEmpty(fileInfo.downloadUrl)) {
            btnDownload.setText(R.string.download);
            btnDownload.setEnabled(true);
        } else {
            btnDownload.setText("无法下载");
            btnDownload.setEnabled(false);
        }

        // 下载标签
        if (fileInfo.downloadTag == null)
            fileInfo.downloadTag = fileInfo.fileName;

        // 文件的元数据
        if (fileInfo.metadata != null && fileInfo.metadata.size() > 0) {
            // Metadata rows appear in the map's own iteration order.
            for (String key : fileInfo.metadata.keySet()) {
                String val = fileInfo.metadata.get(key);
                tableLyout.addView(createMetadataView(key, val));
            }
        }

        // 加上  TableLayout 定制的View
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The size and date rows are always added, even when empty, although the matching text
        // views above are hidden in that case.
        tableLyout.addView(createMetadataView("文件大小", fileInfo.fileSize), params);
        tableLyout.addView(createMetadataView("创建时间", fileInfo.fileDate), params);

    }

    View createMetadataView(String key, String Val) {
        // Inflating with a null parent drops the root layout params from the XML; the size and
        // date rows get explicit params from the caller.
        View tableRow = getLayoutInflater().inflate(R.layout.preview_file_info_item, null);
        TextView textViewKey = (TextView) tableRow.findViewById(R.id.textViewKey);
        TextView textViewVal = (TextView) tableRow.findViewById(R.id.textViewVal);
        textViewKey.setText(key);
        textViewVal.setText(Val);
        return tableRow;
    }

    /**
     * On wifi the URL plays at once; otherwise playback starts only from the confirm callback of
     * the mobile-data warning dialog.
     */
    void checkWifi(final String url) {
        if (Network.isWifi(PreviewFileInfo.this)) {
            startPlayer(url);
        } else {
            showSimpleDialogMessage("当前是 2G/3G 网络,浏览在线视频将消化大量流量,确定要播放此视频么?",
                    new IReturnObject() {
                        @Override
                        public void returnResult(Object obj) {
                            startPlayer(url);
                        }
                    }, false, true);
        }
    }

    /**
     * Routes by suffix: 3gp, mp4 and the listed audio suffixes only show a toast and start
     * nothing; doc and docx go to ScaleDocImage; ppt, pptx and every other suffix go to
     * ScaleImage. When a screen starts, both extras are passed, the scale animation runs and this
     * screen is closed with onBackPressed. The audio checks are case-sensitive, while the others
     * ignore case.
     */
    void openFile() {
        if (fileInfo != null && !Check.isEmpty(fileInfo.fileName)) {
            Intent it = null;
            if (suffix.equalsIgnoreCase("3gp") || suffix.equalsIgnoreCase("mp4")) {
                MessageUtil.showShortToast(this, "视频");
            } else if (suffix.equals("m4a") || suffix.equals("mid") || suffix.equals("xmf") || suffix.equals("ogg") || suffix.equals("wav") || suffix.equals("mp3")) {
                MessageUtil.showShortToast(this, "音乐");
            } else if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) {
                it = new Intent(this, ScaleImage.class);
            } else if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) {
                it = new Intent(this, ScaleDocImage.class);
            } else {
                it = new Intent(this, ScaleImage.class);
            }
            if (it != null) {
                it.putExtra("imageInfo", getImageInfo());
                it.putExtra("fileInfo", getFileInfo());
                startActivity(it);
                overridePendingTransition(com.example.menhoo.menhoolibrary.R.anim.anim_scale_in, com.example.menhoo.menhoolibrary.R.anim.anim_scale_out);
                onBackPressed();
            }
        }
    }

    /**
     * Assigned only after a usable thumbnail has loaded in the image layout.
     */
    private Button menu_btn_info;

    /**
     * Each value sets which of the image, play button and player views is visible.
     */
    enum ViewType {ImageInit, VideoInit, VideoPlaying, MusicInit, MusicPlaying}

    ;

    void changeView(ViewType type) {
        switch (type) {
            case ImageInit:
                imageViewFile.setVisibility(View.VISIBLE);
                linearLayoutBtnPlay.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.GONE);
                if (!Check.isEmpty(fileInfo.thumbUrl)) {
                    getBitmapLoader().display(imageViewFile, fileInfo.thumbUrl, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                            // A bitmap of 1 x 1 or smaller counts as no thumbnail and falls back
                            // to the suffix icon. Only a real thumbnail enables the preview menu
                            // button and the image click that call openFile.
                            if (bitmap != null && bitmap.getHeight() > 1 && bitmap.getWidth() > 1) {
                                imageView.setImageBitmap(bitmap);
                                setCustomRightButton(R.layout.menu_info);
                                menu_btn_info = (Button) findViewById(R.id.menu_btn_info);
                                menu_btn_info.setText("预览");
                                menu_btn_info.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openFile();
                                    }
                                });
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        openFile();
                                    }
                                });
                            } else
                                imageView.setImageResource(AndroidFileUtil.getFileIconRIDFileExt(suffix));
                        }

                        @Override
                        public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                            // A failed load also falls back to the icon chosen by suffix.
                            imageView.setImageResource(AndroidFileUtil.getFileIconRIDFileExt(suffix));
                        }
                    });
                } else
                    imageViewFile.setImageResource(AndroidFileUtil.getFileIconRIDFileExt(suffix));
                break;
            case MusicInit:
                imageViewFile.setVisibility(View.GONE);
                linearLayoutBtnPlay.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                // Music and video share the same player setup; they differ only in whether the
                // player's music layout is shown.
                videoPlayerView.showMusicLayout();
                initVideoPlayerView();
                break;
            case MusicPlaying:
                imageViewFile.setVisibility(View.GONE);
                linearLayoutBtnPlay.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.VISIBLE);
                break;
            case VideoInit:
                imageViewFile.setVisibility(View.GONE);
                linearLayoutBtnPlay.setVisibility(View.VISIBLE);
                videoPlayerView.setVisibility(View.VISIBLE);
                videoPlayerView.hideMusicLayout();
                initVideoPlayerView();
                break;
            case VideoPlaying:
                imageViewFile.setVisibility(View.GONE);
                linearLayoutBtnPlay.setVisibility(View.GONE);
                videoPlayerView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Sizes the container to screen width by the 16:9 height and registers the player callbacks.
     * hideViews switches to fullscreen by hiding the info and download areas, and restoreViews
     * returns to the 16:9 box.
     */
    void initVideoPlayerView() {
        videoPlayerView.setTitle(fileInfo.fileName);
        // 初始时隐藏播放器标题
        videoPlayerView.getMediaPlayerEventActionView().hideTitle();
        videoPlayerView.setPlayConfig(false, 1);

        setLinearLayoutVideo(screenWidth, videoMediaLayoutHeight16_9);

        videoPlayerView.setPlayerViewCallback(new VideoMediaPlayerView.PlayerViewCallback() {
            @Override
            public void hideViews() {
                setTitleDisplay(false);
                videoPlayerView.getMediaPlayerEventActionView().showTitle();
                linearLayoutInfo.setVisibility(View.GONE);
                linearLayoutDownload.setVisibility(View.GONE);
                setLinearLayoutVideo(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // In fullscreen the target height is the width captured in onCreate minus the
                // status bar height, and the video width follows from its aspect ratio.
                setMovieRatioLayoutH(screenWidth - UIActivity.getStatusBarHeight(PreviewFileInfo.this));
            }

            @Override
            public void restoreViews() {
                setTitleDisplay(true);
                videoPlayerView.getMediaPlayerEventActionView().hideTitle();
                linearLayoutInfo.setVisibility(View.VISIBLE);
                linearLayoutDownload.setVisibility(View.VISIBLE);
                setLinearLayoutVideo(screenWidth, videoMediaLayoutHeight16_9);
                setMovieRatioLayoutH(videoMediaLayoutHeight16_9);
            }

            @Override
            public void onPrepared() {
                // Stored here and nowhere else read in this class.
                tempWidth = videoPlayerView.getVideoWidth();
                setMovieRatioLayoutH(videoMediaLayoutHeight16_9);
                // Sizes the video at once, then repeats the sizing 500 ms later on the UI thread
                // using whatever dimensions the player reports by then.
                HandlerUtil.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        setMovieRatioLayoutH(videoMediaLayoutHeight16_9);
                    }
                }, 500);
            }

            @Override
            public void onQualityChanged() {
                MessageUtil.showShortToast(PreviewFileInfo.this, "onQualityChanged");
            }

            @Override
            public void onFinish(int playMode) {
                MessageUtil.showShortToast(PreviewFileInfo.this, "onFinish");
            }

            @Override
            public void onError(int what, String msg) {
                MessageUtil.showShortToast(PreviewFileInfo.this, "onError");
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same scale animation as openFile, so leaving through openFile or the back key
        // looks the same.
        overridePendingTransition(com.example.menhoo.menhoolibrary.R.anim.anim_scale_in, com.example.menhoo.menhoolibrary.R.anim.anim_scale_out);
    }

    /**
     * Returns null for an empty input. Otherwise it expands the input to a full site URL and
     * appends __session__ only when it is not already present. For example, a URL that already
     * holds __session__=abc is returned as is, while one without it is rebuilt with the current
     * session from UIApplication.
     */
    String checkURL(String baseURL) {
        String fullURL = null;
        if (Check.isEmpty(baseURL))
            return fullURL;
        fullURL = UIHttpURL.getWebSiteFullUrl(baseURL);
        Map<String, String> parameters = UIHttpURL.getUrlParameters(fullURL);
        if (parameters != null && parameters.containsKey("__session__"))
            return fullURL;
        Map<String, String> params = new HashMap<>();
        params.put("__session__", UIApplication.getSession());
        fullURL = UIHttpURL.getWebSiteFullUrl(baseURL, params);
        return fullURL;
    }
}
