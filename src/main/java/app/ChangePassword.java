/*
 * Changes the signed-in user's password. Submit clears old field errors, checks the three fields
 * in order and stops at the first problem, then compares the current password with the one stored
 * on the login user before posting the new one. When a response arrives, it writes the new
 * password to the local user record, closes the screen and shows a toast.
 */
package app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.rey.material.widget.EditText;

import interfaces.IReturnObject;

import model.LoginUser;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

public class ChangePassword extends AppActivity {

    EditText editTextPwd, editTextNewPwd, editTextConfirmNewPwd;
    Button buttonSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        try
        {
            editTextPwd = (EditText) findViewById(R.id.editTextPwd);
            editTextNewPwd = (EditText) findViewById(R.id.editTextNewPwd);
            editTextConfirmNewPwd = (EditText) findViewById(R.id.editTextConfirmNewPwd);
            buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
            buttonSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Errors from an earlier attempt are cleared so only the current failure is
                    // marked.
                    editTextPwd.setError(null);
                    editTextNewPwd.setError(null);
                    editTextConfirmNewPwd.setError(null);
                    String pwd = editTextPwd.getText().toString();
                    String newPwd = editTextNewPwd.getText().toString();
                    String confirmNewPwd = editTextConfirmNewPwd.getText().toString();
                    try {
                        // The checks form one chain, so only the first failing field gets an
                        // error; an empty new password with a mismatched confirmation shows only
                        // the new-password error.
                        if (Check.isEmpty(pwd))
                        {
                            editTextPwd.setError("不能为空");
                        }
                        else if (Check.isEmpty(newPwd))
                        {
                            editTextNewPwd.setError("不能为空");
                        }
                        else if (Check.isEmpty(confirmNewPwd))
                        {
                            editTextConfirmNewPwd.setError("不能为空");
                        }
                        else if (!confirmNewPwd.equals(newPwd))
                        {
                            editTextConfirmNewPwd.setError("密码不一致");
                        }
                        else if (!pwd.equals(AppApplication.getLoginUser().pwd))
                        {
                            MessageUtil.showShortToast(ChangePassword.this, "原始密码不正确");
                        }
                        else
                        {
                            RequestParams params = new RequestParams();
                            // Only the confirmed new password is sent, as a body parameter named
                            // pwd; the current password is not included.
                            params.addBodyParameter("pwd", confirmNewPwd);
                            Post(HttpUrlConstant.getWebSiteFullUrl("Services/Http/ChangePassword.ashx"), params, new IReturnObject<String>() {
                                @Override
                                public void returnResult(String result) {
                                    // Any non-null response is handled as success because its
                                    // content is not examined; null is the only failure case.
                                    if (result!=null)
                                    {
                                        try {
                                            LoginUser user = AppApplication.getLoginUser();
                                            // The stored user record gets the new password, so a
                                            // later local current-password check matches it; a
                                            // failed update is only logged, and the screen still
                                            // closes.
                                            user.pwd = confirmNewPwd;
                                            getDB().update(user);
                                        } catch (Exception ex) {
                                            LogUtils.e(""+ex.getMessage());
                                        }
                                        // The screen closes first, and the toast, shown with this
                                        // activity as context, follows.
                                        onBackPressed();
                                        MessageUtil.showShortToast(ChangePassword.this, "密码修改成功");
                                    }
                                    else
                                    {
                                        MessageUtil.showShortToast(ChangePassword.this, "密码修改失败");
                                    }
                                }
                            });
                        }
                    }catch (Exception ex)
                    {
                        // An exception in validation or in starting the request, for example if
                        // getLoginUser returns null, is logged and reported with a toast.
                        LogUtils.e(""+ex.getMessage());
                        MessageUtil.showShortToast(ChangePassword.this, "密码修改发生异常");
                    }
                }
            });
        }catch (Exception ex)
        {
            LogUtils.e(""+ex.getMessage());
        }
        setTitle("修改密码");
    }
}
