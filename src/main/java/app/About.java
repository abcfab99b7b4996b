/*
 * Shows an about screen whose description text and two images come from stored app settings, read
 * through AppApplication's key-value set. onCreate binds the views and the back button, sets the
 * title and only then calls initImage, which needs those views already bound. For each image, a
 * setting equal (ignoring case) to the bundled file name decodes the packaged raw resource. Any
 * other value is turned into a full site URL and loaded by the activity's icon loader. Errors are
 * logged or swallowed so the screen still opens.
 */
package app;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.lidroid.xutils.util.LogUtils;

import java.io.InputStream;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

public class About extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // A layout without one of these ids is only logged here; the matching field then stays
        // null and its later use in initImage is caught there.
        try {
            AppIconTitle = (ImageView)findViewById(R.id.AppIconTitle);
            AppIconBackground =  (ImageView)findViewById(R.id.AppIconBackground);
            AppDesc = (TextView)findViewById(R.id.AppDesc);
            titlebar_btn_back = (ImageButton)findViewById(R.id.titlebar_btn_back);
            titlebar_btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }catch (Exception e){
            LogUtils.e(e.getMessage() + "");
        }
        // The title text is set even though setTitleDisplay(false) follows, so setTitle runs
        // regardless of whether the bar shows it.
        setTitle("关于");
        setTitleDisplay(false);
        try {
            initImage();
        }catch (Exception e){}
    }

    TextView AppDesc;
    ImageView AppIconTitle;
    ImageView AppIconBackground;
    ImageButton titlebar_btn_back;

    void initImage(){
        try{
            AppDesc.setText(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppDesc"));
            String AppIconTitleVal=AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIconTitle");
            String AppIconBackgroundVal=AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIconBackground");
            // A null setting value makes equalsIgnoreCase throw; the catch below logs it and both
            // images are left unset.
            if(AppIconTitleVal.equalsIgnoreCase("app_icon_title.png")){
                // try-with-resources closes the raw stream once decoding is done, whether or not
                // decoding succeeds.
                try (InputStream in = getResources().openRawResource(R.raw.app_icon_title)) {
                    // The bundled title icon gets corners of radius 15 through BitmapUtil, while
                    // the background further down is shown as decoded.
                    AppIconTitle.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(in), 15));
                }
            }else{
                // A value that is not the bundled name is treated as a site-relative path and
                // expanded with getWebSiteFullUrl before loading.
                getIconLoader().display(AppIconTitle, HttpUrlConstant.getWebSiteFullUrl(AppIconTitleVal));
            }

            if(AppIconBackgroundVal.equalsIgnoreCase("app_icon_background.png")){
                try (InputStream in = getResources().openRawResource(R.raw.app_icon_background)) {
                    AppIconBackground.setImageBitmap(BitmapFactory.decodeStream(in));
                }
            }else{
                getIconLoader().display(AppIconBackground, HttpUrlConstant.getWebSiteFullUrl(AppIconBackgroundVal));
            }



        }catch (Exception e){
            LogUtils.e(e.getMessage() + "");
        }
    }
}
