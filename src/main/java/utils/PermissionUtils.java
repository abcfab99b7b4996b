/*
 * Requests one runtime permission at a time, identified by its index in a fixed table that also
 * serves as the request code. requestPermission calls the grant callback at once when no prompt is
 * needed and otherwise starts the system prompt. requestPermissionsResult is fed the activity's
 * result with the same code and calls the callback on success or shows a toast. Both methods
 * ignore codes outside 0 to 8.
 */
package utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.example.menhoo.toollibrary.common.helper.MessageUtil;

/**
 * 运行时权限: 请求码即下标
 */
public class PermissionUtils {
    /**
     * Reordering entries changes which permission each caller's code asks for; for example, code 7
     * is READ_EXTERNAL_STORAGE.
     */
    private static final String[] requestPermissions = {
            Manifest.permission.RECORD_AUDIO,           // 0
            Manifest.permission.GET_ACCOUNTS,           // 1
            Manifest.permission.READ_PHONE_STATE,       // 2
            Manifest.permission.CALL_PHONE,             // 3 打电话
            Manifest.permission.CAMERA,                 // 4 拍照
            Manifest.permission.ACCESS_FINE_LOCATION,   // 5 定位
            Manifest.permission.ACCESS_COARSE_LOCATION, // 6
            Manifest.permission.READ_EXTERNAL_STORAGE,  // 7 读文件
            Manifest.permission.WRITE_EXTERNAL_STORAGE  // 8 写文件
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * 已授权(或低于6.0)直接回调, 否则向系统申请
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant permissionGrant) {
        if (activity == null || requestCode < 0 || requestCode >= requestPermissions.length) {
            return;
        }
        String permission = requestPermissions[requestCode];
        // Before Android 6.0 permissions are granted at install time, so the callback fires
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                int[] grantResults, PermissionGrant permissionGrant) {
        if (activity == null || requestCode < 0 || requestCode >= requestPermissions.length) {
            return;
        }
        // Only a result for exactly one permission that was granted counts; a denial, or the empty
        // array the system returns when the prompt is interrupted, shows the toast.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGrant.onPermissionGranted(requestCode);
        } else {
            MessageUtil.showShortToast(activity, "没有获得权限,请在设置中打开");
        }
    }
}
