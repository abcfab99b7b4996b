/*
 * Unpacks the app-local download-queue broadcast into typed arguments and hands them to the
 * subclass's DownloadAddQueue, ignoring every other action.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class DownloadAddQueueReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "DownloadAddQueue";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            String fileName = intent.getStringExtra("fileName");
            // A missing fileSize arrives as -1, and missing string extras arrive as null.
            int fileSize = intent.getIntExtra("fileSize",-1);
            DownloadAddQueue(context,intent,url,tag,fileName,fileSize);
        }
    }

    /**
     * Called only for the matching action; the argument order is url before tag, the reverse of
     * the order the extras are read.
     */
    public abstract void DownloadAddQueue(Context context, Intent intent,String url, String tag,String fileName,int fileSize);
}
