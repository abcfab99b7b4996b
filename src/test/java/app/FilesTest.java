/*
 * Robolectric tests of the download, file preview, image viewer and app update paths, run against
 * the test server. The helpers wait on the database or the UI: row polls until a download row for
 * a URL is complete, page finds a fragment's list on the downloads screen once it holds a given
 * number of rows, longPress sends real touch events, and views collects views of a type. Each test
 * drives the real screens, then checks files on disk, database rows, started intents and visible
 * texts.
 */
package app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.rey.material.widget.Slider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import application.AppApplication;
import application.HttpUrlConstant;
import fragment.WebHtml;
import fragment.WebHtmlTest;
import model.DownloadDbModel;
import model.FileInfo;
import model.ImageInfo;
import service.DownLoadService;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20-J23: downloads, file preview, image viewers, app update. */
public class FilesTest extends AppTest {
    /**
     * Relative address of a test file; the first test queues it as given, while the preview test
     * looks it up under the full site URL.
     */
    static final String REPORT = "Frame/Push/Download.ashx?attid=F001";

    @Before
    public void bindDownloads() {
        // Runs before each test so that DownLoadService can be bound by the screens that use it.
        bindable(DownLoadService.class);
    }

    static void tab(Main main, int index) {
        ((ViewGroup) main.findViewById(menhoo.com.i8officelibrary.R.id.linearLayoutTabs)).getChildAt(index).performClick();
        // Waits 100 ms after the tab switch before callers look for the tab's views.
        sleep(100);
    }

