package app;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import application.AppApplication;
import fragment.MY;
import fragment.MYTest;
import support.AppTest;

import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The pages the MY tab opens: change password and about. */
public class MyPagesTest extends AppTest {

    static ChangePassword openChangePassword(Main main) {
        MYTest.openMy(main).rootView.findViewById(id.ripple_change_pwd).performClick();
        return follow(main, ChangePassword.class);
    }

    static void submit(ChangePassword page, String old, String pwd, String confirm) {
        ((EditText) page.findViewById(id.editTextPwd)).setText(old);
        ((EditText) page.findViewById(id.editTextNewPwd)).setText(pwd);
        ((EditText) page.findViewById(id.editTextConfirmNewPwd)).setText(confirm);
        page.findViewById(id.buttonSubmit).performClick();
    }

    /** J17: the new password is sent, not in the URL, the page closes with a toast, and it is the old password of a
     *  second change in the same run; the server takes the newest password at the next login. */
    @Test
    public void changePasswordSendsTheNewOne() throws Exception {
        List<String> urls = recordRequests();
        Main main = login(USER, PWD);
        for (String[] change : new String[][]{{PWD, "abc789"}, {"abc789", "abc790"}}) {
            final ChangePassword page = openChangePassword(main);
            submit(page, change[0], change[1], change[1]);
            waitFor("the page closed", new Callable<Boolean>() {
                public Boolean call() {
                    return page.isFinishing();
                }
            });
            assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        }
        for (String url : urls)
            if (url.contains("ChangePassword.ashx")) assertFalse(url, url.contains("pwd="));
        AppApplication.setSession(null);
        login(USER, "abc790");
    }

    /** J17: a confirmation that differs and a wrong old password are answered on the page, and nothing is sent. */
    @Test
    public void changePasswordRefusesMismatchAndWrongOldPassword() {
        ChangePassword page = openChangePassword(login(USER, PWD));
        submit(page, PWD, "abc789", "abc788");
        assertEquals("密码不一致", ((EditText) page.findViewById(id.editTextConfirmNewPwd)).getError().toString());
        submit(page, "000000", "abc789", "abc789");
        assertEquals("原始密码不正确", ShadowToast.getTextOfLatestToast());
        sleep(500);
        assertFalse(page.isFinishing());
        AppApplication.setSession(null);
        login(USER, PWD);
    }

    /** J18: About shows the branding the start stored from GetSysInfo: its title and the bundled icon it names. */
    @Test
    public void aboutShowsBranding() {
        login(USER, PWD);
        Main main = follow(Robolectric.buildActivity(SplashScreen.class).setup().get(), Main.class);
        MY my = MYTest.openMy(main);
        my.rootView.findViewById(id.ripple_about).performClick();
        About about = follow(main, About.class);
        assertEquals("移动办公", ((TextView) about.findViewById(id.AppDesc)).getText().toString());
        assertTrue(((ImageView) about.findViewById(id.AppIconTitle)).getDrawable() instanceof BitmapDrawable);
        about.findViewById(id.titlebar_btn_back).performClick();
        assertTrue(about.isFinishing());
    }
}
