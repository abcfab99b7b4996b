/*
 * Fetches the mobile app list from the server into a ListView and handles a tap in one of two
 * ways, chosen by the inherited IsReturnResult flag. In picking mode the tapped AppModel is marked
 * shown and handed back to the calling activity under the Data extra. Otherwise it is opened in
 * AutoFragment under the Model extra. init hides the layout's button, wires the list and starts
 * the request; the adapter exists only after a response parses.
 */
package fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.AllApp;
import app.AutoFragment;

import application.HttpUrlConstant;

import com.lidroid.xutils.util.LogUtils;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.List;

import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.AppModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用: 服务器返回的应用列表, 点击打开应用; IsReturnResult 时返回选中的应用(Data)
 */
public class APP extends AppFragment {
    ListView listView;
    AllApp.MyListViewAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextView(R.layout.all_app);
    }

    @Override
    public void init() {
        super.init();
        rootView.findViewById(R.id.button).setVisibility(View.GONE);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setEmptyView(rootView.findViewById(R.id.linearLayoutEmpty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is created in requestData, so a tap can only happen after a
                // successful response has filled the list.
                AppModel item = adapter.getItem(position);
                if (IsReturnResult) {
                    // isShow is set before the model goes into the result Intent, so the caller
                    // receives it as true.
                    item.isShow = true;
                    getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("Data", item));
                    getActivity().finish();
                } else {
                    Intent it = new Intent(getActivity(), AutoFragment.class);
                    it.putExtra("Model", item);
                    startActivity(it);
                }
            }
        });
        requestData();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    void requestData() {
        Post(HttpUrlConstant.getWebSiteFullUrl("Services/Http/GetMobileApps.ashx"), new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                try {
                    // Expects a JSON object whose Data array holds one object per app; any parse
                    // failure is logged and leaves the previous adapter, or the empty view, in
                    // place.
                    JSONArray appArray = new JSONObject(result).getJSONArray("Data");
                    List<AppModel> newList = new ArrayList<AppModel>();
                    for (int i = 0; i < appArray.length(); i++) {
                        newList.add(new AppModel(appArray.getJSONObject(i)));
                    }
                    adapter = new AllApp.MyListViewAdapter(getAppActivity(), newList);
                    listView.setAdapter(adapter);
                } catch (Exception e) {
                    // String concatenation turns a null message into the text null rather than
                    // passing a null reference.
                    LogUtils.e(e.getMessage() + "");
                }
            }
        });
    }
}
