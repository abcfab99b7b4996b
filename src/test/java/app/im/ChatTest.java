/*
 * Drives the app's chat screens through Robolectric against the stub server that AppTest provides,
 * checking both what the screens show and what the server ends up holding. Pushes are simulated as
 * broadcasts to SignalrReceiver.Action, and the server is read back over plain HTTP with the app's
 * session. Most tests start from openIMTab or openChat, which log in and fill the main, im2 and
 * conversations fields. The group tests go on through openGroupInfo, which fills chat, info and
 * grid. Static helpers turn rows and adapter items into their visible texts so that assertions
 * compare plain strings.
 */
package app.im;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;
import app.AutoFragment;
import app.ContactInfo;
import app.GroupChat;
import app.Main;
import app.im.details.IMDetailsActivity;
import application.AppApplication;
import application.HttpUrlConstant;
import fragment.Contacts;
import fragment.IM2;
import model.DownloadDbModel;
import model.IMCvnDBModel;
import model.ImageInfo;
import receiver.DownloadErrorReceiver;
import receiver.DownloadLoadingReceiver;
import receiver.SignalrReceiver;
import receiver.UploadErrorReceiver;
import service.DownLoadService;
import support.AppTest;

import static menhoo.com.i8officelibrary.R.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    /** The texts of the rows a RecyclerView shows, one line a row. */
    static String rows(RecyclerView list) {
        // Each child is one laid-out row, so rows that are scrolled off screen are not included.
        StringBuilder sb = new StringBuilder();
        // Every row ends with a newline, so a list with one row compares equal to "[...]\n" and an
        // empty list gives "".
        for (int i = 0; i < list.getChildCount(); i++) sb.append(texts(list.getChildAt(i))).append('\n');
        return sb.toString();
    }

    /** The shown row of list whose texts contain text, after waiting for it. */
    static View row(final RecyclerView list, final String text) {
        // Waits first, so the loop below only runs once a matching child is known to exist.
        waitFor("a row with " + text, new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains(text);
            }
        });
        // The loop has no upper bound because the wait has just confirmed that a match exists; it
        // returns the first child whose texts contain the text.
        for (int i = 0; ; i++) if (texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
    }

    /** The texts of each item of a list or grid (adapter views). */
    static List<String> items(android.widget.AbsListView list) {
        // Unlike rows, this asks the adapter and not the laid-out children, so items that are not
        // shown count too.
        List<String> out = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        // A new view is built for each position by passing null as convertView. If there is no
        // adapter, the result is an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(texts(a.getView(i, null, list)).toString());
        return out;
    }

    /** Waits for the item showing text and taps it. */
    static void tap(final android.widget.AbsListView list, final String text) {
        // The check runs over the joined item texts, so the text may be any part of an item.
        waitFor("an item " + text, new Callable<Boolean>() {
            public Boolean call() {
                return items(list).toString().contains(text);
            }
        });
        // After the wait, the first item containing the text is clicked, using its adapter
        // position and id as a real tap would.
        for (int i = 0; ; i++) {
            if (items(list).get(i).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
    }

    /** Hands the result that done was finished with to from, as Android does for startActivityForResult. */
    static void returnResult(Activity from, Activity done) {
        // The activity being finished hands back its own intent, its result code and its result
        // intent to the one that started it.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The short sleep lets the receiving screen run the work it posts while it handles the
        // result.
        sleep(10);
    }

    /** Delivers a push as SignalrService does. */
    static void push(String action, Map<String, Object> data) {
        // The map is wrapped in a JSONObject, so keys keep the map's insertion order when it is a
        // LinkedHashMap.
        push(action, new JSONObject(data));
    }

    static void push(String action, JSONObject data) {
        // The push is sent with SignalrReceiver.Action, carrying "action" and the JSON text of
        // "data" as extras.
        Intent it = new Intent(SignalrReceiver.Action);
        it.putExtra("action", action);
        it.putExtra("data", data.toString());
        RuntimeEnvironment.getApplication().sendBroadcast(it);
    }

    /** Pushes a file message from 李四 in 研发群, sent now (its DecContext as the server writes it). */
    void pushFileFromLisi(String attid, String name, int size, String info) {
        // Starts from a copy of the group's first stored message, so sender, group and other
        // fields stay valid. Only the fields changed below differ.
        Map<String, Object> msg = new LinkedHashMap<String, Object>(server.messages("G001").get(0));
        msg.put("ID", "M-" + attid);
        msg.put("MessageType", "File");
        // The extension comes after the last dot, so "photo.png" gives "png". info goes in as raw
        // JSON, which can be an object text or "null".
        msg.put("DecContext", "{\"ID\":\"" + attid + "\",\"MD5\":\"x\",\"Name\":\"" + name + "\",\"Size\":" + size + ",\"Ext\":\""
                + name.substring(name.lastIndexOf('.') + 1) + "\",\"Status\":1,\"Percentage\":100,\"Info\":" + info + "}");
        // Uses the current time, so the pushed message sorts after the stored history.
        msg.put("CreateTimeToString", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        push("onMessage", msg);
    }

    /** The stub server's JSON answer to a GET of path. */
    static JSONObject get(String path) throws Exception {
        // The port comes from the office.port system property and falls back to 18080 when it is
        // not set.
        URL url = new URL("http://127.0.0.1:" + Integer.getInteger("office.port", 18080) + path);
        return new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The server's answer to an .ashx of Frame/Push/Http, asked with the app's session. */
    static JSONObject ask(String query) throws Exception {
        // The query must already contain its "?", because the session is added with "&".
        return get("/Frame/Push/Http/" + query + "&__session__=" + AppApplication.getSession());
    }

    /** The EmplIDs of a group's members, sorted, as the server holds them. */
    List<String> members(String groupID) throws Exception {
        // The group's members are read from Data.Users of the GetGroupById answer.
        JSONArray users = ask("GetGroupById.ashx?id=" + groupID).getJSONObject("Data").getJSONArray("Users");
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < users.length(); i++) out.add(users.getJSONObject(i).getString("EmplID"));
        // Sorting lets callers compare against a fixed list whatever order the server returns.
        java.util.Collections.sort(out);
        return out;
    }

    /**
     * main, im2 and conversations are set by openIMTab and are read by later steps of the same
     * test.
     */
    Main main;
    IM2 im2;
    RecyclerView conversations;

    void openIMTab(String user) {
        main = login(user, PWD);
        // The IM fragment is found under the tag "tab0", the first tab.
        im2 = (IM2) main.getSupportFragmentManager().findFragmentByTag("tab0");
        conversations = (RecyclerView) im2.rootView.findViewById(id.listView);
    }

    /** Logs in and taps the IM tab's row that shows name: the chat it opens. */
    IMDetailsActivity openChat(String name) {
        openIMTab(USER);
        // row waits until the conversation is listed before the click.
        row(conversations, name).performClick();
        return follow(main, IMDetailsActivity.class);
    }

    /** J5: the IM tab lists the server's conversations, follows a push, and a tap opens the chat with its six extras. */
    @Test
    public void imTabListsConversationsFollowsPushAndOpensChat() {
        // The first assertion depends on the server's initial data: group G001 has two unread
        // messages and three members.
        openIMTab(USER);
        row(conversations, "研发群");
        // A row reads as unread count, time, title with member count, then sender and last
        // message.
        assertEquals("[2, 09:01, 研发群 (3), 王五: 收到]\n", rows(conversations));

        // The push reuses G001's first message with a new ID, text and short time.
        Map<String, Object> msg = new LinkedHashMap<String, Object>(server.messages("G001").get(0));
        msg.put("ID", "M-new");
        msg.put("DecContext", "明天见");
        msg.put("ShortTime", "10:30");
        push("onMessage", msg);
        row(conversations, "明天见");
        // The unread count goes from 2 to 3 and the row takes the pushed text and time.
        assertEquals("[3, 10:30, 研发群 (3), 明天见]\n", rows(conversations));

        row(conversations, "研发群").performClick();
        Intent it = follow(main, IMDetailsActivity.class).getIntent();
        // The six extras are compared together as one list, so a failure shows all of them.
        assertEquals(Arrays.asList("研发群", 3, 3, "G001", "group", "G001"), Arrays.asList(it.getStringExtra("Title"),
                it.getIntExtra("UnreadCount", 0), it.getIntExtra("UserCount", 0), it.getStringExtra("GroupID"), it.getStringExtra("Type"), it.getStringExtra("ID")));
    }

    /** J5: a push for a conversation the tab does not list yet reloads the list from the server. */
    @Test
    public void pushOfAnUnlistedConversationReloadsTheList() throws Exception {
        openIMTab(USER);
        row(conversations, "研发群");
        // Gets the groupID of the couple conversation with E002 from the server. The tab does not
        // list that conversation yet.
        String couple = ask("GetConversationById.ashx?id=E002&type=couple").getJSONObject("Data").getJSONObject("Conversation").getString("groupID");
        Map<String, Object> msg = new LinkedHashMap<String, Object>(server.messages("G001").get(0));
        msg.put("GroupID", couple);
        push("onMessage", msg);
        // Only a reload from the server can bring in that conversation's title, since the push
        // carried G001's other fields.
        assertTrue(texts(row(conversations, "李四")).contains("李四"));
        // Two rows are expected: the group and the new couple conversation.
        assertEquals(2, conversations.getChildCount());
    }

    /** J5: back on the IM tab, a conversation that got a message while a chat was open shows it, with its unread count. */
    @Test
    public void imTabShowsWhatArrivedWhileAChatWasOpen() throws Exception {
        IMDetailsActivity chat = openChat("研发群");
        row((RecyclerView) chat.findViewById(id.listView), "收到");
        // Main is paused while the chat is open and resumed only after the chat closes, so the new
        // message arrives while Main is in the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        // Logs in as another user straight over HTTP. The Message field of the answer is used as
        // that user's session.
        String lisi = get("/Services/Http/Logon.ashx?name=lisi&pwd=123456").getString("Message");
        // The other user sends a couple message to E001, and the Data of the answer is pushed as
        // the server would push it.
        JSONObject sent = get("/Frame/Push/Http/SendText.ashx?id=E001&type=couple&text=%E5%9C%A8%E5%90%97&__session__=" + lisi);
        push("onMessage", sent.getJSONObject("Data"));
        sleep(500);
        chat.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        // The row must show an unread count of 1 and the sender's name.
        assertTrue(texts(row(conversations, "在吗")).containsAll(Arrays.asList("1", "李四")));
    }

    /** J6: the chat shows the history, marks it read, sends a text (an empty one is not sent) and copies a text. */
    @Test
    public void chatShowsHistoryMarksItReadSendsAndCopiesText() throws Exception {
        IMDetailsActivity chat = openChat("研发群");
        RecyclerView list = (RecyclerView) chat.findViewById(id.listView);
        assertTrue(texts(row(list, "收到")).contains("王五"));
        // Opening the chat must set G001's stored unread count to zero.
        waitFor("the unread count cleared", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AppApplication.getDB().findById(IMCvnDBModel.class, "G001").unreadCount == 0;
            }
        });

        // Pressing send with an empty input must not add a row.
        int shown = list.getAdapter().getItemCount();
        chat.findViewById(id.btn_send).performClick();
        assertEquals(shown, list.getAdapter().getItemCount());
        EditText input = (EditText) chat.findViewById(id.et_sendmessage);
        input.setText("明白");
        chat.findViewById(id.btn_send).performClick();
        // Three messages: the two of history plus the one just sent.
        waitFor("the text at the server", new Callable<Boolean>() {
            public Boolean call() {
                return server.messages("G001").size() == 3;
            }
        });
        assertEquals("明白", server.messages("G001").get(2).get("DecContext"));
        assertEquals("E001", server.messages("G001").get(2).get("SenderID"));
        // The sending indicator of the new row must be hidden once the server has answered.
        final View sent = row(list, "明白");
        waitFor("the sending spinner hidden", new Callable<Boolean>() {
            public Boolean call() {
                return sent.findViewById(id.linearLayoutBtn).getVisibility() == View.GONE;
            }
        });
        assertEquals("", input.getText().toString());
        // The stored conversation's last message is prefixed with the sender's name.
        assertEquals("张三: 明白", AppApplication.getDB().findById(IMCvnDBModel.class, "G001").lastMessage);

        row(list, "收到").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(id.buttonCopy).performClick();
        assertEquals("收到", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // The emoji panel opens on the first press, and the short sleep lets it lay out.
        chat.findViewById(id.btn_emotion).performClick();
        sleep(10);
        final View emoji = chat.findViewById(id.fl_emotionview_main);
        assertTrue(texts(emoji).contains("👍"));
        // The first back only closes the panel and leaves it empty of texts; the chat stays open.
        chat.onBackPressed();
        assertFalse(chat.isFinishing());
        assertEquals("[]", texts(emoji).toString());
        chat.findViewById(id.btn_emotion).performClick();
        assertTrue(texts(emoji).contains("👍"));
        // With the panel open again, one back closes the panel and the next finishes the chat.
        chat.onBackPressed();
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    /** J6: an image message from another member shows as a picture; a tap opens the image viewer on the file. */
    @Test
    public void imageMessageOpensTheViewer() throws Exception {
        IMDetailsActivity chat = openChat("研发群");
        final RecyclerView list = (RecyclerView) chat.findViewById(id.listView);
        row(list, "收到");
        // An image message is a File message whose Info carries a width and a height.
        pushFileFromLisi("A1", "photo.png", 10, "{\"Width\":300,\"Height\":450}");
        waitFor("the picture row", new Callable<Boolean>() {
            public Boolean call() {
                // Three rows: the two of history plus the picture.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // findViewByPosition only returns laid-out views, so the third row is scrolled into view
        // first.
        list.scrollToPosition(2);
        sleep(10);
        View picture = list.getLayoutManager().findViewByPosition(2).findViewById(id.imageViewContext);
        assertEquals(View.VISIBLE, ((View) picture.getParent()).getVisibility());
        // Clearing the record makes getNextStartedActivity return the activity that the tap
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        picture.performClick();
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("custom.ScaleImagesActivity", viewer.getComponent().getClassName());
        // The viewer gets image URLs pointing at Download.ashx for attachment A1.
        assertTrue(((ImageInfo) viewer.getSerializableExtra("imageInfo")).urls[0].contains("Download.ashx?attid=A1"));
    }

    /** J6: a picked file (a space and & in its name) is uploaded; reopened, the chat shows it once as a file message, downloads it, then opens it. */
    @Test
    public void sentFileIsUploadedThenDownloadedAndOpened() throws Exception {
        bindable(DownLoadService.class);
        // A connected Wi-Fi network is set, unlike the mobile-data case of
        // bigFileOnMobileDataAsksFirst.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IMDetailsActivity chat = openChat("研发群");
        row((RecyclerView) chat.findViewById(id.listView), "收到");
        // The name holds a space and an "&" to check that both survive the upload and the
        // download.
        File f = new File(chat.getCacheDir(), "周 计划&1.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("plan of the week".getBytes("UTF-8"));
        out.close();
        chat.findViewById(id.btn_more).performClick();
        chat.findViewById(id.btn_file).performClick();
        // The file button must start a picker for a result. That picker is answered below with the
        // file's URI.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        waitFor("the file at the server", new Callable<Boolean>() {
            public Boolean call() {
                return server.messages("G001").size() == 3;
            }
        });
        // The sent message's DecContext is JSON whose ID names the uploaded attachment. Its bytes
        // must equal what was written.
        String uid = new JSONObject((String) server.messages("G001").get(2).get("DecContext")).getString("ID");
        assertEquals("plan of the week", new String(server.attachment(uid), "UTF-8"));

        // A new chat activity built from the same intent plays the part of reopening the chat.
        IMDetailsActivity again = Robolectric.buildActivity(IMDetailsActivity.class, chat.getIntent()).setup().get();
        RecyclerView list = (RecyclerView) again.findViewById(id.listView);
        assertTrue(texts(row(list, "下载")).contains("周 计划&1.txt"));
        row(list, "下载").performClick();
        assertTrue(texts(row(list, "打开")).contains("周 计划&1.txt"));
        // split with limit -1 keeps trailing pieces, so the piece count minus one is the number of
        // occurrences. For "x 1.txt\n" that is 2 pieces, which means 1 occurrence.
        assertEquals(1, rows(list).split("1.txt", -1).length - 1);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(list, "1.txt").performClick();
        // Tapping a downloaded file starts ACTION_VIEW on its local path.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("周 计划&1.txt"));
        // Waits so that any download error broadcast is sent before the check below.
        Thread.sleep(1000);
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            assertFalse(DownloadErrorReceiver.Action.equals(sent.getAction()));
    }

    /** J6: a download's progress and an upload's failure for rows of another screen leave the open chat as it is. */
    @Test
    public void transfersOfAnotherScreenLeaveTheChat() throws Exception {
        // The service is reached directly to queue transfers under a tag that no row of the open
        // chat uses.
        DownLoadService service = bindable(DownLoadService.class);
        IMDetailsActivity chat = openChat("研发群");
        row((RecyclerView) chat.findViewById(id.listView), "收到");
        String report = HttpUrlConstant.getWebSiteFullUrl("Frame/Push/Download.ashx?attid=F001");
        service.addDownloadQueue("elsewhere", report, AppApplication.getAppDownLoadPath(chat, report));
        // The upload points at a file that was never written, so it ends in an upload error
        // broadcast.
        service.upload("elsewhere", HttpUrlConstant.getWebSiteFullUrl("Frame/Push/Plupload.ashx"), new File(chat.getCacheDir(), "gone.txt").getPath());
        waitFor("the download's end and the upload's failure", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The download is done when its DownloadDbModel row with tag "elsewhere" is
                // complete.
                DownloadDbModel done = AppApplication.getDB().findFirst(Selector.from(DownloadDbModel.class).where("tag", "=", "elsewhere"));
                return done != null && done.isComplete && sent(UploadErrorReceiver.Action);
            }
        });
        assertTrue(sent(DownloadLoadingReceiver.Action));
        // Neither the progress broadcast nor the error broadcast may finish or change the open
        // chat.
        assertFalse(chat.isFinishing());
    }

    static boolean sent(String action) {
        // Looks through every broadcast sent so far in this test for the given action.
        for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) if (action.equals(it.getAction())) return true;
        return false;
    }

    /** J6: messages the server sends that are older than one stored before the chat opened go above it, each shown once, the first with its time. */
    @Test
    public void olderHistoryGoesAboveAStoredMessage() {
        openIMTab(USER);
        row(conversations, "研发群");
        Map<String, Object> msg = new LinkedHashMap<String, Object>(server.messages("G001").get(0));
        msg.put("ID", "M-new");
        msg.put("DecContext", "明天见");
        // The pushed message has a time later than all of the server's history, and it is stored
        // before the chat opens.
        msg.put("CreateTimeToString", "2026-12-01 10:30:00");
        push("onMessage", msg);
        row(conversations, "明天见").performClick();
        RecyclerView list = (RecyclerView) follow(main, IMDetailsActivity.class).findViewById(id.listView);
        row(list, "收到");
        sleep(10);
        // The history goes above the pushed message, each once. The first row shows its time, the
        // second row does not, and the pushed row keeps its own time.
        assertEquals("[2026-12-01 09:00:00, 李四, 大家好，今天下午三点开会。]\n[王五, 收到]\n[2026-12-01 10:30:00, 李四, 明天见]\n", rows(list));
    }

    /** A picture provider whose rows have no _data column, as many gallery apps return. */
    public static class PhotosProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor offers only _display_name, so a query for a file path column finds none.
            MatrixCursor c = new MatrixCursor(new String[]{"_display_name"});
            c.addRow(new Object[]{"photo.jpg"});
            return c;
        }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** J6: a picked picture whose provider gives no file path is answered 找不到图片 and not sent. */
    @Test
    public void pictureWithoutAPathIsNotSent() {
        Robolectric.setupContentProvider(PhotosProvider.class, "photos");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        IMDetailsActivity chat = openChat("研发群");
        RecyclerView list = (RecyclerView) chat.findViewById(id.listView);
        row(list, "收到");
        chat.findViewById(id.btn_more).performClick();
        chat.findViewById(id.btn_picture).performClick();
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        assertEquals("找不到图片", ShadowToast.getTextOfLatestToast());
        // Still two rows, the history only: nothing was added for the picture.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** J6: a file message without its file details, within three minutes of the one before (its time hidden), is listed. */
    @Test
    public void fileMessageWithoutDetailsIsListed() {
        IMDetailsActivity chat = openChat("研发群");
        final RecyclerView list = (RecyclerView) chat.findViewById(id.listView);
        row(list, "收到");
        // A copy of the second message keeps its time, so the new row falls in the same time
        // window and its time is hidden.
        Map<String, Object> msg = new LinkedHashMap<String, Object>(server.messages("G001").get(1));
        msg.put("ID", "M-bare");
        msg.put("MessageType", "File");
        // An empty JSON object gives the file message no name, size or ID.
        msg.put("DecContext", "{}");
        push("onMessage", msg);
        waitFor("the third row laid out", new Callable<Boolean>() {
            public Boolean call() {
                // The test passes when the third row can be laid out at all.
                return list.getLayoutManager().findViewByPosition(2) != null;
            }
        });
    }

    /** J6: on mobile data a file message over 20 MB asks before it downloads. */
    @Test
    public void bigFileOnMobileDataAsksFirst() {
        IMDetailsActivity chat = openChat("研发群");
        RecyclerView list = (RecyclerView) chat.findViewById(id.listView);
        row(list, "收到");
        // 31457280 is 30 × 1024 × 1024 bytes, over the 20 MB limit. Info is null.
        pushFileFromLisi("A2", "video.mp4", 31457280, "null");
        row(list, "video.mp4").performClick();
        sleep(10);
        // The dialog's texts are collected from its whole window.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("此文件大于20MB"));
    }

    /** J7: the Contacts tab's 群聊 row lists the user's groups; a group opens its chat. */
    @Test
    public void groupChatListsGroupsAndOpensTheChat() {
        main = login(USER, PWD);
        ((ViewGroup) main.findViewById(id.linearLayoutTabs)).getChildAt(1).performClick();
        sleep(10);
        Contacts contacts = (Contacts) main.getSupportFragmentManager().findFragmentByTag("tab1");
        tap((ListView) contacts.getRootView().findViewById(id.PinnedSectionList), "群聊");
        GroupChat groups = follow(main, GroupChat.class);
        RecyclerView list = (RecyclerView) groups.findViewById(id.listView);
        // Group rows show the member count after the name.
        row(list, "研发群 (3)").performClick();
        IMDetailsActivity chat = follow(groups, IMDetailsActivity.class);
        assertEquals("G001", chat.getIntent().getStringExtra("GroupID"));
        assertEquals("group", chat.getIntent().getStringExtra("Type"));
    }

    /**
     * chat, info and grid are set by openGroupInfo for the group tests.
     */
    IMDetailsActivity chat;
    IMGroupInfo info;
    GridView grid;

    void openGroupInfo() {
        chat = openChat("研发群");
        // The chat's right button opens the group info screen.
        chat.findViewById(id.rightBtn).performClick();
        info = follow(chat, IMGroupInfo.class);
        grid = (GridView) info.findViewById(id.gridView);
        // The grid is filled only after an answer from the server, so the test waits for a
        // member's name.
        waitFor("the members", new Callable<Boolean>() {
            public Boolean call() {
                return items(grid).toString().contains("李四");
            }
        });
    }

    /** J8: group info shows the members; a rename reaches the server; leaving (once confirmed) closes the chat and the IM tab reloads. */
    @Test
    public void groupInfoRenamesAndLeavesTheGroup() throws Exception {
        openGroupInfo();
        // Three members and then two items with no text; the picker test uses these last two as
        // its add and remove entries.
        assertEquals("[[李四], [王五], [张三], [], []]", items(grid).toString());
        info.findViewById(id.linearLayoutGroupName).performClick();
        IMEditGrouName edit = follow(info, IMEditGrouName.class);
        ((EditText) edit.findViewById(id.editTextGroupName)).setText("研发二群");
        edit.findViewById(id.textBtn).performClick();
        // The edit screen's result must reach group info before the name is shown.
        returnResult(info, edit);
        assertEquals("研发二群", texts(info.findViewById(id.textViewGroupName)).get(0));
        waitFor("the new name at the server", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ask("GetGroupById.ashx?id=G001").getJSONObject("Data").getString("GroupName").equals("研发二群");
            }
        });

        info.findViewById(id.btnTuiChu).performClick();
        sleep(10);
        // Cancel must leave E001 in the group. The half-second sleep gives any request time to
        // reach the server.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        sleep(500);
        assertTrue(members("G001").contains("E001"));
        info.findViewById(id.btnTuiChu).performClick();
        sleep(10);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor("group info closed", new Callable<Boolean>() {
            public Boolean call() {
                return info.isFinishing();
            }
        });
        // Once the group is left, the server no longer finds it.
        assertFalse(ask("GetGroupById.ashx?id=G001").getBoolean("Succeed"));
        // Leaving must not add a message to the group.
        assertTrue(server.messages("G001").size() == 2);
        returnResult(chat, info);
        assertTrue(chat.isFinishing());
        // The chat finishes, and the local conversation row for G001 is deleted.
        assertNull(AppApplication.getDB().findById(IMCvnDBModel.class, "G001"));

        // Pausing and resuming Main makes the IM tab reload, and the tab then shows its empty
        // view.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor("the IM tab reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return im2.rootView.findViewById(id.linearLayoutEmpty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("", rows(conversations));
    }

    /** J8: members are added and removed through the contacts picker; a cancelled picker changes nothing. */
    @Test
    public void groupMembersAreAddedAndRemovedThroughThePicker() throws Exception {
        openGroupInfo();
        int n = grid.getAdapter().getCount();
        // The second-to-last grid item opens the picker for adding. With five items, this is
        // position 3.
        grid.performItemClick(null, n - 2, n - 2);
        AutoFragment picker = follow(info, AutoFragment.class);
        // Backing out of the picker returns a result that must leave the members unchanged.
        picker.onBackPressed();
        returnResult(info, picker);
        assertEquals(Arrays.asList("E001", "E002", "E003"), members("G001"));

        grid.performItemClick(null, n - 2, n - 2);
        picker = follow(info, AutoFragment.class);
        sleep(10);
        // The picker hosts a Contacts fragment in fragment_main. Its list drills into a department
        // before a person can be picked.
        Contacts contacts = (Contacts) picker.getSupportFragmentManager().findFragmentById(id.fragment_main);
        ListView people = (ListView) contacts.getRootView().findViewById(id.PinnedSectionList);
        tap(people, "市场部");
        tap(people, "赵六");
        contacts.getRootView().findViewById(id.menu_btn_ok).performClick();
        returnResult(info, picker);
        waitFor("赵六 added", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return members("G001").contains("E004");
            }
        });
        // After the add, the grid lists four members and then the two items with no text.
        assertEquals("[[张三], [李四], [王五], [赵六], [], []]", items(grid).toString());

        n = grid.getAdapter().getCount();
        // The last grid item opens the picker for removing members.
        grid.performItemClick(null, n - 1, n - 1);
        picker = follow(info, AutoFragment.class);
        sleep(10);
        contacts = (Contacts) picker.getSupportFragmentManager().findFragmentById(id.fragment_main);
        people = (ListView) contacts.getRootView().findViewById(id.PinnedSectionList);
        tap(people, "王五");
        contacts.getRootView().findViewById(id.menu_btn_ok).performClick();
        returnResult(info, picker);
        waitFor("王五 removed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !members("G001").contains("E003");
            }
        });
        assertEquals(Arrays.asList("E001", "E002", "E004"), members("G001"));
    }

    /** J9: the add-chat browser drills down from the top departments to a person's card; a section header does nothing. */
    @Test
    public void addChatBrowsesDepartmentsToAPersonsCard() {
        openIMTab(USER);
        im2.rootView.findViewById(id.rightBtn).performClick();
        IMAddChat add = follow(main, IMAddChat.class);
        ListView list = (ListView) add.findViewById(id.listview);
        // The top list shows departments, and a tap loads that department's sub-departments and
        // people under section headers.
        tap(list, "研发中心");
        final ListView shown = list;
        waitFor("the department's people", new Callable<Boolean>() {
            public Boolean call() {
                return items(shown).toString().contains("李四");
            }
        });
        assertEquals("[[部门], [移动开发部], [人员], [李四]]", items(list).toString());
        // Tapping a section header must start no activity.
        tap(list, "部门");
        sleep(10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(list, "李四");
        // A person opens ContactInfo with that person's emplID.
        assertEquals("E002", follow(add, ContactInfo.class).getIntent().getStringExtra("emplID"));
    }

    static boolean clickText(View v, String text) {
        // Only a clickable TextView whose whole text matches is clicked.
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text) && v.isClickable())
            return v.performClick();
        // Searches the children depth-first and stops at the first click that returns true.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
