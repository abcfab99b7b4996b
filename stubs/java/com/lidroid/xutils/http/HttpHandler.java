// Stand-in for xUtils 2 (not served): runs one request or download on its own thread over HttpURLConnection and reports to its RequestCallBack on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Exactly one of onSuccess, onFailure and onCancelled is called, after onStart. A download with
 * autoResume continues an existing partial file with a Range request; with autoRename the file
 * takes the name the server gives in Content-Disposition.
 */
public class HttpHandler<T> implements Runnable {
    private static final Pattern FILE_NAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String method;
    private final String url;
    private final RequestParams params;
    private final int timeout;
    private final File target;
    private final boolean autoResume;
    private final boolean autoRename;
    private final RequestCallBack<T> callBack;
    private volatile boolean done;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private long lastLoadingTime;

    public HttpHandler(String method, String url, RequestParams params, int timeout,
                       File target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = params == null ? url : params.appendQueryString(url);
        this.params = params;
        this.timeout = timeout;
        this.target = target;
        this.autoResume = autoResume;
        this.autoRename = autoRename;
        this.callBack = callBack;
    }

    public void start() {
        callBack.setRequestUrl(url);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // This stub starts a new daemon thread for each request, with no limit; xUtils runs
        // requests on a shared, bounded thread pool.
        Thread thread = new Thread(this, "HttpHandler");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stops the transfer (a partial download stays for a later resume) and calls onCancelled,
     * unless the request has already ended.
     */
    public void cancel() {
        if (!end()) {
            return;
        }
        cancelled = true;
        final HttpURLConnection conn = connection;
        if (conn != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    conn.disconnect();
                }
            }).start();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onCancelled();
            }
        });
    }

    private synchronized boolean end() {
        if (done) {
            return false;
        }
        done = true;
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            final ResponseInfo<T> info = new ResponseInfo<T>((T) (target == null ? request() : download()));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (end()) {
                        callBack.onSuccess(info);
                    }
                }
            });
        } catch (final Exception e) {
            if (cancelled) {
                return;
            }
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.getMessage());
            if (error != e) {
                error.initCause(e);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (end()) {
                        callBack.onFailure(error, error.getMessage());
                    }
                }
            });
        } finally {
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * This stub makes one attempt, so an IOException fails the request at once; xUtils'
     * HttpHandler retries certain I/O failures, up to three times by default.
     */
    private HttpURLConnection connect(long resumeFrom) throws IOException, HttpException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        connection = conn;
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method);
        if (resumeFrom > 0) {
            conn.setRequestProperty("RANGE", "bytes=" + resumeFrom + "-");
        }
        if (method.equals("POST")) {
            writeBody(conn);
        }
        int code = conn.getResponseCode();
        if (code >= 300) {
            // The status code is only in the message text here; xUtils' HttpException also carries
            // it, through getExceptionCode.
            throw new HttpException(code + " " + conn.getResponseMessage());
        }
        return conn;
    }

    private String request() throws IOException, HttpException {
        HttpURLConnection conn = connect(0);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        try {
            copy(in, body, contentLength(conn), 0, false);
        } finally {
            in.close();
        }
        String charset = "UTF-8";
        String contentType = conn.getContentType();
        if (contentType != null && contentType.toLowerCase().contains("charset=")) {
            charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).replace("\"", "").split(";")[0].trim();
        }
        return body.toString(charset);
    }

    private File download() throws IOException, HttpException {
        File file = target;
        long existing = autoResume && file.isFile() ? file.length() : 0;
        HttpURLConnection conn = connect(existing);
        if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            existing = 0;
        }
        long length = contentLength(conn);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(file, existing > 0);
        try {
            copy(in, out, length < 0 ? -1 : existing + length, existing, false);
        } finally {
            out.close();
            in.close();
        }
        String disposition = conn.getHeaderField("Content-Disposition");
        Matcher m = disposition == null ? null : FILE_NAME.matcher(disposition);
        if (autoRename && m != null && m.find()) {
            String name = m.group(1).trim();
            try {
                name = URLDecoder.decode(name, "UTF-8");
            } catch (IllegalArgumentException e) {
                // not percent-encoded: the name as sent
            }
            File renamed = new File(parent, new File(name).getName());
            if (!renamed.exists() && file.renameTo(renamed)) {
                file = renamed;
            }
        }
        return file;
    }

    /**
     * Query string parameters are already in the url. Body parameters go as multipart/form-data:
     * the text parts first, then the files.
     */
    private void writeBody(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (params == null || params.bodyParams.isEmpty() && params.fileParams.isEmpty()) {
            conn.setFixedLengthStreamingMode(0);
            conn.getOutputStream().close();
            return;
        }
        // This stub always sends multipart, even without files; xUtils sends text-only body
        // parameters as an application/x-www-form-urlencoded form and switches to multipart only
        // once a file is added.
        String boundary = "----xUtilsBoundary" + System.currentTimeMillis();
        List<Object> parts = new ArrayList<Object>();
        for (Map.Entry<String, String> p : params.bodyParams.entrySet()) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                    + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> p : params.fileParams.entrySet()) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
                    + "\"; filename=\"" + p.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            parts.add(p.getValue());
            parts.add("\r\n".getBytes("UTF-8"));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode((int) total);
        OutputStream out = conn.getOutputStream();
        try {
            long current = 0;
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        current = copy(in, out, total, current, true);
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                    current += ((byte[]) part).length;
                }
            }
            loading(total, current, true, true);
        } finally {
            out.close();
        }
    }

    private long copy(InputStream in, OutputStream out, long total, long current, boolean isUploading) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buffer, 0, n);
            current += n;
            loading(total, current, isUploading, false);
        }
        if (!isUploading) {
            loading(total, current, false, true);
        }
        return current;
    }

    private void loading(final long total, final long current, final boolean isUploading, boolean last) {
        long now = System.nanoTime() / 1000000;
        if (!last && now - lastLoadingTime < callBack.getRate()) {
            return;
        }
        lastLoadingTime = now;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!done) {
                    callBack.onLoading(total, current, isUploading);
                }
            }
        });
    }

    private static long contentLength(HttpURLConnection conn) {
        try {
            return Long.parseLong(conn.getHeaderField("Content-Length"));
        } catch (Exception e) {
            return -1;
        }
    }
}
