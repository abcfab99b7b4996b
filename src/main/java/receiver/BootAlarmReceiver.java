/*
 * Starts UDPPushService with the CMD extra set to TICK, but only if the network is available when
 * the broadcast arrives; otherwise the broadcast is dropped. The intent's action is never checked.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.menhoo.toollibrary.common.assist.Network;

import service.UDPPushService;

public class BootAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Network.isAvailable(context)) {
            Intent startSrv = new Intent(context, UDPPushService.class);
            startSrv.putExtra("CMD", "TICK");
            context.startService(startSrv);
        }
    }
}
