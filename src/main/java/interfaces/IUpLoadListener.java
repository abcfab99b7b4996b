package interfaces;

import android.content.Context;
import android.content.Intent;

public interface IUpLoadListener {
    void UploadStart(Context context, Intent intent, String url, String filePath);

    void UploadLoading(Context context, Intent intent, String url, long current, long total, String filePath);

    /**
     * Finish carries both a response and an extra string, unlike the download listener, which
     * passes one result.
     */
    void UploadFinish(Context context, Intent intent, String url, String filePath, String response, String extra);

    void UploadCancelled(Context context, Intent intent, String url, String filePath);

    void UploadError(Context context, Intent intent, String url, String filePath, String error);
}
