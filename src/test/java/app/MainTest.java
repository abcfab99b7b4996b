package app;

import android.widget.TextView;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import application.AppApplication;
import application.HttpUrlConstant;
import custom.BadgeView;
import fragment.MY;
import support.AppTest;

import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTest {

    static List<String> names(Main main) {
        List<String> out = new ArrayList<String>();
        for (TextView t : main.tabNameList) out.add(t.getText().toString());
        return out;
    }

    static boolean shown(BadgeView badge, String text) {
        return badge.isShown() && badge.getText().toString().equals(text);
    }

    /** J4: the tab bar holds the nav bar's tabs plus "我"; a tap switches the page; tips show and hide on the tab named. */
    @Test
    public void tabsFromNavBarSwitchAndShowTips() {
        final Main main = login(USER, PWD);
        assertEquals("[对话, 联系人, 应用, 公告, 我]", names(main).toString());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0") instanceof fragment.IM2);

        ((android.view.View) main.tabNameList.get(4).getParent()).performClick();
        sleep(100);
        MY my = (MY) main.getSupportFragmentManager().findFragmentByTag("tab4");
        assertTrue(my.isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
        assertEquals("张三", ((TextView) my.rootView.findViewById(id.textViewName)).getText().toString());

        main.showTip("联系人", "3");
        assertTrue(shown(main.tabTipList.get(1), "3"));
        main.hideTip("联系人");
        assertFalse(main.tabTipList.get(1).isShown());
    }

    /** J4: the notices count per app becomes the badge of the tab with that code; a newer release in the store marks "我". */
    @Test
    public void noticeCountsAndNewVersionBadge() {
        Main.isShowNewVerTip = false;
        final Main main = login(USER, PWD);
        main.getTabTipNum();
        waitFor("the notice badge", new Callable<Boolean>() {
            public Boolean call() {
                return shown(main.tabTipList.get(3), "1");
            }
        });
        assertFalse(main.tabTipList.get(0).isShown());
        waitFor("the version check", new Callable<Boolean>() {
            public Boolean call() {
                return Main.isShowNewVerTip;
            }
        });
        main.selectTab(4);
        sleep(100);
        MY my = (MY) main.getSupportFragmentManager().findFragmentByTag("tab4");
        assertTrue(texts(my.rootView).contains("新版本"));
    }

    /** J4: an empty slot of the nav bar (code "NULL") gives no tab; the others keep their order. */
    @Test
    public void emptyNavBarSlotGivesNoTab() throws Exception {
        login(USER, PWD);
        URL url = new URL(HttpUrlConstant.getWebSiteFullUrl("Services/Http/SetNavBar.ashx?config=IM,,Apps&__session__=" + AppApplication.getSession()));
        assertTrue(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next().contains("\"Succeed\":true"));
        AppApplication.setSession(null);
        assertEquals("[对话, 应用, 我]", names(login(USER, PWD)).toString());
    }
}
