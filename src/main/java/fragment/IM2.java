/*
 * Keeps the conversation list in step with the server and with pushed events. requestData posts
 * for the list, writes each conversation into the local database keyed by groupID and replaces the
 * in-memory list; showList then copies that list into the RecyclerView adapter and toggles the
 * empty view. A pushed message moves the matching conversation to the top with its new last
 * message, and a conversation update rewrites its name, member count and status in place. Either
 * push falls back to a full reload when the conversation is unknown, and every resume reloads as
 * well.
 */
package fragment;

import adapter.GroupChatAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import app.im.IMAddChat;
import app.im.details.IMDetailsActivity;

import application.HttpUrlConstant;

import com.lidroid.xutils.util.LogUtils;

import interfaces.IReturnObject;
import interfaces.ISignalrListener;

import java.util.ArrayList;
import java.util.List;

import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.IMCvnDBModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对话: 会话列表(服务器), 缓存为 IMCvnDBModel, 点击进入聊天; 推送时更新
 */
public class IM2 extends AppFragment {
    /**
     * 为 true 时(如退出群聊后)下次显示重新请求会话列表
     */
    public static boolean Is_Refresh = false;

    RecyclerView listView;
    LinearLayout linearLayoutEmpty;
    GroupChatAdapter adapter;
    /**
     * In-memory order of the rows shown. requestData swaps in a new list, the push handlers
     * reorder or edit it, and every change ends in showList.
     */
    List<IMCvnDBModel> list = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextView(R.layout.fragment_im);
        setRunSignalrService(true);
        // Of these push callbacks only OnMessage and HasCvnUpdate act; the others are left empty.
        setSignalreceiverHandle(new ISignalrListener() {
            @Override
            public void OnStart(Context context, Intent intent, String connId) {
            }

            @Override
            public void OnStop(Context context, Intent intent) {
            }

            @Override
            public void OnRefreshOnline(Context context, Intent intent, String message) {
            }

            @Override
            public void OnMessage(Context context, Intent intent, final JSONObject jsonMessage) {
                // 排在 Activity 保存消息、累加未读数之后再读库
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        onImMessage(jsonMessage);
                    }
                });
            }

            @Override
            public void HasUserOnline(Context context, Intent intent, JSONObject userID) {
            }

            @Override
            public void HasUserOffline(Context context, Intent intent, JSONObject userID) {
            }

            @Override
            public void HasCvnUpdate(Context context, Intent intent, JSONObject jsonCvn) {
                // Called straight away, without the post that OnMessage uses.
                onCvnUpdate(jsonCvn);
            }
        });
    }

    @Override
    public void init() {
        super.init();
        setCustomRightButton(R.layout.fragment_im_right_btn);
        // The click wiring is wrapped so that a layout without rightBtn only logs, instead of
        // stopping init.
        try {
            rootView.findViewById(R.id.rightBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(), IMAddChat.class);
                    it.putExtra("deptID", "0");
                    it.putExtra("title", "发起聊天");
                    startActivity(it);
                }
            });
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }
        listView = (RecyclerView) rootView.findViewById(R.id.listView);
        linearLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmpty);
        adapter = new GroupChatAdapter(getActivity());
        adapter.setOnItemClickLitener(new GroupChatAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    IMCvnDBModel item = adapter.getItem(position);
                    Intent it = new Intent(getActivity(), IMDetailsActivity.class);
                    // The conversation's fields are passed as separate extras rather than as the
                    // model itself.
                    it.putExtra("Title", item.name);
                    it.putExtra("UnreadCount", item.unreadCount);
                    it.putExtra("UserCount", item.userCount);
                    it.putExtra("GroupID", item.groupID);
                    it.putExtra("Type", item.type);
                    it.putExtra("ID", item.id);
                    startActivity(it);
                } catch (Exception ex) {
                    LogUtils.e("" + ex.getMessage());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Change animations take no time, so rows rebuilt by showList redraw without a cross-fade.
        listView.getItemAnimator().setChangeDuration(0);
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until init runs; returning early keeps requestData, whose reply ends in
        // showList, from running before the views exist.
        if (adapter == null) {
            return;
        }
        // 显示时(含从聊天、群聊返回, 退出群聊 Is_Refresh 后)未读数和最后消息以服务器为准:
        // 聊天打开时其他会话的消息不计入本地库
        Is_Refresh = false;
        requestData();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    void showList() {
        // The adapter is rebuilt from list in full each time rather than updated row by row.
        adapter.clear();
        adapter.add(list);
        linearLayoutEmpty.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 请求服务器数据: 会话列表
     */
    void requestData() {
        Post(HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/GetConversationList.ashx"), new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("Data");
                    List<IMCvnDBModel> newList = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // Each row is saved before it is listed, so onImMessage can later find it
                        // in the database. A failure in saveRow stops the loop and keeps the old
                        // list, because list is replaced only after every row succeeds.
                        IMCvnDBModel model = new IMCvnDBModel(array.getJSONObject(i));
                        saveRow(model);
                        newList.add(model);
                    }
                    list = newList;
                } catch (Exception ex) {
                    LogUtils.e("" + ex.getMessage());
                }
                // Runs even after a failure, so the old list is shown again and the empty view
                // matches it.
                showList();
            }
        });
    }

    void saveRow(IMCvnDBModel model) throws Exception {
        // Upsert by groupID: a new conversation is inserted and a known one is overwritten.
        if (getDB().findById(IMCvnDBModel.class, model.groupID) == null) {
            getDB().save(model);
        } else {
            getDB().update(model);
        }
    }

    /**
     * Linear search by groupID that returns -1 when the ID is absent; with duplicates the first
     * match wins.
     */
    int indexOf(String groupID) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).groupID.equals(groupID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 新消息: 更新会话的最后消息并移到最前
     */
    void onImMessage(JSONObject message) {
        try {
            String groupID = message.getString("GroupID");
            // Both lookups must succeed: a conversation missing from the list or from the database
            // cannot be updated in place, so the whole list is fetched again.
            int index = indexOf(groupID);
            IMCvnDBModel row = getDB().findById(IMCvnDBModel.class, groupID);
            if (index < 0 || row == null) {
                requestData();
                return;
            }
            // A MessageType of File, in any letter case, shows the placeholder; any other type
            // shows DecContext.
            row.lastMessage = "File".equalsIgnoreCase(message.getString("MessageType")) ? "[文件]" : message.getString("DecContext");
            row.shortTime = message.getString("ShortTime");
            getDB().update(row);
            // The list entry is replaced by the database row and moved to index 0; for example, a
            // message for the third row makes it first and shifts the first two rows down by one.
            list.remove(index);
            list.add(0, row);
            showList();
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }
    }

    /**
     * 会话组更新(改名/成员变化)
     */
    void onCvnUpdate(JSONObject data) {
        try {
            JSONObject jsonObject = data.getJSONObject("Conversation");
            int index = indexOf(jsonObject.getString("groupID"));
            // The list entry is edited rather than the database row, so the row keeps its position
            // and reaches the database through saveRow.
            if (index < 0) {
                requestData();
                return;
            }
            IMCvnDBModel row = list.get(index);
            row.name = jsonObject.getString("name");
            row.userCount = jsonObject.getInt("userCount");
            row.status = jsonObject.getString("status");
            saveRow(row);
            showList();
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }
    }
}
