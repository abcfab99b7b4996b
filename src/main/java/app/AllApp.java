/*
 * Lists the mobile apps reported by the server and opens the tapped one. onCreate binds the list
 * and a button that opens AppSet, sets an empty view, hides the content and posts to
 * GetMobileApps. The callback turns each entry of the Data array into an AppModel inside
 * MyListViewAdapter. The list gets the adapter and the button becomes visible only when there are
 * rows; otherwise the button is hidden and the empty view stays. Tapping a row passes that
 * AppModel to AutoFragment as the "Model" extra.
 */
package app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.AppModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllApp extends AppActivity {
    Button button;
    ListView listView;
    MyListViewAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_app);
        try{
           listView=(ListView)findViewById(R.id.listView);
            button=(Button)findViewById(R.id.button);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AllApp.this, AppSet.class));
                }
            });
        }catch (Exception e){
            LogUtils.e(e.getMessage() + "");
        }
        setTitle("全部应用");
        // The empty view is shown while the list has no adapter or an empty one, which covers
        // every failure path in requestData.
        listView.setEmptyView(findViewById(R.id.linearLayoutEmpty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppModel item = (AppModel) parent.getAdapter().getItem(position);
                // getItem returns null only when the data list is empty, hence the guard.
                if (item != null) {
                    Intent it = new Intent(AllApp.this, AutoFragment.class);
                    it.putExtra("Model", item);
                    startActivity(it);
                }
            }
        });
        hideContent();
        requestData();
    }
    private void requestData(){
        Post(HttpUrlConstant.getWebSiteFullUrl("Services/Http/GetMobileApps.ashx"), new IReturnObject<String>() {
            @Override
            public void returnResult(String result) {
                // A null result skips parsing, so adapter keeps whatever value it had.
                if(result!=null){
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // When Succeed is false, or parsing throws, no new adapter is built. From
                        // onCreate's single call adapter is then still null, and the else branch
                        // below hides the button.
                        if(jsonObject.getBoolean("Succeed")){
                            List<AppModel> list=new ArrayList<AppModel>();
                            JSONArray appArray=jsonObject.getJSONArray("Data");
                            for(int i=0;i<appArray.length();i++){
                                // AppModel is built from each JSON object in order, so row order
                                // follows the server's Data array.
                                list.add(new AppModel(appArray.getJSONObject(i)));
                            }
                            adapter=new MyListViewAdapter(AllApp.this, list);
                        }
                    }catch (Exception e){
                        LogUtils.e(e.getMessage() + "");
                    }
                }

                if (adapter != null && adapter.getCount() > 0) {
                    listView.setAdapter(adapter);
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
                // Runs on every outcome, so the hidden content is always revealed, holding either
                // the filled list or its empty view.
                showContent();
            }
        });
    }

    /**
     * Static so MyListViewAdapter, itself static, can create it without an enclosing activity.
     */
    static class ViewHolder {
        TextView textViewTitle;
        TextView textViewVersion;
        TextView textViewSize;
        TextView textViewDesc;
        ImageView imageView;
    }
    /**
     * Static adapter holding the activity, whose layout inflater and icon loader it uses for each
     * row.
     */
    public static class MyListViewAdapter extends BaseAdapter{
        List<AppModel> data = new ArrayList<AppModel>();
        AppActivity activity;

        public MyListViewAdapter(AppActivity activity, List<AppModel> list){
            this.activity = activity;
            data=list;
        }

        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public AppModel getItem(int position) {
            // Returns null for an empty list. An out-of-range position on a non-empty list still
            // throws from List.get.
            return data.size()>0?data.get(position):null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView==null){
                viewHolder=new ViewHolder();
                // Inflation without a parent means the row's root layout parameters from the XML
                // are not applied against the list.
                convertView= activity.getLayoutInflater().inflate(R.layout.adapter_all_app_item,null);
                viewHolder.textViewTitle=(TextView)convertView.findViewById(R.id.textViewTitle);
                viewHolder.textViewVersion=(TextView)convertView.findViewById(R.id.textViewVersion);
                viewHolder.textViewSize=(TextView)convertView.findViewById(R.id.textViewSize);
                viewHolder.textViewDesc=(TextView)convertView.findViewById(R.id.textViewDesc);
                viewHolder.imageView=(ImageView)convertView.findViewById(R.id.imageView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder) convertView.getTag();
            }
            AppModel model=getItem(position);
            viewHolder.textViewTitle.setText(model.name);
            viewHolder.textViewVersion.setText(model.version);
            viewHolder.textViewSize.setText(model.size);
            viewHolder.textViewDesc.setText(model.desc);
            // When Check.isEmpty reports no URL, the local resource id in model.icon is shown;
            // otherwise the icon is fetched remotely.
            if (Check.isEmpty(model.iconUrl)) {
                viewHolder.imageView.setImageResource(model.icon);
            } else {
                activity.getIconLoader().display(viewHolder.imageView, model.iconUrl, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        // The callback sets the bitmap itself, replacing the loader's own display
                        // with a copy rounded at radius 10.
                        imageView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmap, 10));
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {
                        // A failed download shows the load_failed drawable instead of leaving the
                        // recycled row's previous icon.
                        imageView.setImageResource(R.drawable.load_failed);
                    }
                });
            }
            return convertView;
        }
    }
}
