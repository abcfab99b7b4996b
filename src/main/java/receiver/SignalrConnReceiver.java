package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class SignalrConnReceiver extends BroadcastReceiver {
    /**
     * Senders must use this constant; any other action is ignored.
     */
    public static final String Action = UIApplication.PackageName + ".Receiver." + "SignalrConnHandle";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Action.equals(intent.getAction())) {
            String action=intent.getStringExtra("action");
            // Only "conn", in any letter case, selects the connect handler; any other text, or
            // none, selects the stop handler.
            if("conn".equalsIgnoreCase(action)){
                SignalrConnHandle(context,intent);
            }else{
                SignalrStopHandle(context,intent);
            }
        }
    }

    public abstract void SignalrConnHandle(Context context, Intent intent);
    public abstract void SignalrStopHandle(Context context, Intent intent);
}
