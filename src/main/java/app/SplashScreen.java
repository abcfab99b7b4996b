/*
 * Shows the splash images, requests site info (title, logo and login background) and stores it in
 * app preferences, then routes the user. The route is chosen in the InitImageValue callback, which
 * runs after both successful and failed requests. A non-empty session goes to Main, and a stored
 * LoginUser with autoLogin goes through Login and then to Main or the login screen depending on
 * the result. Anything else goes to the login screen. Both exits hold the splash until minWaitTime
 * has passed since time was taken, then start the next screen with a fade.
 */
package app;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.DateUtil;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import interfaces.IReturnObject;

import java.io.InputStream;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.LoginUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppActivity {

    ImageView AppIconTitle, AppIconBackground;
    TextView AppDesc;

    LoginUser userDB;

    long time = 0;
    long minWaitTime = 1300; // 至少等待时间(毫秒)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place when the base class's
        // creation code runs.
        setRunSignalrService(false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        try {
            AppIconTitle = (ImageView) findViewById(R.id.AppIconTitle);
            AppIconBackground = (ImageView) findViewById(R.id.AppIconBackground);
            AppDesc = (TextView) findViewById(R.id.AppDesc);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage() + "");
        }
        //全透明沉浸式状态栏
        setImmerseStatusBar(Color.parseColor("#000000"));
        //不显示标题栏
        setTitleDisplay(false);

        //判断识别自动登录
        try {
            // A database error is only logged and leaves userDB null, which sends the user to the
            // login screen unless a session exists.
            userDB = getDB().findFirst(LoginUser.class);
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage() + "");
        }

        //添加图片
        try (InputStream title = getResources().openRawResource(R.raw.app_icon_title);
             InputStream background = getResources().openRawResource(R.raw.app_icon_background)) {
            AppIconTitle.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(title), 15));
            AppIconBackground.setImageBitmap(BitmapFactory.decodeStream(background));
            AppDesc.setText(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppDesc"));
        } catch (Exception ex) {
            LogUtils.e(ex.getMessage() + "");
        }

        // Start point for the minimum splash time, taken after the views and images are set up.
        time = DateUtil.Now().getTime();

        InitImageValue(new IReturnObject() {
            @Override
            public void returnResult(Object result) {
                if (AppApplication.getSession() != null && !AppApplication.getSession().equalsIgnoreCase("")) {
                    openMainActivity();
                }else if(userDB != null && userDB.autoLogin){
                    // Logs in with the stored name and password; a false result falls back to the
                    // login screen.
                    Login(userDB.userName, userDB.pwd, new IReturnObject<Boolean>() {
                        @Override
                        public void returnResult(Boolean result) {
                            if(result){
                                openMainActivity();
                            }else{
                                openLoginActivity();
                            }
                        }
                    }, false);
                }else{
                    openLoginActivity();
                }
            }
        });
    }

    /**
     * Waits out the rest of minWaitTime. For example, if 400 ms have passed since time, waitTime
     * is 1300 - 400 = 900 ms. At 1300 ms or more it is 0 and the login screen opens at once.
     */
    private void openLoginActivity(){
        // 判断耗时
        long offTime = DateUtil.Now().getTime() - time;
        // 需要等待
        long waitTime = 0;
        // 如果耗时超过等待时间, 则不等待
        if(offTime >= minWaitTime){
            waitTime = 0;
        }else{
            waitTime = minWaitTime - offTime;
        }

        HandlerUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {

                Intent it = new Intent(SplashScreen.this, Login.class);
                SplashScreen.this.startActivity(it);

                // overridePendingTransition applies to the startActivity call just made, so it has
                // to follow that call directly.
                overridePendingTransition(android.support.v7.appcompat.R.anim.abc_fade_in, android.support.v7.appcompat.R.anim.abc_fade_out);
                // Leaves the splash once the next screen has started.
                onBackPressed();
            }
        }, waitTime);
    }

    /**
     * Same timing as openLoginActivity; only the target screen differs.
     */
    private void openMainActivity(){
        // 判断耗时
        long offTime = DateUtil.Now().getTime() - time;
        // 需要等待
        long waitTime = 0;
        // 如果耗时超过等待时间, 则不等待
        if(offTime >= minWaitTime){
            waitTime = 0;
        }else{
            waitTime = minWaitTime - offTime;
        }

        HandlerUtil.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {

                Intent it = new Intent(SplashScreen.this, Main.class);
                SplashScreen.this.startActivity(it);

                overridePendingTransition(android.support.v7.appcompat.R.anim.abc_fade_in, android.support.v7.appcompat.R.anim.abc_fade_out);
                onBackPressed();
            }
        }, waitTime);
    }

    /**
     * 取得Logo等图片信息
     */
    public static void InitImageValue(final IReturnObject function){
        // The request gets a 7000 ms timeout.
        HttpUtils http = new HttpUtils(7000);
        http.send(HttpRequest.HttpMethod.GET,
                HttpUrlConstant.getWebSiteFullUrl("/Services/Http/GetSysInfo.ashx"),
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // An empty body skips parsing, but the callback below still runs.
                        if(Check.isEmpty(result) == false){
                            try {
                                LogUtils.e("splash页面的请求结果：" + result);
                                JSONObject jsonObject = new JSONObject(result);
                                // Expects Data to hold Title, Version, Logo and LogonBg. getString
                                // throws for a missing key, and all four keys are read before any
                                // write, so one missing key means none is saved. Version is read
                                // but not stored, yet its absence still stops the save.
                                if (jsonObject.getBoolean("Succeed")){
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    String Title = data.getString("Title");
                                    data.getString("Version");
                                    String Logo = data.getString("Logo");
                                    String LogonBg = data.getString("LogonBg");

                                    // Title becomes the AppDesc text that a later splash shows.
                                    AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppDesc", Title);
                                    AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppIconTitle", Logo);
                                    AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppIconBackground", LogonBg);
                                }
                            } catch (JSONException ex) {
                                LogUtils.e(ex.getMessage() + "");
                            }
                        }
                        // Runs after every success response, including empty bodies and parse
                        // errors, and passes null.
                        if(function != null){
                            function.returnResult(null);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed request still calls back, so the splash moves on without fresh
                        // site info.
                        if(function != null){
                            function.returnResult(null);
                        }
                    }
                });

    }

}
