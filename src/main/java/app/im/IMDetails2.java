/*
 * Runs the chat screen for a single conversation, either a group or a one-to-one talk, whose key
 * is GroupID. History comes in pages: getData reads up to DefCount rows from the local database on
 * a worker thread and shows them. It then asks the server through requestData for the same span,
 * and any messages not stored yet are merged into the adapter and saved. Outgoing text goes
 * sendMessage, then addMessage, then sendData; pictures and files go onActivityResult, then
 * addMessage, then sendFile. Upload and download progress, cancellation and errors come back
 * through the listeners registered in onCreate, which find the row by message UID. Pushed messages
 * arrive in OnImMessage, and confirmMsg clears the stored unread count after loads and arrivals.
 */
package app.im;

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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ContactInfo;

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
import view.WaterMarkLayout;

/**
 * The database, HTTP, download and upload helpers (getDB, HttpSend, addDownloadQueue,
 * getDownLoadService, the listener setters and hideAll) are not defined here and come from the
 * AppActivity hierarchy; the push entry points OnImMessage and ImHasCvnUpdate override methods
 * from there.
 */
public class IMDetails2 extends AppActivity implements OnClickListener {

    /**
     * Request code for the group info screen; onActivityResult acts on it only when the result
     * code is RESULT_OK.
     */
    public static final int Open_GroupInfo = 4100;
    /**
     * Request codes that onActivityResult matches to choose the camera, gallery or file picker
     * branch.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    public static final int REQUEST_CODE_SELECT_FILE = 24;

    /**
     * GroupID is used for local queries, server fetches, read confirmation and for filtering
     * pushed messages; ID is the value passed to the info screens and, in one-to-one chats, the
     * target of sendData.
     */
    private String GroupID = null;
    /**
     * Compared case-insensitively with "group"; every other value is handled as a one-to-one chat,
     * and the default only holds until getIntentData overwrites it.
     */
    private String Type = "couple";
    private String ID = null;

    String title;

    private RecyclerView listView;
    private SwipeRefreshLayout swipeLayout;

    /**
     * DefCount is the local page size. Count is how many messages the server is asked for, raised
     * to UnreadCount when larger, e.g. 35 unread gives Count 35; requestData puts it back to
     * DefCount once a fetch yields more than DefCount new messages.
     */
    private int UserCount = 0, UnreadCount = 0, DefCount = 20, Count = DefCount;
    private RelativeLayout bar_bottom;
    private LinearLayout rl_bottom;
    private Button btn_set_mode_voice;
    private Button btn_set_mode_keyboard;
    private LinearLayout btn_press_to_speak;
    private LinearLayout edittext_layout;
    private EditText et_sendmessage;
    private Button btn_more;
    private Button btn_send;
    private Button btn_emotion;
    private LinearLayout more;
    private ImageView btn_picture;
    private ImageView btn_take_picture;
    private ImageView btn_video;
    private ImageView btn_location;


    private ImageView btn_file;

    private LinearLayout ll_btn_container;
    private ImageButton rightBtn;
    /**
     * Target file for the camera; set in selectPicFromCamera and read in onActivityResult, so it
     * has to hold its value across the camera round trip.
     */
    private File cameraFile;
    private EmotionMainFragment emotionMainFragment;

    private MessageAdapter adapter = null;

    /**
     * Next page number for getData; each call takes the current value and then increments it, so
     * the first load is page 0 and every pull-to-refresh goes one page further back.
     */
    int index = 0;

    /**
     * Kept as a field so addMessage, getData and requestData can switch stackFromEnd as the item
     * count changes.
     */
    WrapContentLinearLayoutManager layoutManager;

    /**
     * Threshold for stackFromEnd: fewer than seven items stay anchored to the top, seven or more
     * are stacked from the bottom.
     */
    int minCount = 7;

