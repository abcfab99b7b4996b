/*
 * An Android bound service that keeps a download queue in the database as DownloadDbModel rows,
 * runs downloads and multipart uploads through xUtils HttpUtils, and announces every stage with a
 * broadcast Intent carrying "url" and "tag" extras. Callers queue work with addDownloadQueue. On a
 * worker thread it checks the WiFi-only setting, works out a unique file name with
 * getDownloadFileName, and saves or restarts the row with status "start". It then calls
 * executeOneDownload, which starts a queued row through download only while the static
 * downloadList map is empty. The download callbacks call cancelDownload, which frees the map slot
 * and marks the row "stop", and then call executeOneDownload to start the next row. Uploads use
 * neither the map nor the database.
 */
package service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import application.UIApplication;
import application.UIHttpURL;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.assist.Network;
import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DownloadDbModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import receiver.DownloadAddQueueReceiver;
import receiver.DownloadCancelledReceiver;
import receiver.DownloadErrorReceiver;
import receiver.DownloadFinishReceiver;
import receiver.DownloadLoadingReceiver;
import receiver.DownloadStartReceiver;
import receiver.UploadCancelledReceiver;
import receiver.UploadErrorReceiver;
import receiver.UploadFinishReceiver;
import receiver.UploadLoadingReceiver;
import receiver.UploadStartReceiver;

/**
 * Reads and writes the database only through getDB(). Receivers can follow one task across the
 * start, loading, finish, cancelled and error broadcasts by its url and tag extras.
 */
public class DownLoadService extends UIService
{
    /**
     * The "msg" extra sent when the WiFi-only setting blocks a download.
     */
    public static String ONLY_WIFI_DOWNLOAD = "ONLY_WIFI_DOWNLOAD";

    /**
     * Android builds services itself and needs a public no-argument constructor.
     */
    public DownLoadService()
    {

    }

    /**
     * Clients bound in the same process cast the IBinder they get from onBind to this class and
     * call getService to reach this service instance directly.
     */
    public class DownLoadBinder extends Binder
    {
        public DownLoadService getService()
        {
            return DownLoadService.this;
        }
    }

    /**
     * Maps each running download's url to its HttpHandler, and executeOneDownload treats a
     * non-empty map as "a download is running". The field is static, so every instance and the
     * static stopAllDownloadTask share it. Each single call is synchronized, but a sequence such
     * as containsKey followed by get is not one atomic step.
     */
    private static Map<String, HttpHandler> downloadList = Collections.synchronizedMap(new HashMap<String, HttpHandler>());

    /**
     * Returns the rows whose status is "start", which covers both the running download and the
     * ones still waiting, sorted by updateTime. The false flag is xUtils' desc argument, so the
     * order is ascending. It returns null rather than an empty list when there are no rows or the
     * query throws, so callers must check for null.
     */
    public List<DownloadDbModel> getCurrDownloadingItem()
    {
        try
        {
            List<DownloadDbModel> data = getDB().findAll(Selector.from(DownloadDbModel.class)
                    .where("status", "=", "start")
                    .orderBy("updateTime", false));
            if (data != null)
            {
                if (data.size() > 0)
                {
                    return data;
                }
            }
            return null;
        }
        catch (Exception ex)
        {
            LogUtils.e(ex.getMessage() + "");
            return null;
        }
    }

    /**
     * One binder is created per service instance and returned for every bind.
     */
    IBinder binder = new DownLoadBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    private void showInfo(String infoText)
    {
    }

