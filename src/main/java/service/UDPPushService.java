/*
 * Runs a push client built on the ddpush UDPClientBase and turns its messages into notifications.
 * resetClient reads server address, port, device id and app id from shared preferences and
 * replaces any running client with a new one that has a heartbeat interval of 10. A repeating
 * 60-second alarm to TickAlarmReceiver is set up, and TICK or RESET commands to onStartCommand
 * rebuild the client under a partial wake lock that the client later releases through
 * trySystemSleep. Commands 16, 17 and 32 each raise a notification under their own id, so a new
 * message of a kind replaces the previous one.
 */
package service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import application.UIApplication;

import com.example.menhoo.menhoolibrary.R;
import com.example.menhoo.toollibrary.common.assist.Network;
import com.lidroid.xutils.util.LogUtils;

import java.nio.ByteBuffer;

import org.ddpush.im.util.DateTimeUtil;
import org.ddpush.im.util.StringUtil;
import org.ddpush.im.v1.client.appuser.Message;
import org.ddpush.im.v1.client.appuser.UDPClientBase;

import receiver.TickAlarmReceiver;

public class UDPPushService extends UIService {
    /**
     * Name of the preferences file; the keys below name the entries resetClient reads from it.
     */
    public static String DEFAULT_PRE_NAME = UIApplication.PackageName;
    public static String SERVER_IP = "serverIP";
    public static String SERVER_PORT = "serverPort";
    public static String DEVICE_ID = "deviceID";
    public static String APP_ID = "appID";

    protected PendingIntent tickPendIntent;
    MyUdpClient myUdpClient;
    Notification n;

    public UDPPushService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Partial wake lock made in onCreate, taken by TICK and RESET and let go by
     * tryReleaseWakeLock.
     */
    PowerManager.WakeLock wakeLock;

    protected void tryReleaseWakeLock() {
        // The isHeld check keeps release from running on a lock that is not held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

    }

