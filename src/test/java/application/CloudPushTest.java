package application;

import android.os.Build;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CloudPushTest extends AppTest {

    /** J27: the push SDK registers at the start; at login its device id goes to the server with the device's name. */
    @Test
    public void pushDeviceIdIsRegisteredAtLogin() {
        login(USER, PWD);
        String id = PushServiceFactory.getCloudPushService().getDeviceId();
        assertEquals(id, AppApplication.getALiYunDeviceId());
        assertEquals(Collections.singletonMap(id, "Android:" + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"), server.deviceTokens("E001"));
    }

    /** J27: a login before the push channel answered still opens Main, with a warning and no device registered. */
    @Test
    public void loginWithoutPushDeviceIdWarns() throws Exception {
        sleep(10);
        Field id = AppApplication.class.getDeclaredField("ALiYunDeviceId");
        id.setAccessible(true);
        id.set(null, null);
        login(USER, PWD);
        assertEquals("无法与服务器建立推送连接", ShadowToast.getTextOfLatestToast());
        assertTrue(server.deviceTokens("E001").isEmpty());
    }
}