    /**
     * Static and given its own DbUtils, so it runs without a bound service. It sets every "start"
     * row to "stop", cancels and unregisters the handler of each row that has one, and writes all
     * the rows back in one updateAll. It does not call executeOneDownload, and because every
     * queued row is now "stop", nothing restarts until addDownloadQueue sets a row back to
     * "start".
     */
    public static void stopAllDownloadTask(DbUtils db)
    {
        try
        {
            List<DownloadDbModel> tempData = db.findAll(Selector.from(DownloadDbModel.class)
                    .where("status", "=", "start"));
            if (tempData != null)
            {
                if (tempData.size() > 0)
                {
                    for (DownloadDbModel item : tempData)
                    {
                        // This changes only the in-memory row. The database is written once by
                        // updateAll after the loop.
                        item.status = "stop";
                        if (downloadList != null)
                        {
                            if (downloadList.containsKey(item.url))
                            {
                                HttpHandler httpHandler = downloadList.get(item.url);
                                if (httpHandler != null)
                                {
                                    // The cancel callback only broadcasts, so cancelling here does
                                    // not start another queued task.
                                    httpHandler.cancel();
                                }
                                downloadList.remove(item.url);
                            }
                        }
                    }
                    db.updateAll(tempData);
                }
            }
            LogUtils.e("停止所有任务-成功");
        }
        catch (Exception ex)
        {
            LogUtils.e(ex.getMessage() + "");
        }
    }

    /**
     * Holds the result of getDownloadFileName. fileSize comes from URLConnection.getContentLength,
     * which is -1 when the server sends no length or the length is larger than an int.
     */
    class DownFileInfo
    {
        public String fileName;
        public int fileSize;
    }

