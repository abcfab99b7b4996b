/*
 * Adds a 详情 button to the image viewer's title bar that opens PreviewFileInfo with the current
 * image and file info, and wires it only when file info is present.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import custom.ScaleImagesActivity;

import menhoo.com.i8officelibrary.R;

public class ScaleImage extends ScaleImagesActivity {
    Button menu_btn_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The viewer has closed itself when it got nothing to show.
        if (isFinishing())
            return;

        // The menu layout is added before the check below, so the button appears even when it is
        // not wired.
        getRightCustom().addView(getLayoutInflater().inflate(R.layout.menu_info, null));

        // Without file info, the inflated button keeps its layout text and gets no click handler.
        if(getFileInfo() != null) {
            menu_btn_info = (Button) findViewById(R.id.menu_btn_info);
            menu_btn_info.setText("详情");
            menu_btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(ScaleImage.this, PreviewFileInfo.class);
                    it.putExtra("imageInfo", getImageInfo());
                    it.putExtra("fileInfo", getFileInfo());
                    startActivity(it);

                    // Closes the viewer once the details screen has been started.
                    onBackPressed();
                }
            });
        }
    }
}