    /**
     * Wrapper layout that gets the logged-in user's name as its watermark text in initView.
     */
    private WaterMarkLayout waterMarkRelativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_details2);

        // The order matters: initView must find the views before initEvent and the listeners use
        // them, and getIntentData must fill Type, title and UserCount before setTitleName, the
        // right button and the adapter read them.
        initView();

        initEvent();

        getIntentData();

        setTitleName();

        // Download callbacks carry the message UID as tag; only the loading callback changes the
        // list, by updating the row's progress.
        setDownLoadReceiverHandle(new IDownLoadListener() {
            @Override
            public void DownloadStart(Context context, Intent intent, String requestTag, String tag) {
            }

            @Override
            public void DownloadLoading(Context context, Intent intent, String requestTag, long total, long current, String tag) {
                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    // Rows no longer in the adapter are ignored.
                    if (item == null) {
                        return;
                    }
                    // Percent done, e.g. current 512 of total 2048 gives 0.25 * 100 = 25;
                    // multiplying by 1f makes the division floating point, since long division
                    // would stay 0 until the end.
                    item.Progress = (long) ((current * 1f / total) * 100);
                    // Only the changed row is redrawn; its position is looked up because the list
                    // may have shifted since the download started.
                    int position = adapter.getData().indexOf(item);
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void DownloadFinish(Context context, Intent intent, String requestTag, String filePath, String tag) {

            }

            @Override
            public void DownloadCancelled(Context context, Intent intent, String requestTag, String tag) {

            }

            @Override
            public void DownloadError(Context context, Intent intent, String requestTag, String result, String tag) {

            }
        });

        // Upload callbacks mirror the download ones for progress, and also handle cancel and error
        // for rows sent from this screen.
        setUploadLoadReceiverHandle(new IUpLoadListener() {
            @Override
            public void UploadStart(Context context, Intent intent, String name, String tag) {
            }

            @Override
            public void UploadLoading(Context context, Intent intent, String requestTag, long total, long current, String tag) {
                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    if (item != null) {
                        item.Progress = (long) ((current * 1f / total) * 100);
                        int position = adapter.getData().indexOf(item);
                        adapter.notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void UploadFinish(Context context, Intent intent, String requestTag, String requestResult, String fileUrl, String tag) {

            }

            @Override
            public void UploadCancelled(Context context, Intent intent, String requestTag, String tag) {
                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    if (item != null) {
                        // A cancelled upload's row is removed from the database and from the list;
                        // a database failure is ignored so the row still leaves the screen.
                        try {
                            getDB().delete(item);
                        } catch (Exception e) {
                        }
                        adapter.deleteByUID(tag);
                    }
                }
            }

            @Override
            public void UploadError(Context context, Intent intent, String requestTag, String result, String tag) {
                if (adapter != null) {
                    IMMessageDBModel item = adapter.getItemByUID(tag);
                    if (item == null) {
                        return;
                    }
                    // "2" is the failed status, the same one sendData sets ("1" means sending, "0"
                    // sent); it is written to the database so it survives a reload.
                    item.SendStatus = "2";
                    try {
                        getDB().update(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int position = adapter.getData().indexOf(item);
                    adapter.notifyItemChanged(position);
                }
            }
        });

        setCustomRightButton(R.layout.fragment_im_right_btn);
        rightBtn = (ImageButton) findViewById(R.id.rightBtn);

        // Groups open the group info screen for a result so renames, member counts and leaving
        // come back to onActivityResult; one-to-one chats open the contact card with no result.
        if (Type.toLowerCase().equalsIgnoreCase("group")) {
            rightBtn.setImageResource(R.mipmap.im_details_group);
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getApplicationContext(), IMGroupInfo.class);
                    it.putExtra("ID", ID);
                    startActivityForResult(it, Open_GroupInfo);
                }
            });
        } else {
            rightBtn.setImageResource(R.mipmap.im_details_talk);
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getApplicationContext(), ContactInfo.class);
                    it.putExtra("emplID", ID);
                    startActivity(it);
                }
            });
        }

        // The adapter is built only after getIntentData so it receives the final Type.
        adapter = new MessageAdapter(this, Type);
        adapter.setOnItemClickLitener(new MessageAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                hideKeyboard();
                more.setVisibility(View.GONE);

                IMMessageDBModel item = adapter.getItem(position);

                // Only messages that carry file info react to a tap; text messages stop here.
                final IMFileModel fileModel = item.getFileInfo();

                if (fileModel == null) {
                    return;
                }

                // Images return early and are never downloaded through this path.
                if (BitmapUtil.isImage(fileModel.Ext)) {
                    return;
                }

                try {
                    // Download records are looked up with the message UID as tag; a completed one
                    // opens the local file instead of downloading again.
                    DownloadDbModel downloadDbModel = getDB().findFirst(Selector.from(DownloadDbModel.class).where("tag", "=", item.UID));

                    if (downloadDbModel != null && downloadDbModel.isComplete) {
                        try {
                            String path = downloadDbModel.path;
                            startActivity(AndroidFileUtil.openFile(path));
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e("" + e.getMessage());
                        }
                        return;
                    }

                    Map<String, String> parmFile = new HashMap<String, String>();
                    parmFile.put("attid", fileModel.ID);
                    // attid carries the attachment ID; the file name is URL-encoded with the
                    // platform's default charset before it goes into the query map.
                    parmFile.put("fileName", URLEncoder.encode(fileModel.Name));

                    String downloadUrl = HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Download.ashx", parmFile);

                    // The download is queued under the message UID so DownloadLoading can find the
                    // row; the formatted size string and the target path from UIApplication go
                    // along, and the result callback does nothing.
                    IMDetails2.this.addDownloadQueue(item.UID, downloadUrl, UIApplication.getAppDownLoadPath(IMDetails2.this, downloadUrl), FileUtil.formatFileSizeToString(fileModel.Size),
                            new IReturnObject() {
                                @Override
                                public void returnResult(Object result) {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("" + e.getMessage());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

                final IMMessageDBModel item = adapter.getItem(position);

                // Long press only works on text messages; the dialog copies DecContext, the
                // readable text, not the raw Context.
                if (!item.MessageType.equalsIgnoreCase("Text")) {
                    return;
                }

                if (item == null) {
                    return;
                }

                final Dialog dialog = showSimpleCustomDialogMessage(R.layout.im_message_dialog, true);

                if (dialog == null) {
                    return;
                }

                com.rey.material.widget.Button buttonCopy = (com.rey.material.widget.Button) dialog.findViewById(R.id.buttonCopy);

                buttonCopy.setOnClickListener(new OnClickListener() {
                    // android.text.ClipboardManager is the deprecated clipboard API, hence the
                    // suppressed warning.
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {

                        // 得到剪贴板管理器
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // 复制到剪贴板
                        cm.setText(item.DecContext);

                        MessageUtil.showShortToast(IMDetails2.this, "复制成功");

                        dialog.dismiss();
                    }
                });
            }
        });

        // Resend hooks reuse the existing row: text goes back through sendData and images through
        // sendFile, so no second row is added.
        adapter.setmOnSendAginLitener(new MessageAdapter.OnSendAginLitener() {
            @Override
            public void onSendTextAgin(int position) {
                IMMessageDBModel item = adapter.getItem(position);

                sendData(item);
            }

            @Override
            public void onSendImageAgin(int position) {
                IMMessageDBModel item = adapter.getItem(position);

                sendFile(item);
            }
        });

        // Not reversed: the adapter holds messages oldest first, and getData reverses the
        // newest-first database result to match.
        layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        layoutManager.setSmoothScrollbarEnabled(true);

        listView.setLayoutManager(layoutManager);
        // A change duration of 0 keeps the frequent notifyItemChanged calls from progress updates
        // from animating each row.
        listView.getItemAnimator().setChangeDuration(0);
        listView.setAdapter(adapter);
        // Any touch on the list closes the keyboard, the more panel and the emoji panel; returning
        // false lets scrolling and item clicks still receive the event.
        listView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                more.setVisibility(View.GONE);
                emotionMainFragment.close();
                return false;
            }
        });

        et_sendmessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏按钮页面
                more.setVisibility(View.GONE);

            }
        });

        et_sendmessage.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    more.setVisibility(View.GONE);

                }
            }
        });

        // The send button shows only while there is text, otherwise the more button takes its
        // place; typing also closes the more panel.
        et_sendmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        initEmotionMainFragment();

        // Each pull-to-refresh loads the next older page.
        OnRefreshListener listener = new OnRefreshListener() {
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

        // First load uses page 0 and leaves index at 1.
        getData(index++);
    }

    /**
     * Each extra is read in its own try, so when getExtras() returns null the NullPointerException
     * is only logged and that field keeps its default; getInt on a missing key gives 0.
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

            // e.g. UnreadCount 8 leaves Count at 20, while 35 raises it to 35.
            if (UnreadCount > Count) {
                Count = UnreadCount;
            }
        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }
        try {
            UserCount = getIntent().getExtras().getInt("UserCount");
        } catch (Exception e) {
            // A failed read leaves the group title showing a count of 0.
            UserCount = 0;
            LogUtils.e("" + e.getMessage());
        }
    }

    /**
     * All six buttons share onClick(View), which branches on the view ID.
     */
    private void initEvent() {

        btn_send.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btn_emotion.setOnClickListener(this);
        btn_take_picture.setOnClickListener(this);
        btn_picture.setOnClickListener(this);
        btn_file.setOnClickListener(this);
    }

    private void initView() {

        waterMarkRelativeLayout = (WaterMarkLayout) findViewById(R.id.waterMarkRelativeLayout);

        // The login user must already be set; its name becomes the watermark text.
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

    @Override
    public void OnImMessage(Context context, IMMessageDBModel model) {

        // Pushes that arrive before the adapter is built in onCreate are dropped.
        if (adapter == null) {
            return;
        }

        if (model == null) {
            return;
        }

        try {
            // A file message sent by this user can be the server's copy of an upload started here,
            // so it is matched against a stored row by the ID inside its file info.
            if (model.MessageType.equalsIgnoreCase("File")
                    && model.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {

                IMFileModel fileInfo = model.getFileInfo();

                IMMessageDBModel fItem = getDB().findById(IMMessageDBModel.class, fileInfo.ID);

                // A match keeps the local UID and creation time so the stored row is overwritten
                // rather than duplicated; no sound is played and nothing is added to the list.
                if (fItem != null) {
                    model.UID = fItem.UID;

                    model.CreateTime = fItem.CreateTime;

                    getDB().update(model);
                } else {
                    // Only messages for the open conversation are shown and confirmed as read, but
                    // sound, vibration and saving happen for pushes from any conversation.
                    if (model.GroupID.equalsIgnoreCase(GroupID)) {
                        addMessage(model);

                        confirmMsg(GroupID);
                    }

                    if (context != null) {
                        SoundUtil.play(context);

                        VibrateUtil.vibrateLong(context);
                    }

                    // Saved here as well as possibly in addMessage, which saves whenever
                    // SendStatus is not "0".
                    getDB().save(model);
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

    @Override
    public void ImHasCvnUpdate(Context context, JSONObject data) {
        // Applies a conversation change to the title; getString and getInt throw when a key is
        // missing, so an incomplete payload is logged and the title stays as it was.
        if (adapter == null) {
            return;
        }

        try {
            JSONObject jsonObject = data.getJSONObject("Conversation");

            String groupid = jsonObject.getString("groupID");
            String id = jsonObject.getString("id");
            String status = jsonObject.getString("status");
            String name = jsonObject.getString("name");
            int userCount = jsonObject.getInt("userCount");
            // Updates for other conversations are ignored.
            if (!groupid.equalsIgnoreCase(GroupID)) {
                return;
            }

            title = name;

            UserCount = userCount;

            setTitleName();
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * e.g. title "Team" with 5 users shows "Team (5)"; one-to-one chats show the title alone.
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

    void toBottom() {
        if (adapter == null) {
            return;
        }

        // On an empty list there is nothing to scroll to.
        if (adapter.getItemCount() > 0) {
            listView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * Used after older messages are put in front, so the view lands on the last inserted item,
     * next to the messages already shown.
     */
    void toPosition(int position) {
        if (adapter == null) {
            return;
        }

        if (adapter.getItemCount() > 0) {
            listView.scrollToPosition(position);
        }
    }

    /**
     * Saves first unless the status is "0", then appends, scrolls to the end and sets stackFromEnd
     * from the new total; a message from sendMessage has status "1" and is therefore saved.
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

            // e.g. 6 items keeps the list at the top; the seventh switches it to stack from the
            // bottom.
            if (adapter.getItemCount() < minCount) {
                layoutManager.setStackFromEnd(false);
            } else {
                layoutManager.setStackFromEnd(true);
            }
        }
    }

    void getData(final int index) {
        // The database read and server sync run on a new thread; the adapter and layout changes
        // are handed to HandlerUtil.runOnUiThread.
        hideAll();

        new Thread(new Runnable() {

            @Override
            public void run() {
                List<IMMessageDBModel> list = new ArrayList<IMMessageDBModel>();
                try {
                    // Rows for this conversation and user, newest first, skipping index * DefCount
                    // rows, e.g. index 2 reads the 41st to 60th newest messages.
                    list = getDB().findAll(
                            Selector.from(IMMessageDBModel.class).where("GroupID", "=", GroupID)
                                    .and("CurrUserID", "=", AppApplication.getLoginUser().EmplID)
                                    .orderBy("CreateTime", true).offset(index * DefCount).limit(DefCount));

                    final List<IMMessageDBModel> pageList = list;

                    if (list != null && list.size() > 0) {
                        // Reversed to oldest first so putting the page in front of the list keeps
                        // the order by time.
                        Collections.reverse(list);

                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This threshold checks the page size, not the adapter's total.
                                if (pageList.size() < minCount) {
                                    layoutManager.setStackFromEnd(false);
                                } else {
                                    layoutManager.setStackFromEnd(true);
                                }

                                // Page 0 is appended and scrolled to the end; older pages go in
                                // front of what is shown.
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

                // The refresh spinner stops whether or not the read succeeded.
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });

                try {
                    // Page 0 always asks the server for Count messages up to now, appended (desc
                    // true). Older pages only go to the server when the local page came back
                    // short: e.g. 12 rows found means Count - 12 = 8 messages before the oldest
                    // shown item's time, put in front.
                    if (index == 0) {
                        requestData(DateUtil.DateToString(DateUtil.Now(), DateUtil.TimeFormatOne), Count + "", true);
                    } else {
                        if (adapter != null && adapter.getItemCount() > 0) {
                            if (list.size() < DefCount) {
                                IMMessageDBModel item = adapter.getItem(0);
                                requestData(DateUtil.DateToString(item.CreateTime, DateUtil.TimeFormatOne), (Count - list.size()) + "", false);
                            }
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
     * Asks the server for count messages relative to time; desc chooses between appending the
     * result at the end and putting it in front of the list.
     */
    private void requestData(final String time, final String count, final boolean desc) {
        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A temporary title shown during the fetch; both callbacks restore the real one
                // through setTitleName.
                setTitle("获取中...");
            }
        });

        HandlerUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("__session__", AppApplication.getSession());
                params.addQueryStringParameter("groupID", GroupID);
                params.addQueryStringParameter("time", time);
                params.addQueryStringParameter("count", count);

                HttpSend(HttpRequest.HttpMethod.POST, HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/GetMessageListByLastTime.ashx"), params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;

                                if (result != null) {
                                    LogUtils.e("回话消息：" + result);

                                    final List<IMMessageDBModel> list = new ArrayList<IMMessageDBModel>();

                                    try {
                                        JSONObject jsonObject = new JSONObject(result);

                                        if (jsonObject.getBoolean("Succeed")) {
                                            JSONArray messageArray = jsonObject.getJSONArray("Data");

                                            for (int i = 0; i < messageArray.length(); i++) {
                                                JSONObject data = messageArray.getJSONObject(i);

                                                IMMessageDBModel model = new IMMessageDBModel(data);

                                                try {
                                                    // Messages whose ID is already stored are skipped,
                                                    // so overlap between local pages and server pages is
                                                    // not shown twice.
                                                    if (getDB().count(Selector.from(IMMessageDBModel.class).where("ID", "=", model.ID)) == 0) {

                                                        // A self-sent file message without file info is
                                                        // neither added nor updated.
                                                        if (model.MessageType.equalsIgnoreCase("File")
                                                                && model.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {

                                                            IMFileModel fileInfo = model.getFileInfo();

                                                            if (fileInfo != null) {

                                                                IMMessageDBModel fItem = getDB().findById(IMMessageDBModel.class, fileInfo.ID);

                                                                // The server's copy of a local upload overwrites the
                                                                // stored row under its local UID, and the row on
                                                                // screen takes the new content with progress set to
                                                                // 100.
                                                                if (fItem != null) {
                                                                    model.UID = fItem.UID;

                                                                    model.CreateTime = fItem.CreateTime;

                                                                    getDB().update(model);

                                                                    IMMessageDBModel item = adapter
                                                                            .getItemByUID(model.UID);

                                                                    if (item != null) {
                                                                        item.Context = model.Context;
                                                                        item.MessageType = model.MessageType;
                                                                        item.Device = model.Device;
                                                                        item.DecContext = model.DecContext;
                                                                        item.Progress = 100;
                                                                        int position = adapter.getData().indexOf(item);
                                                                        adapter.notifyItemChanged(position);
                                                                    }
                                                                } else {
                                                                    // No local upload row matches, so the file message
                                                                    // is treated as new.
                                                                    list.add(model);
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

                                            // stackFromEnd follows the size of this batch only.
                                            if (list.size() > 0) {
                                                if (list.size() < minCount) {
                                                    layoutManager.setStackFromEnd(false);
                                                } else {
                                                    layoutManager.setStackFromEnd(true);
                                                }

                                                if (desc) {
                                                    adapter.add(list);
                                                    toBottom();
                                                } else {
                                                    adapter.add(0, list);
                                                    toPosition(list.size() - 1);
                                                }

                                                // The batch is saved after it is shown; if saving
                                                // throws, the Count reset below is skipped.
                                                getDB().saveAll(list);

                                                // e.g. Count 35 with 30 new messages drops back to
                                                // 20 for later fetches.
                                                if (list.size() > DefCount) {
                                                    Count = DefCount;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                HandlerUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTitleName();
                                    }
                                });

                                // Read confirmation runs after a fetch whether it succeeded or
                                // failed.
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
     * Sends the current time in epoch milliseconds; on success the stored conversation row, found
     * by groupID, gets an unread count of 0. Failures are ignored.
     */
    private void confirmMsg(final String groupID) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("groupID", groupID);
        params.addQueryStringParameter("time", "" + DateUtil.Now().getTime());

        HttpSend(HttpRequest.HttpMethod.GET, HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/ConfirmMsg.ashx"), params,
                new RequestCallBack<String>() {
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
                            } catch (Exception e) {
                                LogUtils.e("" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    void sendData(final IMMessageDBModel item) {
        // Status "1" marks the message as sending until the reply sets "0" or "2".
        item.SendStatus = "1";
        adapter.notifyDataSetChanged();

        String text = item.Context;

        try {
            // UTF-8 is supported on every Java platform, so the fallback to the raw text is not
            // reached in practice.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__session__", AppApplication.getSession());

        // Groups send to GroupID, one-to-one chats to the other party's ID.
        if (Type.toLowerCase().equalsIgnoreCase("group")) {
            params.addQueryStringParameter("id", GroupID);
        } else {
            params.addQueryStringParameter("id", ID);
        }
        params.addQueryStringParameter("type", Type);
        params.addQueryStringParameter("text", text);
        params.addQueryStringParameter("device", "android");
        // connectionID comes from AppApplication.getSignalrID() and is sent along with the
        // message.
        params.addQueryStringParameter("connectionID", AppApplication.getSignalrID());

        HttpSend(HttpRequest.HttpMethod.POST, HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/SendText.ashx"), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // On success the row is marked sent, and the server's version of the
                            // message takes the local UID so the database update overwrites the
                            // same row.
                            if (jsonObject.getBoolean("Succeed")) {
                                IMMessageDBModel m = adapter.getItemByUID(item.UID);
                                if (m != null) {
                                    m.SendStatus = "0";
                                    adapter.notifyDataSetChanged();
                                }

                                JSONObject data = jsonObject.getJSONObject("Data");

                                IMMessageDBModel message = new IMMessageDBModel(data);
                                message.UID = m.UID;

                                getDB().update(message);

                                // The conversation row keyed by GroupID gets a preview of the last
                                // message, prefixed with the sender's name in groups, e.g. "Name:
                                // hello".
                                IMCvnDBModel cvnItem = getDB().findById(IMCvnDBModel.class, GroupID);
                                if (Type.toLowerCase().equalsIgnoreCase("group")) {
                                    cvnItem.lastMessage = AppApplication.getLoginUser().EmplName + ": " + message.DecContext;
                                } else {
                                    cvnItem.lastMessage = message.DecContext;
                                }
                                getDB().update(cvnItem);
                            } else {
                                // When Succeed is false, the row is marked failed in the database
                                // as well as on screen so it still shows as failed after a reload.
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
                                // Any exception while handling the reply also ends in the failed
                                // status.
                                IMMessageDBModel m = adapter.getItem(item.ID);
                                if (m != null) {
                                    m.SendStatus = "2";
                                    getDB().update(m);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        try {
                            // A network failure marks the message failed the same way.
                            IMMessageDBModel m = adapter.getItem(item.ID);
                            if (m != null) {
                                m.SendStatus = "2";
                                getDB().update(m);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception ex2) {
                            ex2.printStackTrace();
                        }
                    }
                });
    }

    // 发送消息
    void sendMessage(String text) {
        Log.e("发送消息", "发送信息：" + text);

        // Builds the outgoing row locally with a random UUID as ID; status "1" makes addMessage
        // save it before sendData sends it.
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

    // 显示更多按钮
    void showMore(boolean show) {
        // Opening the more panel also closes the emoji panel so only one is visible.
        if (show) {
            more.setVisibility(View.VISIBLE);

            emotionMainFragment.close();
        } else {// 隐藏更多按钮
            more.setVisibility(View.GONE);
        }
    }

    /**
     * 照相获取图片
     */
    public void selectPicFromCamera() {
        // Without an SD card there is nowhere to write the photo, so a toast is shown and the
        // camera is not started.
        if (!SdCardUtil.isSdCardAvailable()) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();

            return;
        }

        //用于保存调用相机拍照后所生成的文件
        cameraFile = new File(AppApplication.getAppCachePath(this), System.currentTimeMillis() + ".jpg");

        //确保文件夹路径存在
        cameraFile.getParentFile().mkdirs();

        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
    }

    private void selectFileFromLocal() {
        // Any MIME type may be picked; CATEGORY_OPENABLE limits the choice to content that can be
        // opened as a stream.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("*/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        Intent intent;

        // Below API 19 the generic image GET_CONTENT picker is used; newer versions pick from the
        // MediaStore external images.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Open_GroupInfo) {
            try {
                // IsClose leaves the chat via onBackPressed, but the title update and delayed
                // refetch below still run.
                boolean isClose = data.getBooleanExtra("IsClose", false);

                if (isClose) {
                    onBackPressed();
                }
                title = data.getStringExtra("GroupName");
                UserCount = data.getIntExtra("UserCount", 0);

                setTitleName();

                // After 500 ms the latest Count messages are fetched again and appended, and
                // another 500 ms later the conversation is confirmed as read.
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
        } else if (requestCode == REQUEST_CODE_CAMERA) {// 发送照片
            // Whether to send depends only on the photo file existing at cameraFile, not on
            // resultCode.
            if (cameraFile != null && cameraFile.exists()) {
                LogUtils.e("cameraFile.getAbsolutePath()------>>>>" + cameraFile.getAbsolutePath());

                IMMessageDBModel im = new IMMessageDBModel();
                im.MessageType = "UploadImg";
                im.SenderType = "Employee";
                // Context and DecContext both hold the local path; sendFile uploads the file named
                // by DecContext, and the ID is left empty.
                im.Context = cameraFile.getAbsolutePath();
                im.DecContext = cameraFile.getAbsolutePath();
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
        } else if (requestCode == REQUEST_CODE_LOCAL) {// 发送本地图片
            if (data != null) {
                Uri selectedImage = data.getData();

                if (selectedImage != null) {
                    // All columns are queried; only "_data" is read below to get a file path.
                    Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                    String picturePath;
                    if (cursor != null) {
                        // A cursor without the column or without a row gives no path.
                        int columnIndex = cursor.getColumnIndex("_data");
                        picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                        cursor.close();
                    } else {
                        // Without a cursor the Uri's own path is tried as a file on disk.
                        File file = new File(selectedImage.getPath());

                        if (!file.exists()) {
                            Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);

                            toast.setGravity(Gravity.CENTER, 0, 0);

                            toast.show();

                            return;
                        }

                        picturePath = file.getAbsolutePath();
                    }

                    // The text "null" is handled like a missing path.
                    if (picturePath == null || picturePath.equals("null")) {
                        Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);

                        toast.setGravity(Gravity.CENTER, 0, 0);

                        toast.show();

                        return;
                    }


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
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE && data != null) {// 发送选择文件
            Uri selectedImage = data.getData();

            if (selectedImage != null) {
                // FileUtils turns the picker Uri into a file system path. A Uri that doesn't map
                // to an existing file gets a toast and nothing is sent.
                File file = new File(FileUtils.getPath(AppApplication.getContext(), selectedImage));

                if (!file.exists()) {
                    Toast toast = Toast.makeText(this, "找不到文件", Toast.LENGTH_SHORT);

                    toast.setGravity(Gravity.CENTER, 0, 0);

                    toast.show();

                    return;
                } else {


                    IMMessageDBModel im = new IMMessageDBModel();
                    im.MessageType = "UploadFile";
                    im.SenderType = "Employee";
                    // Context holds the byte size as text, e.g. a 2048-byte file gives "2048",
                    // DecContext the absolute path, and SenderName the file name.
                    im.Context = file.length() + "";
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

    void sendFile(IMMessageDBModel im) {
        // The row must already be in the adapter, either added by addMessage or being resent; it
        // is found by UID and set back to sending.
        IMMessageDBModel item = adapter.getItemByUID(im.UID);
        item.SendStatus = "1";

        int position = adapter.getData().indexOf(item);
        adapter.notifyItemChanged(position);

        Map<String, String> parm = new HashMap<String, String>();
        // The upload URL carries the message UID as id together with session, group and device.
        parm.put("id", im.UID);
        parm.put("__session__", AppApplication.getSession());
        parm.put("groupID", GroupID);
        parm.put("device", "android");

        String url = HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Plupload.ashx", parm);

        // Upload is started with the UID and the file path in DecContext; the upload listeners in
        // onCreate find the row by tag through getItemByUID.
        getDownLoadService().upload(im.UID, url, im.DecContext);
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();

        // The emoji fragment can consume the back press, e.g. to close its panel; only otherwise
        // does the screen close.
        if (!emotionMainFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        // The lifecycle overrides only delegate to AppActivity.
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
     * 初始化表情管理类
     */
    public void initEmotionMainFragment() {


        Bundle bundle = new Bundle();
        bundle.putBoolean("bind_to_edittext", false);
        // The bundle stops the emoji fragment from binding its own edit box and hides its bar's
        // edit box and switch button.
        bundle.putBoolean("hide bar's editText and btn", true);//隐藏条目编辑框以及切换按钮
        // The emoji panel is not tied to its own edit box but to et_sendmessage. The transaction
        // stays off the back stack, so back closes the screen once the panel is shut.
        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        emotionMainFragment.bindToContentView(et_sendmessage);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        // The fragment fills the emoji container without a back stack entry.
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {// 发送消息
            // The box is cleared before sending; empty input sends nothing.
            String context = et_sendmessage.getText().toString();
            et_sendmessage.setText("");
            if (!TextUtils.isEmpty(context)) {
                sendMessage(context);
            }
        } else if (id == R.id.btn_more) {// 显示更多按钮
            showMore(true);

            IMEHelper.hideIME(this, true);
        } else if (id == R.id.btn_emotion) {// 显示表情
            emotionMainFragment.open();
        } else if (id == R.id.btn_take_picture) {// 拍照
            selectPicFromCamera();
        } else if (id == R.id.btn_picture) {// 选择图片
            selectPicFromLocal();
        } else if (id == R.id.btn_file) {// 文件
            selectFileFromLocal();
        }
    }

    /**
     * Layout manager that logs and swallows IndexOutOfBoundsException from a layout pass instead
     * of letting it crash, e.g. when a layout pass runs while the adapter data and the views do
     * not yet match.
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
