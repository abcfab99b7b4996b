// Stand-in for the KSY vendor video player view (not served): plays a url through android.media in a VideoView, with a title bar and an audio cover.
package com.ksy.media.widget.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The full-view button switches between the normal and the full view, reported through
 * PlayerViewCallback.hideViews and restoreViews.
 */
public class VideoMediaPlayerView extends FrameLayout {

    public interface PlayerViewCallback {
        void hideViews();

        void restoreViews();

        void onPrepared();

        void onQualityChanged();

        void onFinish(int playMode);

        void onError(int what, String msg);
    }

    /**
     * The title bar over the picture.
     */
    public static class MediaPlayerEventActionView extends TextView {
        public MediaPlayerEventActionView(Context context) {
            super(context);
        }

        public void showTitle() {
            setVisibility(VISIBLE);
        }

        public void hideTitle() {
            setVisibility(GONE);
        }
    }

    private VideoView videoView;
    private MediaPlayerEventActionView eventActionView;
    private TextView musicLayout;
    private PlayerViewCallback playerViewCallback;
    private int videoWidth;
    private int videoHeight;
    private int playMode;
    private boolean fullView;
    private boolean pausedByLifecycle;

    public VideoMediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        musicLayout = new TextView(context);
        musicLayout.setText("\u266B");
        musicLayout.setTextColor(Color.WHITE);
        musicLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
        musicLayout.setGravity(Gravity.CENTER);
        musicLayout.setVisibility(GONE);
        addView(musicLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        eventActionView = new MediaPlayerEventActionView(context);
        eventActionView.setTextColor(Color.WHITE);
        eventActionView.setBackgroundColor(0x80000000);
        eventActionView.setPadding(24, 16, 24, 16);
        eventActionView.setSingleLine(true);
        addView(eventActionView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        final TextView fullViewButton = new TextView(context);
        fullViewButton.setText("全屏");
        fullViewButton.setTextColor(Color.WHITE);
        fullViewButton.setPadding(24, 16, 24, 16);
        fullViewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fullView = !fullView;
                fullViewButton.setText(fullView ? "退出全屏" : "全屏");
                if (playerViewCallback == null)
                    return;
                if (fullView)
                    playerViewCallback.hideViews();
                else
                    playerViewCallback.restoreViews();
            }
        });
        addView(fullViewButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        MediaController controller = new MediaController(context);
        controller.setAnchorView(this);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
                if (playerViewCallback != null)
                    playerViewCallback.onPrepared();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playerViewCallback != null)
                    playerViewCallback.onFinish(playMode);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playerViewCallback != null)
                    playerViewCallback.onError(what, "error " + what + "/" + extra);
                return true;
            }
        });
    }

    public void play(String url) {
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public VideoView getMediaPlayerVideoView() {
        return videoView;
    }

    public MediaPlayerEventActionView getMediaPlayerEventActionView() {
        return eventActionView;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Sizes the picture to w x h pixels, centred in the view.
     */
    public void setMovieRatio(int w, int h) {
        videoView.setLayoutParams(new LayoutParams(w, h, Gravity.CENTER));
    }

    public void setTitle(String title) {
        eventActionView.setText(title);
    }

    /**
     * Only the play mode is kept; it is handed back in onFinish.
     */
    public void setPlayConfig(boolean isStream, int playMode) {
        this.playMode = playMode;
    }

    public void setPlayerViewCallback(PlayerViewCallback playerViewCallback) {
        this.playerViewCallback = playerViewCallback;
    }

    public void showMusicLayout() {
        musicLayout.setVisibility(VISIBLE);
    }

    public void hideMusicLayout() {
        musicLayout.setVisibility(GONE);
    }

    public void onResume() {
        if (pausedByLifecycle)
            videoView.start();
        pausedByLifecycle = false;
    }

    public void onPause() {
        pausedByLifecycle = videoView.isPlaying();
        if (pausedByLifecycle)
            videoView.pause();
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
