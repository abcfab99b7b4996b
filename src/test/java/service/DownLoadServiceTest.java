/*
 * Exercises DownLoadService against the stub office server that AppTest starts. The service is
 * bound through bindable, and the app's DbUtils database holds DownloadDbModel rows keyed by URL.
 * Tests seed rows with row() to act as earlier downloads. They then ask the service for a file
 * name, queue a download and poll with waitForEnd until its row reaches an end state, or call
 * stopAllDownloadTask and AppApplication.getDownloadFiles directly.
 */
package service;

import android.content.Intent;

import com.lidroid.xutils.DbUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import application.AppApplication;
import application.HttpUrlConstant;
import model.DownloadDbModel;
import receiver.DownloadErrorReceiver;
import support.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the downloads rest on: file naming, resume, stop-all, and which rows the finished list shows. */
public class DownLoadServiceTest extends AppTest {
    /**
     * The body the stub server sends for the report attachment; its UTF-8 byte length is the
     * expected size and its text the expected file content.
     */
    static final String REPORT_TEXT = "第四季度销售报告：华北区完成率百分之一百零八，华东区完成率百分之九十六。";
    DownLoadService service;
    DbUtils db;
    String report;

    @Before
    public void bindService() {
        // bindable creates the real service and registers its binder, so any activity binding
        // DownLoadService gets this same instance.
        service = bindable(DownLoadService.class);
        db = AppApplication.getDB();
        // Resolves against the host that AppTest set in HttpUrlConstant, so the request reaches
        // the stub server.
        report = HttpUrlConstant.getWebSiteFullUrl("Frame/Push/Download.ashx?attid=F001");
    }

    DownloadDbModel row(String url, String name, String path, boolean complete, String status) throws Exception {
        DownloadDbModel row = new DownloadDbModel();
        row.url = url;
        // The URL is the key: waitForEnd and the assertions look rows up with findById by URL.
        row.tag = url;
        row.name = name;
        row.path = path;
        row.isComplete = complete;
        row.status = status;
        row.updateTime = new Date();
        db.save(row);
        return row;
    }

