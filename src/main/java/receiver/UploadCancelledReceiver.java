/*
 * Reads the tag and url extras of the app-local upload-cancelled broadcast and passes them to the
 * subclass's UploadCancelled; broadcasts with other actions are ignored.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class UploadCancelledReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "UploadCancelled";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            UploadCancelled(context,intent,url,tag);
        }
    }

    /**
     * Either argument is null if the sender did not include that extra.
     */
    public abstract void UploadCancelled(Context context, Intent intent,String url, String tag);
}
