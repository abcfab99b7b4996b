/*
 * Runs the chat screen for one conversation, identified by a group ID. It shows that
 * conversation's messages, stores them in the local database, sends text, image and file messages,
 * and shows upload and download progress. onCreate reads the intent extras, builds the views and
 * wires the adapter. It then calls getData(0), which loads the newest page from the database on a
 * worker thread and asks the server for the newest Count messages. Swipe-to-refresh loads older
 * pages the same way. Outgoing messages move through SendStatus "1" (sending), "0" (sent) and "2"
 * (failed). Push callbacks add incoming messages or retitle the screen, and confirmMsg then clears
 * the conversation's unread count.
 */
package app.im.details;

import adapter.MessageAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ContactInfo;
import app.im.IMGroupInfo;

import application.AppApplication;
import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.common.assist.IMEHelper;
import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.example.menhoo.toollibrary.common.helper.DateUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.example.menhoo.toollibrary.common.utils.FileUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.example.menhoo.toollibrary.common.utils.SdCardUtil;
import com.example.menhoo.toollibrary.common.utils.SoundUtil;
import com.example.menhoo.toollibrary.common.utils.VibrateUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.zejian.emotionkeyboard.fragment.EmotionMainFragment;

import interfaces.IDownLoadListener;
import interfaces.IReturnObject;
import interfaces.IUpLoadListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.DownloadDbModel;
import model.IMCvnDBModel;
import model.IMFileModel;
import model.IMMessageDBModel;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.FileUtils;
import utils.PermissionUtils;

import view.WaterMarkLayout;

/**
 * 即时通讯
 */
public class IMDetailsActivity extends AppActivity implements View.OnClickListener {

    /**
     * Conversation key: it filters database queries by the GroupID column, is sent with every
     * server request, and decides whether a pushed message belongs on this screen. It stays null
     * if the "GroupID" extra is missing.
     */
    private String GroupID = null;

    /**
     * Compared to "group" ignoring case. That choice sets the right button, which id sendData
     * sends, the title format and the last-message prefix. getIntentData overwrites the default
     * with the "Type" extra.
     */
    private String Type = "couple";

    /**
     * In group mode this is passed to the group info screen as "ID". Otherwise it is the contact's
     * "emplID" and the recipient id that sendData sends.
     */
    private String ID = null;

    /**
     * Base title. In group mode setTitleName adds the member count in brackets.
     */
    String title;

    /**
     * Member count shown in the group title; ImHasCvnUpdate and the group info result refresh it.
     */
    private int UserCount = 0;
    private int UnreadCount = 0;
    /**
     * DefCount is the page size for local paging and the normal server fetch size. Count is what
     * the first server request asks for. getIntentData raises Count to UnreadCount when that is
     * larger, so 35 unread messages make the first request ask for 35 rather than 20.
     */
    private int DefCount = 20;
    private int Count = DefCount;


    /**
     * Built in onCreate only after the download and upload listeners are registered, which is why
     * those listeners check it for null.
     */
    private MessageAdapter adapter = null;

    /**
     * Also toggled between stack-from-end and top-anchored layout whenever messages are added.
     */
    WrapContentLinearLayoutManager layoutManager;

    private RecyclerView listView;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Next page number for getData. Each call post-increments it, so the first load uses page 0
     * (newest) and each refresh moves one page further back.
     */
    int index = 0;

    /**
     * Threshold for stackFromEnd. Below 7 messages the list starts at the top; from 7 upward it is
     * anchored to the bottom so the newest message stays in view.
     */
    int minCount = 7;


    private ImageButton rightBtn;

