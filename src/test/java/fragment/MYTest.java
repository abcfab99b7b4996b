/*
 * Tests the profile page of the last tab after logging in. One test checks the shown user, the
 * stored WiFi-only setting, the update page reached once the storage prompt is granted, and what a
 * confirmed logout does to the session, the local database, the server stub and the screens. The
 * other fills the cache directory and checks the toasts of two clear taps. Within each test every
 * step depends on the one before, since they share the same Main and page.
 */
package fragment;

import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.rey.material.widget.Switch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import app.Login;
import app.Main;
import app.UploadApp;
import application.AppApplication;
import model.TabModel;
import support.AppTest;

import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MYTest extends AppTest {

    /** Logs in and taps the last tab, "我": the MY page shown. */
    public static MY openMy(Main main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(id.linearLayoutTabs);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        sleep(100);
        // The tag is "tab" plus the last child's index, so five tabs give "tab4"; the sleep gives
        // the fragment time to attach, or the lookup returns null.
        return (MY) main.getSupportFragmentManager().findFragmentByTag("tab" + (tabs.getChildCount() - 1));
    }

    /** J16: the page shows the user, stores the WiFi-only switch, opens the update page once storage is granted, and logging out drops the device token, the session and the tabs, then opens Login. */
    @Test
    public void showsUserStoresSwitchAndLogsOut() throws Exception {
        Main main = login(USER, PWD);
        MY my = openMy(main);
        assertEquals("张三", ((TextView) my.rootView.findViewById(id.textViewName)).getText().toString());
        assertEquals("总经理办公室/总经理", ((TextView) my.rootView.findViewById(id.textViewDeptAndPos)).getText().toString());
        ((Switch) my.rootView.findViewById(id.switchWifi)).toggle();
        // The setting is stored as the string "true", not as a boolean.
        assertEquals("true", AppApplication.getAppKeyValueSet().readAppSetPreferences("AppSet_IsOnlyWiFiUploadAndDownload"));

        my.rootView.findViewById(id.ripple_check_new_versioin).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The result is answered with the request's own code and permissions, so it reaches the
        // handler that asked.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(UploadApp.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Cleared so later checks of started activities don't read the update page.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        my.rootView.findViewById(id.ripple_exit).performClick();
        sleep(100);
        // Logging out asks first; only the dialog's positive button carries it out.
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        follow(main, Login.class);
        assertNull(AppApplication.getSession());
        assertFalse(AppApplication.getDB().findFirst(model.LoginUser.class).autoLogin);
        assertTrue(AppApplication.getDB().findAll(Selector.from(TabModel.class)).isEmpty());
        assertTrue(server.deviceTokens("E001").isEmpty());
        assertTrue(main.isFinishing());
    }

    /** J16: clearing the cache reports the size it removed; a second tap finds it empty. */
    @Test
    public void clearCacheReportsSizeThenEmpty() throws Exception {
        Main main = login(USER, PWD);
        MY my = openMy(main);
        RandomAccessFile f = new RandomAccessFile(new File(AppApplication.getAppCachePath(main), "cached"), "rw");
        // 1024 * 1024 bytes is 1 MiB, which the page reports as 1.00MB; setLength sizes the file
        // without writing its contents.
        f.setLength(1024 * 1024);
        f.close();
        my.rootView.findViewById(id.ripple_clear).performClick();
        assertEquals("清除了: 1.00MB 缓存数据", ShadowToast.getTextOfLatestToast());
        // Nothing is left after the first clear, so the second tap shows the empty-cache toast
        // instead of a size.
        my.rootView.findViewById(id.ripple_clear).performClick();
        assertEquals("缓存已经清空", ShadowToast.getTextOfLatestToast());
    }
}
