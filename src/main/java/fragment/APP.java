package fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.AutoFragment;

import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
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
    List<AppModel> list = new ArrayList<AppModel>();
    MyListViewAdapter adapter = new MyListViewAdapter();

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
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppModel item = adapter.getItem(position);
                if (IsReturnResult) {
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
                    JSONArray appArray = new JSONObject(result).getJSONArray("Data");
                    List<AppModel> newList = new ArrayList<AppModel>();
                    for (int i = 0; i < appArray.length(); i++) {
                        JSONObject appJson = appArray.getJSONObject(i);
                        AppModel model = new AppModel();
                        model.code = appJson.getString("Code");
                        model.name = appJson.getString("Name");
                        model.type = appJson.getString("Type");
                        model.htmlUrl = appJson.getString("Url");
                        model.iconUrl = HttpUrlConstant.getWebSiteFullUrl(appJson.getString("Icon"));
                        newList.add(model);
                    }
                    list = newList;
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.e(e.getMessage() + "");
                }
            }
        });
    }

    class ViewHolder {
        TextView textViewTitle;
        TextView textViewVersion;
        TextView textViewSize;
        TextView textViewDesc;
        ImageView imageView;
    }

    class MyListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public AppModel getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.adapter_all_app_item, null);
                viewHolder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);
                viewHolder.textViewVersion = (TextView) convertView.findViewById(R.id.textViewVersion);
                viewHolder.textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
                viewHolder.textViewDesc = (TextView) convertView.findViewById(R.id.textViewDesc);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AppModel model = getItem(position);
            viewHolder.textViewTitle.setText(model.name);
            viewHolder.textViewVersion.setText(model.version);
            viewHolder.textViewSize.setText(model.size);
            viewHolder.textViewDesc.setText(model.desc);
            if (Check.isEmpty(model.iconUrl)) {
                viewHolder.imageView.setImageResource(model.icon);
            } else {
                getIconLoader().display(viewHolder.imageView, model.iconUrl, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        imageView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 10));
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        imageView.setImageResource(R.drawable.load_failed);
                    }
                });
            }
            return convertView;
        }
    }
}
