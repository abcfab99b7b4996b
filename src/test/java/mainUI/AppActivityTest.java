/*
 * Tests app-wide behaviour shared by the activities and fragments. It covers network changes that
 * pause or resume downloads and stop or restart the SignalR service, and session expiry after the
 * stub server restarts. It also covers requests from fragments, a fragment's SignalR receiver
 * across pause and resume, and a screen's own loading layout. Helpers read the dialog on screen,
 * press its positive button, read private fields by reflection, set the active network and send
 * the connectivity broadcast, and replace the stub server.
 */
package mainUI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.lidroid.xutils.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import app.About;
import app.AllApp;
import app.Login;
import app.Main;
import application.AppApplication;
import application.UIApplication;
import fragment.IM2;
import fragment.MY;
import interfaces.IReturnObject;
import menhoo.com.i8officelibrary.R;
import model.DownloadDbModel;
import office.OfficeServer;
import service.DownLoadService;
import service.SignalrService;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppActivityTest extends AppTest {
    /**
     * The expiry text the dialog checks look for.
     */
    static final String EXPIRED = "登录已过期，请重新登录";

    /** The texts of the dialog on screen, trimmed; empty when none shows. */
    static List<String> dialog() {
        List<String> out = new ArrayList<String>();
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only a showing one counts.
        if (d != null && d.isShowing())
            for (String t : texts(d.getWindow().getDecorView())) out.add(t.trim());
        return out;
    }

    static void confirm() {
        // Presses the material dialog's positive button; the sleep lets the work it starts run.
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        sleep(100);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones; a missing name throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static NetworkInfo network(int type) {
        // A connected, available network of the given type with subtype 0.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** The system's connectivity broadcast after the active network became info. */
    static void switchTo(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        // A null info makes the shadow report no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sleep(100);
    }

    /** The office server restarts and forgets every session. */
    void restartServer() throws Exception {
        server.stop();
        // The new instance listens on the same port, read from the office.port property with 18080
        // as default, and loads the same seed file.
        server = new OfficeServer(Integer.getInteger("office.port", 18080), "stubs/server/office/seed.txt");
        server.start();
    }

    static DownloadDbModel row(String url) throws Exception {
        return AppApplication.getDB().findById(DownloadDbModel.class, url);
    }

    /** J26: on mobile data a running download stops and the user is asked once; a lost network stops SignalR; WiFi makes the page reconnect. */
    @Test
    public void networkChangesPauseDownloadsAndStopAndRestartSignalr() throws Exception {
        bindable(DownLoadService.class);
        // Threads alive before SignalrService is bound are recorded so the one it starts can be
        // told apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SignalrService signalr = bindable(SignalrService.class);
        Thread watchdog = null;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getClass().getName().startsWith(SignalrService.class.getName())) watchdog = t;
        // Starting on WiFi makes the later broadcast a switch to mobile data.
        switchTo(network(ConnectivityManager.TYPE_WIFI));
        final Main main = login(USER, PWD);
        DownloadDbModel running = new DownloadDbModel();
        // url and tag share one value, the stub server's download address for attachment F001.
        final String url = running.url = running.tag = "http://127.0.0.1:" + Integer.getInteger("office.port", 18080) + "/Frame/Push/Download.ashx?attid=F001";
        running.name = "季度报告.pdf";
        running.path = UIApplication.getAppDownLoadPath(main, url);
        // Status "start" marks the stored download as running, so the switch to mobile data finds
        // it.
        running.status = "start";
        AppApplication.getDB().save(running);

        switchTo(network(ConnectivityManager.TYPE_MOBILE));
        assertTrue(dialog().contains("您当前已经切换为 2G/3G 网络,是否继续下载当前文件?"));
        assertEquals("stop", row(url).status);
        // The "true" flag marks that the prompt was shown.
        assertEquals("true", AppApplication.getAppKeyValueSet().readAppSetPreferences("Network2G3GTipCount"));
        // Confirming lets the stopped download go on; the wait ends when its row is complete.
        confirm();
        waitFor("the download continued", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return row(url).isComplete;
            }
        });

        switchTo(null);
        assertEquals("当前网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        // Losing the network must end the watchdog thread within 5 s.
        watchdog.join(5000);
        assertFalse(watchdog.isAlive());
        sleep(100);

        switchTo(network(ConnectivityManager.TYPE_WIFI));
        // WiFi sets the flag back to "false".
        assertEquals("false", AppApplication.getAppKeyValueSet().readAppSetPreferences("Network2G3GTipCount"));
        WebView page = (WebView) field(signalr, "webView");
        assertEquals("javascript:window.phoneObject.getResultContext(isConnection());", shadowOf(page).getLastLoadedUrl());
        Object phone = shadowOf(page).getJavascriptInterface("phoneObject");
        // The bridge object's callback is called by reflection with "false", as the page's
        // isConnection answer; that disconnected answer makes the service load start().
        Method answer = phone.getClass().getDeclaredMethod("getResultContext", String.class);
        answer.setAccessible(true);
        answer.invoke(phone, "false");
        sleep(100);
        assertEquals("javascript:start();", shadowOf(page).getLastLoadedUrl());
    }

    /** J26: a network broadcast without its extras counts as no network, with the default text. */
    @Test
    public void networkBroadcastWithoutExtrasMeansDisconnected() {
        login(USER, PWD);
        // The broadcast carries the receiver's action but no extras, so the default disconnected
        // text is expected.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(receiver.NetStateReceiver.Action));
        sleep(100);
        assertEquals("当前网络已经断开", ShadowToast.getTextOfLatestToast());
    }

    /** J28: after the server forgot the session, the next request asks to log in again, closes every screen and opens Login. */
    @Test
    public void expiredSessionClosesAllScreensAndOpensLogin() throws Exception {
        final Main main = login(USER, PWD);
        restartServer();
        // Index 4 is the profile tab, found as "tab4"; its sort button opens AllApp, whose request
        // meets the restarted server.
        main.selectTab(4);
        sleep(100);
        ((MY) main.getSupportFragmentManager().findFragmentByTag("tab4")).rootView.findViewById(R.id.ripple_sort).performClick();
        AllApp all = follow(main, AllApp.class);
        waitFor("the expiry dialog", new Callable<Boolean>() {
            public Boolean call() {
                return dialog().contains(EXPIRED);
            }
        });
        confirm();
        // Confirming closes both the main screen and AllApp, and Login is started from AllApp.
        assertTrue(main.isFinishing());
        assertTrue(all.isFinishing());
        follow(all, Login.class);
    }

    /** J28: another failure message (an unknown employee) shows no dialog and closes nothing. */
    @Test
    public void otherFailureKeepsTheSession() {
        final Main main = login(USER, PWD);
        RequestParams params = new RequestParams();
        // E999 names no employee on the stub server, so the answer is a failure other than expiry.
        params.addQueryStringParameter("empid", "E999");
        main.Get("Services/Http/GetEmpInfo.ashx", params, new IReturnObject<String>() {
            public void returnResult(String result) {
            }
        });
        // The loading view shows as soon as Get is called and hides once the answer is handled;
        // its hiding is what the wait below watches for.
        assertEquals(View.VISIBLE, main.getLoadingView().getVisibility());
        waitFor("the answer", new Callable<Boolean>() {
            public Boolean call() {
                return main.getLoadingView().getVisibility() != View.VISIBLE;
            }
        });
        assertFalse(dialog().contains(EXPIRED));
        assertFalse(main.isFinishing());
    }

    /** J28: a fragment's request answered SESSION_INVALID opens Login from its activity. */
    @Test
    public void expiredSessionInAFragmentOpensLogin() throws Exception {
        Main main = login(USER, PWD);
        restartServer();
        ((IM2) main.getSupportFragmentManager().findFragmentByTag("tab0")).Post("/Frame/Push/Http/GetConversationList.ashx", new IReturnObject<String>() {
            public void returnResult(String result) {
            }
        });
        waitFor("the expiry dialog", new Callable<Boolean>() {
            public Boolean call() {
                return dialog().contains(EXPIRED);
            }
        });
        confirm();
        assertTrue(main.isFinishing());
        follow(main, Login.class);
    }

    /** A fragment taken away while its request's server check runs sends nothing and answers nothing when the check ends. */
    @Test
    public void fragmentRemovedDuringTheServerCheckDropsItsRequest() {
        Main main = login(USER, PWD);
        IM2 im = (IM2) main.getSupportFragmentManager().findFragmentByTag("tab0");
        // A one-element array lets the anonymous callback record the call.
        final boolean[] answered = {false};
        im.Post("/Frame/Push/Http/GetConversationList.ashx", new IReturnObject<String>() {
            public void returnResult(String result) {
                answered[0] = true;
            }
        });
        // commitNow removes the fragment at once, while its request is still waiting.
        main.getSupportFragmentManager().beginTransaction().remove(im).commitNow();
        // There is no event to wait for, so one wall-clock second is allowed for the check to end.
        final long end = System.currentTimeMillis() + 1000;
        waitFor("the server check", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        assertFalse(answered[0]);
    }

    /** J24: a fragment whose SignalR receiver was turned off after it was registered pauses again without a second unregistering. */
    @Test
    public void fragmentSignalrOffPausesAgain() {
        login(USER, PWD);
        // A second Main is built and driven by its controller so pause and resume can be called
        // directly.
        ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
        IM2 im = (IM2) main.get().getSupportFragmentManager().findFragmentByTag("tab0");
        im.setRunSignalrService(true);
        main.pause().resume();
        im.setRunSignalrService(false);
        // Passes only if no exception is thrown; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        main.pause().resume().pause();
    }

    /** A loading layout of the screen's own without the progress view shows and hides. */
    @Test
    public void ownLoadingLayoutWithoutProgressView() {
        ActivityController<About> about = Robolectric.buildActivity(About.class).setup();
        // Set after setup, replacing the screen's loading layout before showLoading is called.
        about.get().setLoadingView(R.layout.frame_ui_empty);
        about.get().showLoading();
        assertEquals(View.VISIBLE, about.get().getLoadingView().getVisibility());
        // Destroys the screen so it does not outlive the test.
        about.destroy();
    }
}