    /*
     * 通过传入下载连接获取下载文件的名字
     */
    public DownFileInfo getDownloadFileName(String pStrUrl)
    {
        // Gets the name by opening a connection to the URL. The name comes from the
        // Content-Disposition filename parameter when the header has one, and otherwise from the
        // last URL path segment. Any path is then stripped off, and the name is changed when the
        // database already holds a row with that name. The method returns null if any step outside
        // the renaming block throws, including a malformed URL or a bad % escape.
        try
        {

            DownFileInfo downFileInfo = null;
            URL url = new URL(pStrUrl);
            URLConnection conn = url.openConnection();
            // getHeaderField connects and sends the request. It returns null when the response has
            // no such header, which leads to the branch that takes the name from the URL.
            String file_name = conn.getHeaderField("Content-Disposition");
            String file_name1;
            if (!Check.isEmpty(file_name))
            {
                // Takes the header text as raw ISO-8859-1 bytes and decodes them again as GBK, so
                // a name sent as raw GBK bytes comes out readable. Plain ASCII text is left
                // unchanged.
                file_name = new String(file_name.getBytes("ISO-8859-1"), "GBK");
                String filenamesStr = "filename";
                int st = file_name.indexOf(filenamesStr);
                if (st >= 0)
                {
                    file_name1 = file_name.substring(st + filenamesStr.length());
                    // Takes the value after the first "=" that follows "filename", up to its closing
                    // quote or, unquoted, the next ";", and strips the quotes, e.g.
                    // attachment; filename="a b.pdf"; size=9 gives a b.pdf.
                    file_name1 = file_name1.substring(file_name1.indexOf("=") + 1).trim();
                    int end = file_name1.startsWith("\"") ? file_name1.indexOf("\"", 1) : file_name1.indexOf(";");
                    // end is -1 when a quoted value has no closing quote, or when an unquoted
                    // value has no following ";". In both cases the whole rest is kept, and any
                    // stray quote is removed on the next line.
                    if (end > 0)
                    {
                        file_name1 = file_name1.substring(0, end);
                    }
                    file_name1 = file_name1.replace("\"", "");
                }
                else
                {
                    file_name1 = URLDecoder.decode(pStrUrl, "UTF-8");
                    String newUrl = pStrUrl;
                    int len = pStrUrl.indexOf("?");
                    if (len >= 0)
                    {
                        newUrl = pStrUrl.substring(0, len);
                    }
                    // endName is empty when the URL path ends with "/". That empty name is
                    // replaced by the MD5 name below.
                    String endName = newUrl.substring(newUrl.lastIndexOf("/") + 1, newUrl.length());
                    String firstName = file_name1.substring(0, file_name1.lastIndexOf("/") + 1);
                    file_name1 = firstName + endName;
                }
            }
            else
            {
                String newUrl = pStrUrl;
                int len = pStrUrl.indexOf("?");
                if (len >= 0)
                {
                    newUrl = pStrUrl.substring(0, len);
                }
                String endName = newUrl.substring(newUrl.lastIndexOf("/") + 1, newUrl.length());
                file_name1 = endName;
            }

            // The MD5 generator builds a name from the URL itself, so the same URL always gets the
            // same fallback name.
            if (Check.isEmpty(file_name1))
            {
                file_name1 = new MD5FileNameGenerator().generate(pStrUrl);
            }
            ///////////////处理文件名字重复情况////////////
            file_name1 = baseFileName(URLDecoder.decode(file_name1, "UTF-8"));
            // A name of "." or ".." would refer to a directory rather than a file, so it gets the
            // MD5 name as well.
            if (Check.isEmpty(file_name1) || file_name1.equals(".") || file_name1.equals(".."))
            {
                file_name1 = new MD5FileNameGenerator().generate(pStrUrl);
            }
            // Failures while renaming are ignored, and the name as it stands is used.
            try
            {
                //重名变
                long count_all = getDB().count(Selector.from(DownloadDbModel.class)
                        .where("name", "=", file_name1));
                if (count_all > 0)
                {
                    String suffix = AndroidFileUtil.getSuffix(file_name1);
                    String file_name_first;
                    if (Check.isEmpty(suffix))
                    {
                        file_name_first = file_name1;
                    }
                    else
                    {
                        file_name_first = file_name1.replace("." + suffix, "");
                    }

                    // "_" is a single-character wildcard in LIKE, so "(__)" matches any two-character counter
                    String customChar = " (__)";
                    // Counts earlier numbered copies to pick the next number. If "report.pdf"
                    // exists along with "report (01).pdf" and "report (02).pdf", the count is 2
                    // and the new name is "report (03).pdf". With no numbered copies the new name
                    // is "report (01).pdf".
                    long file_name_superCount = getDB().count(Selector.from(DownloadDbModel.class)
                            .where("name", "like",
                                    file_name_first + customChar + "." + suffix));
                    if (file_name_superCount > 99)
                    {
                        //名字时间前后拼接
                        Date date = new Date();
                        // Past 99 copies the two-digit counter is full, so the current time in
                        // milliseconds is appended instead, giving names like
                        // "report_<millis>.pdf".
                        file_name1 = file_name_first + "_" + date.getTime() + "."
                                + suffix;
                    }
                    else if (file_name_superCount > 0 && file_name_superCount < 100)
                    {
                        // %02d pads the counter to two digits so it still fits the LIKE pattern,
                        // e.g. a count of 2 becomes "03".
                        file_name1 = file_name_first + customChar.replace("__", String.format("%02d", file_name_superCount + 1))
                                + "." + suffix;
                    }
                    else
                    {
                        file_name1 = file_name_first + customChar.replace("__", String.format("%02d", 1))
                                + "." + suffix;
                    }
                }
            }
            catch (Exception ex)
            {
            }
            LogUtils.i("得到下载文件的文件名:" + file_name1 + ";大小:" + conn.getContentLength());
            downFileInfo = new DownFileInfo();
            downFileInfo.fileName = file_name1;
            // The content length comes from the same connection, so no second request is made.
            downFileInfo.fileSize = conn.getContentLength();
            return downFileInfo;
        }
        catch (Exception e)
        {
            LogUtils.e(e.getMessage() + "");
            return null;
        }
    }

    /**
     * Keeps the text after whichever of '/' or '\' comes last, then trims spaces. With neither
     * present, sep is -1 and the whole name is kept, so "a/b\c.txt" gives "c.txt" and "c.txt"
     * stays "c.txt".
     */
    private static String baseFileName(String name)
    {
        int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(sep + 1).trim();
    }

