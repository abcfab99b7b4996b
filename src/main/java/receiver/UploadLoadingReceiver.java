/*
 * Receives upload progress broadcasts, reads the tag, url, total and current extras and passes
 * them to the subclass through UploadLoading; intents with any other action are ignored.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

/**
 *文件上传状态广播接收
 */
public abstract class UploadLoadingReceiver extends BroadcastReceiver {

    public static final String Action = UIApplication.PackageName + ".Receiver.UploadLoading";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (Action.equals(intent.getAction())) {
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            // Missing byte counts arrive as 0, so a subclass computing a percentage must handle a
            // zero total.
            long total = intent.getLongExtra("total", 0L);
            long current = intent.getLongExtra("current", 0L);

            UploadLoading(context, intent, url, total, current, tag);
        }
    }

    public abstract void UploadLoading(Context context, Intent intent, String url, long total, long current, String tag);
}