    static DownloadDbModel row(final String url) {
        final DownloadDbModel[] r = new DownloadDbModel[1];
        waitFor("the download of " + url, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A row that exists but is not yet complete keeps the wait going, so the returned
                // row always has isComplete set.
                r[0] = AppApplication.getDB().findFirst(Selector.from(DownloadDbModel.class).where("url", "=", url));
                return r[0] != null && r[0].isComplete;
            }
        });
        return r[0];
    }

    /** J20: a queued download takes the server's file name; MY -> 我的下载 lists it as finished, and deleting it there removes file and row. */
    @Test
    public void downloadIsNamedByServerAndListedInMyDownloads() throws Exception {
        final Main main = login(USER, PWD);
        waitFor("the download service", new Callable<Boolean>() {
            public Boolean call() {
                return main.getDownLoadService() != null;
            }
        });
        main.addDownloadQueue(REPORT, REPORT, AppApplication.getAppDownLoadPath(main, REPORT), "1KB", null);
        DownloadDbModel row = row(REPORT);
        // The row's name is the file name the server sent, not one taken from the address.
        assertEquals("季度报告.pdf", row.name);
        assertTrue(new String(Files.readAllBytes(new File(row.path).toPath()), StandardCharsets.UTF_8).startsWith("第四季度销售报告"));
        String contract = "Frame/Push/Download.ashx?attid=F002";
        main.addDownloadQueue(contract, contract, AppApplication.getAppDownLoadPath(main, contract), "1KB", null);
        // Only the path is kept, because the file is deleted later to check that the list drops
        // it.
        File gone = new File(row(contract).path);

        // Tab 4 is the fifth tab, and its ripple_down_list opens the downloads screen.
        tab(main, 4);
        main.findViewById(menhoo.com.i8officelibrary.R.id.ripple_down_list).performClick();
        MyDownload downloads = follow(main, MyDownload.class);
        // The half-second pause gives the lists time to load before their texts are read.
        sleep(500);
        assertTrue(texts(downloads.getWindow().getDecorView()).toString(), texts(downloads.getWindow().getDecorView()).containsAll(Arrays.asList("季度报告.pdf", "合同.pdf")));

        // a file removed outside the app leaves the list when it reloads (a download finished meanwhile)
        assertTrue(gone.delete());
        // Flipping to page 1 and back to page 0 with the refresh flag set makes the finished list
        // reload; page then waits until it holds only the one row whose file is still on disk.
        downloads.setRefreshDownloadList(true);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) downloads.findViewById(menhoo.com.i8officelibrary.R.id.viewPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        View finished = page(downloads, fragment.DownloadList.class, 1);
        ListView list = (ListView) finished.findViewById(menhoo.com.i8officelibrary.R.id.listView);

        // a long press selects the row; 全选 and 删除 remove the file and its row
        list.getChildAt(0).performLongClick();
        assertEquals("已选中1项", ((TextView) finished.findViewById(menhoo.com.i8officelibrary.R.id.textViewEditTitle)).getText().toString());
        finished.findViewById(menhoo.com.i8officelibrary.R.id.buttonSelectAll).performClick();
        finished.findViewById(menhoo.com.i8officelibrary.R.id.buttonDelete).performClick();
        assertFalse(new File(row.path).exists());
        // Looking the row up by REPORT returns null once the delete has removed it.
        assertEquals(null, AppApplication.getDB().findById(DownloadDbModel.class, REPORT));

        // recreated (e.g. turned), the screen reaches its restored pages: a refresh of the finished list runs on tab 0
        MyDownload again = Robolectric.buildActivity(MyDownload.class).setup().recreate().get();
        again.setRefreshDownloadList(true);
        pager = (android.support.v4.view.ViewPager) again.findViewById(menhoo.com.i8officelibrary.R.id.viewPager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertFalse(again.isFinishing());
    }

    /** The page of 我的下载 that a fragment of the given type shows, once its list holds count rows. */
    static View page(MyDownload downloads, Class<?> type, final int count) {
        View page = null;
        // Scans every fragment and keeps the last one of the given type.
        for (android.support.v4.app.Fragment f : downloads.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) page = f.getView();
        final ListView list = (ListView) page.findViewById(menhoo.com.i8officelibrary.R.id.listView);
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                // Waits for an adapter and an exact count; a list that overshoots never matches,
                // so the wait times out.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        return page;
    }

    /** Holds a finger on the list's row for a long press, then lifts it, as a user does. */
    static void longPress(ListView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        // Both events go through the ListView's own dispatch at the row's centre, so its
        // long-press detection runs as it does on a device.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 200 ms beyond the system long-press timeout makes the long press fire before the
        // finger lifts.
        sleep(android.view.ViewConfiguration.getLongPressTimeout() + 200);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        sleep(100);
    }

    /** J20: in 下载中 a long press selects its row, 全选 takes the rows off screen too, and 删除 removes them all. */
    @Test
    public void runningListSelectsByLongPressAndAll() throws Exception {
        Main main = login(USER, PWD);
        // Six stopped, incomplete rows are written straight into the database, each using its own
        // address as both url and tag.
        for (int i = 1; i <= 6; i++) {
            DownloadDbModel partial = new DownloadDbModel();
            partial.url = partial.tag = "Frame/Push/Download.ashx?attid=P" + i;
            partial.name = "方案" + i + ".pdf";
            partial.path = AppApplication.getAppDownLoadPath(main, partial.url);
            partial.size = 100;
            partial.status = "stop";
            partial.updateTime = new java.util.Date();
            AppApplication.getDB().save(partial);
        }
        tab(main, 4);
        main.findViewById(menhoo.com.i8officelibrary.R.id.ripple_down_list).performClick();
        MyDownload downloads = follow(main, MyDownload.class);
        ((android.support.v4.view.ViewPager) downloads.findViewById(menhoo.com.i8officelibrary.R.id.viewPager)).setCurrentItem(1);
        // Page 1 holds the running list, and page waits until all six rows are listed.
        View running = page(downloads, fragment.UploadList.class, 6);
        ListView list = (ListView) running.findViewById(menhoo.com.i8officelibrary.R.id.listView);
        list.getLayoutParams().height = 150; // a short screen: the last rows are off it
        list.requestLayout();
        sleep(10);
        // A last visible position below 5 proves that row 5, the sixth, is off screen, so 全选 has
        // to reach rows that have no view.
        assertTrue(list.getLastVisiblePosition() < 5);

        longPress(list, 0);
        assertEquals("已选中1项", ((TextView) running.findViewById(menhoo.com.i8officelibrary.R.id.textViewEditTitle)).getText().toString());
        running.findViewById(menhoo.com.i8officelibrary.R.id.buttonSelectAll).performClick();
        running.findViewById(menhoo.com.i8officelibrary.R.id.buttonDelete).performClick();
        // No incomplete rows remain, which covers the rows that were never drawn.
        assertEquals(0, AppApplication.getDB().count(Selector.from(DownloadDbModel.class).where("isComplete", "=", false)));
    }

    /** J21: a page's showFile opens the file details; 下载 fetches the file, then 打开 opens the local copy; a paused one offers 继续下载. */
    @Test
    public void previewShowsDetailsDownloadsAndOpens() throws Exception {
        Main main = login(USER, PWD);
        WebHtml web = WebHtmlTest.openApp(main, "日程");
        // The page's bridge receives a showFile action whose defaultInfoView flag opens
        // PreviewFileInfo with the given file details.
        WebHtmlTest.bridge(web.webView, "{\"action\":\"showFile\",\"defaultInfoView\":true,\"fileInfo\":{\"fileName\":\"季度报告.pdf\","
                + "\"fileSize\":\"1KB\",\"fileDate\":\"2026-12-01\",\"downloadUrl\":\"" + REPORT + "\",\"metadata\":{\"作者\":\"李四\"}}}");
        PreviewFileInfo preview = follow(web.getActivity(), PreviewFileInfo.class);
        List<String> shown = texts(preview.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("季度报告.pdf", "作者", "李四", "2026-12-01", "下载")));

        final Button button = (Button) preview.findViewById(menhoo.com.i8officelibrary.R.id.btnDownload);
        button.performClick();
        waitFor("打开", new Callable<Boolean>() {
            public Boolean call() {
                return button.getText().toString().equals("打开");
            }
        });
        // The preview queues the download under the full site URL, so the row is looked up by that
        // form of REPORT.
        String path = row(HttpUrlConstant.getWebSiteFullUrl(REPORT)).path;
        // Once the download is complete the button keeps the local path as its tag, and 打开 opens
        // exactly that path with ACTION_VIEW.
        assertEquals(path, button.getTag());
        button.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(path, open.getData().getPath());

        // 暂停 before the app hears that the file arrived: the unfinished file is offered as 继续下载, not 打开
        WebHtmlTest.bridge(web.webView, "{\"action\":\"showFile\",\"defaultInfoView\":true,\"fileInfo\":{\"fileName\":\"合同.pdf\",\"fileSize\":\"1KB\","
                + "\"downloadUrl\":\"Frame/Push/Download.ashx?attid=F002\"}}");
        final Button pause = (Button) follow(web.getActivity(), PreviewFileInfo.class).findViewById(menhoo.com.i8officelibrary.R.id.btnDownload);
        pause.performClick();
        String url = HttpUrlConstant.getWebSiteFullUrl("Frame/Push/Download.ashx?attid=F002");
        // Polls for up to 15 s until the partial file on disk reaches its recorded size; on
        // timeout the loop ends quietly and leaves the wait below to fail.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            DownloadDbModel partial = AppApplication.getDB().findFirst(Selector.from(DownloadDbModel.class).where("url", "=", url));
            if (partial != null && new File(partial.path).length() == partial.size) break;
        }
        // The second click on the same button pauses the download.
        pause.performClick();
        waitFor("继续下载", new Callable<Boolean>() {
            public Boolean call() {
                return pause.getText().toString().equals("继续下载");
            }
        });
    }

    static <V extends View> List<V> views(View root, Class<V> type) {
        List<V> out = new java.util.ArrayList<V>();
        // Pre-order: the root is added before its descendants, so the results follow tree order.
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(views(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** J22: a page's slides open in the gallery on the asked page; a long press saves the image to DCIM; 详情 shows the file. */
    @Test
    public void galleryOpensOnPageSavesImageAndShowsDetails() throws Exception {
        Main main = login(USER, PWD);
        WebHtml web = WebHtmlTest.openApp(main, "日程");
        // curIndex counts from 1: an index of 2 with three urls shows 2/3 and puts the pager on
        // item 1.
        WebHtmlTest.bridge(web.webView, "{\"action\":\"showFile\",\"fileInfo\":{\"fileName\":\"方案.ppt\",\"downloadUrl\":\"" + REPORT + "\"},"
                + "\"imgInfo\":{\"title\":\"方案.ppt\",\"urls\":[\"Res/AppIcon/p1.png\",\"Res/AppIcon/p2.png\",\"Res/AppIcon/p3.png\"],\"curIndex\":2}}");
        final ScaleImage gallery = follow(web.getActivity(), ScaleImage.class);
        assertTrue(texts(gallery.getWindow().getDecorView()).containsAll(Arrays.asList("方案.ppt", "2/3")));

        final android.support.v4.view.ViewPager pager = views(gallery.getWindow().getDecorView(), android.support.v4.view.ViewPager.class).get(0);
        assertEquals(1, pager.getCurrentItem());
        // Waits until every PhotoView the pager has built holds a drawable, so the long press
        // below acts on a loaded image.
        waitFor("the pages' images", new Callable<Boolean>() {
            public Boolean call() {
                for (uk.co.senab.photoview.PhotoView page : views(pager, uk.co.senab.photoview.PhotoView.class))
                    if (page.getDrawable() == null) return false;
                return true;
            }
        });
        // The long press targets the second PhotoView found in the pager's tree, and the dialog's
        // save button writes that image to the DCIM camera folder.
        views(pager, uk.co.senab.photoview.PhotoView.class).get(1).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.example.menhoo.menhoolibrary.R.id.buttonSaveImage).performClick();
        File[] saved = new File(com.example.menhoo.toollibrary.common.utils.SdCardUtil.getSdDCIMCamera()).listFiles();
        // Exactly one non-empty file in the folder proves that one image was written.
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        gallery.findViewById(menhoo.com.i8officelibrary.R.id.menu_btn_info).performClick();
        PreviewFileInfo details = follow(gallery, PreviewFileInfo.class);
        assertEquals("方案.ppt", ((android.widget.TextView) details.findViewById(menhoo.com.i8officelibrary.R.id.textViewFileName)).getText().toString());
    }

    /** J23: MY -> 检查新版本 (after the storage prompt) finds the newest release, not the test build, and downloads it for install. */
    @Test
    public void updateOffersNewestReleaseAndPromptsInstall() throws Exception {
        Main main = login(USER, PWD);
        tab(main, 4);
        main.findViewById(menhoo.com.i8officelibrary.R.id.ripple_check_new_versioin).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Grants the permission in the shadow application as well, then delivers the result with
        // code 7, which is READ_EXTERNAL_STORAGE's index in PermissionUtils' table.
        main.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        UploadApp update = follow(main, UploadApp.class);
        final TextView state = (TextView) update.findViewById(menhoo.com.i8officelibrary.R.id.textViewCurrVerIsNew);
        waitFor("the store's answer", new Callable<Boolean>() {
            public Boolean call() {
                // The status text leaves its checking message once the store has answered.
                return !state.getText().toString().equals("正在检查版本信息");
            }
        });
        // The newest release is offered, not the version of the build under test.
        assertEquals("发现新版本:5.2.0", state.getText().toString());

        update.findViewById(menhoo.com.i8officelibrary.R.id.button).performClick();
        final Intent[] install = new Intent[1];
        waitFor("the install prompt", new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Each poll consumes one started activity, so non-VIEW starts are skipped until an
                // ACTION_VIEW intent appears.
                return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        java.util.zip.ZipFile apk = new java.util.zip.ZipFile(install[0].getData().getPath());
        // The downloaded file is opened as a zip, and its manifest must name version 5.2.0, which
        // proves the right release arrived.
        assertTrue(new String(apk.getInputStream(apk.getEntry("META-INF/MANIFEST.MF")).readAllBytes(), StandardCharsets.UTF_8).contains("Version: 5.2.0"));
        apk.close();
    }

    /**
     * J21-J23 harmless mistakes: a file with no address offers no download; a document asked past its last page opens on
     * that page with the slider there; an app name the store does not know is answered 检查失败. Viewers opened without
     * their file or images close; versions of two and three parts compare by their parts.
     */
    @Test
    public void viewersAndUpdateAnswerBadInput() throws Exception {
        Main main = login(USER, PWD);
        // Without a fileInfo extra the preview closes at once and shows its failure toast.
        assertTrue(Robolectric.buildActivity(PreviewFileInfo.class, new Intent(main, PreviewFileInfo.class)).setup().get().isFinishing());
        assertEquals("打开文件详情失败", ShadowToast.getTextOfLatestToast());
        for (Class<? extends android.app.Activity> viewer : Arrays.asList(ScaleImage.class, ScaleDocImage.class)) {
            assertTrue(Robolectric.buildActivity(viewer, new Intent(main, viewer)).setup().get().isFinishing());
            // Each viewer closes both with no extras and with an empty FileInfo.
            assertTrue(Robolectric.buildActivity(viewer, new Intent(main, viewer).putExtra("fileInfo", new FileInfo())).setup().get().isFinishing());
        }
        // Parts are compared in order: 5 equals 5, then 3 beats 2, so 5.3 is newer although it has
        // fewer parts; swapping the arguments gives -1.
        assertEquals(1, UploadApp.compareVersion("5.3", "5.2.0"));
        assertEquals(-1, UploadApp.compareVersion("5.2.0", "5.3"));
        FileInfo file = new FileInfo();
        file.fileName = "说明.docx";
        PreviewFileInfo preview = Robolectric.buildActivity(PreviewFileInfo.class, new Intent(main, PreviewFileInfo.class).putExtra("fileInfo", file)).setup().get();
        Button button = (Button) preview.findViewById(menhoo.com.i8officelibrary.R.id.btnDownload);
        // A file with a name but no downloadUrl gets a disabled 无法下载 button.
        assertEquals("无法下载", button.getText().toString());
        assertFalse(button.isEnabled());

        // Asking for page 9 of three pages opens on the last one: list position 2, with the
        // slider, counted from 1, at the first visible position plus one.
        ImageInfo pages = new ImageInfo("说明.docx", new String[]{"Res/AppIcon/d1.png", "Res/AppIcon/d2.png", "Res/AppIcon/d3.png"}, 9);
        ScaleDocImage doc = Robolectric.buildActivity(ScaleDocImage.class, new Intent(main, ScaleDocImage.class).putExtra("imageInfo", pages).putExtra("fileInfo", file)).setup().get();
        sleep(100);
        ListView list = (ListView) doc.findViewById(com.example.menhoo.menhoolibrary.R.id.listViewContent);
        assertEquals(2, list.getLastVisiblePosition());
        assertEquals(list.getFirstVisiblePosition() + 1, ((Slider) doc.findViewById(com.example.menhoo.menhoolibrary.R.id.slider_sl_discrete)).getValue());

        AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppUniquenessName", "NoSuchApp");
        UploadApp update = Robolectric.buildActivity(UploadApp.class, new Intent(main, UploadApp.class)).setup().get();
        final Button check = (Button) update.findViewById(menhoo.com.i8officelibrary.R.id.button);
        // The check button is enabled again once the store has answered, and only then is the
        // failure toast read.
        waitFor("the store's answer", new Callable<Boolean>() {
            public Boolean call() {
                return check.isEnabled();
            }
        });
        assertEquals("检查失败", ShadowToast.getTextOfLatestToast());
    }
}
