/*
 * Shows one employee's contact card for the emplID extra in the launching intent. onCreate binds
 * the views and hides the send-message button on the user's own card. It then hides the content
 * panel and calls requestEmplInfo. That callback fills the name, department and avatar and sorts
 * the Data fields into phone_info, email_info and other_info_map. It then calls initInfo, which
 * inflates one row for each space-separated value. The send-message button instead fetches a
 * conversation through requestDataById, stores it in the local database and opens
 * IMDetailsActivity.
 */
package app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.im.details.IMDetailsActivity;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.helper.PhoneUtil;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import custom.ScaleImagesActivity;

import interfaces.IReturnObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.IMCvnDBModel;
import model.ImageInfo;

import org.json.JSONObject;

public class ContactInfo extends AppActivity {
    ImageView imageViewUser;
    TextView textViewName;
    TextView textViewDeptAndPos;
    LinearLayout linearLayoutPhoneAndEmailInfo;
    LinearLayout linearLayoutOtherInfo;
    Button buttonSendImMsg;
    /**
     * Employee ID read from the intent extras; it is sent as the empid query parameter, compared
     * with the logged-in user's ID, used in the photo URL and passed as the conversation id for
     * the message button.
     */
    String emplID;
    /**
     * Raw phone value taken from a Data key 手机 or 电话; null until the response is parsed. If both
     * keys are present, the one met later in key iteration overwrites the other.
     */
    String phone_info = null;
    /**
     * Raw value of the 电子邮件 key in Data; null until parsed, and it may hold several addresses
     * separated by spaces.
     */
    String email_info = null;
    /**
     * Every other Data key mapped to its raw value; each key becomes a group of titled rows in
     * linearLayoutOtherInfo.
     */
    HashMap<String, String> other_info_map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing extras bundle throws here and lands in the catch; a bundle without the
            // emplID key does not throw and just yields null.
            emplID = getIntent().getExtras().getString("emplID");
        } catch (Exception e) {
            emplID = null;
            MessageUtil.showShortToast(ContactInfo.this, "emplID is null");
            onBackPressed();
        }
        setContentView(R.layout.contact_info);

        try {
            imageViewUser = (ImageView) findViewById(R.id.imageViewUser);
            textViewName = (TextView) findViewById(R.id.textViewName);
            textViewDeptAndPos = (TextView) findViewById(R.id.textViewDeptAndPos);
            linearLayoutPhoneAndEmailInfo = (LinearLayout) findViewById(R.id.linearLayoutPhoneAndEmailInfo);
            linearLayoutOtherInfo = (LinearLayout) findViewById(R.id.linearLayoutOtherInfo);
            buttonSendImMsg = (Button) findViewById(R.id.buttonSendImMsg);

            // equalsIgnoreCase on the login user's ID returns false for a null emplID, so the
            // button stays visible then; it is hidden only on the user's own card.
            if (AppApplication.getLoginUser().EmplID.equalsIgnoreCase(emplID)) {
                buttonSendImMsg.setVisibility(View.GONE);
            }
            buttonSendImMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Defers the conversation request by 50 ms through HandlerUtil instead of
                    // sending it straight from the click.
                    HandlerUtil.runOnUiThreadDelay(new Runnable() {
                        public void run() {
                            // Asks for the conversation whose id is this employee's ID with type
                            // couple; the callback below runs only when the server reports
                            // Succeed.
                            requestDataById(emplID, "couple", new IReturnObject<IMCvnDBModel>() {
                                public void returnResult(IMCvnDBModel result) {
                                    try {
                                        // A failing save is only logged, so the update and the
                                        // navigation below still run for a record the save
                                        // rejects.
                                        getDB().save(result);
                                    } catch (Exception ex) {
                                        LogUtils.e(""+ex.getMessage());
                                    }

                                    try {
                                        // 0未读信息数清空
                                        result.unreadCount = 0;
                                        // Stores the zeroed unread count, which is also the value
                                        // the UnreadCount extra carries below.
                                        getDB().update(result);

                                        // These extras match the ones GroupChat sends for a group
                                        // item, so IMDetailsActivity receives the same fields from
                                        // both screens.
                                        Intent _it = new Intent(ContactInfo.this, IMDetailsActivity.class);
                                        _it.putExtra("Title", result.name);
                                        _it.putExtra("UnreadCount", result.unreadCount);
                                        _it.putExtra("UserCount", result.userCount);
                                        _it.putExtra("GroupID", result.groupID);
                                        _it.putExtra("Type", result.type);
                                        _it.putExtra("ID", result.id);
                                        startActivity(_it);
                                        // Leaves this card right after the chat is started.
                                        onBackPressed();// 返回
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        }
                    }, 50);

                }
            });
        } catch (Exception ex) {
            // A failure while binding views or listeners is only logged; the title, hiding and
            // request below still run.
            LogUtils.e(""+ex.getMessage());
        }

        setTitle("详细信息");// 标题
        // The panel stays hidden until the employee request's callback calls showContent, which
        // that callback does on every path.
        hideContent();// 隐藏内容面板，等待数据请求后再显示
        requestEmplInfo();// 请求数据
    }

    private void requestEmplInfo() {
        RequestParams params = new RequestParams();
        // The employee ID travels in the query string as empid.
        params.addQueryStringParameter("empid", emplID);

        Post(HttpUrlConstant.getWebSiteFullUrl("Services/Http/GetempInfo.ashx"),
                params, new IReturnObject<String>() {
                    @Override
                    public void returnResult(String result) {
                        // A null result skips all parsing but still reaches showContent, so the
                        // card is shown with its views unfilled.
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A false Succeed leaves everything empty; a missing EmpName, Dept
                                // or Data key throws, and the catch logs it and skips the rest of
                                // this block.
                                if (jsonObject.getBoolean("Succeed")) {
                                    String EmpName = jsonObject.getString("EmpName");
                                    String Dept = jsonObject.getString("Dept");
                                    JSONObject dataChild = jsonObject.getJSONObject("Data");
                                    if (dataChild.length() > 0) {
                                        // Each key goes to one place: either phone key to
                                        // phone_info, 电子邮件 to email_info, any other key to
                                        // other_info_map. For example, Data {"手机":"a b","QQ":"c"}
                                        // gives phone_info "a b" and the map entry QQ→c.
                                        Iterator<String> itr = dataChild.keys();
                                        while (itr.hasNext())// itr.hasNext():返回true-则没有取完元素，反之
                                        {
                                            String key = itr.next();
                                            if (key.equalsIgnoreCase("手机")
                                                    || key.equalsIgnoreCase("电话")) {
                                                phone_info = dataChild.getString(key);
                                            } else if (key.equalsIgnoreCase("电子邮件")) {
                                                email_info = dataChild.getString(key);
                                            } else {
                                                other_info_map.put(key, dataChild.getString(key));
                                            }
                                        }
                                    }

                                    Map<String, String> parm = new HashMap<String, String>();
                                    parm.put("emplid", emplID);
                                    // Photo URL built from the same emplID in parm; it is final so
                                    // that the avatar click listener below can reuse it.
                                    final String imgUrl = HttpUrlConstant.getWebSiteFullUrl("Apps/People/Shared/do_ShowPhoto.aspx?tag=logo", parm);

                                    textViewName.setText(EmpName);
                                    textViewDeptAndPos.setText(Dept);//TODO 没有职位

                                    getBitmapLoader().display(imageViewUser, imgUrl,
                                            new BitmapLoadCallBack<ImageView>() {
                                                @Override
                                                public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                                    // The loaded bitmap is shown as a rounded-corner
                                                    // copy with a radius of 15.
                                                    imageView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 15));//TODO 圆角弧度可调节
                                                }

                                                @Override
                                                public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                                                    // Any load failure shows the bundled placeholder
                                                    // image instead.
                                                    imageView.setImageResource(R.mipmap.untitled);
                                                }
                                            });

                                    imageViewUser.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent _it = new Intent(ContactInfo.this, ScaleImagesActivity.class);
                                            // ImageInfo carries the name and the same photo URL,
                                            // so the full-screen viewer loads the image shown on
                                            // the card.
                                            _it.putExtra("imageInfo", new ImageInfo(EmpName, imgUrl));
                                            startActivity(_it);
                                        }
                                    });

                                    // Must come after the parsing above, because initInfo reads
                                    // phone_info, email_info and other_info_map, which are only
                                    // filled there.
                                    initInfo();// 动态添加电话/短信/QQ/邮件等联系方式，根据实际情况添加内容
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                        showContent();// 显示内容面板
                    }
                });
    }

    /**
     * Sends the session token, id, type and isFullMessage=false to GetConversationById. It wraps
     * the Data.Conversation object in an IMCvnDBModel and hands it to returnObj.
     */
    private void requestDataById(String id, String type, final IReturnObject<IMCvnDBModel> returnObj) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("isFullMessage", "false");
        HttpSend(HttpRequest.HttpMethod.POST, HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/GetConversationById.ashx"),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // returnObj is called only for a parseable body with Succeed true. A false
                        // flag, a parse error or a network failure, whose handler below is empty,
                        // never calls it, so the button tap then changes nothing on screen.
                        if (result != null) {
                            try {
                                // 得到JsonObject对象
                                JSONObject jsonObject = new JSONObject(result);

                                if (jsonObject.getBoolean("Succeed")) {
                                    returnObj.returnResult(new IMCvnDBModel(jsonObject.getJSONObject("Data").getJSONObject("Conversation")));
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }

                });
    }

    /**
     * 动态添加电话/短信/QQ/邮件等联系方式<br>
     * 根据实际情况添加内容
     */
    private void initInfo() {
        // Each non-empty piece of phone_info split on single spaces becomes its own row. For
        // example, "A  B" splits into A, "" and B, and the empty middle piece is skipped, so two
        // rows result.
        if (!Check.isEmpty(phone_info)) {
            String[] arrStr = phone_info.split(" ");
            for (int i = 0; i < arrStr.length; i++) {
                if (!Check.isEmpty(arrStr[i])) {
                    View view = getLayoutInflater().inflate(R.layout.contact_info_item, null);
                    LinearLayout materialRippleLayout = (LinearLayout) view.findViewById(R.id.ripp_item);
                    LinearLayout divider = (LinearLayout) view.findViewById(R.id.linearLayoutDivider);
                    TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                    TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
                    textViewTitle.setText("电话/手机");
                    textViewName.setText(arrStr[i]);

                    // The divider under the last phone row is hidden only when no email rows
                    // follow; when emails follow, it separates the two groups.
                    if (i == arrStr.length - 1 && Check.isEmpty(email_info)) {
                        divider.setVisibility(View.GONE);
                    }

                    // Copied into a final local so that each row's listener captures its own
                    // number.
                    final String phone_f = arrStr[i];
                    materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // showSimpleCustomDialogMessage may return null; the tap is then
                            // ignored.
                            final Dialog dialog = showSimpleCustomDialogMessage(R.layout.contact_info_dialog, true);
                            if (dialog == null)
                                return;
                            Button buttonCallPhone = (Button) dialog.findViewById(R.id.buttonCallPhone);
                            buttonCallPhone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {// 打电话:号码
                                    PhoneUtil.callPhone(ContactInfo.this, phone_f);
                                    dialog.dismiss();
                                }
                            });
                            Button buttonCallSms = (Button) dialog.findViewById(R.id.buttonCallSms);
                            buttonCallSms.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {// 发短信:号码
                                    // Opens the SMS screen for this number with an empty message
                                    // body.
                                    PhoneUtil.callSMS(ContactInfo.this, phone_f, "");
                                    dialog.dismiss();
                                }
                            });
                            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
                            buttonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {// 取消
                                    dialog.dismiss();
                                }
                            });
                        }
                    });

                    linearLayoutPhoneAndEmailInfo.addView(view);
                }
            }
        }

        if (!Check.isEmpty(email_info)) {
            // Email rows use the same space split, but empty pieces are not filtered here, and the
            // last row always hides its divider because nothing follows in this section.
            String[] arrStr = email_info.split(" ");
            for (int i = 0; i < arrStr.length; i++) {
                View view = getLayoutInflater().inflate(R.layout.contact_info_item, null);
                LinearLayout materialRippleLayout = (LinearLayout) view.findViewById(R.id.ripp_item);
                LinearLayout divider = (LinearLayout) view.findViewById(R.id.linearLayoutDivider);
                TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
                textViewTitle.setText("邮箱");
                textViewName.setText(arrStr[i]);
                if (i == arrStr.length - 1) {
                    divider.setVisibility(View.GONE);
                }

                final String email_f = arrStr[i];
                materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 发送邮件:邮箱
                        // Asks for confirmation first; the email intent starts only from the
                        // dialog's result callback.
                        showSimpleDialogMessage("是否发送邮件", new IReturnObject() {
                            @Override
                            public void returnResult(Object result) {
                                PhoneUtil.callEmail(ContactInfo.this, email_f);
                            }
                        }, true, true);
                    }
                });

                linearLayoutPhoneAndEmailInfo.addView(view);
            }
        }

        // Each extra field gets one row per space-separated piece, titled with its key, and the
        // last row of each key hides its divider. HashMap iteration order is unspecified, so the
        // order of the groups may vary between runs.
        if (other_info_map.size() > 0) {
            linearLayoutOtherInfo.setVisibility(View.VISIBLE);
            for (String key : other_info_map.keySet()) {
                String[] arrStr = other_info_map.get(key).split(" ");
                for (int i = 0; i < arrStr.length; i++) {
                    View view = getLayoutInflater().inflate(R.layout.contact_info_item, null);
                    LinearLayout materialRippleLayout = (LinearLayout) view.findViewById(R.id.ripp_item);
                    LinearLayout divider = (LinearLayout) view.findViewById(R.id.linearLayoutDivider);
                    TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
                    TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
                    ImageView imageView = (ImageView) view.findViewById(R.id.imageViewBtn);
                    textViewTitle.setText(key);
                    textViewName.setText(arrStr[i]);
                    // INVISIBLE keeps the icon's space, so these rows line up with the phone and
                    // email rows while offering no action.
                    imageView.setVisibility(View.INVISIBLE);
                    if (i == arrStr.length - 1) {
                        divider.setVisibility(View.GONE);
                    }
                    linearLayoutOtherInfo.addView(view);
                }
            }
        } else {
            // With no extra fields the whole section is removed from the layout.
            linearLayoutOtherInfo.setVisibility(View.GONE);
        }
    }
}
