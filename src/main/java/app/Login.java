/*
 * Login screen that fills in and submits a user name and password, and lets the user set the
 * server address. On start it reads the first stored LoginUser from the local database; if that
 * record has autoLogin set, the fields are filled and a login starts at once. A successful login
 * updates or saves the LoginUser record from a background thread, registers it with
 * AppApplication, then opens Main on the UI thread. The server dialog tries the address over https
 * first, then http, and stores the first one that answers before reloading the screen's images.
 */
package app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.assist.Network;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.widget.EditText;

import interfaces.IReturnObject;

import java.io.InputStream;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.LoginUser;

/**
 * 启动登录界面
 */
public class Login extends AppActivity {
    ImageView AppIconTitle;
    ImageView AppIconBackground;
    TextView AppDesc;
    EditText editTextUser;
    EditText editTextPwd;
    Button buttonLogin;
    Button buttonEdit;
    CheckBox checkBox;
    /**
     * First LoginUser row read in onCreate; stays null when no row exists or the query throws,
     * which turns auto-login off.
     */
    LoginUser userDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        setRunSignalrService(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Any exception during view lookup or listener setup is only logged, so onCreate carries
        // on with whatever fields were assigned.
        try {
            AppDesc = (TextView) findViewById(R.id.AppDesc);
            AppIconBackground = (ImageView) findViewById(R.id.AppIconBackground);
            AppIconTitle = (ImageView) findViewById(R.id.AppIconTitle);
            editTextUser = (EditText) findViewById(R.id.editTextUser);
            editTextPwd = (EditText) findViewById(R.id.editTextPwd);
            buttonLogin = (Button) findViewById(R.id.buttonLogin);
            buttonEdit = (Button) findViewById(R.id.buttonEdit);
            checkBox = (CheckBox) findViewById(R.id.checkBox);

            //登录
            buttonLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login();
                }
            });
            //配置IP
            buttonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditIP();
                }
            });
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }

        setTitleDisplay(false);
        //查询用户
        try {
            // A failing query is logged and leaves userDB null, so the screen just waits for
            // manual input.
            userDB = getDB().findFirst(LoginUser.class);
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        //处理图片
        initImage();
        //是否记住密码
        if (userDB != null && userDB.autoLogin) {
            editTextUser.setText(userDB.userName);
            editTextPwd.setText(userDB.pwd);
            checkBox.setChecked(userDB.autoLogin);
            //自动登录
            login();
        }
    }

    /**
     * Clears earlier field errors, then refuses to contact the server when the user name is empty.
     * Only the user name is checked, so an empty password is still sent.
     */
    void login() {
        editTextUser.setError(null);
        editTextPwd.setError(null);
        if (Check.isEmpty(editTextUser.getText().toString())) {
            editTextUser.setError("不能为空");
        } else {

            String userName = editTextUser.getText().toString();
            String pwd = editTextPwd.getText().toString();
            // Disabling the button while the request runs stops a second tap from sending another
            // login. It is re-enabled, labelled retry, only on failure. On success it stays
            // disabled because the screen is about to be left.
            buttonLogin.setEnabled(false);
            buttonLogin.setText("登陆中请稍后");
            Login(userName, pwd, new IReturnObject<Boolean>() {
                @Override
                public void returnResult(Boolean result) {
                    if (result) {
                        buttonLogin.setEnabled(false);
                        buttonLogin.setText("登陆成功");
                    } else {
                        buttonLogin.setEnabled(true);
                        buttonLogin.setText("重试");
                    }
                    if (result) {
                        // The database write runs off the UI thread. Navigation is posted back
                        // only after the write and AppApplication.setUser, so Main starts with the
                        // user already registered.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isCheck = checkBox.isChecked();
                                try {

                                    // An existing application user is changed in place and
                                    // updated; otherwise a new row is saved. On a fresh install
                                    // getLoginUser returns null and the save branch runs; either
                                    // way the same object goes to setUser.
                                    LoginUser user = AppApplication.getLoginUser();
                                    if (user != null) {
                                        user.userName = editTextUser.getText().toString();
                                        user.pwd = editTextPwd.getText().toString();
                                        user.autoLogin = isCheck;
                                        getDB().update(user);
                                    } else {
                                        user = new LoginUser();
                                        user.userName = editTextUser.getText().toString();
                                        user.pwd = editTextPwd.getText().toString();
                                        user.autoLogin = isCheck;
                                        getDB().save(user);
                                    }
                                    AppApplication.setUser(user);
                                } catch (Exception e) {
                                    LogUtils.e("" + e.getMessage());
                                }
                                HandlerUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //隐藏所有的dialog
                                        hideAll();
                                        startActivity(new Intent(Login.this, Main.class));
                                        // The scale-in/scale-out animation applies to the
                                        // transition just started to Main.
                                        overridePendingTransition(com.example.menhoo.menhoolibrary.R.anim.anim_scale_in,
                                                com.example.menhoo.menhoolibrary.R.anim.anim_scale_out);
                                        // Called after Main is started, so this screen goes
                                        // through back handling once the new activity is on its
                                        // way.
                                        onBackPressed();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        // On failure only the open dialogs are hidden; the button already reads
                        // retry and is enabled.
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAll();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fills the description from the AppDesc preference and first shows the bundled title icon
     * with corners rounded by 15. It then reads the AppIconTitle preference. The value
     * app_icon_title.png (any case) reuses the bundled image; any other value is treated as a
     * site-relative path and loaded through getIconLoader. An exception, including a null
     * preference value reaching equalsIgnoreCase, is logged and skips the remaining steps.
     */
    void initImage() {
        // Try-with-resources closes the raw stream even when decoding throws.
        try (InputStream title = getResources().openRawResource(R.raw.app_icon_title)) {
            AppDesc.setText(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppDesc"));
            AppIconTitle.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(title), 15));

            AppDesc.setText(AppApplication.getAppKeyValueSet().readAppSetPreferences("AppDesc"));
            String AppIconTitleVal = AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIconTitle");
            AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIconBackground");
            if (AppIconTitleVal.equalsIgnoreCase("app_icon_title.png")) {
                try (InputStream in = getResources().openRawResource(R.raw.app_icon_title)) {
                    AppIconTitle.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeStream(in), 15));
                }
            } else {
                getIconLoader().display(AppIconTitle, HttpUrlConstant.getWebSiteFullUrl(AppIconTitleVal));
            }
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
    }

    /**
     * Does nothing when the dialog cannot be created. Otherwise the stored AppIPUrl is prefilled
     * and fully selected, so typing replaces it.
     */
    void openEditIP() {
        final Dialog dialog = showSimpleCustomDialogMessage(R.layout.custom_dialog,false);
        if (dialog != null) {
            final android.widget.EditText editText = (android.widget.EditText) dialog.findViewById(R.id.editText);
            String lishi_ip = AppApplication.getAppKeyValueSet().readAppSetPreferences("AppIPUrl");
            if (!Check.isEmpty(lishi_ip)) {
                editText.setText(lishi_ip);
                editText.selectAll();
            }
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonOk);
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newIP = editText.getText().toString();
                    if (!Check.isEmpty(newIP)) {

                        newIP = newIP.replace("http://", "");
                        newIP = newIP.replace("https://", "");

                        final String https = "https://" + newIP;
                        final String http = "http://" + newIP;

                        showLoading();

                        // https is probed first; http is probed only when https fails. The first
                        // reachable URL is written to AppIPUrl and to HttpUrlConstant, then the
                        // images are reloaded. When both fail, a long toast is shown and a fresh
                        // dialog opens for another attempt.
                        Network.isNetworkAvailable(Login.this, https, new com.example.menhoo.toollibrary.android.async.IReturnObject<Boolean>() {
                            @Override
                            public void returnResult(Boolean result) {
                                if (result) {
                                    MessageUtil.showShortToast(Login.this, "服务器地址设置成功！ 当前模式 https");
                                    hideAll();
                                    AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppIPUrl", https);
                                    HttpUrlConstant.setWebSite(https);
                                    InitImageValue();
                                } else {
                                    Network.isNetworkAvailable(Login.this, http, new com.example.menhoo.toollibrary.android.async.IReturnObject<Boolean>() {
                                        @Override
                                        public void returnResult(Boolean result) {
                                            if (result) {
                                                MessageUtil.showShortToast(Login.this, "服务器地址设置成功！ 当前模式 http");
                                                hideAll();
                                                AppApplication.getAppKeyValueSet().writeAppSetPreferences("AppIPUrl", http);
                                                HttpUrlConstant.setWebSite(http);
                                                InitImageValue();
                                            } else {
                                                MessageUtil.showLongToast(Login.this, "服务器地址设置失败，请检查地址是否正确，或者当前网络是否通畅。");
                                                hideAll();
                                                openEditIP();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // The dialog closes as soon as probing starts, before any result arrives;
                        // the loading indicator shown above covers the wait.
                        dialog.dismiss();
                    } else {
                        // Empty input keeps the dialog open and only shows a toast.
                        MessageUtil.showShortToast(Login.this, "服务器地址不能为空");
                    }
                }
            });
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Passes a callback to SplashScreen.InitImageValue that reruns initImage when that call
     * reports back, so the description and title icon are read again after the server address
     * changes.
     */
    void InitImageValue() {
        SplashScreen.InitImageValue(new IReturnObject() {
            @Override
            public void returnResult(Object result) {
                initImage();
            }
        });
    }
}
