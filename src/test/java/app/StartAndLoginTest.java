package app;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import application.AppApplication;
import model.LoginUser;
import model.TabModel;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartAndLoginTest extends AppTest {

    /** J1: the launcher asks GetSysInfo, stores the branding and, with no session or user, routes to Login. */
    @Test
    public void splashStoresBrandingAndRoutesToLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Login login = follow(splash, Login.class);
        assertEquals("移动办公", AppApplication.getAppKeyValueSet().readAppSetPreferences("AppDesc"));
        assertEquals("移动办公", ((TextView) login.findViewById(menhoo.com.i8officelibrary.R.id.AppDesc)).getText().toString());
    }

    /** J3: a login stores the session, the user row and the nav bar's tabs, registers the push device and opens Main. */
    @Test
    public void loginStoresUserAndTabsAndOpensMain() throws Exception {
        login(USER, PWD);
        assertFalse(AppApplication.getSession().isEmpty());
        LoginUser user = AppApplication.getUser_2();
        assertEquals("张三", user.EmplName);
        List<TabModel> tabs = AppApplication.getDB().findAll(com.lidroid.xutils.db.sqlite.Selector.from(TabModel.class));
        assertEquals("IM", tabs.get(0).code);
        assertEquals(1, server.deviceTokens("E001").size());
    }
}
