package app;

import android.app.Dialog;
import android.widget.TextView;

import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import application.AppApplication;
import application.HttpUrlConstant;
import fragment.IM2;
import interfaces.IReturnObject;
import model.LoginUser;
import model.TabModel;
import support.AppTest;

import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
        LoginUser user = AppApplication.getLoginUser();
        assertEquals("张三", user.EmplName);
        List<TabModel> tabs = AppApplication.getDB().findAll(com.lidroid.xutils.db.sqlite.Selector.from(TabModel.class));
        assertEquals("IM", tabs.get(0).code);
        assertEquals(1, server.deviceTokens("E001").size());
    }

    static String address() {
        return AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIPUrl");
    }

    /** Opens the server address dialog of a new Login screen and submits text in it. */
    static Login submitAddress(String text) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(id.buttonEdit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(id.editText)).setText(text);
        dialog.findViewById(id.buttonOk).performClick();
        return login;
    }

    /** J2: the address is probed by https, then http; the one that answers is stored, becomes the web site and gives the branding. */
    @Test
    public void serverAddressDialogStoresTheAddressThatAnswers() {
        final String site = "http://127.0.0.1:" + Integer.getInteger("office.port", 18080);
        HttpUrlConstant.setWebSite("127.0.0.1:1");
        AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppDesc", "旧");
        final Login login = submitAddress(site.replace("http://", ""));
        waitFor("the branding from the new address", new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) login.findViewById(id.AppDesc)).getText().toString().equals("移动办公");
            }
        });
        assertEquals(site, address());
        assertEquals(site, HttpUrlConstant.getWebSiteFullUrl());
        assertEquals("服务器地址设置成功！ 当前模式 http", ShadowToast.getTextOfLatestToast());
    }

    /** J2: an empty address is refused before any probe and the stored one stays. */
    @Test
    public void emptyServerAddressIsRefused() {
        String before = address();
        submitAddress("");
        assertEquals("服务器地址不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, address());
    }

    /** Login answers: a wrong password and an unknown user are told apart, an empty name is not sent. */
    @Test
    public void loginAnswersWrongPasswordUnknownUserAndEmptyName() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        final EditText[] fields = {(EditText) login.findViewById(id.editTextUser), (EditText) login.findViewById(id.editTextPwd)};
        final TextView button = (TextView) login.findViewById(id.buttonLogin);
        String[][] cases = {{USER, "654321", "用户名密码错误"}, {"nobody", PWD, "此用户尚未注册"}};
        for (String[] c : cases) {
            fields[0].setText(c[0]);
            fields[1].setText(c[1]);
            button.performClick();
            waitFor("the answer to " + c[0], new Callable<Boolean>() {
                public Boolean call() {
                    return button.getText().toString().equals("重试");
                }
            });
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(AppApplication.getSession());
        }
        fields[0].setText("");
        button.performClick();
        assertEquals("不能为空", fields[0].getError().toString());
        assertEquals("重试", button.getText().toString());
    }

    /** J1: a manifest without the WeChat app id does not stop the start, which goes on to read the config. */
    @Test
    public void startWithoutWeChatAppIdGoesOn() {
        AppApplication app = (AppApplication) org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppDesc", "旧");
        app.init();
        assertEquals("i8移动办公", AppApplication.getAppKeyValueSet().readAppSetPreferences("AppDesc"));
    }

    /** J3: the name and password go to Logon.ashx in the request body, at the Login screen and at a fragment's silent re-login. */
    @Test
    public void credentialsTravelInTheBodyNotTheUrl() throws Exception {
        List<String> urls = recordRequests();
        Main main = login(USER, PWD);
        AppApplication.setSession(null);
        final String[] answer = {null};
        ((IM2) main.getSupportFragmentManager().findFragmentByTag("tab0")).Post("/Frame/Push/Http/GetConversationList.ashx", new IReturnObject<String>() {
            public void returnResult(String result) {
                answer[0] = result;
            }
        });
        waitFor("the answer after the silent re-login", new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        int logons = 0;
        for (String url : urls)
            if (url.contains("Logon.ashx")) {
                logons++;
                assertFalse(url, url.contains("pwd=") || url.contains("name="));
            }
        assertEquals(2, logons);
    }
}
