package fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import app.AutoFragment;
import app.ContactInfo;
import app.Main;
import model.AppModel;
import model.EmployeeItemDBModel;
import support.AppTest;

import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTest {

    /** The texts of a list's rows, header views included. */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            out.add(o instanceof EmployeeItemDBModel ? ((EmployeeItemDBModel) o).Name : texts(a.getView(i, null, list)).get(0));
        }
        return out;
    }

    /** Taps the last row showing name, as a user does. */
    public static void tap(ListView list, String name) {
        int i = rows(list).lastIndexOf(name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    public static void waitRow(final ListView list, final String name) {
        waitFor("row " + name, new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains(name);
            }
        });
    }

    Main main;
    Contacts contacts;
    ListView list;

    /** Logs in and opens the 联系人 tab (the second of the default nav bar). */
    void openTab() {
        main = login(USER, PWD);
        ((ViewGroup) main.findViewById(id.linearLayoutTabs)).getChildAt(1).performClick();
        sleep(10);
        contacts = (Contacts) main.getSupportFragmentManager().findFragmentByTag("tab1");
        list = (ListView) contacts.getRootView().findViewById(id.PinnedSectionList);
        waitRow(list, "市场部");
    }

    /** J10: the top level lists the departments; a department lists its own; a person opens the card; back climbs up. */
    @Test
    public void departmentDrillDownOpensThePersonsCard() {
        openTab();
        assertEquals(Arrays.asList("群聊", "所有人", "群聊", "部门", "总经理办公室", "研发中心", "市场部"), rows(list));
        tap(list, "研发中心");
        waitRow(list, "李四");
        assertEquals(Arrays.asList("群聊", "所有人", "部门", "移动开发部", "人员", "李四"), rows(list));
        tap(list, "李四");
        assertEquals("E002", follow(main, ContactInfo.class).getIntent().getStringExtra("emplID"));
        main.onBackPressed();
        waitRow(list, "市场部");
        assertTrue(!main.isFinishing());
    }

    /** J10: 所有人 lists everyone but the user by letter; a letter scrolls to its group; a person opens the card. */
    @Test
    public void allPeopleByLetter() throws Exception {
        openTab();
        tap(list, "所有人");
        waitRow(list, "王五");
        assertEquals(Arrays.asList("群聊", "所有人", "L", "李四", "W", "王五", "Z", "赵六"), rows(list));

        list.getLayoutParams().height = 100; // a short screen, so the list can scroll to each letter
        list.requestLayout();
        sleep(10);
        View letters = contacts.getRootView().findViewById(id.kyLetterfilter);
        float y = letters.getHeight() * (23.5f / 27); // "#", A..Z: W is the 24th
        long t = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        sleep(10);
        assertEquals(rows(list).indexOf("W"), list.getFirstVisiblePosition());

        // scrolling the list marks the letter of the group on top
        list.setSelection(rows(list).indexOf("L"));
        sleep(10);
        java.lang.reflect.Field current = letters.getClass().getDeclaredField("current");
        current.setAccessible(true);
        assertEquals(12, current.getInt(letters)); // "#", A..Z: L is the 13th

        tap(list, "王五");
        assertEquals("E003", follow(main, ContactInfo.class).getIntent().getStringExtra("emplID"));
    }

    /** J10: search (shown with 所有人) finds by name and opens the card; a name nobody has says so. */
    @Test
    public void searchFindsByName() {
        openTab();
        tap(list, "所有人");
        waitRow(list, "王五");
        EditText search = (EditText) contacts.getRootView().findViewById(id.editTextSearch);
        assertEquals(View.VISIBLE, ((View) search.getParent()).getVisibility());
        search.setText("王");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = (ListView) contacts.getRootView().findViewById(id.listViewSearch);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertEquals("E003", follow(main, ContactInfo.class).getIntent().getStringExtra("emplID"));

        search.setText("孙七");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        sleep(10);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("没有搜索到任何信息"));
    }

    /** J10: as a picker (AutoFragment, IsReturnResult) the ticked people come back as "Data". */
    @Test
    public void pickerReturnsTheChosenPeople() {
        login(USER, PWD);
        AppModel people = new AppModel();
        people.code = "People";
        people.name = "联系人";
        people.type = "internal";
        Bundle tag = new Bundle();
        tag.putBoolean("IsMultiple", true);
        Intent it = new Intent().putExtra("Model", people).putExtra("IsReturnResult", true).putExtra("TagBundle", tag);
        AutoFragment host = Robolectric.buildActivity(AutoFragment.class, it).setup().get();
        sleep(10);
        contacts = (Contacts) host.getSupportFragmentManager().findFragmentById(id.fragment_main);
        list = (ListView) contacts.getRootView().findViewById(id.PinnedSectionList);
        waitRow(list, "研发中心");
        tap(list, "研发中心");
        waitRow(list, "李四");
        tap(list, "李四");
        host.findViewById(id.menu_btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        List<EmployeeItemDBModel> data = (List<EmployeeItemDBModel>) shadowOf(host).getResultIntent().getSerializableExtra("Data");
        assertEquals("E002", data.get(0).EmplID);
        assertEquals(1, data.size());
        assertTrue(host.isFinishing());
    }

    /** J10: with the server unreachable the list shows the error layer instead of crashing. */
    @Test
    public void unreachableServerShowsTheErrorLayer() {
        main = login(USER, PWD);
        server.stop();
        ((ViewGroup) main.findViewById(id.linearLayoutTabs)).getChildAt(1).performClick();
        waitFor("the error layer", new Callable<Boolean>() {
            public Boolean call() {
                return texts(main.getWindow().getDecorView()).contains("加载失败，点击重试");
            }
        });
    }
}
