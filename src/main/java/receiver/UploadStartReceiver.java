/*
 * Receives upload-start broadcasts and passes the url and tag extras to the subclass's
 * UploadStart; intents with another action are dropped, and absent extras arrive as null.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

/**
 *文件上传开始广播接收
 */
public abstract class UploadStartReceiver extends BroadcastReceiver {

    public static final String Action = UIApplication.PackageName + ".Receiver.UploadStart";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Action.equals(intent.getAction())) {
            String tag=intent.getStringExtra("tag");
            String url=intent.getStringExtra("url");
            UploadStart(context, intent, url,tag);

        }
    }

    public abstract void UploadStart(Context context, Intent intent, String url,String tag);
}