    /**
     * Draws the logged-in user's name as a watermark behind the conversation.
     */
    private WaterMarkLayout waterMarkRelativeLayout;
    /**
     * The setup order matters. Extras must be read before the views, and the title uses title,
     * Type and UserCount. The adapter and layout manager are attached before the first getData
     * call so that its UI-thread callback has somewhere to put the page.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_details2);
        getIntentData();
        initView();
        initEvent();
        setTitleName();
        // Downloads are queued with the message UID as the tag, so each progress event finds its
        // row by UID.
        setDownLoadReceiverHandle(new IDownLoadListener() {
            @Override
            public void DownloadStart(Context context, Intent intent, String urlString, String tag) {

            }

            @Override
            public void DownloadLoading(Context context, Intent intent, String urlString, long total, long current, String tag) {
                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    if (item != null) {
                        // Percent as a whole number: current 512 of total 2048 gives 0.25 × 100 =
                        // 25.
                        item.Progress = (long) (current * 1.0f / total * 100.0f);
                        // Redraws only the changed row. With the change animation set to zero,
                        // frequent progress updates do not flicker.
                        int position = adapter.getData().indexOf(item);
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void DownloadFinish(Context context, Intent intent, String urlString, String FilePath, String tag) {

            }

            @Override
            public void DownloadCancelled(Context context, Intent intent, String urlString, String tag) {

            }

            @Override
            public void DownloadError(Context context, Intent intent, String urlString, String errorMsg, String tag) {

            }
        });
        // sendFile starts uploads with the message UID as the tag, so these events map back to the
        // row being sent.
        setUploadLoadReceiverHandle(new IUpLoadListener() {
            @Override
            public void UploadStart(Context context, Intent intent, String urlString, String tag) {

            }

            @Override
            public void UploadLoading(Context context, Intent intent, String urlString, long total, long current, String tag) {

                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    if (item != null) {
                        item.Progress = (long) (current * 1.0f / total * 100.0f);
                        int position = adapter.getData().indexOf(item);
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void UploadFinish(Context context, Intent intent, String urlString, String FilePath, String webResult, String tag) {

            }

            @Override
            public void UploadCancelled(Context context, Intent intent, String urlString, String tag) {
                // A cancelled upload removes the message from the database and from the list. A
                // database failure is ignored so the row still disappears from the screen.
                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    if (item != null) {
                        try {
                            getDB().delete(item);
                        } catch (Exception ex) {
                        }
                        adapter.deleteByUID(tag);
                    }
                }
            }

            @Override
            public void UploadError(Context context, Intent intent, String urlString, String errorMsg, String tag) {
                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    if (item != null) {
                        // "2" is the same failed status that sendData uses. It is stored so the
                        // failure still shows after the history is reloaded from the database.
                        item.SendStatus = "2";
                        try {
                            getDB().update(item);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        int position = adapter.getData().indexOf(item);
                        adapter.notifyItemChanged(position);
                    }
                }
            }
        });
        // Group conversations open the group info screen for a result, which onActivityResult
        // handles under Open_GroupInfo. Other conversations open the contact screen with no result
        // expected.
        setCustomRightButton(R.layout.fragment_im_right_btn);
        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
        if (Type.toLowerCase().equalsIgnoreCase("group")) {
            rightBtn.setImageResource(R.mipmap.im_details_group);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(getApplicationContext(), IMGroupInfo.class);
                    it.putExtra("ID", ID);
                    startActivityForResult(it, Open_GroupInfo);
                }
            });
        } else {
            rightBtn.setImageResource(R.mipmap.im_details_talk);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent(getApplicationContext(), ContactInfo.class);
                    it.putExtra("emplID", ID);
                    startActivity(it);
                }
            });
        }
        // The adapter receives Type, so it can render group and one-to-one messages differently.
        adapter = new MessageAdapter(this, Type);
        // A tap also hides the keyboard and the more panel. Only file messages whose extension is
        // not an image are acted on; text messages and images, which give no qualifying file info,
        // do nothing here.
        adapter.setOnItemClickLitener(new MessageAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, final int position) {
                hideKeyboard();
                more.setVisibility(View.GONE);
                IMMessageDBModel item = adapter.getItem(position);
                final IMFileModel fileModel = item.getFileInfo();
                if (fileModel != null && !BitmapUtil.isImage(fileModel.Ext)) {
                    try {
                        // Download records are keyed by the message UID. A completed record opens
                        // the saved file directly, and an incomplete one falls through and is
                        // queued again.
                        DownloadDbModel downloadDbModel = getDB().findFirst(Selector.from(DownloadDbModel.class).where("tag", "=", item.UID));
                        if (downloadDbModel != null) {
                            if (downloadDbModel.isComplete) {
                                try {
                                    String path = downloadDbModel.path;
                                    startActivity(AndroidFileUtil.openFile(path));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.e("" + e.getMessage());
                                }
                                // Returning here keeps a finished file from being downloaded a
                                // second time.
                                return;
                            }
                        }
                        Map<String, String> parmFile = new HashMap<>();
                        parmFile.put("attid", fileModel.ID);
                        // The file name is URL-encoded so spaces and non-ASCII characters survive
                        // as a query value.
                        parmFile.put("fileName", URLEncoder.encode(fileModel.Name));
                        String downloadUrl = HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Download.ashx", parmFile);
                        // The tag is the message UID, which lets DownloadLoading update this row.
                        // The local path comes from the download URL, and the size is passed as
                        // readable text.
                        addDownloadQueue(item.UID, downloadUrl, UIApplication.getAppDownLoadPath(IMDetailsActivity.this, downloadUrl), FileUtil.formatFileSizeToString(fileModel.Size), new IReturnObject() {
                            @Override
                            public void returnResult(Object obj) {
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e("" + e.getMessage());
                    }
                }
            }


            // Long press works only on Text messages. It offers a dialog whose single button
            // copies the decoded text (DecContext), not the raw Context.
            @Override
            public void onItemLongClick(View view, final int position) {
                final IMMessageDBModel item = adapter.getItem(position);
                if (item.MessageType.equalsIgnoreCase("Text")) {
                    if (item != null) {
                        final Dialog dialog = showSimpleCustomDialogMessage(R.layout.im_message_dialog, true);
                        if (dialog != null) {
                            com.rey.material.widget.Button buttonCopy = (com.rey.material.widget.Button) dialog.findViewById(R.id.buttonCopy);
                            buttonCopy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cm.setText(item.DecContext);
                                    MessageUtil.showShortToast(IMDetailsActivity.this, "复制成功");
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
            }

        });

        // Resending reuses the existing row, so its UID stays the same. Text goes back through
        // sendData; images and files go back through sendFile.
        adapter.setmOnSendAginLitener(new MessageAdapter.OnSendAginLitener() {
            @Override
            public void onSendTextAgin(int postion) {
                IMMessageDBModel item = adapter.getItem(postion);
                sendData(item);
            }

            @Override
            public void onSendImageAgin(int postion) {
                IMMessageDBModel item = adapter.getItem(postion);
                sendFile(item);
            }
        });


        // reverseLayout is false, so item 0 (the oldest loaded message) sits at the top and the
        // newest sits at the bottom, matching how getData and requestData order their lists.
        layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        layoutManager.setSmoothScrollbarEnabled(true);
        listView.setLayoutManager(layoutManager);
        listView.getItemAnimator().setChangeDuration(0);
        listView.setAdapter(adapter);
        // Touching the list closes the keyboard, the more panel and the emoji panel. It returns
        // false so the list still scrolls and rows still get their clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                more.setVisibility(View.GONE);
                emotionMainFragment.close();

                return false;
            }
        });
        // Clicking or focusing the input closes the more panel, so it never shows at the same time
        // as the keyboard.
        et_sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                more.setVisibility(View.GONE);
            }
        });
        et_sendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    more.setVisibility(View.GONE);
                }
            }
        });
        //监听文字框
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button appears only while the input has text; otherwise the more button
                // takes its place. Clearing the input in onClick switches them back.
                if (!TextUtils.isEmpty(s)) {
                    btn_more.setVisibility(View.GONE);
                    btn_send.setVisibility(View.VISIBLE);
                } else {
                    btn_more.setVisibility(View.VISIBLE);
                    btn_send.setVisibility(View.GONE);
                }
                more.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //表情布局
        initEmotionMainFragment();


        // Each pull loads the next older page. The post-increment means the page number used is
        // the value before the bump.
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(index++);
            }
        };
        swipeLayout.setOnRefreshListener(listener);
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {

            }
        });


        // Initial load: page 0 from the database, followed by the server request for the latest
        // Count messages.
        getData(index++);

    }


    /**
     * Each extra is read in its own try block, so a missing bundle or key for one does not skip
     * the rest. When getExtras() is null, every read throws, is logged, and the fields keep their
     * defaults.
     */
    private void getIntentData() {
        try {
            title = getIntent().getExtras().getString("Title");
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        try {
            Type = getIntent().getExtras().getString("Type");
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        try {
            GroupID = getIntent().getExtras().getString("GroupID");
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        try {
            ID = getIntent().getExtras().getString("ID");
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        try {
            UnreadCount = getIntent().getExtras().getInt("UnreadCount");
            // Example: UnreadCount 35 with Count 20 makes Count 35, so the first server request
            // covers every unread message.
            if (UnreadCount > Count) {
                Count = UnreadCount;
            }
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        try {
            UserCount = getIntent().getExtras().getInt("UserCount");
        } catch (Exception e) {
            UserCount = 0;
            LogUtils.e("" + e.getMessage());
        }
    }

    /**
     * Input bar and more panel widgets, all looked up in initView.
     */
    private Button btn_set_mode_voice, btn_set_mode_keyboard;
    private Button btn_emotion, btn_more, btn_send;
    private RelativeLayout bar_bottom;
    private LinearLayout rl_bottom;
    private LinearLayout btn_press_to_speak;
    private EditText et_sendmessage;
    private LinearLayout more;
    private LinearLayout edittext_layout;
    private LinearLayout ll_btn_container;
    private ImageView btn_picture;
    private ImageView btn_take_picture;
    private ImageView btn_location;
    private ImageView btn_video;
    private ImageView btn_file;

    /**
     * Only the buttons listed here route to onClick. Location and video are found in initView but
     * get no listener. This must run after initView or the fields are still null.
     */
    private void initEvent() {
        btn_send.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_emotion.setOnClickListener(this);
        btn_take_picture.setOnClickListener(this);
        btn_picture.setOnClickListener(this);
        btn_file.setOnClickListener(this);
    }

    /**
     * Besides finding the views, this sets the watermark from the logged-in user, so it needs a
     * logged-in user.
     */
    private void initView() {
        waterMarkRelativeLayout = (WaterMarkLayout) findViewById(R.id.waterMarkRelativeLayout);
        String name = AppApplication.getLoginUser().EmplName;
        LogUtils.e("NAME:------------" + name);
        waterMarkRelativeLayout.setWaterMarkText(name);
        listView = (RecyclerView) findViewById(R.id.listView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        bar_bottom = (RelativeLayout) findViewById(R.id.bar_bottom);
        rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        btn_set_mode_voice = (Button) findViewById(R.id.btn_set_mode_voice);
        btn_set_mode_keyboard = (Button) findViewById(R.id.btn_set_mode_keyboard);
        btn_press_to_speak = (LinearLayout) findViewById(R.id.btn_press_to_speak);
        edittext_layout = (LinearLayout) findViewById(R.id.edittext_layout);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        btn_more = (Button) findViewById(R.id.btn_more);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_emotion = (Button) findViewById(R.id.btn_emotion);
        more = (LinearLayout) findViewById(R.id.more);
        ll_btn_container = (LinearLayout) findViewById(R.id.ll_btn_container);
        btn_picture = (ImageView) findViewById(R.id.btn_picture);
        btn_take_picture = (ImageView) findViewById(R.id.btn_take_picture);
        btn_location = (ImageView) findViewById(R.id.btn_location);
        btn_video = (ImageView) findViewById(R.id.btn_video);
        btn_file = (ImageView) findViewById(R.id.btn_file);
    }

    /**
     * Push handler for one incoming message. For a file message sent by the current user, the file
     * info's ID is looked up as a stored message. A match means the message is the server's copy
     * of a local upload, so it takes over that row's UID and CreateTime and only updates the
     * database. Any other message is shown and confirmed only if it belongs to this conversation.
     * Sound and vibration still play, and the message is still saved, even when it is for another
     * conversation.
     */
    @Override
    public void OnImMessage(Context context, IMMessageDBModel model) {
        if (adapter != null) {
            if (model != null) {
                try {

                    if (model.MessageType.equalsIgnoreCase("File") && model.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                        IMFileModel fileInfo = model.getFileInfo();
                        IMMessageDBModel fItem = getDB().findById(IMMessageDBModel.class, fileInfo.ID);
                        if (fItem == null) {
                            if (model.GroupID.equalsIgnoreCase(GroupID)) {
                                addMessage(model);
                                confirmMsg(GroupID);
                            }
                            if (context != null) {
                                SoundUtil.play(context);
                                VibrateUtil.vibrateLong(context);
                            }
                            // Messages for other conversations are saved too, so they are present
                            // when that conversation is opened.
                            getDB().save(model);
                        } else {
                            // Keeping the local UID and CreateTime lets the stored row keep the
                            // identity and position of the upload it replaces.
                            model.UID = fItem.UID;
                            model.CreateTime = fItem.CreateTime;
                            getDB().update(model);
                        }
                    } else {
                        if (model.GroupID.equalsIgnoreCase(GroupID)) {
                            addMessage(model);
                            confirmMsg(GroupID);
                        }
                        if (context != null) {
                            SoundUtil.play(context);
                            VibrateUtil.vibrateLong(context);
                        }
                        getDB().save(model);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

    }

    /**
     * Applies a pushed conversation change to the title, but only when its groupID matches this
     * screen. Any missing field, including userCount, aborts the update through the catch block.
     */
    @Override
    public void ImHasCvnUpdate(Context context, JSONObject data) {
        if (adapter != null) {
            try {
                // The getString calls whose results are unused still throw when id or
                // status is missing. That aborts the title update for an incomplete payload.
                JSONObject jsonObject = data.getJSONObject("Conversation");
                if (!jsonObject.getString("groupID").equalsIgnoreCase(GroupID)) return;
                jsonObject.getString("id");
                jsonObject.getString("status");
                String name = jsonObject.getString("name");
                int userCount = jsonObject.getInt("userCount");
                title = name;
                UserCount = userCount;
                setTitleName();
            } catch (Exception ex) {
                LogUtils.e("" + ex.getMessage());
                ex.printStackTrace();
            }

        }
    }

    /**
     * Example: title "Team" with UserCount 5 shows "Team (5)" in a group, and plain "Team"
     * otherwise.
     */
    void setTitleName() {
        if (Type.toLowerCase().equalsIgnoreCase("group")) {
            setTitle(title + " (" + UserCount + ")");
        } else {
            setTitle(title);
        }
    }

    void hideKeyboard() {
        IMEHelper.hideIME(this, true);
    }

    /**
     * The count guard stops it scrolling to position -1 on an empty list.
     */
    void toBottom() {
        if (adapter != null && adapter.getItemCount() > 0) {
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * After n older messages are prepended, position n - 1 is the last inserted item, so the view
     * stays near where the reader was.
     */
    void toPosition(int position) {
        if (adapter != null && adapter.getItemCount() > 0) {
            listView.scrollToPosition(position);
        }
    }

    /**
     * Saves the message unless it is already marked sent ("0"), then appends it and scrolls to it.
     * A null SendStatus throws inside the try, which only skips the save; the row is still shown.
     * stackFromEnd is recalculated from the new total.
     */
    void addMessage(IMMessageDBModel item) {
        try {
            if (!item.SendStatus.equalsIgnoreCase("0")) {
                getDB().save(item);
            }
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.add(item);
            toBottom();
            if (adapter.getItemCount() < minCount) {
                layoutManager.setStackFromEnd(false);
            } else {
                layoutManager.setStackFromEnd(true);
            }
        }
    }

    /**
     * The database query runs on a new thread. Results are posted to the UI thread, the refresh
     * spinner is stopped, and then the server is asked for anything the local page could not
     * supply.
     */
    void getData(final int index) {
        hideAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<IMMessageDBModel> list = new ArrayList<>();
                try {
                    // Ordering by CreateTime descending with offset index × DefCount picks one
                    // page counting back from the newest. Page 2, for example, skips 40 and takes
                    // the next 20.
                    list = getDB().findAll(Selector.from(IMMessageDBModel.class)
                            .where("GroupID", "=", GroupID)
                            .and("CurrUserID", "=", AppApplication.getLoginUser().EmplID)
                            .orderBy("CreateTime", true)
                            .offset(index * DefCount)
                            .limit(DefCount));
                    // A final copy is needed because the UI-thread runnable captures it.
                    final List<IMMessageDBModel> pageList = list;
                    if (list != null && list.size() > 0) {
                        // The page is reversed so it runs from oldest to newest, matching the
                        // top-to-bottom order of the list.
                        Collections.reverse(list);
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pageList.size() < minCount) {
                                    layoutManager.setStackFromEnd(false);
                                } else {
                                    layoutManager.setStackFromEnd(true);
                                }
                                // Page 0 is appended and scrolled to the bottom. Older pages are
                                // inserted at the front and scrolled so the old top message stays
                                // near view.
                                if (index == 0) {
                                    adapter.add(pageList);
                                    toBottom();
                                } else {
                                    adapter.add(0, pageList);
                                    toPosition(pageList.size() - 1);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.e("" + e.getMessage());
                    e.printStackTrace();
                }


                // Runs whether the query returned rows, returned nothing or failed, so the spinner
                // never stays on.
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });

                try {
                    // The first page asks the server for the newest Count messages. A later page
                    // asks only when the local page was short, and only for messages older than
                    // the current top item. For example, 12 local rows with Count 20 request 8
                    // more before item 0's CreateTime.
                    if (index == 0) {
                        requestData(DateUtil.DateToString(DateUtil.Now(), DateUtil.TimeFormatOne), Count + "", true);
                    } else if (adapter != null && adapter.getItemCount() > 0) {
                        if (list.size() < DefCount) {
                            IMMessageDBModel item = adapter.getItem(0);
                            requestData(DateUtil.DateToString(item.CreateTime, DateUtil.TimeFormatOne), (Count - list.size()) + "", false);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Puts a loading title up first. Both runnables are posted to the UI thread, so the title
     * changes before the request is sent. isDesc chooses whether results are appended at the
     * bottom (newest fetch) or prepended at the top (older fetch).
     */
    private void requestData(final String createTime, final String count, final boolean isDesc) {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle("获取中...");
            }
        });
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // time is formatted with TimeFormatOne, and count is sent as text. Together with
                // groupID they tell the server which slice of history to return.
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("__session__", AppApplication.getSession());
                params.addQueryStringParameter("groupID", GroupID);
                params.addQueryStringParameter("time", createTime);
                params.addQueryStringParameter("count", count);
                HttpSend(HttpRequest.HttpMethod.POST, HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/GetMessageListByLastTime.ashx"), params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        if (result != null) {
                            List<IMMessageDBModel> list = new ArrayList<>();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Messages whose ID is already stored are skipped, so repeated
                                // fetches add nothing twice. Own file messages that match a local
                                // upload refresh that row in place with progress 100 instead of
                                // adding a new one. Everything else is collected into list.
                                if (jsonObject.getBoolean("Succeed")) {
                                    JSONArray messageArray = jsonObject.getJSONArray("Data");
                                    for (int i = 0; i < messageArray.length(); i++) {
                                        JSONObject data = messageArray.getJSONObject(i);
                                        IMMessageDBModel model = new IMMessageDBModel(data);
                                        try {
                                            long length = getDB().count(Selector.from(IMMessageDBModel.class)
                                                    .where("ID", "=", model.ID));
                                            if (length == 0) {
                                                if (model.MessageType.equalsIgnoreCase("File") && model.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                                                    IMFileModel fileInfo = model.getFileInfo();
                                                    if (fileInfo != null) {
                                                        IMMessageDBModel fItem = getDB().findById(IMMessageDBModel.class, fileInfo.ID);
                                                        if (fItem == null) {
                                                            list.add(model);
                                                        } else {
                                                            model.UID = fItem.UID;
                                                            model.CreateTime = fItem.CreateTime;
                                                            getDB().update(model);
                                                            IMMessageDBModel item = adapter.getItemByUID(model.UID);
                                                            if (item != null) {
                                                                item.Context = model.Context;
                                                                item.MessageType = model.MessageType;
                                                                item.Device = model.Device;
                                                                item.DecContext = model.DecContext;
                                                                item.Progress = 100;
                                                                int position = adapter.getData().indexOf(item);
                                                                adapter.notifyItemChanged(position);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    list.add(model);
                                                }
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // New messages are placed in the list first and saved
                                    // afterwards. If saveAll fails, the catch below only prints
                                    // the error; the rows are already on screen.
                                    if (list.size() > 0) {
                                        if (list.size() < minCount) {
                                            layoutManager.setStackFromEnd(false);
                                        } else {
                                            layoutManager.setStackFromEnd(true);
                                        }
                                        if (isDesc) {
                                            adapter.add(list);
                                            toBottom();
                                        } else {
                                            adapter.add(0, list);
                                            toPosition(list.size() - 1);
                                        }
                                        getDB().saveAll(list);
                                        // After a large catch-up batch, such as 35 unread
                                        // messages, Count drops back to DefCount so later fresh
                                        // loads use the normal page size.
                                        if (list.size() > DefCount) {
                                            Count = DefCount;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // This replaces the loading title on success, and the failure branch does
                        // the same. Both branches then confirm the messages as read.
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTitleName();
                            }
                        });
                        confirmMsg(GroupID);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTitleName();
                            }
                        });
                        confirmMsg(GroupID);
                    }
                });
            }
        });
    }

    /**
     * Tells the server the conversation has been read up to the current time in epoch
     * milliseconds. On a Succeed reply, the local conversation record, keyed by group ID, has its
     * unread count reset to 0. Failures are ignored.
     */
    private void confirmMsg(final String groupID) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("groupID", groupID);
        params.addQueryStringParameter("time", "" + DateUtil.Now().getTime());
        HttpSend(HttpRequest.HttpMethod.GET, HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/ConfirmMsg.ashx"), params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getBoolean("Succeed")) {
                            IMCvnDBModel item = getDB().findById(IMCvnDBModel.class, groupID);
                            item.unreadCount = 0;
                            getDB().update(item);
                        }
                    } catch (Exception ex) {
                        LogUtils.e("" + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * The message is marked sending and redrawn. Its text is URL-encoded as UTF-8, and if encoding
     * fails the raw text is sent. The id parameter is GroupID for groups and the contact ID
     * otherwise. On a Succeed reply the row becomes "0" and the server's copy is stored under the
     * local UID. The conversation's last message is also updated. A non-Succeed reply, an
     * exception or an HTTP failure marks the row "2" and saves it.
     */
    void sendData(final IMMessageDBModel item) {
        item.SendStatus = "1";
        adapter.notifyDataSetChanged();
        String text = item.Context;
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        if (Type.toLowerCase().equalsIgnoreCase("group")) {
            params.addQueryStringParameter("id", GroupID);
        } else {
            params.addQueryStringParameter("id", ID);
        }
        params.addQueryStringParameter("type", Type);
        params.addQueryStringParameter("text", text);
        params.addQueryStringParameter("device", "android");
        params.addQueryStringParameter("connectionID", AppApplication.getSignalrID());
        HttpSend(HttpRequest.HttpMethod.POST, HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/SendText.ashx"), params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getBoolean("Succeed")) {
                        IMMessageDBModel m = adapter.getItemByUID(item.UID);
                        if (m != null) {
                            m.SendStatus = "0";
                            adapter.notifyDataSetChanged();
                        }
                        JSONObject data = jsonObject.getJSONObject("Data");
                        IMMessageDBModel model = new IMMessageDBModel(data);
                        // The server copy inherits the local UID, the key the adapter, resend and
                        // progress callbacks use to find this row.
                        model.UID = m.UID;
                        getDB().update(model);
                        IMCvnDBModel cvnItem = getDB().findById(IMCvnDBModel.class, GroupID);
                        if (Type.toLowerCase().equalsIgnoreCase("group")) {
                            // In groups the last-message preview is the sender's EmplName, then ":
                            // ", then the text; in one-to-one chats it is the text alone.
                            cvnItem.lastMessage = AppApplication.getLoginUser().EmplName + ": " + model.DecContext;
                        } else {
                            cvnItem.lastMessage = model.DecContext;
                        }
                        getDB().update(cvnItem);
                    } else {
                        IMMessageDBModel m = adapter.getItem(item.ID);
                        if (m != null) {
                            m.SendStatus = "2";
                            getDB().update(m);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        IMMessageDBModel m = adapter.getItem(item.ID);
                        if (m != null) {
                            m.SendStatus = "2";
                            getDB().update(m);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

                try {
                    IMMessageDBModel m = adapter.getItem(item.ID);
                    if (m != null) {
                        m.SendStatus = "2";
                        getDB().update(m);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a local text message with a random UUID as ID, the current user as sender and owner,
     * and status "1". addMessage runs first so the row is saved and shown before sendData looks it
     * up by UID.
     */
    void sendMessage(String text) {
        IMMessageDBModel im = new IMMessageDBModel();
        im.MessageType = "Text";
        im.SenderType = "Employee";
        im.Context = text;
        im.DecContext = text;
        im.ID = UUID.randomUUID().toString();
        im.GroupID = GroupID;
        im.CreateTime = DateUtil.Now();
        im.SenderID = AppApplication.getLoginUser().EmplID;
        im.CurrUserID = im.SenderID;

        im.Device = "android";
        im.SendStatus = "1";
        addMessage(im);
        sendData(im);

    }

    /**
     * Opening the more panel closes the emoji panel, so only one of the two is visible.
     */
    void showMore(boolean show) {
        if (show) {
            more.setVisibility(View.VISIBLE);
            emotionMainFragment.close();
        } else {
            more.setVisibility(View.GONE);
        }
    }


    /**
     * Request codes that onActivityResult uses to tell apart the camera, gallery, file picker and
     * group info results.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int Open_GroupInfo = 4100;

    /**
     * Held between launching the camera and its result. The camera writes the photo to this file,
     * and its existence is what the result branch checks.
     */
    private File cameraFile;

    /**
     * Stops with a toast when there is no SD card. The file name is the current time in
     * milliseconds with ".jpg", placed under the app cache path, and its parent folders are
     * created before the camera is asked to write there.
     */
    public void selectPicFromCamera() {
        if (!SdCardUtil.isSdCardAvailable()) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        cameraFile = new File(AppApplication.getAppCachePath(this), System.currentTimeMillis()
                + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(cameraFile)),
                REQUEST_CODE_CAMERA);
    }


    /**
     * Accepts any MIME type, and CATEGORY_OPENABLE limits choices to content that can be opened as
     * a stream.
     */
    private void selectFileFromLocal() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    public static final int REQUEST_CODE_SELECT_FILE = 24;

    /**
     * Below API 19 the generic content picker is used with an image type; from 19 up, the images
     * collection is picked from directly. Both return to REQUEST_CODE_LOCAL.
     */
    public void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The group screen can ask this screen to close. Otherwise, the new name and member count
        // are applied and the latest messages are fetched 500 ms later, with the read receipt 500
        // ms after that.
        if (resultCode == RESULT_OK && requestCode == Open_GroupInfo) {
            try {
                boolean isClose = data.getBooleanExtra("IsClose", false);
                if (isClose) {
                    onBackPressed();
                }
                title = data.getStringExtra("GroupName");
                UserCount = data.getIntExtra("UserCount", 0);
                setTitleName();
                HandlerUtil.runOnUiThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        requestData(DateUtil.DateToString(DateUtil.Now(), DateUtil.TimeFormatOne), Count + "", true);
                        HandlerUtil.runOnUiThreadDelay(new Runnable() {
                            @Override
                            public void run() {
                                confirmMsg(GroupID);
                            }
                        }, 500);
                    }
                }, 500);
            } catch (Exception e) {
                LogUtils.e("" + e.getMessage());
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
            if (cameraFile != null && cameraFile.exists()) {
                LogUtils.e("cameraFile.getAbsolutePath()------>>>>" + cameraFile.getAbsolutePath());
                IMMessageDBModel im = new IMMessageDBModel();
                // Image messages carry the local path in both Context and DecContext, and sendFile
                // uploads that path. ID stays empty until the server's copy replaces the row.
                im.MessageType = "UploadImg";
                im.SenderType = "Employee";
                im.Context = cameraFile.getAbsolutePath();
                im.DecContext = cameraFile.getAbsolutePath();
                im.ID = "";
                im.GroupID = GroupID;
                im.CreateTime = DateUtil.Now();
                im.SenderID = AppApplication.getLoginUser().EmplID;
                im.CurrUserID = im.SenderID;
                im.Device = "android";
                im.SendStatus = "1";
                // addMessage must come first because sendFile finds the row in the adapter by UID.
                addMessage(im);
                sendFile(im);
            }
        } else if (requestCode == REQUEST_CODE_LOCAL) {
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    // The path is read from the "_data" column of the returned URI; a cursor
                    // without that column or without a row gives none. When the resolver gives no
                    // cursor, the URI's own path is used as a file path.
                    Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex("_data");
                        String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                        // Both a null path and the literal text "null" are treated as no image
                        // found.
                        if (picturePath != null && !picturePath.equals("null")) {
                            IMMessageDBModel im = new IMMessageDBModel();
                            im.MessageType = "UploadImg";
                            im.SenderType = "Employee";
                            im.Context = picturePath;
                            im.DecContext = picturePath;
                            im.ID = "";
                            im.GroupID = GroupID;
                            im.CreateTime = DateUtil.Now();
                            im.SenderID = AppApplication.getLoginUser().EmplID;
                            im.CurrUserID = im.SenderID;
                            im.Device = "android";
                            im.SendStatus = "1";
                            addMessage(im);
                            sendFile(im);
                        } else {
                            Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        File file = new File(selectedImage.getPath());
                        if (!file.exists()) {
                            Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            IMMessageDBModel im = new IMMessageDBModel();
                            im.MessageType = "UploadImg";
                            im.SenderType = "Employee";
                            im.Context = file.getAbsolutePath();
                            im.DecContext = file.getAbsolutePath();
                            im.ID = "";
                            im.GroupID = GroupID;
                            im.CreateTime = DateUtil.Now();
                            im.SenderID = AppApplication.getLoginUser().EmplID;
                            im.CurrUserID = im.SenderID;
                            im.Device = "android";
                            im.SendStatus = "1";
                            addMessage(im);
                            sendFile(im);
                        }
                    }
                }

            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE) { //发送选中的文件
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    LogUtils.e("path:" + selectedImage.getPath());
                    // The content URI is turned into a file path so the upload can read the file
                    // from disk.
                    String path = FileUtils.getPath(AppApplication.getContext(), selectedImage);
                    File file = new File(path);
                    if (!file.exists()) {
                        Toast toast = Toast.makeText(this, "找不到文件", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        IMMessageDBModel im = new IMMessageDBModel();
                        // File messages carry their size in bytes as text in Context (a 2048-byte
                        // file gives "2048") and the absolute path in DecContext. SenderName holds
                        // the file's name.
                        im.MessageType = "UploadFile";
                        im.SenderType = "Employee";
                        im.Context = "" + file.length();
                        im.DecContext = file.getAbsolutePath();
                        im.ID = "";
                        im.GroupID = GroupID;
                        im.CreateTime = DateUtil.Now();
                        im.SenderID = AppApplication.getLoginUser().EmplID;
                        im.SenderName = file.getName();
                        im.CurrUserID = im.SenderID;
                        im.Device = "android";
                        im.SendStatus = "1";
                        addMessage(im);
                        sendFile(im);
                    }
                }
            }
        }
    }


    /**
     * Used for both first sends and resends. The row is set to sending and redrawn, then an upload
     * starts with the UID as both the request id and the tag, so the upload listeners in onCreate
     * can update the row. The row must already be in the adapter.
     */
    void sendFile(final IMMessageDBModel im) {
        IMMessageDBModel item = adapter.getItemByUID(im.UID);
        item.SendStatus = "1";
        int position = adapter.getData().indexOf(item);
        adapter.notifyItemChanged(position);
        Map<String, String> parm = new HashMap<>();
        parm.put("id", im.UID);
        parm.put("__session__", AppApplication.getSession());
        parm.put("groupID", GroupID);
        parm.put("device", "android");

        String url = HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Plupload.ashx", parm);
        getDownLoadService().upload(im.UID, url, im.DecContext);
    }


    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (!emotionMainFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Created in initEmotionMainFragment during onCreate. The list touch listener, showMore,
     * onBackPressed and the emotion button all call it, so it must exist before any of them fire.
     */
    private EmotionMainFragment emotionMainFragment;

    /**
     * 初始化表情面板内容
     */
    public void initEmotionMainFragment() {
        //构建传递参数
        Bundle bundle = new Bundle();
        //绑定主内容编辑框
        bundle.putBoolean("bind_to_edittext", false);
        //隐藏控件
        bundle.putBoolean("hide bar's editText and btn", true);
        //创建修改实例
        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        // Emoji go into the chat input rather than the fragment's own bar, which the bundle flag
        // above hides.
        emotionMainFragment.bindToContentView(et_sendmessage);
        //替换fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        transaction.commit();

    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_send) {// 点击发送按钮(发文字)
            String s = et_sendmessage.getText().toString();
            et_sendmessage.setText("");
            if (!TextUtils.isEmpty(s))
                sendMessage(s);

        } else if (i == R.id.btn_more) {// 点击更多按钮
            showMore(true);
            IMEHelper.hideIME(this, true);
        } else if (i == R.id.btn_emotion) {
            emotionMainFragment.open();
        } else if (i == R.id.btn_take_picture) {
            PermissionUtils.requestPermission(this, 4, mPermissionGrant);//拍照
        } else if (i == R.id.btn_picture) {//相片
            isPic = true;
            PermissionUtils.requestPermission(this, 7, mPermissionGrant);
        } else if (i == R.id.btn_file) {//文件
            isPic = false;
            PermissionUtils.requestPermission(this, 7, mPermissionGrant);
        }
    }


    /**
     * Survives the asynchronous permission request, so the grant callback knows whether the
     * gallery or the file picker was asked for.
     */
    private boolean isPic = true;


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    /**
     * Code 4 leads to the camera. Code 7 leads to the gallery or the file picker depending on
     * isPic. Other codes do nothing.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 4:
                    Log.e("权限申请", "权限通过");
                    selectPicFromCamera();
                    break;
                case 7:
                    Log.e("权限申请", "权限通过");
                    if (isPic) {
                        selectPicFromLocal();
                    } else {
                        selectFileFromLocal();
                    }
                    break;
            }
        }
    };

    /**
     * Used as the list's layout manager so that a layout pass cannot crash the screen.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public WrapContentLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        /**
         * If a layout pass throws IndexOutOfBoundsException, the error is printed and that pass is
         * dropped instead of being rethrown.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }


}