    DownloadDbModel waitForEnd(final String url, final boolean complete) {
        // A one-element array lets the anonymous Callable hand the last row it read back out,
        // since it can only capture final locals.
        final DownloadDbModel[] r = new DownloadDbModel[1];
        waitFor("the end of " + url, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                r[0] = db.findById(DownloadDbModel.class, url);
                // Completion is judged by isComplete, and a failure or pause by status "stop"; a
                // missing row keeps waiting until waitFor's 15 s limit.
                return r[0] != null && (complete ? r[0].isComplete : "stop".equals(r[0].status));
            }
        });
        return r[0];
    }

    /** The server's name (percent-encoded UTF-8) with its size; a taken name gets " (NN)"; no header: the URL's last segment. */
    @Test
    public void namesComeFromServerAndAreNumberedWhenTaken() throws Exception {
        DownLoadService.DownFileInfo first = service.getDownloadFileName(report);
        assertEquals("季度报告.pdf", first.fileName);
        assertEquals(REPORT_TEXT.getBytes(StandardCharsets.UTF_8).length, first.fileSize);

        // A stored row already named 季度报告.pdf makes the next name 季度报告 (01).pdf; once that is
        // stored too, the next is (02).
        row("u1", "季度报告.pdf", "/x/季度报告.pdf", true, "complete");
        assertEquals("季度报告 (01).pdf", service.getDownloadFileName(report).fileName);
        row("u2", "季度报告 (01).pdf", "/x/季度报告 (01).pdf", true, "complete");
        assertEquals("季度报告 (02).pdf", service.getDownloadFileName(report).fileName);

        // Without a Content-Disposition header, the name is the URL's last path segment.
        assertEquals("logo.png", service.getDownloadFileName(HttpUrlConstant.getWebSiteFullUrl("Res/AppIcon/logo.png")).fileName);

        // a server that sends further parameters after the name (here the RFC 6266 filename*)
        com.sun.net.httpserver.HttpServer other = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // A second server on a free port (port 0) answers every path with only headers.
        other.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                // The percent-encoded name is followed by a filename* parameter; the expected
                // 周报.docx shows that only the first value is decoded and the rest of the header is
                // dropped.
                ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=%E5%91%A8%E6%8A%A5.docx; filename*=UTF-8''%E5%91%A8%E6%8A%A5.docx");
                // A length of -1 sends the headers with no body.
                ex.sendResponseHeaders(200, -1);
                ex.close();
            }
        });
        other.start();
        try {
            assertEquals("周报.docx", service.getDownloadFileName("http://127.0.0.1:" + other.getAddress().getPort() + "/Download.ashx").fileName);
        } finally {
            other.stop(0);
        }
    }

    /** A paused download continues from the bytes it has (a Range request) and is renamed to its stored name when done. */
    @Test
    public void pausedDownloadResumesFromItsPartialFile() throws Exception {
        // The temporary path the service uses for this URL, where a partial download lies.
        String temp = AppApplication.getAppDownLoadPath(RuntimeEnvironment.getApplication(), report);
        byte[] full = REPORT_TEXT.getBytes(StandardCharsets.UTF_8);
        // the part already fetched, marked so that a fresh download from byte 0 would show
        byte[] part = "第四季度XXXXXX".getBytes(StandardCharsets.UTF_8);
        // The download directory may not exist yet in a fresh test, and Files.write would fail
        // without it.
        new File(temp).getParentFile().mkdirs();
        Files.write(new File(temp).toPath(), part);
        // A stopped, unfinished row pointing at the partial file is what makes the queued download
        // resume instead of starting over.
        row(report, "季度报告.pdf", temp, false, "stop");

        service.addDownloadQueue(report, report, temp);
        DownloadDbModel done = waitForEnd(report, true);
        assertEquals(new File(new File(temp).getParent(), "季度报告.pdf").getPath(), done.path);
        byte[] got = Files.readAllBytes(new File(done.path).toPath());
        // The partial file is 18 bytes ("第四季度" is 12 bytes, plus 6 X's), the same length as
        // "第四季度销售"; the lengths match only if the server sent the remaining bytes from offset 18.
        assertEquals(full.length, got.length);
        // The X's surviving in place of "销售" prove the first 18 bytes came from disk, not from a
        // fresh download.
        assertEquals(REPORT_TEXT.replaceFirst("^第四季度销售", "第四季度XXXXXX"), new String(got, StandardCharsets.UTF_8));
        // The temporary file is renamed, not copied, so it no longer exists.
        assertFalse(new File(temp).exists());
    }

    /** A missing file ends in an error the screens show as 重试, and the row stays, stopped; at start every running row is stopped. */
    @Test
    public void failedDownloadIsStoppedAndStartStopsRunningRows() throws Exception {
        // The stub server has no attachment with this id, so the download fails.
        String missing = HttpUrlConstant.getWebSiteFullUrl("Frame/Push/Download.ashx?attid=NONE");
        service.addDownloadQueue("t", missing, AppApplication.getAppDownLoadPath(RuntimeEnvironment.getApplication(), missing));
        DownloadDbModel failed = waitForEnd(missing, false);
        assertFalse(failed.isComplete);
        // The error counts as reported if any broadcast so far has the error action with the
        // message 无法下载....
        boolean told = false;
        for (Intent it : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            told |= DownloadErrorReceiver.Action.equals(it.getAction()) && "无法下载...".equals(it.getStringExtra("msg"));
        assertTrue(told);

        // A row left in "start" stands for a download that was running when the app stopped.
        row("r1", "a.pdf", "/x/a.temp", false, "start");
        DownLoadService.stopAllDownloadTask(db);
        assertEquals("stop", db.findById(DownloadDbModel.class, "r1").status);
    }

    /** The finished list hides unfinished .temp rows, forgets finished rows whose file is gone, and is null when empty. */
    @Test
    public void finishedListFiltersRows() throws Exception {
        // With no rows the list is null, not empty.
        assertNull(AppApplication.getDownloadFiles());
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File kept = new File(dir, "a.pdf");
        Files.write(kept.toPath(), new byte[]{1});
        row("present", "a.pdf", kept.getPath(), true, "complete");
        row("gone", "b.pdf", new File(dir, "b.pdf").getPath(), true, "complete");
        row("partial", "c.pdf", new File(dir, "c.temp").getPath(), false, "stop");

        List<DownloadDbModel> list = AppApplication.getDownloadFiles();
        // Of the three rows, only the finished one whose file exists is listed.
        assertEquals(1, list.size());
        assertEquals("present", list.get(0).url);
        // Listing deletes the row whose file is gone from the database.
        assertNull(db.findById(DownloadDbModel.class, "gone"));
        // The unfinished row is only hidden from the list; it stays with its status unchanged.
        assertEquals("stop", db.findById(DownloadDbModel.class, "partial").status);
    }
}
