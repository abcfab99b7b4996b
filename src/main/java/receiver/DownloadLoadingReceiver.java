/*
 * Passes url, total, current and tag from each app-local download-progress broadcast to the
 * subclass's DownloadLoading when the action matches.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class DownloadLoadingReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "DownloadLoading";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(Action.equals(intent.getAction())){
            String tag = intent.getStringExtra("tag");
            String url = intent.getStringExtra("url");
            // A missing total or current defaults to 0. A ratio such as current 512 over total
            // 2048, giving 25 %, is undefined when total is 0.
            long total = intent.getLongExtra("total",0);
            long current = intent.getLongExtra("current",0);
            DownloadLoading(context,intent,url,total,current,tag);
        }
    }

    public abstract void DownloadLoading(Context context, Intent intent,String url, long total, long current,String tag);
}
