/*
 * Turns the system connectivity-change broadcast into the app's own NetStateReceiver broadcast.
 * That broadcast carries a connected flag and a matching localized message, so listeners get
 * ready-made status text instead of querying the system themselves.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.example.menhoo.menhoolibrary.R;
import com.example.menhoo.toollibrary.common.assist.Network;

/**
 *  Android系统网络连接转换通知
 *  android.net.conn.CONNECTIVITY_CHANGE
 */
public class AndroidNetConnectionChangeStateReceiver extends BroadcastReceiver {

    public static final String Action = ConnectivityManager.CONNECTIVITY_ACTION;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; the constant is the receiver of equals, so a null action just
        // fails the test.
        if(Action.equals(intent.getAction())){
            boolean isNetworkAvailable= Network.isConnected(context);
            String message = context.getString(R.string.no_available_network_content3);
            if(isNetworkAvailable){
                message = context.getString(R.string.available_network_title);
            }
            Intent it = new Intent();
            it.setAction(NetStateReceiver.Action);
            it.putExtra("isNetworkAvailable",isNetworkAvailable);
            it.putExtra("message",message);
            context.sendBroadcast(it);
        }
    }
}
