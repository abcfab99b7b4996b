/*
 * Shows one chat group's details and lets the user rename it, add or remove members, or leave it.
 * onCreate reads the group ID, wires the views and calls requestGroup, which fills the member grid
 * from the server. Two pieces of shared state drive everything: list holds the grid cells, which
 * are member cells followed by "add" and "del" cells, and EmplIdList holds the member IDs. Each
 * edit returns through onActivityResult, which changes those fields, rebuilds the grid and then
 * calls requestUpdateGroup to send the group's whole state. onBackPressed hands the name, member
 * count and exit flag back to the caller.
 */
package app.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.AutoFragment;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.StringUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import custom.GridViewAdapter;

import fragment.IM2;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.AppModel;
import model.EmployeeItemDBModel;
import model.IMCvnDBModel;
import model.LoginUser;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMGroupInfo extends AppActivity {
    /**
     * Request codes for the rename screen and the add and remove pickers. onActivityResult matches
     * them against requestCode to pick a branch.
     */
    public static final int Open_AddAddressBook = 4098;
    public static final int Open_GroupName = 4099;
    public static final int Open_DelAddressBook = 4100;
    /**
     * Set to true only after the server confirms the exit. onBackPressed returns it as "IsClose".
     */
    boolean isClose = false;

    /**
     * Backs the grid. Member cells have userName "item", and the last two entries are the "add"
     * and "del" cells, which carry those same strings as EmplID.
     */
    List<LoginUser> list = new ArrayList<>();
    MyGridViewAdapter adapter = null;
    /**
     * Read from the intent extra "ID". It stays null if the extras are missing, and that null is
     * then sent to the server by requestGroup and exitGroup.
     */
    String ID = null;
    String GroupName = null;
    String GroupDesc = null;
    /**
     * Member IDs that requestUpdateGroup sends to the server. Its size is returned as "UserCount",
     * so it must track list's member cells.
     */
    ArrayList<String> EmplIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRunSignalrService(false);
        try {
            // getExtras() returns null when no extras were passed. The resulting exception is
            // caught and only logged, and startup continues.
            ID = getIntent().getExtras().getString("ID");
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_info);
        // A failure in any lookup or listener setup is logged, and the remaining steps of onCreate
        // still run.
        try {
            btnTuiChu = (Button) findViewById(R.id.btnTuiChu);
            linearLayoutGroupName = (LinearLayout) findViewById(R.id.linearLayoutGroupName);
            linearLayoutDelMessage = (LinearLayout) findViewById(R.id.linearLayoutDelMessage);
            textViewGroupName = (TextView) findViewById(R.id.textViewGroupName);
            gridView = (GridView) findViewById(R.id.gridView);
            linearLayoutGroupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the name currently on screen and the member IDs. The new name comes
                    // back as "Data" under Open_GroupName.
                    Intent it = new Intent(getApplicationContext(), IMEditGrouName.class);
                    it.putExtra("GroupName", textViewGroupName.getText().toString());
                    it.putStringArrayListExtra("EmplIdList", EmplIdList);
                    startActivityForResult(it, Open_GroupName);
                }
            });
            linearLayoutDelMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            btnTuiChu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback ignores its result argument and always exits the group stored
                    // in ID.
                    showSimpleDialogMessage("确定要退出该群组么？", new IReturnObject() {
                        @Override
                        public void returnResult(Object result) {
                            exitGroup(ID);
                        }
                    }, true, true);
                }
            });
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }

        // Cells are told apart by userName. Member cells ("item") do nothing when tapped, and only
        // the "add" and "del" cells open the people picker.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoginUser item = (LoginUser) parent.getAdapter().getItem(position);
                if (!item.userName.equalsIgnoreCase("item")) {
                    if (item.userName.equalsIgnoreCase("add")) {
                        // Both branches launch AutoFragment with the same "People" model and
                        // IsMultiple set. They differ only in the extra key ("SelectedList" or
                        // "DataList") and in the request code.
                        AppModel appModel = new AppModel();
                        appModel.code = "People";
                        appModel.type = "internal";
                        appModel.name = "联系人";
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IsMultiple", true);
                        ArrayList<EmployeeItemDBModel> selectList = new ArrayList<>();
                        if (list != null) {
                            for (LoginUser loginUser : list) {
                                // Skips the add and del cells and the logged-in user. For members
                                // A, me and B, the list passed on is [A, B].
                                if (loginUser.userName.equalsIgnoreCase("item") && !loginUser.EmplID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                                    EmployeeItemDBModel edb = new EmployeeItemDBModel();
                                    edb.EmplID = loginUser.EmplID;
                                    edb.Name = loginUser.EmplName;
                                    selectList.add(edb);
                                }
                            }
                        }
                        // When the only member is the logged-in user, the list is empty and the
                        // extra is left out of the bundle.
                        if (selectList.size() > 0) {
                            bundle.putSerializable("SelectedList", selectList);
                        }
                        Intent it = new Intent(IMGroupInfo.this, AutoFragment.class);
                        it.putExtra("Model", appModel);
                        it.putExtra("IsReturnResult", true);
                        it.putExtra("TagBundle", bundle);
                        startActivityForResult(it, IMGroupInfo.Open_AddAddressBook);
                    } else if (item.userName.equalsIgnoreCase("del")) {
                        AppModel appModel = new AppModel();
                        appModel.code = "People";
                        appModel.type = "internal";
                        appModel.name = "联系人";
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("IsMultiple", true);
                        ArrayList<EmployeeItemDBModel> dataList = new ArrayList<>();
                        if(list != null) {
                            for(LoginUser loginUser : list){
                                if(loginUser.userName.equalsIgnoreCase("item") && !loginUser.EmplID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)){
                                    EmployeeItemDBModel edb = new EmployeeItemDBModel();
                                    edb.EmplID = loginUser.EmplID;
                                    edb.Name = loginUser.EmplName;
                                    dataList.add(edb);
                                }
                            }
                        }
                        if(dataList.size() > 0) {
                            bundle.putSerializable("DataList", dataList);
                        }
                        Intent it = new Intent(IMGroupInfo.this, AutoFragment.class);
                        it.putExtra("Model", appModel);
                        it.putExtra("IsReturnResult", true);
                        it.putExtra("TagBundle", bundle);
                        startActivityForResult(it, IMGroupInfo.Open_DelAddressBook);
                    }
                }
            }
        });
        // Content stays hidden until requestGroup's callback calls showContent, which happens
        // whether or not the request succeeded.
        hideContent();
        setTitle("群组详情");
        requestGroup(ID);
    }

    /**
     * Posts the group ID with isFullUsers=true. On success it stores the name and description,
     * appends one member cell per returned user plus the add and del cells, and attaches a new
     * adapter. It appends to list without clearing it, so it expects to run once, on an empty
     * list, as it does from onCreate.
     */
    private void requestGroup(String id) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("isFullUsers", "true");
        this.Post(HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/GetGroupById.ashx"),
                params, new IReturnObject<String>() {
                    @Override
                    public void returnResult(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A missing or false "Succeed", or any missing key, leaves the
                                // grid empty. Exceptions are logged, and showContent below still
                                // runs.
                                if (jsonObject.getBoolean("Succeed")) {
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    String groupName = data.getString("GroupName");
                                    GroupDesc = data.getString("Describe");
                                    GroupName = groupName;
                                    textViewGroupName.setText(groupName);
                                    JSONArray Users = data.getJSONArray("Users");
                                    for (int i = 0; i < Users.length(); i++) {
                                        JSONObject json = Users.getJSONObject(i);
                                        String EmplName = json.getString("EmplName");
                                        String EmplID = json.getString("EmplID");
                                        String ImgUrl = json.getString("ImgUrl");
                                        LoginUser item = new LoginUser();
                                        item.userName = "item";
                                        item.EmplID = EmplID;
                                        item.EmplName = EmplName;
                                        // The server's relative ImgUrl is turned into a full site
                                        // URL so the icon loader can fetch it.
                                        item.Image = HttpUrlConstant.getWebSiteFullUrl(ImgUrl);
                                        list.add(item);
                                        // Keeps EmplIdList in the same member order as list.
                                        EmplIdList.add(item.EmplID);
                                    }
                                    // trailing "add" and "del" cells of the member grid
                                    LoginUser add = new LoginUser();
                                    add.userName = "add";
                                    add.EmplID = "add";
                                    list.add(add);
                                    LoginUser del = new LoginUser();
                                    del.userName = "del";
                                    del.EmplID = "del";
                                    list.add(del);
                                    if (list.size() > 0) {
                                        adapter = new MyGridViewAdapter(IMGroupInfo.this, list);
                                        gridView.setAdapter(adapter);
                                        // Called after setAdapter because it measures views
                                        // obtained from the grid's adapter.
                                        setListViewHeightBasedOnChildren(gridView);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                        showContent();
                    }
                });
    }

    /**
     * Sends the full group state: ID, GroupName, GroupDesc and every ID in EmplIdList joined with
     * commas. On success it rewrites EmplIdList from the returned Users and updates the label and
     * GroupDesc. The grid cells and the GroupName field are left as they are, so onBackPressed
     * still returns the locally set name.
     */
    private void requestUpdateGroup() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("groupID", ID);
        params.addQueryStringParameter("groupName", GroupName);
        params.addQueryStringParameter("groupDesc", GroupDesc);
        params.addQueryStringParameter("emplIdList", StringUtil.join(EmplIdList, ","));
        this.Post(HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/UpdateGroupConversation.ashx"),
                params, new IReturnObject<String>() {
                    @Override
                    public void returnResult(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getBoolean("Succeed")) {
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    String groupName = data.getString("GroupName");
                                    GroupDesc = data.getString("GroupDesc");
                                    textViewGroupName.setText(groupName);
                                    JSONArray Users = data.getJSONArray("Users");
                                    // Cleared before refilling so that EmplIdList matches the
                                    // server's member list exactly.
                                    EmplIdList.clear();
                                    for (int i = 0; i < Users.length(); i++) {
                                        EmplIdList.add(Users.getJSONObject(i).getString("EmplID"));
                                    }
                                    MessageUtil.showShortToast(IMGroupInfo.this, "更新成功");
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * On success it marks the activity closed, sets IM2.Is_Refresh, and deletes the local
     * conversation row for this group. It then shows a toast and leaves via onBackPressed, which
     * carries IsClose=true back to the caller.
     */
    private void exitGroup(final String id) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("groupID", id);
        this.Post(HttpUrlConstant.getWebSiteFullUrl("/Frame/Push/Http/ExitGroupConversation.ashx"),
                params, new IReturnObject<String>() {
                    @Override
                    public void returnResult(String result) {
                        try {
                            if (result != null) {
                                JSONObject jsonData = new JSONObject(result);
                                if (jsonData.getBoolean("Succeed")) {
                                    isClose = true;
                                    IM2.Is_Refresh = true;
                                    try {
                                        // Only the first row whose groupID matches is deleted. A
                                        // database error is swallowed so the exit still completes.
                                        IMCvnDBModel item = getDB().findFirst(Selector.from(IMCvnDBModel.class).where("groupID", "=", id));
                                        if (item != null) {
                                            getDB().delete(item);
                                        }
                                    } catch (Exception ex) {
                                    }
                                    MessageUtil.showShortToast(IMGroupInfo.this, "退出成功");
                                    // Leaving through onBackPressed, rather than finish(), makes
                                    // sure the result intent is set.
                                    IMGroupInfo.this.onBackPressed();
                                }
                            }
                        } catch (Exception ex) {
                            LogUtils.e("" + ex.getMessage());
                        }
                        // Runs even when the request failed or the response could not be parsed.
                        showContent();
                    }
                });
    }

    // Sizes the grid to show every row, assuming four columns.
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, and the layout is left unchanged.
        if (listAdapter == null) {
            return;
        }

        int col = 4;
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i += col) {
            // Passing null as convertView makes the adapter inflate a fresh view for measuring
            // instead of reusing a cell.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec in both directions, so each cell reports
            // its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // The layout params are cast to MarginLayoutParams to set 10-pixel margins, which needs a
        // parent whose params support margins.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    TextView textViewGroupName;
    GridView gridView;
    Button btnTuiChu;
    LinearLayout linearLayoutGroupName;
    LinearLayout linearLayoutDelMessage;

    /**
     * Builds each cell from adapter_app_item. It uses getList, getHidePosition and getIconLoader
     * from GridViewAdapter.
     */
    class MyGridViewAdapter extends GridViewAdapter {

        public MyGridViewAdapter(Context context, List strList) {
            super(context, strList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Standard holder reuse: a new view is inflated only when no recycled view is
            // supplied, and the holder is stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(
                        R.layout.adapter_app_item, null);
                viewHolder.text = (TextView) convertView
                        .findViewById(R.id.textView);
                viewHolder.img = (ImageView) convertView
                        .findViewById(R.id.imageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LoginUser user = (LoginUser) getList().get(position);
            if (position != getHidePosition()) {
                if (user.userName.equalsIgnoreCase("item")) {
                    viewHolder.text.setText(user.EmplName);
                    // Shows the placeholder avatar when Image is empty according to Check.isEmpty.
                    // Otherwise the icon loader fetches the avatar, and load_failed is shown if
                    // that fetch fails.
                    if (Check.isEmpty(user.Image)) {
                        viewHolder.img.setImageResource(R.mipmap.untitled);
                    } else {
                        getIconLoader().display(viewHolder.img, user.Image, new BitmapLoadCallBack<ImageView>() {
                            @Override
                            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                container.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable failedDrawable) {
                                container.setImageResource(R.drawable.load_failed);
                            }
                        });
                    }
                } else {
                    // Text is cleared because a recycled view may still hold a member's name.
                    viewHolder.text.setText("");
                    if (user.userName.equalsIgnoreCase("add")) {
                        viewHolder.img.setImageResource(R.mipmap.smiley_add_btn_pressed);
                    } else if (user.userName.equalsIgnoreCase("del")) {
                        viewHolder.img.setImageResource(R.mipmap.smiley_minus_btn_pressed);
                    }
                }
                // Visibility is set on both paths, because a recycled view may have been hidden
                // earlier at the hidden position.
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
            // The cell's view ID is set to its position.
            convertView.setId(position);
            return convertView;
        }
    }

    class ViewHolder {
        TextView text;
        ImageView img;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == Open_GroupName) {
            try {
                GroupName = data.getStringExtra("Data");
                textViewGroupName.setText(GroupName);
                requestUpdateGroup();
            } catch (Exception ex) {
                LogUtils.e("" + ex.getMessage());
            }
        } else if (resultCode == RESULT_OK && requestCode == Open_AddAddressBook) {
            // The picker's selection replaces the whole membership: list and EmplIdList are
            // rebuilt from it rather than merged. If the logged-in user was not picked, that user
            // is put first in list and last in EmplIdList. For example, picking A and B gives list
            // [me, A, B, add, del] and EmplIdList [A, B, me].
            ArrayList<EmployeeItemDBModel> listData = (ArrayList<EmployeeItemDBModel>) data.getSerializableExtra("Data");
            if (listData != null) {
                list.clear();
                EmplIdList.clear();
                boolean hasCurrUser = false;
                for (EmployeeItemDBModel item : listData) {
                    if(item.EmplID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID))
                    {
                        hasCurrUser = true;
                    }
                    LoginUser user = new LoginUser();
                    user.userName = "item";
                    user.EmplID = item.EmplID;
                    user.EmplName = item.Name;
                    Map<String, String> parm = new HashMap<String, String>();
                    parm.put("emplid", item.EmplID);
                    // Avatar URLs here come from the photo page with an emplid parameter, not from
                    // the server's ImgUrl.
                    user.Image = HttpUrlConstant.getWebSiteFullUrl("Apps/People/Shared/do_ShowPhoto.aspx?tag=logo",parm);
                    list.add(user);
                    EmplIdList.add(item.EmplID);
                }
                if(!hasCurrUser) {
                    LoginUser user =AppApplication.getLoginUser();
                    Map<String, String> parm = new HashMap<String, String>();
                    parm.put("emplid", user.EmplID);
                    user.Image = HttpUrlConstant.getWebSiteFullUrl("Apps/People/Shared/do_ShowPhoto.aspx?tag=logo",parm);
                    user.userName = "item";
                    list.add(0, user);
                    EmplIdList.add(user.EmplID);
                }
                LoginUser add = new LoginUser();
                add.userName = "add";
                add.EmplID = "add";
                list.add(add);
                LoginUser del = new LoginUser();
                del.userName = "del";
                del.EmplID = "del";
                list.add(del);
                // The add and del cells were just appended, so list is never empty at this point.
                if (list.size() > 0) {
                    adapter = new MyGridViewAdapter(IMGroupInfo.this, list);
                    gridView.setAdapter(adapter);
                    setListViewHeightBasedOnChildren(gridView);
                    adapter.notifyDataSetChanged();
                }
                requestUpdateGroup();
            }
        } else if (resultCode == RESULT_OK && requestCode == Open_DelAddressBook) {
            try {
                ArrayList<EmployeeItemDBModel> listData = (ArrayList<EmployeeItemDBModel>) data.getSerializableExtra("Data");
                if(listData != null) {
                    // When the number picked equals the member count, only a toast is shown. list
                    // and EmplIdList stay unchanged, and no update is sent.
                    if(EmplIdList.size() == listData.size())
                    {
                        MessageUtil.showShortToast(IMGroupInfo.this, "请不要情况群组中的所有人员");
                    }else {
                        ArrayList<LoginUser> delList = new ArrayList<>();
                        for (EmployeeItemDBModel item : listData) {
                            // Collects every list entry whose EmplID matches, but
                            // EmplIdList.remove drops only the first matching ID.
                            for (LoginUser user : list) {
                                if (user.EmplID.equalsIgnoreCase(item.EmplID)) {
                                    delList.add(user);
                                }
                            }
                            if(EmplIdList.contains(item.EmplID)){
                                EmplIdList.remove(item.EmplID);
                            }
                        }
                        // The add and del cells survive because their EmplIDs are "add" and "del".
                        list.removeAll(delList);
                        if (list.size() > 0) {
                            adapter = new MyGridViewAdapter(IMGroupInfo.this, list);
                            gridView.setAdapter(adapter);
                            setListViewHeightBasedOnChildren(gridView);
                            adapter.notifyDataSetChanged();
                        }
                        requestUpdateGroup();
                    }
                }
            } catch (Exception ex){
                // Failures in this branch are logged at debug level, not as errors.
                LogUtils.d(""+ex.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        it.putExtra("GroupName", GroupName);
        it.putExtra("UserCount", EmplIdList.size());
        it.putExtra("IsClose", isClose);
        setResult(RESULT_OK, it);
        super.onBackPressed();
    }
}