    /**
     * 将一个下载任务加入下载队列
     * 加入下载队列后会和其他任务一起下载
     *
     * @param tag
     * @param url
     * @param saveFilePath
     */
    public void addDownloadQueue(final String tag,
                                 final String url,
                                 final String saveFilePath)
    {
        // Without a network the error is broadcast at once, with no thread and no database access.
        boolean isNetwork = Network.isConnected(getApplicationContext());
        if (isNetwork)
        {
            try
            {
                // Pauses the calling thread for 100 ms, ignoring interrupts, before the worker
                // starts. On the main thread this blocks the UI for that time.
                Thread.sleep(100);
            }
            catch (Exception ex)
            {
            }

            // Runs on a new thread because getDownloadFileName does blocking network I/O, which
            // Android does not allow on the main thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ///////如果设置了只能WIFI规则下才可以执行
                        String isWifi = UIApplication.getAppKeyValueSet().readAppSetPreferences("AppSet_IsOnlyWiFiUploadAndDownload");
                        // The setting is stored as the string "true". The rule is checked only
                        // here, when a task is queued, and not when executeOneDownload later
                        // starts it.
                        if (isWifi != null && isWifi.equals("true") && !Network.isWifi(DownLoadService.this.getApplicationContext()))
                        {
                            //广播
                            Intent it = new Intent();
                            it.setAction(DownloadErrorReceiver.Action);
                            it.putExtra("url", url);
                            it.putExtra("tag", tag);
                            it.putExtra("msg", ONLY_WIFI_DOWNLOAD);
                            sendBroadcast(it);
                        }
                        else
                        {
                            ////////////////这里处理重名现象/////////////////
                            DownFileInfo dfi = getDownloadFileName(checkURL(url));
                            ////获取一条下载数据///////
                            DownloadDbModel downDB = getDB().findFirst(Selector.from(DownloadDbModel.class).where("tag", "=", tag).or("url", "=", url));
                            if (downDB != null)
                            {
                                //判断是否下载完成，如果已经下载完成了就不执行下载了
                                if (downDB.isComplete)
                                {
                                    //广播
                                    Intent it = new Intent();
                                    it.setAction(DownloadErrorReceiver.Action);
                                    it.putExtra("url", url);
                                    it.putExtra("tag", tag);
                                    it.putExtra("msg", "文件已经存在");
                                    LogUtils.e("文件已经存在");
                                    sendBroadcast(it);
                                    //////提示//////
                                    showInfo("文件已经存在");
                                }
                                else
                                {
                                    //没下载完成，就在加到一次下载列表
                                    downDB.status = "start";
                                    downDB.updateTime = new Date();
                                    getDB().update(downDB);
                                    executeOneDownload();
                                    showInfo("文件已在下载队列中,即将开始下载...");
                                }
                            }
                            else
                            {
                                //插入一条数据
                                DownloadDbModel downloadDbModel = new DownloadDbModel();
                                downloadDbModel.tag = tag;
                                downloadDbModel.url = url;
                                // saveFilePath is the target file that download later gives to
                                // HttpUtils, and the name is the unique one worked out above.
                                downloadDbModel.path = saveFilePath;
                                downloadDbModel.name = dfi.fileName;
                                downloadDbModel.isComplete = false;
                                downloadDbModel.size = dfi.fileSize;
                                downloadDbModel.status = "start";//默认数据状态为开始下载
                                getDB().save(downloadDbModel);
                                executeOneDownload();

                                //广播
                                Intent it = new Intent();
                                it.setAction(DownloadAddQueueReceiver.Action);
                                it.putExtra("url", url);
                                it.putExtra("tag", tag);
                                it.putExtra("fileName", dfi.fileName);
                                it.putExtra("fileSize", dfi.fileSize);
                                sendBroadcast(it);

                                /////////提示//////////
                                showInfo("文件已添加到下载队列...");
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception in this thread, including database errors, ends in this
                        // single error broadcast with its fixed message.
                        LogUtils.e(ex.getMessage() + "");
                        //广播
                        Intent it = new Intent();
                        it.setAction(DownloadErrorReceiver.Action);
                        it.putExtra("url", url);
                        it.putExtra("tag", tag);
                        it.putExtra("msg", "获得不到名字");
                        sendBroadcast(it);
                    }
                }
            }).start();
        }
        else
        {
            //广播
            LogUtils.d("addDownloadQueue下载错误:没有网络");
            Intent it = new Intent();
            it.setAction(DownloadErrorReceiver.Action);
            it.putExtra("url", url);
            it.putExtra("tag", tag);
            it.putExtra("msg", "无网络");
            sendBroadcast(it);
        }
    }

    /**
     * 下载
     *
     * @param tag          编号
     * @param file_name    文件名
     * @param url          下载地址
     * @param saveFilePath 保存地址
     */
    public void download(final String tag,
                         final String file_name,
                         final String url,
                         final String saveFilePath)
    {
        // Starts one xUtils file download and routes its callbacks into broadcasts and row
        // updates. Its success and failure handlers call cancelDownload and executeOneDownload,
        // which is how the queue moves on. The url is resolved with UIHttpURL.getWebSiteFullUrl,
        // and the session is added here as a query parameter rather than through checkURL.
        final String Tag = tag;
        final String SaveFilePathF = saveFilePath;
        final String urlF = url;
        final String fileNameF = file_name;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();

        // An empty value is sent when there is no session, so the parameter is always there.
        params.addQueryStringParameter("__session__", UIApplication.getSession() == null ? "" : UIApplication.getSession());
        // In xUtils the two flags are autoResume=true and autoRename=false. Resuming continues an
        // existing partial target file. Auto-rename is off, so the file keeps the target path, and
        // onSuccess renames it if needed.
        HttpHandler<File> handler = http.download(UIHttpURL.getWebSiteFullUrl(urlF), SaveFilePathF, params, true, false, new RequestCallBack<File>()
                {
                    @Override
                    public void onStart()
                    {
                        // Limits onLoading to one call every 200 ms, which also limits how often
                        // the row below is read and written.
                        setRate(200);
                        LogUtils.d("开始下载:");
                        //广播
                        Intent it = new Intent();
                        it.setAction(DownloadStartReceiver.Action);
                        it.putExtra("url", urlF);
                        it.putExtra("tag", Tag);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading)
                    {
                        LogUtils.d("当前下载:" + current + "/" + total);
                        //广播
                        Intent it = new Intent();
                        it.setAction(DownloadLoadingReceiver.Action);
                        it.putExtra("url", urlF);
                        it.putExtra("tag", Tag);
                        it.putExtra("total", total);
                        it.putExtra("current", current);
                        sendBroadcast(it);
                        try
                        {
                            ////////////////更新数据///////////
                            DownloadDbModel downloadDbModel = getDB().findFirst(Selector.from(DownloadDbModel.class)
                                    .where("url", "==", urlF));
                            if (downloadDbModel != null)
                            {
                                downloadDbModel.currDownloadSize = current;
                                getDB().update(downloadDbModel);
                            }
                        }
                        catch (Exception ex)
                        {
                            LogUtils.e(ex.getMessage() + "");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo)
                    {
                        LogUtils.d("下载成功:" + responseInfo.result.getPath());
                        try
                        {
                            String decodePath = URLDecoder.decode(responseInfo.result.getPath(), "UTF-8");
                            String tempStr = ".temp";
                            // A path that still contains ".temp" is moved into the same directory
                            // under the queued name. For example, /sd/dl/x.temp with fileNameF
                            // a.pdf becomes /sd/dl/a.pdf.
                            if (decodePath.indexOf(tempStr) >= 0)
                            {
                                String firstName = decodePath.substring(0, decodePath.lastIndexOf("/") + 1);
                                /////////注意/////////
                                decodePath = firstName + fileNameF;///重要
                            }
                            File newFile = new File(decodePath);
                            responseInfo.result.renameTo(newFile);

                            //更新文件
                            DownloadDbModel downloadDbModel = getDB().findFirst(Selector.from(DownloadDbModel.class).where("url", "==", urlF));
                            if (downloadDbModel != null)
                            {
                                downloadDbModel.tag = Tag;
                                downloadDbModel.path = decodePath;
                                downloadDbModel.name = newFile.getName();
                                downloadDbModel.currDownloadSize = newFile.length();
                                downloadDbModel.size = newFile.length();
                                downloadDbModel.createTime = new Date();
                                downloadDbModel.isComplete = true;
                                downloadDbModel.status = "complete";
                                // The row gets the final path, name and size read from the file
                                // after the rename. It is marked complete, which addDownloadQueue
                                // checks before downloading again.
                                getDB().update(downloadDbModel);

                                // This read-back only logs whether the row can still be found by
                                // url.
                                DownloadDbModel downloadDbModels = getDB().findFirst(Selector.from(DownloadDbModel.class).where("url", "==", urlF));
                                if (downloadDbModels == null)
                                {
                                    LogUtils.e("更新缓存：downloadDbModels==null");
                                }
                                else
                                {
                                    LogUtils.e("更新缓存：downloadDbModels！=null");

                                }

                                LogUtils.d("下载:更新数据 url:" + urlF);
                            }
                            else
                            {
                                // Used when the row was removed while the download ran. A finished
                                // row is saved so the file is still on record.
                                DownloadDbModel downloadDbModel1 = new DownloadDbModel();
                                downloadDbModel1.tag = Tag;
                                downloadDbModel1.url = urlF;
                                downloadDbModel1.path = decodePath;
                                downloadDbModel1.name = newFile.getName();
                                downloadDbModel1.currDownloadSize = newFile.length();
                                downloadDbModel1.size = newFile.length();
                                downloadDbModel1.isComplete = true;
                                downloadDbModel1.status = "complete";
                                getDB().save(downloadDbModel1);
                                LogUtils.d("下载:添加数据(正常不该出现) url:" + urlF);
                            }

                            //广播
                            Intent it = new Intent();
                            it.setAction(DownloadFinishReceiver.Action);
                            it.putExtra("url", urlF);
                            it.putExtra("tag", Tag);
                            it.putExtra("filePath", decodePath);
                            sendBroadcast(it);
                            //////提示/////
                            showInfo("[" + newFile.getName() + "] 已下载成功");
                            //删除已经成功的任务
                            cancelDownload(urlF);
                            executeOneDownload();
                        }
                        catch (UnsupportedEncodingException ex)
                        {
                            ex.printStackTrace();
                            LogUtils.e(ex.getMessage() + "");
                        }
                        catch (DbException ex)
                        {
                            ex.printStackTrace();
                            LogUtils.e(ex.getMessage() + "");
                        }
                    }

                    // Only broadcasts. The queue moves on from whoever cancelled, such as
                    // cancelDownload, and not from here.
                    @Override
                    public void onCancelled()
                    {
                        LogUtils.d("下载取消了:" + urlF);
                        //广播
                        Intent it = new Intent();
                        it.setAction(DownloadCancelledReceiver.Action);
                        it.putExtra("url", urlF);
                        it.putExtra("tag", Tag);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        LogUtils.d("下载错误:" + msg);
                        //广播
                        Intent it = new Intent();
                        it.setAction(DownloadErrorReceiver.Action);
                        it.putExtra("url", urlF);
                        it.putExtra("tag", Tag);
                        // The library's msg is only logged, and receivers get a fixed message.
                        it.putExtra("msg", "无法下载...");
                        sendBroadcast(it);
                        //删除已经失败的任务
                        cancelDownload(urlF);
                        executeOneDownload();

                    }
                }

        );

        // This entry is what executeOneDownload sees as a running download, and what
        // cancelDownload and stopAllDownloadTask use to find the handler by url.
        downloadList.put(urlF, handler);

    }

    /**
     * 取消下载
     *
     * @param url
     */
    public void cancelDownload(String url)
    {
        // Marks the url's row "stop", removes and cancels its handler, then calls
        // executeOneDownload so the next queued row can start. The handler is removed before
        // executeOneDownload runs, so the emptied map lets a new download begin. A url with no
        // running handler still gets its row stopped and still advances the queue. Errors are only
        // logged.
        try
        {
            DownloadDbModel downDB = getDB().findFirst(Selector.from(DownloadDbModel.class).where("url", "=", url));
            if (downDB != null)
            {
                downDB.status = "stop";
                getDB().update(downDB);
            }
            //判断是否有这个正在执行下载的任务
            if (downloadList != null)
            {
                if (downloadList.containsKey(url))
                {
                    HttpHandler httpHandler = downloadList.get(url);
                    downloadList.remove(url);
                    if (httpHandler != null)
                    {
                        httpHandler.cancel();

                    }
                }
            }
            LogUtils.i("执行取消任务:" + url);
            executeOneDownload();
        }
        catch (Exception ex)
        {
            LogUtils.e(ex.getMessage() + "");
        }
    }

    /**
     * 执行下一个下载任务
     * 如果现在有正在执行的下载任务那么就不执行
     */
    public synchronized void executeOneDownload()
    {
        // Only one download runs at a time: a new one starts only when downloadList is empty.
        // Synchronized, so two workers queueing at once cannot both find it empty.
        // Repeated calls, such as the one after cancelDownload in onSuccess, find the slot taken
        // and do nothing.
        try
        {
            if (downloadList.size() > 0)
            {
                LogUtils.i("当前有下载任务");
            }
            else
            {
                // Picks the first row, by ascending updateTime, that is still "start" and not
                // complete. Rows stopped by a cancel, a failure or stopAllDownloadTask are
                // skipped.
                DownloadDbModel item = getDB().findFirst(Selector.from(DownloadDbModel.class)
                        .where("status", "=", "start")
                        .and("isComplete", "=", false)
                        .orderBy("updateTime", false));
                if (item != null)
                {
                    //开始执行下载
                    download(item.tag, item.name, item.url, item.path);
                    LogUtils.i("开始下载新任务:" + item.name);
                }
            }
        }
        catch (Exception ex)
        {
            LogUtils.e(ex.getMessage() + "");
        }
    }

    //////////////上传//////////////

    /**
     * @param tag
     * @param url          上传连接
     * @param sd_file_name 上传的文件，这里是sd卡的路径
     */
    public void upload(final String tag,
                       final String url,
                       String sd_file_name)
    {
        // Posts the file as the multipart body field "file" to the url exactly as given, with no
        // site-URL resolution and no session parameter. The upload is not stored in downloadList
        // or the database, and no handler is returned, so this method gives no way to cancel it.
        final String Tag = tag;
        final String URL = url;
        final String SD_FILE_NAME = sd_file_name;
        RequestParams params = new RequestParams();
        new MultipartEntity();
        params.addBodyParameter("file", new File(sd_file_name));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST
                , url
                , params
                , new RequestCallBack<String>()
                {
                    @Override
                    public void onStart()
                    {
                        setRate(200);
                        LogUtils.d("开始上传:");
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadStartReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading)
                    {
                        // xUtils also calls onLoading while it reads the response. Only progress
                        // from sending the request is broadcast.
                        if (isUploading)
                        {
                            LogUtils.d("当前上传: " + current + "/" + total);
                            //广播
                            Intent it = new Intent();
                            it.setAction(UploadLoadingReceiver.Action);
                            it.putExtra("url", URL);
                            it.putExtra("tag", Tag);
                            it.putExtra("total", total);
                            it.putExtra("current", current);
                            sendBroadcast(it);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        LogUtils.d("上传成功:" + responseInfo.result);
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadFinishReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        it.putExtra("filePath", SD_FILE_NAME);
                        // webResult is the server's response body as a string, passed on for the
                        // receiver to read.
                        it.putExtra("webResult", responseInfo.result);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onCancelled()
                    {
                        LogUtils.d("上传取消了:" + SD_FILE_NAME);
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadCancelledReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        sendBroadcast(it);

                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        LogUtils.d("上传错误:" + msg);
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadErrorReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        // Unlike download failures, upload errors pass the library's message on to
                        // receivers.
                        it.putExtra("msg", msg);
                        sendBroadcast(it);
                    }
                }
        );
    }


    public HttpHandler<String> uploadHaveparamsAndRetHandler(final String tag
            , final String url
            , final String sd_file_name
            , final String paramsStr
            , int sort)
    {
        // Works like upload, but adds extra body fields and a "sort" field, and returns the
        // HttpHandler. That handler is not stored in downloadList, so cancelDownload cannot reach
        // it. The caller must keep it to cancel the upload.
        final String Tag = tag;
        final String URL = url;
        final String SD_FILE_NAME = sd_file_name;
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", new File(sd_file_name));
        try
        {
            // paramsStr is a JSON array of {"key":…,"value":…} objects. For example,
            // [{"key":"id","value":"7"}] adds the body field id=7. If the JSON is malformed, the
            // stack trace is printed, any fields added before the bad item stay, and the upload is
            // still sent.
            JSONArray ja = new JSONArray(paramsStr);
            for (int j = 0; j < ja.length(); j++)
            {
                JSONObject jp = ja.getJSONObject(j);
                params.addBodyParameter(jp.getString("key"), jp.getString("value"));
                LogUtils.d(jp.getString("key") + ":" + jp.getString("value"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Sent as its decimal text, e.g. 3 becomes "3".
        params.addBodyParameter("sort", sort + "");
        LogUtils.d("sort:" + sort);
        HttpUtils http = new HttpUtils();
        HttpHandler<String> h = http.send(HttpRequest.HttpMethod.POST
                , url
                , params
                , new RequestCallBack<String>()
                {
                    @Override
                    public void onStart()
                    {
                        setRate(200);
                        LogUtils.d("开始上传:" + Tag);
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadStartReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading)
                    {
                        if (isUploading)
                        {
                            LogUtils.d("当前上传: " + current + "/" + total);
                            //广播
                            Intent it = new Intent();
                            it.setAction(UploadLoadingReceiver.Action);
                            it.putExtra("url", URL);
                            it.putExtra("tag", Tag);
                            it.putExtra("total", total);
                            it.putExtra("current", current);
                            sendBroadcast(it);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo)
                    {
                        LogUtils.d("上传成功:" + Tag + ";" + responseInfo.result);
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadFinishReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        it.putExtra("filePath", SD_FILE_NAME);
                        it.putExtra("webResult", responseInfo.result);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onCancelled()
                    {
                        LogUtils.d("上传取消了:" + SD_FILE_NAME);
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadCancelledReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        sendBroadcast(it);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg)
                    {
                        LogUtils.d("上传错误:" + msg);
                        //广播
                        Intent it = new Intent();
                        it.setAction(UploadErrorReceiver.Action);
                        it.putExtra("url", URL);
                        it.putExtra("tag", Tag);
                        it.putExtra("msg", msg);
                        sendBroadcast(it);
                    }
                }
        );
        return h;
    }

    /**********************************/

    /**
     * 完善url
     *
     * @param url
     * @return
     */
    String checkURL(final String url)
    {
        // An empty url gives null. getDownloadFileName cannot build a URL from null, so it returns
        // null as well.
        if (Check.isEmpty(url))
        {
            return null;
        }
        else
        {
            String fullURL = UIHttpURL.getWebSiteFullUrl(url);
            Map<String, String> parameters = UIHttpURL.getUrlParameters(fullURL);
            Map<String, String> hashMap;
            // Adds __session__ only when the resolved URL's parameters do not already have it, so
            // a session already in the url is kept as it is.
            if (parameters == null || !parameters.containsKey("__session__"))
            {
                hashMap = new HashMap<>();
                hashMap.put("__session__", UIApplication.getSession());
                fullURL = UIHttpURL.getWebSiteFullUrl(url, hashMap);
            }
            return fullURL;
        }
    }

}
