/*
 * Drives the web-app fragment and the bridge its pages call. Pages are opened from the apps list
 * or from a web tab. Bridge calls hand the WebView client a URL built from WebHtml._uniqueUrl with
 * a doubly encoded JSON query, as the page script would. The fragment's answers are read back as
 * the last URL loaded into the WebView, usually a javascript: call. Downloads and uploads need
 * storage permission, so tests either grant it up front or answer the prompt before waiting for
 * the page's finish call.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.AutoFragment;
import app.Main;
import application.AppApplication;
import application.HttpUrlConstant;
import model.AppModel;
import service.DownLoadService;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the web app container and the bridge its pages call by navigating to WebHtml._uniqueUrl. */
public class WebHtmlTest extends AppTest {

    /** The page's bridge call: the JSON, URL-encoded twice, as the page script sends it. */
    public static boolean bridge(WebView page, String json) throws Exception {
        // Encoded twice: for example "{" becomes "%7B" after the first round and "%257B" after the
        // second.
        String arg = URLEncoder.encode(URLEncoder.encode(json, "UTF-8"), "UTF-8");
        // The tests expect true, meaning the client took the URL itself instead of letting the
        // WebView navigate to it.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebHtml._uniqueUrl + "?json=" + arg);
    }

    public static String lastScript(WebView page) {
        // The shadow records page loads and javascript: calls alike, so this returns whichever
        // came last.
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Opens an app of the Apps tab by its name, as the user taps it, and returns its page. */
    public static WebHtml openApp(Main main, String name) {
        ((android.view.ViewGroup) main.findViewById(menhoo.com.i8officelibrary.R.id.linearLayoutTabs)).getChildAt(2).performClick();
        sleep(100);
        final ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab2").getView().findViewById(menhoo.com.i8officelibrary.R.id.listView);
        // The apps list fills only after the server answers; tapping earlier would find no rows.
        waitFor("the app list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((AppModel) list.getAdapter().getItem(i)).name.equals(name)) list.performItemClick(list, i, i);
        AutoFragment host = follow(main, AutoFragment.class);
        return (WebHtml) host.getSupportFragmentManager().findFragmentById(menhoo.com.i8officelibrary.R.id.fragment_main);
    }

    /** J19: an app page opens with the session, and its download call runs once the first storage prompt is granted. */
    @Test
    public void appPageLoadsWithSessionAndDownloadsAfterPermissionPrompt() throws Exception {
        bindable(DownLoadService.class);
        Main main = login(USER, PWD);
        final WebHtml web = openApp(main, "日程");
        String url = lastScript(web.webView);
        // The page address carries the app code, the session and the app open type; isMainPage is
        // left out for an app opened from the list, unlike a tab page.
        assertTrue(url, url.contains("/Mobile/App.aspx?code=Schedule&") && url.contains("__session__=" + AppApplication.getSession())
                && url.contains("openType=i8app") && !url.contains("isMainPage"));

        // The tag r1 comes back in the finish call below, so the page can match it to this
        // request.
        assertTrue(bridge(web.webView, "{\"action\":\"downloadFile\",\"tag\":\"r1\",\"downloadUrl\":\"Frame/Push/Download.ashx?attid=F001\"}"));
        sleep(100);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(web.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the shadow first makes later permission checks pass; the literal request
        // code 8 has to be one the activity's result handler accepts for the pending download to
        // go on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        web.getActivity().onRequestPermissionsResult(8, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the page told of the finished download", new Callable<Boolean>() {
            public Boolean call() {
                // The fragment reports the finished download by loading a javascript: call of
                // _downloadFinishFunction.
                return lastScript(web.webView).startsWith("javascript:_downloadFinishFunction(");
            }
        });
        assertTrue(lastScript(web.webView), lastScript(web.webView).contains("季度报告.pdf','r1')"));

        // the page, once answered, still reaches the bridge
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(bridge(web.webView, "{\"action\":\"sendSmsHandler\",\"phoneNumber\":\"13800000003\",\"message\":\"收到\"}"));
        sleep(100);
        assertEquals("smsto:13800000003", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** J19: a tab page opens as the main page; asking to open a file that is not on the phone is answered, not crashed. */
    @Test
    public void tabPageIsMainPageAndMissingFileIsToldOfNotOpened() throws Exception {
        Main main = login(USER, PWD);
        ((android.view.ViewGroup) main.findViewById(menhoo.com.i8officelibrary.R.id.linearLayoutTabs)).getChildAt(3).performClick();
        sleep(100);
        // The fourth tab, at index 3, is itself a WebHtml found under "tab3"; its address carries
        // isMainPage=true.
        WebHtml web = (WebHtml) main.getSupportFragmentManager().findFragmentByTag("tab3");
        assertTrue(lastScript(web.webView), lastScript(web.webView).contains("code=Notice&") && lastScript(web.webView).contains("isMainPage=true"));

        assertTrue(bridge(web.webView, "{\"action\":\"openFile\",\"filePath\":\"/sdcard/不存在.pdf\"}"));
        sleep(100);
        assertEquals("文件不存在:/sdcard/不存在.pdf", ShadowToast.getTextOfLatestToast());
        // The missing file is only reported by a toast; no viewer or other activity starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a file shown with neither image info nor a title still opens the viewer
        assertTrue(bridge(web.webView, "{\"action\":\"showFile\",\"fileInfo\":{\"fileName\":\"季度报告.pdf\"}}"));
        sleep(100);
        // A fileInfo holding only fileName is enough for the image viewer to start.
        assertEquals(app.ScaleImage.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** J19: a followed link is not cut off by the last page's timeout; a page of another site gets no bridge. */
    @Test
    public void linksLoadWithoutTheLastTimeoutAndOtherSitesGetNoBridge() throws Exception {
        Main main = login(USER, PWD);
        WebHtml web = openApp(main, "日程");
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        // Completes the first page load so its callbacks have run before the second load starts
        // its own timing.
        shadowOf(web.webView).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl();
        sleep(29000);
        client.shouldOverrideUrlLoading(web.webView, HttpUrlConstant.getWebSiteFullUrl("Mobile/App.aspx?code=Report"));
        sleep(2000);
        // The link is followed 29 s after the reload and checked 2 s later; no load data may
        // appear, so nothing left over from the reload has blanked the new page.
        assertNull("the new page was blanked by the old page's timeout", shadowOf(web.webView).getLastLoadData());

        client.shouldOverrideUrlLoading(web.webView, "http://news.example/today.html");
        // After the WebView is sent to a page outside the site, the bridge URL is still taken by
        // the client, but the toast it asks for must not show.
        assertTrue(bridge(web.webView, "{\"action\":\"showToast\",\"message\":\"来自外站\"}"));
        sleep(100);
        assertFalse(ShadowToast.showedToast("来自外站"));
    }

    /** J19 file input: the page's uploadFile opens the chooser, the picked file reaches the server, and its reply reaches the page whole. */
    @Test
    public void pickedFileIsUploadedAndServerReplyHandedToPage() throws Exception {
        bindable(DownLoadService.class);
        // Both permissions are granted before the page opens, so no prompt stops the upload.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main main = login(USER, PWD);
        final WebHtml web = openApp(main, "日程");
        File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "周报.txt");
        Files.write(picked.toPath(), "本周完成三项".getBytes(StandardCharsets.UTF_8));
        // An absolute upload address with a group and the session, so the server stub files the
        // upload under G001.
        String upload = HttpUrlConstant.getWebSiteFullUrl("Frame/Push/Plupload.ashx?groupID=G001&__session__=" + AppApplication.getSession());

        assertTrue(bridge(web.webView, "{\"action\":\"uploadFile\",\"tag\":\"u1\",\"uploadUrl\":\"" + upload + "\"}"));
        sleep(100);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Plays the chooser returning OK with the picked file's URI to the activity that started
        // it.
        shadowOf(web.getActivity()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor("the page told of the upload", new Callable<Boolean>() {
            public Boolean call() {
                return lastScript(web.webView).startsWith("javascript:_uploadFinishFunction(");
            }
        });
        List<Map<String, Object>> msgs = server.messages("G001");
        Map<String, Object> sent = msgs.get(msgs.size() - 1);
        assertEquals("周报.txt", sent.get("Context"));
        String script = lastScript(web.webView);
        // Cuts the reply JSON out of the script's arguments: in f('a','{"x":1}','u1') the start
        // index 4 plus 3 lands on "{" at 7 and the end index 13 plus 1 gives 14, so substring(7,
        // 14) is the object; a cut-short reply would fail to parse.
        JSONObject reply = new JSONObject(script.substring(script.indexOf("','{") + 3, script.lastIndexOf("}','u1')") + 1));
        // The page gets the same image address the server stored.
        assertEquals(sent.get("ImgUrl"), reply.getJSONObject("Data").getString("ImgUrl"));
    }

    /** J19 file input: a chooser that answers neither OK nor cancelled uploads nothing, and the page stays. */
    @Test
    public void chooserWithAnotherAnswerUploadsNothing() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main main = login(USER, PWD);
        WebHtml web = openApp(main, "日程");
        assertTrue(bridge(web.webView, "{\"action\":\"uploadFile\",\"tag\":\"u1\",\"uploadUrl\":\"Frame/Push/Plupload.ashx\"}"));
        sleep(100);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String before = lastScript(web.webView);
        // RESULT_FIRST_USER is neither RESULT_OK nor RESULT_CANCELED, and no data comes with it.
        shadowOf(web.getActivity()).receiveResult(chooser, Activity.RESULT_FIRST_USER, null);
        sleep(100);
        // The page got no call, so its last loaded URL is unchanged.
        assertEquals(before, lastScript(web.webView));
        assertFalse(web.getActivity().isFinishing());
    }
}
