/*
 * Forwards the tag, url and msg extras of the app-local download-error broadcast to the subclass's
 * DownloadError; broadcasts with other actions are ignored.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class DownloadErrorReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "DownloadError";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            String msg = intent.getStringExtra("msg");
            DownloadError(context,intent,url,msg,tag);
        }
    }

    /**
     * Arguments arrive in the order url, msg, tag, and any missing extra arrives as null.
     */
    public abstract void DownloadError(Context context, Intent intent,String url, String msg,String tag);
}
