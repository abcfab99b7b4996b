/*
 * Plays the default notification sound once through a Ringtone and does nothing when no ringtone
 * can be obtained for it.
 */
package com.example.menhoo.toollibrary.common.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 播放系统默认的通知声音
 */
public class SoundUtil {

    public static void play(Context context) {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
