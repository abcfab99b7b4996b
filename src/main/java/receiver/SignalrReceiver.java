/*
 * Forwards the action and data extras of the app-local SignalrHandle broadcast, unparsed, to the
 * subclass's SignalrHandle.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class SignalrReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "SignalrHandle";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Action.equals(intent.getAction())) {
            // This action extra is part of the payload and is separate from the intent action
            // tested above; both it and data are null when absent.
            String action = intent.getStringExtra("action");
            String data=intent.getStringExtra("data");
            SignalrHandle(context, intent, action, data);
        }
    }

    public abstract void SignalrHandle(Context context, Intent intent, String action, String data);
}
