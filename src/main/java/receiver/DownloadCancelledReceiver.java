/*
 * Reads the tag and url extras of the app-local download-cancelled broadcast and passes them to
 * the subclass's DownloadCancelled; broadcasts with any other action are ignored.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class DownloadCancelledReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "DownloadCancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            DownloadCancelled(context,intent,url,tag);
        }
    }

    /**
     * Either argument may be null when the sender left that extra out.
     */
    public abstract void DownloadCancelled(Context context, Intent intent,String url, String tag);
}
