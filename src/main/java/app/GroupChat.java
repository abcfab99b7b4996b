/*
 * Lists the user's group chats. onCreate sets up a RecyclerView with GroupChatAdapter and a layout
 * manager that swallows IndexOutOfBoundsException during layout, then calls requestData. Its
 * callback turns each entry of the GetGroupList Data array into an IMCvnDBModel. It replaces both
 * the adapter contents and the locally stored conversations with that list and then shows the
 * content. Tapping a row opens IMDetailsActivity with that item's conversation fields as extras.
 */
package app;

import adapter.GroupChatAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.im.details.IMDetailsActivity;

import application.HttpUrlConstant;

import com.lidroid.xutils.util.LogUtils;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.List;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.IMCvnDBModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChat extends AppActivity {
    RecyclerView listView;
    LinearLayout linearLayoutEmpty;
    /**
     * Replaced by a fresh list on each successful response; that list is the one both the adapter
     * and the database receive.
     */
    List<IMCvnDBModel> list = new ArrayList<>();
    String title;
    GroupChatAdapter adapter;
    ImageButton rightBtn;
    Button btnGoTalk;
    Button btnGoGroup;
    PopupWindow menuWindow;
    WrapContentLinearLayoutManager layoutManager;
    View layout_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_im);
        try {
            listView = (RecyclerView) findViewById(R.id.listView);
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }

        linearLayoutEmpty = (LinearLayout) findViewById(R.id.linearLayoutEmpty);

        adapter = new GroupChatAdapter(GroupChat.this);
        adapter.setOnItemClickLitener(new GroupChatAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The item comes from the adapter at the tapped position; any failure while
                    // building or starting the intent is silently ignored.
                    IMCvnDBModel item = adapter.getItem(position);

                    Intent _it = new Intent(GroupChat.this, IMDetailsActivity.class);
                    _it.putExtra("Title", item.name);
                    _it.putExtra("UnreadCount", item.unreadCount);
                    _it.putExtra("UserCount", item.userCount);
                    _it.putExtra("GroupID", item.groupID);
                    _it.putExtra("Type", item.type);
                    _it.putExtra("ID", item.id);
                    startActivity(_it);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Vertical and not reversed; the custom manager prints layout index errors instead of
        // letting them propagate.
        layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        layoutManager.setSmoothScrollbarEnabled(true);
        listView.setLayoutManager(layoutManager);
        // A change duration of zero makes item-change animations instant.
        listView.getItemAnimator().setChangeDuration(0);
        listView.setAdapter(adapter);

        requestData();// 请求服务器数据
    }

    /**
     * 请求服务器数据：圈聊列表
     */
    private void requestData() {
        Post(HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/GetGroupList.ashx"), new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                if (result != null) {
                    try {
                        // 得到JSONobject
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getBoolean("Succeed")) {
                            // A new list is started on each successful response, so groups from an
                            // earlier response are not carried over.
                            list = new ArrayList<>();
                            // 得到JSONArray对象
                            JSONArray appArray = jsonObject.getJSONArray("Data");

                            for (int i = 0; i < appArray.length(); i++) {
                                // 得到JSONObject对象
                                JSONObject appJson = appArray.getJSONObject(i);

                                String ID = appJson.getString("ID"); // 1 字符串
                                String GroupType = appJson.getString("GroupType");
                                String GroupName = appJson.getString("GroupName");
                                int UserCount = appJson.getInt("UserCount"); // 2 整数
                                // These values are not kept, but getInt and getString throw when a
                                // key is absent, so an entry missing any of them aborts parsing of
                                // the whole list.
                                appJson.getInt("MessageCount");
                                appJson.getString("Creator");
                                appJson.getString("CreateTime");
                                String ImgUrl = appJson.getString("ImgUrl");

                                IMCvnDBModel model = new IMCvnDBModel();
                                // The group's ID fills both groupID and id, so the conversation id
                                // opened later equals the group id.
                                model.groupID = ID;
                                model.id = ID;
                                model.type = GroupType;
                                model.userCount = UserCount;
                                model.imgUrl = ImgUrl;
                                model.name = GroupName;
                                list.add(model);
                            }

                            // An empty Data array leaves the adapter, the empty-state view and the
                            // stored conversations as they were.
                            if (list != null && list.size() > 0) {
                                linearLayoutEmpty.setVisibility(View.GONE);
                                adapter.clear();
                                adapter.add(list);

                                try {
                                    // The IMCvnDBModel table is cleared before saving, so it then
                                    // holds only the groups just received; a save error is logged
                                    // after the adapter was already updated.
                                    getDB().deleteAll(IMCvnDBModel.class);
                                    getDB().saveAll(list);
                                } catch (Exception ex) {
                                    LogUtils.e("" + ex.getMessage());
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.e("" + ex.getMessage());
                    }
                }
                // Runs on every callback, including a null result, a false Succeed or a parse
                // error.
                showContent();

            }
        });
    }

    /**
     * 布局时忽略RecyclerView抛出的IndexOutOfBoundsException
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
                // Only an IndexOutOfBoundsException from the base layout pass is caught; it is
                // printed and the pass ends there, and any other exception still propagates.
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