    protected void resetClient() {
        SharedPreferences account = getSharedPreferences(DEFAULT_PRE_NAME, MODE_PRIVATE);
        String serverIp = account.getString(SERVER_IP, "");
        String serverPort = account.getString(SERVER_PORT, "");
        String deviceID = account.getString(DEVICE_ID, "");
        // appID falls back to 1 when it was never stored.
        int appID = account.getInt(APP_ID, 1);

        // Without a server address, port and device id, no client is built and any running client
        // is left as it is. No client will call trySystemSleep, so the wake lock is released here.
        if (serverIp == null || serverIp.trim().length() == 0 || serverPort == null || serverPort.trim().length() == 0 || deviceID == null || deviceID.trim().length() == 0) {
            tryReleaseWakeLock();
            return;
        }
        // The old client is stopped before a new one is made, so two clients never run side by
        // side.
        stopClient();
        try {
            //UDP client
            myUdpClient = new MyUdpClient(StringUtil.md5Byte(deviceID), appID, serverIp, Integer.parseInt(serverPort));
            myUdpClient.setHeartbeatInterval(10);
            myUdpClient.start();

        } catch (Exception e) {
            tryReleaseWakeLock();
            Toast.makeText(getApplicationContext(), "操作失败：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        LogUtils.i("ddpush：终端重置");
    }

    protected void stopClient() {
        if (myUdpClient != null) {
            try {
                // Errors from stop are ignored so a broken old client cannot block its
                // replacement or the end of the service.
                myUdpClient.stop();
            } catch (Exception e) {
            }
        }
    }

    protected void setTickAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, TickAlarmReceiver.class);
        int requestCode = 0;
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so
        // setting the alarm again replaces it rather than adding a second one.
        tickPendIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		/* Repeating on every 60 seconds interval */
        long triggerAtTime = System.currentTimeMillis();
        int interval = 60 * 1000;
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, tickPendIntent);
    }

    protected void cancelTickAlarm() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmMgr.cancel(tickPendIntent);
    }

    @Override
    public int onStartCommand(Intent param, int flags, int startId) {

        if (param != null) {
            String cmd = param.getStringExtra("CMD");
            if (cmd == null) {
                cmd = "";
            }

            if (cmd.equals("TICK")) {
                // The wake lock is taken before the reset and released when the client calls
                // trySystemSleep, or by resetClient when no client can be built.
                if (wakeLock != null && wakeLock.isHeld() == false) {
                    wakeLock.acquire();
                }
                resetClient();
            }

            // RESET does the same as TICK: take the wake lock and rebuild the client.
            if (cmd.equals("RESET")) {
                if (wakeLock != null && wakeLock.isHeld() == false) {
                    wakeLock.acquire();
                }
                resetClient();
            }

            // TOAST shows the TEXT extra as a long toast; missing or blank text shows nothing.
            if (cmd.equals("TOAST")) {
                String text = param.getStringExtra("TEXT");
                if (text != null && text.trim().length() != 0) {
                    Toast.makeText(UDPPushService.this, text, Toast.LENGTH_LONG).show();
                }
            }

        }

        // START_STICKY lets the system restart the service after it is killed; the restart can
        // deliver a null intent, which the check above skips.
        return START_STICKY;
    }

    public class MyUdpClient extends UDPClientBase {
        public MyUdpClient(byte[] uuid, int appid, String serverAddr, int serverPort) throws Exception {
            super(uuid, appid, serverAddr, serverPort);
        }

        @Override
        public boolean hasNetworkConnection() {
            return Network.isAvailable(UDPPushService.this);
        }

        @Override
        public void trySystemSleep() {
            tryReleaseWakeLock();
        }

        @Override
        public void onPushMessage(Message message) {
            if (message == null) {
                return;
            }

            // Empty payloads are dropped before any command is looked at.
            if (message.getData() == null || message.getData().length == 0) {
                return;
            }

            LogUtils.e("收到推送消息了 ~~~~~~~~~");

            if (message.getCmd() == 16) {
                notifyUser(16, "通用信息", "时间：" + DateTimeUtil.getCurDateTime(), "收到通用推送信息");
            }

            if (message.getCmd() == 17) {
                byte[] data = message.getData();
                // Command 17 reads an 8-byte big-endian long starting at offset 5, so it needs at
                // least 13 bytes; a 20-byte payload reads bytes 5 to 12.
                if (data.length < 5 + 8) {
                    return;
                }
                long msg = ByteBuffer.wrap(data, 5, 8).getLong();
                notifyUser(17, "分组推送信息", "" + msg, "收到通用推送信息");
            }

            if (message.getCmd() == 32) {
                String content = null;
                int contentLength = message.getContentLength();
                // The declared length must fit after offset 5: with 30 bytes of data only 0 to 25
                // is accepted, anything else drops the message.
                if (contentLength < 0 || contentLength > message.getData().length - 5) {
                    return;
                }
                try {
                    content = new String(message.getData(), 5, message.getContentLength(), "UTF-8");
                } catch (Exception e) {
                    // If UTF-8 decoding throws, the same bytes are converted by the library helper
                    // instead.
                    content = StringUtil.convert(message.getData(), 5, message.getContentLength());

                }

                notifyUser(32, "文本信息", "" + content, "收到自定义推送信息");
            }

        }
    }

    protected void notifyRunning() {
    }

    protected void cancelNotifyRunning() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Only notification id 0 is cancelled; notifications raised with 16, 17 or 32 stay.
        notificationManager.cancel(0);
    }

    public void notifyUser(int id, String title, String content, String tickerText) {
        // Plays the default sound and vibrates with pattern 0, 500, 100, 500 ms (start at once,
        // buzz, pause, buzz).
        Notification n = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(tickerText)
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVibrate(new long[]{0, 500, 100, 500})
                .build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(id, n);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The alarm is cancelled first so no further tick rebuilds the client, and the wake lock
        // is let go last.
        cancelTickAlarm();
        stopClient();
        cancelNotifyRunning();
        tryReleaseWakeLock();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setTickAlarm();
        PowerManager pMgr = (PowerManager) this.getSystemService(POWER_SERVICE);
        wakeLock = pMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushService");
        // Runs after the wake lock exists, so the release calls inside resetClient have a lock to
        // act on.
        resetClient();
    }
}
