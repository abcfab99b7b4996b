package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.menhoo.toollibrary.common.assist.Network;

import service.UDPPushService;

/**
 * Starts UDPPushService with CMD set to TICK whenever the network is available, for any incoming
 * action, doing the same work as BootAlarmReceiver. With no network, the broadcast is dropped.
 */
public class TickAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Network.isAvailable(context)) {
            Intent startSrv = new Intent(context, UDPPushService.class);
            startSrv.putExtra("CMD", "TICK");
            context.startService(startSrv);
        }
    }
}
