package interfaces;

import android.content.Context;
import android.content.Intent;

public interface IUpLoadListener {
    void UploadStart(Context context, Intent intent, String url, String tag);

    void UploadLoading(Context context, Intent intent, String url, long total, long current, String tag);

    /**
     * Finish also carries webResult, the server's answer to the upload, which the download
     * listener has no counterpart of.
     */
    void UploadFinish(Context context, Intent intent, String url, String filePath, String webResult, String tag);

    void UploadCancelled(Context context, Intent intent, String url, String tag);

    void UploadError(Context context, Intent intent, String url, String errorMsg, String tag);
}
