/*
 * Forwards the tag, url and filePath extras of the app-local download-finished broadcast to the
 * subclass's DownloadFinish when the action matches.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class DownloadFinishReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "DownloadFinish";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            String filePath = intent.getStringExtra("filePath");
            DownloadFinish(context,intent,url,filePath,tag);
        }
    }

    /**
     * filePath is null if the sender omitted it, and tag is passed last.
     */
    public abstract void DownloadFinish(Context context, Intent intent,String url, String filePath,String tag);
}
