package run;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import support.AppTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, in Robolectric (README): the stub server up, the real AppApplication and the
 * launcher SplashScreen, each started activity followed and printed. With -Duser=NAME -Dpwd=PASSWORD it fills the
 * Login form and presses its button. Not a test: run it with -Dtest=StartApp.
 */
public class StartApp extends AppTest {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(app.SplashScreen.class).setup().get();
        while (activity != null) {
            sleep(2000);
            System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            System.out.println("   " + texts(activity.getWindow().getDecorView()));
            if (activity instanceof app.Login && System.getProperty("user") != null) {
                System.out.println("   logging in as " + System.getProperty("user"));
                activity = login(System.getProperty("user"), System.getProperty("pwd", ""));
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
