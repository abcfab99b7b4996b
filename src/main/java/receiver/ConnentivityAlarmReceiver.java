/*
 * Starts UDPPushService with the CMD extra set to RESET if the network is available, and otherwise
 * does nothing. Any incoming action triggers it, since the intent's action is not checked.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.menhoo.toollibrary.common.assist.Network;

import service.UDPPushService;

public class ConnentivityAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(Network.isAvailable(context)) {
            Intent startSrv = new Intent(context, UDPPushService.class);
            startSrv.putExtra("CMD", "RESET");
            context.startService(startSrv);
        }
    }
}
