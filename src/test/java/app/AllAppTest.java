/*
 * Robolectric tests of the all-apps screen and the tab arrangement screen, driven through a
 * logged-in Main. openAllApp reaches the app list from the last tab, and slots and tabs read the
 * labels of AppSet's slots and Main's tabs as strings. The tests compare those strings before and
 * after picking, deleting, applying and resetting tabs, and reuse APPTest's apps and tapApp
 * helpers on the lists.
 */
package app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import model.TabModel;
import support.AppTest;

import static fragment.APPTest.apps;
import static fragment.APPTest.tapApp;
import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AllAppTest extends AppTest {

    static AllApp openAllApp(Main main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(id.linearLayoutTabs);
        // Switches to the last tab, then waits 10 ms before clicking ripple_sort.
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        sleep(10);
        main.findViewById(id.ripple_sort).performClick();
        return follow(main, AllApp.class);
    }

    /** The names of the tab slots AppSet shows, "" for an empty slot. */
    static List<String> slots(AppSet set) {
        ViewGroup menu = (ViewGroup) set.findViewById(id.linearLayoutMainMenu);
        String[] out = new String[menu.getChildCount()];
        // texts(...).toString() gives the bracketed form seen in the assertions, for example [日程],
        // and [] for an emptied slot.
        for (int i = 0; i < out.length; i++) out[i] = texts(menu.getChildAt(i).findViewById(id.linearLayoutApp)).toString();
        return Arrays.asList(out);
    }

    /** J14: MY → 全部应用 lists GetMobileApps' apps; an app opens in AutoFragment; the button opens AppSet. */
    @Test
    public void allAppsListsAndOpens() {
        AllApp all = openAllApp(login(USER, PWD));
        ListView list = (ListView) all.findViewById(id.listView);
        assertEquals(Arrays.asList("对话", "联系人", "应用", "公告", "日程", "报表"), apps(list));
        tapApp(list, "报表");
        // The opened screen receives the tapped app as a TabModel under the Model extra, and its
        // code is checked.
        assertEquals("Report", ((TabModel) follow(all, AutoFragment.class).getIntent().getSerializableExtra("Model")).code);
        assertEquals(View.VISIBLE, all.findViewById(id.button).getVisibility());
        all.findViewById(id.button).performClick();
        follow(all, AppSet.class);
    }

    /** J15: a slot takes an app picked in APP, another is emptied; SetNavBar keeps them for the next login; the default comes back. */
    @Test
    public void arrangeTabsAndResetThem() {
        Main main = login(USER, PWD);
        AllApp all = openAllApp(main);
        apps((ListView) all.findViewById(id.listView));
        all.findViewById(id.button).performClick();
        AppSet set = follow(all, AppSet.class);
        assertEquals(Arrays.asList("[对话]", "[联系人]", "[应用]", "[公告]", "[我]"), slots(set));
        ViewGroup menu = (ViewGroup) set.findViewById(id.linearLayoutMainMenu);
        // 对话 and 我 are locked (Permisson none): no change/delete buttons
        assertEquals(View.GONE, menu.getChildAt(0).findViewById(id.linearLayoutChange).getVisibility());
        assertEquals(View.VISIBLE, menu.getChildAt(4).findViewById(id.linearLayoutNone).getVisibility());

        // Slot 3 asks for a replacement: the picker is an AutoFragment listing apps, and tapping
        // one finishes it with a result.
        menu.getChildAt(3).findViewById(id.buttonChange).performClick();
        AutoFragment picker = follow(set, AutoFragment.class);
        tapApp((ListView) picker.findViewById(id.listView), "日程");
        assertTrue(picker.isFinishing());
        // Robolectric does not hand a finished activity's result back on its own, so the picker's
        // result is delivered to AppSet here.
        shadowOf(set).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        menu.getChildAt(2).findViewById(id.buttonDelete).performClick();
        // Deleting slot 2 leaves an empty slot, while 日程 now fills slot 3.
        assertEquals(Arrays.asList("[对话]", "[联系人]", "[]", "[日程]", "[我]"), slots(set));

        set.findViewById(id.ripple_apply).performClick();
        // Applying drops the empty slot, so Main shows four tabs; logging in again shows the same
        // four, which proves they were stored.
        assertEquals(Arrays.asList("[对话]", "[联系人]", "[日程]", "[我]"), tabs(follow(set, Main.class)));
        assertEquals(Arrays.asList("[对话]", "[联系人]", "[日程]", "[我]"), tabs(login(USER, PWD)));

        set = Robolectric.buildActivity(AppSet.class).setup().get();
        // Resetting to the default sends the user back to Login, after which the original five
        // tabs return.
        set.findViewById(id.ripple_default).performClick();
        follow(set, Login.class);
        assertEquals(Arrays.asList("[对话]", "[联系人]", "[应用]", "[公告]", "[我]"), tabs(login(USER, PWD)));
    }

    static List<String> tabs(Main main) {
        ViewGroup tabs = (ViewGroup) main.findViewById(id.linearLayoutTabs);
        String[] out = new String[tabs.getChildCount()];
        for (int i = 0; i < out.length; i++) out[i] = texts(tabs.getChildAt(i)).toString();
        return Arrays.asList(out);
    }
}
