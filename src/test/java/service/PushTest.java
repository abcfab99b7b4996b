/*
 * Drives the app's two push paths end to end against the stub office server. SignalrService runs a
 * push page in a WebView and learns events from the URLs that page navigates to. UDPPushService is
 * a UDP client that turns server packets into notifications. get() and report() play the outside
 * world: get() calls the stub server directly, and report() replays a poll's events as the page's
 * bridge navigations. The SignalR tests first run loginWithPushPage, which keeps the bound service
 * and the page URL in fields; @After stops that service so its watchdog does not outlive the test.
 */
package service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.rey.material.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import app.Login;
import app.Main;
import application.AppApplication;
import menhoo.com.i8officelibrary.R;
import model.IMCvnDBModel;
import model.IMMessageDBModel;
import receiver.SignalrConnReceiver;
import receiver.TickAlarmReceiver;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    /** A server call made outside the app (the push page's poll, another user's client). */
    static JSONObject get(String pathAndQuery) throws Exception {
        // Uses the same office.port property and 18080 default as AppTest, so it reaches the stub
        // server started for the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Integer.getInteger("office.port", 18080) + pathAndQuery).openConnection();
        InputStream in = c.getInputStream();
        try {
            // The \A delimiter makes the first token the whole stream, so the full response body
            // is parsed as one JSON object.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } finally {
            in.close();
        }
    }

    static String enc(String s) throws Exception {
        // URLEncoder writes spaces as "+", form style; %20 keeps them spaces in a URL query.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    /** The navigations the push page makes for the events of one poll, 100 ms apart: report(action, data). */
    static void report(SignalrService signalr, JSONArray events) throws Exception {
        WebView page = signalr.webView;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            // Only action and data are kept from each poll event, which is the JSON the bridge
            // expects.
            String json = new JSONObject().put("action", e.getString("action")).put("data", e.get("data")).toString();
            // A URL under _uniqueUrl with a json query is the bridge; true means the client
            // consumed the navigation instead of letting the WebView load it.
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SignalrService._uniqueUrl + "/?json=" + enc(json)));
            // Runs the main looper for 100 ms between events, so each event's work runs before the
            // next.
            sleep(100);
        }
    }

    SignalrService signalr;
    String pageUrl;

    /** Logs in; Main's bind then creates the SignalR service, which loads the push page with the session. */
    Main loginWithPushPage() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextUser)).setText(USER);
        ((EditText) login.findViewById(R.id.editTextPwd)).setText(PWD);
        login.findViewById(R.id.buttonLogin).performClick();
        // The session is set only once the login response has been handled, which must happen
        // before the push page can carry it.
        waitFor("the session", new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.getSession() != null && !AppApplication.getSession().isEmpty();
            }
        });
        // The service is created and registered before Main starts, so Main's bind receives this
        // instance.
        signalr = bindable(SignalrService.class);
        pageUrl = shadowOf(signalr.webView).getLastLoadedUrl();
        return follow(login, Main.class);
    }

    @After
    public void stopWatchdog() {
        // signalr is null in tests that never ran loginWithPushPage, such as the UDP ones.
        if (signalr != null) signalr.StopSignalr();
    }

    /** The next started UDPPushService intent, past the intents of bound services; null if none. */
    static Intent udpStarted() {
        // Started-service intents are taken in order; those for other services are skipped and
        // consumed.
        Intent it;
        do {
            it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (it != null && !it.getComponent().getClassName().equals(UDPPushService.class.getName()));
        return it;
    }

    static IMCvnDBModel cvn(String groupID) throws Exception {
        return AppApplication.getDB().findById(IMCvnDBModel.class, groupID);
    }

    /** J24: the page's reports give the connection id, store a pushed message with its unread count and hint, and rename the conversation. */
    @Test
    public void signalrPageReportsReachTheApp() throws Exception {
        final Main main = loginWithPushPage();
        String session = AppApplication.getSession();
        // The page URL is expected to carry the current session in its __session__ parameter.
        assertTrue(pageUrl, pageUrl.matches("http://127.0.0.1:\\d+//Frame/Push/mobile/conn.html\\?.*__session__=" + session + ".*"));
        waitFor("Main bound to the service, the conversations listed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return main.getSignalrService() == signalr && cvn("G001") != null;
            }
        });
        // The first poll, with an empty connectionID, returns as its first event the connection id
        // in data.
        JSONArray first = get("/Frame/Push/Mobile/Poll.ashx?__session__=" + session + "&connectionID=").getJSONArray("Data");
        final String connId = first.getJSONObject(0).getString("data");
        report(signalr, first);
        waitFor("the connection id", new Callable<Boolean>() {
            public Boolean call() {
                return connId.equals(AppApplication.getSignalrID());
            }
        });

        // The unread count is read before the push, so the check below does not depend on the seed
        // data.
        final int unread = cvn("G001").unreadCount;
        // Logging in as a second user returns that user's session in Message, used to send and
        // rename as that user.
        String lisi = get("/Services/Http/Logon.ashx?name=lisi&pwd=123456").getString("Message");
        get("/Frame/Push/Http/SendText.ashx?__session__=" + lisi + "&type=group&id=G001&text=" + enc("明天九点开会"));
        get("/Frame/Push/Http/UpdateGroupConversation.ashx?__session__=" + lisi + "&groupID=G001&groupName=" + enc("研发二群"));
        // Polling with the connection id picks up the new message and rename events, which are
        // replayed through the bridge.
        report(signalr, get("/Frame/Push/Mobile/Poll.ashx?__session__=" + session + "&connectionID=" + connId).getJSONArray("Data"));
        waitFor("the pushed message and rename", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return cvn("G001").unreadCount == unread + 1 && texts(main.getWindow().getDecorView()).contains("研发二群 (3)");
            }
        });
        IMMessageDBModel stored = AppApplication.getDB().findFirst(Selector.from(IMMessageDBModel.class).where("DecContext", "=", "明天九点开会"));
        // E002 is the sender the stub server records for the second user's message.
        assertEquals("E002", stored.SenderID);
        // Main's hint shows the conversation's new unread count as text.
        assertEquals("" + (unread + 1), ((TextView) main.findViewById(R.id.textViewHint)).getText().toString());
    }

    /** J24: a bridge navigation without an action broadcasts nothing; any other navigation is loaded into the page. */
    @Test
    public void signalrIgnoresABridgeReportWithoutAction() throws Exception {
        loginWithPushPage();
        // After null is set, the getter is expected to return "", so an id still unchanged after
        // the report reads as "".
        AppApplication.setSignalrID(null);
        WebView page = signalr.webView;
        // The bridge URL is still consumed even though its JSON has no action.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, SignalrService._uniqueUrl + "/?json=" + enc("{\"data\":\"c1\"}")));
        sleep(500);
        assertEquals("", AppApplication.getSignalrID());
        String other = "http://127.0.0.1:" + Integer.getInteger("office.port", 18080) + "/";
        // A URL outside the bridge is loaded into the page itself, so it becomes the last loaded
        // URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, other);
        assertEquals(other, shadowOf(page).getLastLoadedUrl());

        // a connection broadcast without its action extra is taken as a stop
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SignalrConnReceiver.Action));
        // No assertion follows; the broadcast only has to be received without failing.
        sleep(100);
    }

    /** J24: the page's connection check answering undefined counts as connected; once the service is destroyed its watchdog asks no more. */
    @Test
    public void signalrWatchdogTakesUndefinedAndEndsWithTheService() throws Exception {
        loginWithPushPage();
        final WebView page = signalr.webView;
        // The watchdog checks the connection by loading this javascript URL, which answers through
        // phoneObject.getResultContext.
        waitFor("the watchdog's check", new Callable<Boolean>() {
            public Boolean call() {
                return "javascript:window.phoneObject.getResultContext(isConnection());".equals(shadowOf(page).getLastLoadedUrl());
            }
        });
        Thread.sleep(1200); // the watchdog asks again, after any check of the app's own
        // After the real-time wait, the looper runs so that any load the wait allowed is
        // delivered.
        sleep(10);
        ((SignalrService.PhoneObject) shadowOf(page).getJavascriptInterface("phoneObject")).getResultContext("undefined");
        sleep(100);
        // An "undefined" answer counts as connected if a connection broadcast with action extra
        // "conn" was sent.
        boolean conn = false;
        for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            conn |= SignalrConnReceiver.Action.equals(it.getAction()) && "conn".equals(it.getStringExtra("action"));
        assertTrue(conn);

        // Destroying the service directly should end the watchdog's repeated checks.
        signalr.onDestroy();
        Thread.sleep(2500);
        sleep(10);
        // A marker load; if the watchdog were still running, its check would be the last loaded
        // URL after the next wait.
        signalr.executeJavascript("mark()");
        Thread.sleep(1500);
        sleep(10);
        assertEquals("javascript:mark();", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * J25: an app screen starts the ddpush client; it heartbeats to the server, and packets of cmd 16, 17 and 32 become
     * notifications. Stopping it ends the client and the tick: a later push shows nothing.
     */
    @Test
    public void udpPushPacketsBecomeNotifications() throws Exception {
        Main main = login(USER, PWD);
        // The port comes from office.udpPort, default 9966, and must match the stub server's UDP
        // port.
        main.startUDPPushService("E001", 1, "127.0.0.1", "" + Integer.getInteger("office.udpPort", 9966));
        // Robolectric does not run started services itself, so the service is built from the
        // intent Main started and run through create and startCommand.
        ServiceController<UDPPushService> controller = Robolectric.buildService(UDPPushService.class, udpStarted()).create().startCommand(0, 1);
        UDPPushService udp = controller.get();
        try {
            final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The stub server's send is expected to succeed only once it has heard the client, so
            // polling with cmd 16 waits for the heartbeat and sends the first packet.
            waitFor("the client's heartbeat", new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return get("/ddpush/send?deviceID=E001&cmd=16").getBoolean("Succeed");
                }
            });
            get("/ddpush/send?deviceID=E001&cmd=17&text=42");
            get("/ddpush/send?deviceID=E001&cmd=32&text=" + enc("下午停电"));
            waitFor("three notifications", new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(nm).size() == 3;
                }
            });
            // Each notification's id is the packet's cmd, so 16, 17 and 32 name the three.
            assertEquals("通用信息", shadowOf(nm).getNotification(16).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("42", shadowOf(nm).getNotification(17).extras.getString(Notification.EXTRA_TEXT));
            assertEquals("下午停电", shadowOf(nm).getNotification(32).extras.getString(Notification.EXTRA_TEXT));

            // the tick alarm, every minute, resets the client through TickAlarmReceiver
            AlarmManager alarms = (AlarmManager) udp.getSystemService(Context.ALARM_SERVICE);
            ShadowAlarmManager.ScheduledAlarm tick = shadowOf(alarms).peekNextScheduledAlarm();
            // The tick repeats every 60000 ms, one minute.
            assertEquals(60000, tick.getIntervalMs());
            // The alarm is fired by hand; it should reach the service as a start with CMD TICK.
            tick.operation.send();
            sleep(100);
            assertEquals("TICK", udpStarted().getStringExtra("CMD"));

            main.stopUDPPushService();
            assertEquals(UDPPushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            // Destroying the service is expected to cancel the repeating tick alarm.
            controller.destroy();
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
            // Earlier notifications are cleared, so a count of 0 shows that the last push was not
            // shown.
            nm.cancelAll();
            get("/ddpush/send?deviceID=E001&cmd=32&text=" + enc("晚上停水"));
            sleep(500);
            assertEquals(0, shadowOf(nm).size());
        } finally {
            // The client's UDP socket would otherwise stay open after the test, even if an
            // assertion failed.
            udp.myUdpClient.stop();
        }
    }

    /** J25: an empty port means 9966; boot and connectivity broadcasts restart the client, the tick does nothing without a network. */
    @Test
    public void udpPushDefaultPortAndReceivers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a tick before any server is stored builds no client and lets the phone sleep again
        UDPPushService idle = Robolectric.buildService(UDPPushService.class, new Intent(app, UDPPushService.class).putExtra("CMD", "TICK")).create().startCommand(0, 1).get();
        // With no client to build, the wake lock taken for the tick must already be released.
        assertFalse(idle.wakeLock.isHeld());
        Main main = login(USER, PWD);
        main.startUDPPushService("E001", 1, "127.0.0.1", "");
        // An empty port is stored as 9966.
        assertEquals("9966", app.getSharedPreferences(UDPPushService.DEFAULT_PRE_NAME, 0).getString(UDPPushService.SERVER_PORT, null));
        assertEquals("RESET", udpStarted().getStringExtra("CMD"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        sleep(100);
        // A boot broadcast starts the service with TICK, then a connectivity change starts it with
        // RESET, in that order.
        assertEquals("TICK", udpStarted().getStringExtra("CMD"));
        assertEquals("RESET", udpStarted().getStringExtra("CMD"));

        // With no active network, a tick must not start the service.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(app, TickAlarmReceiver.class));
        sleep(100);
        assertNull(udpStarted());
    }
}
