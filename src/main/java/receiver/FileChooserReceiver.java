/*
 * Passes the fileFullName extra of the app-local file-chosen broadcast to the subclass's
 * FileChooser when the action matches.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import application.UIApplication;

public abstract class FileChooserReceiver extends BroadcastReceiver {
    public static final String Action = UIApplication.PackageName + ".Receiver." + "FileChooser";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Action.equals(intent.getAction())) {
            String fileFullName = intent.getStringExtra("fileFullName");
            FileChooser(context, intent, fileFullName);
        }
    }

    /**
     * fileFullName is null when the sender did not include the extra.
     */
    public abstract void FileChooser(Context context, Intent intent, String fileFullName);
}
