/*
 * Robolectric tests of a contact's card and of the department browser, run against the test
 * server. card opens ContactInfo for an employee id and waits until its phone and mail rows are
 * built. next polls for the next activity the app asked to start, without launching it. find and
 * clickText reach a view by its exact text anywhere in a window. The tests read the intents that
 * taps produce to check the call, message, mail, image and chat actions, and they also check the
 * browser's drill-down and error paths.
 */
package app;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import application.AppApplication;
import custom.ScaleImagesActivity;
import model.IMCvnDBModel;
import model.ImageInfo;
import support.AppTest;

import static fragment.ContactsTest.rows;
import static fragment.ContactsTest.tap;
import static fragment.ContactsTest.waitRow;
import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactInfoTest extends AppTest {

    /** The next intent the app started, without starting it. */
    static Intent next() {
        // A one-element array lets the anonymous Callable hand the intent back, because it can
        // only capture final locals.
        final Intent[] it = new Intent[1];
        waitFor("a started activity", new Callable<Boolean>() {
            public Boolean call() {
                it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return it[0] != null;
            }
        });
        return it[0];
    }

    static ContactInfo card(String emplID) {
        final ContactInfo card = Robolectric.buildActivity(ContactInfo.class, new Intent().putExtra("emplID", emplID)).setup().get();
        waitFor("the card", new Callable<Boolean>() {
            public Boolean call() {
                // The card counts as loaded once the container holds at least one row.
                return ((ViewGroup) card.findViewById(id.linearLayoutPhoneAndEmailInfo)).getChildCount() > 0;
            }
        });
        return card;
    }

    /** J11: GetempInfo fills the card; a phone row calls or texts, a mail row mails after a confirm, the avatar enlarges. */
    @Test
    public void cardShowsTheRowsAndTheirActions() {
        login(USER, PWD);
        ContactInfo card = card("E003");
        ViewGroup rowsView = (ViewGroup) card.findViewById(id.linearLayoutPhoneAndEmailInfo);
        assertEquals("王五", ((TextView) card.findViewById(id.textViewName)).getText().toString());
        // The flattened row texts come in label and value pairs: one phone row followed by two
        // mail rows.
        assertEquals(Arrays.asList("电话/手机", "13800000003", "邮箱", "wangwu@example.com", "邮箱", "wangwu@example.org"), texts(rowsView));
        assertTrue(texts(card.findViewById(id.linearLayoutOtherInfo)).containsAll(Arrays.asList("职位", "工程师")));

        rowsView.getChildAt(0).findViewById(id.ripp_item).performClick();
        // The phone row's dialog offers calling and texting; each choice starts an intent whose
        // data is a tel: or smsto: URI for the same number.
        ShadowDialog.getLatestDialog().findViewById(id.buttonCallPhone).performClick();
        assertEquals("tel:13800000003", next().getDataString());
        rowsView.getChildAt(0).findViewById(id.ripp_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(id.buttonCallSms).performClick();
        assertEquals("smsto:13800000003", next().getDataString());

        // Child 2 is the second mail row, so after the confirm the mailto: intent carries the
        // second address.
        rowsView.getChildAt(2).findViewById(id.ripp_item).performClick();
        // The 10 ms pause comes before the latest dialog is searched.
        sleep(10);
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("mailto:wangwu@example.org", next().getDataString());

        card.findViewById(id.imageViewUser).performClick();
        Intent it = next();
        assertEquals(ScaleImagesActivity.class.getName(), it.getComponent().getClassName());
        // The enlarged avatar is loaded from a URL that ends in the card's emplid parameter.
        assertTrue(((ImageInfo) it.getSerializableExtra("imageInfo")).urls[0].endsWith("emplid=E003"));
    }

    static void clickText(Dialog d, String text) {
        View v = find(d.getWindow().getDecorView(), text);
        v.performClick();
    }

    static View find(View v, String text) {
        // Depth-first and pre-order: a matching view is returned before its children are searched,
        // and the first match wins; Button extends TextView, so buttons match by their label too.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        // Returns null when no view carries the text, and clickText would then fail on
        // performClick.
        return null;
    }

    /** J11: send message asks GetConversationById, stores the conversation and opens the chat; the card closes. */
    @Test
    public void sendMessageOpensTheChat() throws Exception {
        login(USER, PWD);
        ContactInfo card = card("E002");
        card.findViewById(id.buttonSendImMsg).performClick();
        Intent it = next();
        assertEquals(app.im.details.IMDetailsActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("李四", it.getStringExtra("Title"));
        assertEquals("couple", it.getStringExtra("Type"));
        // The stored conversation is found by the GroupID the chat was opened with, and it must
        // carry the same name as the title.
        IMCvnDBModel saved = AppApplication.getDB().findFirst(Selector.from(IMCvnDBModel.class).where("groupID", "=", it.getStringExtra("GroupID")));
        assertEquals("李四", saved.name);
        assertTrue(card.isFinishing());
    }

    /** J11: the user's own card offers no message to oneself. */
    @Test
    public void ownCardHasNoSendButton() {
        login(USER, PWD);
        assertEquals(View.GONE, card("E001").findViewById(id.buttonSendImMsg).getVisibility());
    }

    /** J12: with no extras the browser starts at the top; a department opens another browser; a person the card. */
    @Test
    public void departmentBrowserDrillsDown() {
        login(USER, PWD);
        AddressBookDeptSelector top = Robolectric.buildActivity(AddressBookDeptSelector.class).setup().get();
        ListView list = (ListView) top.findViewById(id.PinnedSectionList);
        waitRow(list, "市场部");
        // Rows include the section headers 部门 and 人员 alongside the entries; the top level lists
        // departments only.
        assertEquals(Arrays.asList("部门", "总经理办公室", "研发中心", "市场部"), rows(list));
        tap(list, "研发中心");
        AddressBookDeptSelector d2 = follow(top, AddressBookDeptSelector.class);
        list = (ListView) d2.findViewById(id.PinnedSectionList);
        waitRow(list, "李四");
        assertEquals(Arrays.asList("部门", "移动开发部", "人员", "李四"), rows(list));
        // The second browser shows the chosen department's name somewhere in its window.
        assertTrue(texts(d2.getWindow().getDecorView()).contains("研发中心"));
        tap(list, "李四");
        assertEquals("E002", follow(d2, ContactInfo.class).getIntent().getStringExtra("emplID"));
    }

    /** J12: an unknown department (Succeed false) and then an unreachable server both end in the error layer. */
    @Test
    public void failuresShowTheErrorLayer() {
        login(USER, PWD);
        final AddressBookDeptSelector b = Robolectric.buildActivity(AddressBookDeptSelector.class,
                new Intent().putExtra("deptID", "D9")).setup().get();
        Callable<Boolean> error = new Callable<Boolean>() {
            public Boolean call() {
                return texts(b.getWindow().getDecorView()).contains("加载失败，点击重试");
            }
        };
        waitFor("the error layer", error);
        // With the server stopped, a tap on the error text's parent retries the request, and the
        // retry must fail into the same layer.
        server.stop();
        ((View) find(b.getWindow().getDecorView(), "加载失败，点击重试").getParent()).performClick();
        waitFor("the error layer again", error);
    }
}
