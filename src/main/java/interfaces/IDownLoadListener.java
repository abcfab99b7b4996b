/*
 * Callback contract for download events, each passing the Context, Intent, URL and a tag string,
 * with finish also giving the local file path and error giving a message.
 */
package interfaces;

import android.content.Context;
import android.content.Intent;

public interface IDownLoadListener {
    void DownloadStart(Context context, Intent intent, String url, String tag);

    /**
     * Progress arrives as two longs, total and current, so counts beyond the int range fit.
     */
    void DownloadLoading(Context context, Intent intent, String url, long total, long current, String tag);

    void DownloadFinish(Context context, Intent intent, String url, String filePath, String tag);

    void DownloadCancelled(Context context, Intent intent, String url, String tag);

    void DownloadError(Context context, Intent intent, String url, String errorMsg, String tag);
}
