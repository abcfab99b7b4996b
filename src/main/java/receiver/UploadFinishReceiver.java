/*
 * Forwards the tag, url, filePath and webResult extras of the app-local upload-finished broadcast
 * to the subclass's UploadFinish when the action matches.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class UploadFinishReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "UploadFinish";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            String filePath = intent.getStringExtra("filePath");
            // webResult is passed on as a raw string that this class does not parse, and it is
            // null if absent.
            String webResult = intent.getStringExtra("webResult");
            UploadFinish(context,intent,url,filePath,webResult,tag);
        }
    }

    public abstract void UploadFinish(Context context, Intent intent,String url, String filePath,String webResult,String tag);
}
