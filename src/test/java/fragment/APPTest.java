/*
 * Logs in, opens the third tab of the main screen, reads the app names from its list once the
 * server has filled it, and taps one by name. It then checks that the started activity carries the
 * app's model and that its web fragment got that app's page address.
 */
package fragment;

import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.AutoFragment;
import app.Main;
import model.AppModel;
import model.TabModel;
import support.AppTest;

import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;

public class APPTest extends AppTest {

    /** The app names a list shows, once GetMobileApps has answered. */
    public static List<String> apps(final ListView list) {
        // The adapter is null or empty until the app list arrives; reading it earlier would throw
        // or return nothing.
        waitFor("the app list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) out.add(((AppModel) a.getItem(i)).name);
        return out;
    }

    public static void tapApp(ListView list, String name) {
        // The name must be listed: indexOf gives -1 otherwise, and nothing guards against that
        // before the tap.
        int i = apps(list).indexOf(name);
        // The position is passed as the row id too.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** J13: the 应用 tab lists GetMobileApps' apps; an app opens in AutoFragment with its page. */
    @Test
    public void appsTabListsAndOpensAnApp() {
        Main main = login(USER, PWD);
        ((ViewGroup) main.findViewById(id.linearLayoutTabs)).getChildAt(2).performClick();
        sleep(10);
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(id.listView);
        assertEquals(Arrays.asList("对话", "联系人", "应用", "公告", "日程", "报表"), apps(list));
        tapApp(list, "公告");
        AutoFragment page = follow(main, AutoFragment.class);
        TabModel model = (TabModel) page.getIntent().getSerializableExtra("Model");
        assertEquals("Notice", model.code);
        WebHtml web = (WebHtml) page.getSupportFragmentManager().findFragmentById(id.fragment_main);
        // The relative address is built from the model's code, Notice, not from the tapped name.
        assertEquals("Mobile/App.aspx?code=Notice", web.getArguments().getString("Url"));
    }
}
