/*
 * Single callback handing back a file path with its Context and Intent.
 */
package interfaces;

import android.content.Context;
import android.content.Intent;

public interface IFileChooserListener {
    void FileChooser(Context context, Intent intent, String filePath);
}
