/*
 * Browses the directory one department at a time, fetching a department's child departments and
 * employees from the AccountList service and showing them in a pinned-section list. onCreate reads
 * deptID and title from the intent, hides the content and starts the request. The response
 * callback builds one flat list, adding a header row before each non-empty group, and deptAdapter
 * stamps each row with its section and list position. Tapping a department opens another instance
 * of this activity for that department, and tapping an employee opens ContactInfo. A failed or
 * unparsable response shows an error view whose retry reruns the same request.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;

import com.lidroid.xutils.http.RequestParams;

import custom.PinnedSectionListView;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.EmployeeItemDBModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookDeptSelector extends AppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_book_dept_selector_activity);
        // With no extras, getExtras() returns null and the chain throws, so the root id "0" is
        // used. Extras that lack the key yield null instead, without an exception.
        try {
            deptID = getIntent().getExtras().getString("deptID");
        } catch (Exception e) {
            deptID = "0";
        }
        try {
            title = getIntent().getExtras().getString("title");
        } catch (Exception e) {
            title = "部门";
        }

        list = (PinnedSectionListView)findViewById(R.id.PinnedSectionList);
        list.setShadowVisible(isShadowVisible);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows reporting id -1 are dropped before the item is cast.
                if(id==-1){
                    return;
                }
                EmployeeItemDBModel item = (EmployeeItemDBModel) parent.getAdapter().getItem(position);
                // Header rows do nothing when tapped. An item carrying a DeptID is a department;
                // otherwise it is an employee, matching how the response loops fill either DeptID
                // or EmplID.
                if(item.type==EmployeeItemDBModel.ITEM){
                    if(item.DeptID==null || item.DeptID.equalsIgnoreCase("")){
                        Intent it=new Intent(AddressBookDeptSelector.this,ContactInfo.class);
                        it.putExtra("emplID",item.EmplID);
                        startActivity(it);
                    }else{
                        // Drilling down starts a new instance with the tapped department, so Back
                        // returns to the parent level.
                        Intent it=new Intent(AddressBookDeptSelector.this,AddressBookDeptSelector.class);
                        it.putExtra("deptID",item.DeptID);
                        it.putExtra("title",item.Name);
                        startActivity(it);
                    }

                }

            }
        });
        setTitle(title);
        // The content is hidden until the response callback calls showContent, showEmpty or
        // showError.
        hideContent();
        initializePadding();
        initializeAccountList(deptID);
    }

    PinnedSectionListView list = null;
    deptAdapter adapter;
    String deptID = "0";
    String title = "";
    private boolean addPadding = false;
    private boolean isShadowVisible = false;

    private void initializePadding() {
        final float density = getResources().getDisplayMetrics().density;
        // addPadding is false, so the padding is 0. If it were true, a density of 2.0 would give
        // 16 × 2.0 = 32 px on each side.
        final int padding = addPadding ? (int) (16 * density) : 0;
        list.setPadding(padding, 0, padding, 0);
    }

    private void initializeAccountList(final String deptID) {
        RequestParams params = new RequestParams();
        // The current session and the department id go as query string parameters.
        params.addQueryStringParameter("__session__", AppApplication.getSession());
        params.addQueryStringParameter("deptid", deptID);
        httpGet(HttpUrlConstant.getWebSiteFullUrl("Services/Http/AccountList.ashx"), params, new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.getBoolean("Succeed")) {
                        List<EmployeeItemDBModel> listData = new ArrayList<>();
                        // The department name is read but not kept. A missing key still throws a
                        // JSONException here, which routes to the retry error view, as do the
                        // DeptID and Sex reads below.
                        jsonResult.getString("CurrentDeptName");
                        JSONArray Depts = jsonResult.getJSONArray("Depts");
                        JSONArray Empls = jsonResult.getJSONArray("Empls");
                        // Headers are added only for non-empty groups. For example, two
                        // departments and one employee give [部门, dept A, dept B, 人员, empl X].
                        if (Depts.length() > 0) {
                            listData.add(new EmployeeItemDBModel(EmployeeItemDBModel.SECTION, "部门"));
                        }
                        EmployeeItemDBModel item;
                        for (int i = 0; i < Depts.length(); i++) {
                            JSONObject deptObj = Depts.getJSONObject(i);
                            String ID = deptObj.getString("ID");
                            String Name = deptObj.getString("Name");
                            item = new EmployeeItemDBModel();
                            item.DeptID = ID;
                            item.EmplID = null;
                            item.Name = Name;
                            item.type = EmployeeItemDBModel.ITEM;
                            listData.add(item);
                        }

                        if (Empls.length() > 0) {
                            listData.add(new EmployeeItemDBModel(EmployeeItemDBModel.SECTION, "人员"));
                        }

                        for (int i = 0; i < Empls.length(); i++) {
                            JSONObject emplObj = Empls.getJSONObject(i);
                            String ID = emplObj.getString("ID");
                            String Name = emplObj.getString("Name");
                            emplObj.getString("DeptID");
                            emplObj.getString("Sex");

                            item = new EmployeeItemDBModel();
                            item.EmplID = ID;
                            item.DeptID = null;
                            item.Name = Name;
                            item.type = EmployeeItemDBModel.ITEM;
                            listData.add(item);
                        }
                        // The list is empty only when both arrays are empty; that case shows the
                        // empty state rather than an error.
                        if (listData.size() > 0) {
                            adapter = new deptAdapter(listData);
                            list.setAdapter(adapter);
                            showContent();
                        } else {
                            showEmpty();
                        }
                    } else {
                        // Retry ignores its argument and reissues the request for the same deptID
                        // captured by this call.
                        showError(new IReturnObject<String>() {
                            @Override
                            public void returnResult(String result) {
                                initializeAccountList(deptID);

                            }
                        });
                    }
                } catch (Exception e) {
                    showError(new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            initializeAccountList(deptID);

                        }
                    });
                }
            }
        });
    }
    /**
     * Caches the row's text and icon views. img stays null for header rows, because only the item
     * layout is searched for an icon.
     */
    class ViewHolder {
        TextView content;
        ImageView img;
    }
    /**
     * Feeds PinnedSectionListView with two view types: rows whose type is SECTION are the ones
     * pinned while scrolling. Because getItemViewType returns item.type unchanged, the ITEM and
     * SECTION values must fall within 0 to getViewTypeCount()-1, as BaseAdapter requires.
     */
    public class deptAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{


        private List<EmployeeItemDBModel> data = new ArrayList<EmployeeItemDBModel>();

        /**
         * Tracing [S, D1, D2, S, E1] gives sectionPosition 0,0,0,1,1 and listPosition 0 to 4. The
         * response loops always put a header first, so no row keeps -1.
         */
        public deptAdapter(List<EmployeeItemDBModel> list) {
            // category position
            int sectionPosition = -1;
            // absolute list item position
            int listPosition = 0;

            for (EmployeeItemDBModel section : list) {
                if(section.type==EmployeeItemDBModel.SECTION){
                    sectionPosition++;
                }
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
            }
            // The caller's list becomes the backing data, and its items have just had their
            // positions written in.
            data = list;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public EmployeeItemDBModel getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmployeeItemDBModel item = getItem(position);
            final ViewHolder viewHolder;
            // With two view types declared, ListView only recycles a view of the same type, so a
            // reused item row still has its img.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (item.type == EmployeeItemDBModel.ITEM) {
                    convertView = getLayoutInflater().inflate(R.layout.adapter_item_address_book_dept, null);
                    viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.adapter_item_address_book_only_text, null);
                }
                viewHolder.content = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (item.type == EmployeeItemDBModel.ITEM) {
                // Employees get their photo from do_ShowPhoto.aspx, with emplid as a parameter.
                // Departments get the fixed group icon.
                if(item.EmplID!=null && !item.EmplID.equalsIgnoreCase("")){
                    Map<String, String> parm = new HashMap<String, String>();
                    parm.put("emplid",item.EmplID);
                    getBitmapLoader().display(viewHolder.img, HttpUrlConstant.getWebSiteFullUrl("Apps/People/Shared/do_ShowPhoto.aspx?tag=logo",parm));
                }else{
                    viewHolder.img.setImageResource(R.mipmap.group_chat);
                }
            }
            viewHolder.content.setText(item.Name);
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            EmployeeItemDBModel item = getItem(position);
            return item.type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == EmployeeItemDBModel.SECTION;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }
    }



}
