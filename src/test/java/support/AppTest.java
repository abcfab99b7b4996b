package support;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import application.AppApplication;
import application.HttpUrlConstant;
import office.OfficeServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the stub office server in-process on the port raw/config names, the real AppApplication,
 * and helpers to wait for the app's background work and follow the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String USER = "zhangsan", PWD = "123456";
    protected OfficeServer server;

    @Before
    public void startServer() throws Exception {
        int port = Integer.getInteger("office.port", 18080);
        server = new OfficeServer(port, "stubs/server/office/seed.txt");
        server.start();
        AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppIPUrl", "127.0.0.1:" + port);
        HttpUrlConstant.setWebSite("127.0.0.1:" + port);
        AppApplication.setSession(null);
        AppApplication.setUser(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the stub server anew, recording the URI of each request it gets; returns that record. */
    protected List<String> recordRequests() throws Exception {
        final List<String> urls = new CopyOnWriteArrayList<String>();
        server.stop();
        server = new OfficeServer(Integer.getInteger("office.port", 18080), "stubs/server/office/seed.txt") {
            public void handle(HttpExchange ex) throws IOException {
                urls.add(ex.getRequestURI().toString());
                super.handle(ex);
            }
        };
        server.start();
        return urls;
    }

    /** Runs the main looper (and its delayed tasks) until cond holds; fails after 15 s. */
    public static void waitFor(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!cond.call()) {
                if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that from started, and starts it as Android would. */
    public static <T extends Activity> T follow(final Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        if (!next[0].getComponent().getClassName().equals(expected.getName()))
            fail("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Logs in through the Login screen, as a user does, and returns the Main screen it opens. */
    public static app.Main login(String user, String pwd) {
        app.Login login = Robolectric.buildActivity(app.Login.class).setup().get();
        ((com.rey.material.widget.EditText) login.findViewById(menhoo.com.i8officelibrary.R.id.editTextUser)).setText(user);
        ((com.rey.material.widget.EditText) login.findViewById(menhoo.com.i8officelibrary.R.id.editTextPwd)).setText(pwd);
        login.findViewById(menhoo.com.i8officelibrary.R.id.buttonLogin).performClick();
        return follow(login, app.Main.class);
    }

    /** The texts of the visible TextViews under v, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Lets the activities bind the app's own service as Android does: the real service is created and its binder handed on. */
    public static <T extends android.app.Service> T bindable(Class<T> service) {
        T s = Robolectric.setupService(service);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(RuntimeEnvironment.getApplication(), service),
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), service), s.onBind(new Intent()));
        return s;
    }

    public static void sleep(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
