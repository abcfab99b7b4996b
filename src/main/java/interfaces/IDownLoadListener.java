package interfaces;

import android.content.Context;
import android.content.Intent;

public interface IDownLoadListener {
    void DownloadStart(Context context, Intent intent, String url, String filePath);

    /**
     * current and total are long, so counts beyond the int range of about 2.1 billion still fit.
     */
    void DownloadLoading(Context context, Intent intent, String url, long current, long total, String filePath);

    void DownloadFinish(Context context, Intent intent, String url, String filePath, String result);

    void DownloadCancelled(Context context, Intent intent, String url, String filePath);

    void DownloadError(Context context, Intent intent, String url, String filePath, String error);
}
