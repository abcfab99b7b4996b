/*
 * Shows contact search results as avatar-and-title rows and provides the static search that builds
 * those results from contact rows. getSearchData splits the query on single spaces and narrows the
 * matches term by term, so each term must appear, ignoring case, in a row's name or department ID.
 * Each result keeps its source row in Entity so later terms can test it again. The search returns
 * null when the key is empty or nothing matches.
 */
package fragment.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import menhoo.com.i8officelibrary.R;

import model.EmployeeItemDBModel;
import model.SearchItemModel;

/**
 * 通讯录搜索结果列表
 */
public class ContactsSearchAdapter extends BaseAdapter {
    /**
     * getCount and getItem read this list directly, so it must be non-null.
     */
    List<SearchItemModel> data;
    private Context context;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;

    public ContactsSearchAdapter(Context context, List<SearchItemModel> list) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context, UIApplication
                .getAppCachePath(context));//图片缓存地址
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchItemModel item = (SearchItemModel) this.getItem(position);
        //使用缓存
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Every result uses the entry layout, so there is a single view type.
            convertView = inflater.inflate(R.layout.adapter_item_address_book, null);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.imageViewCheck);
            viewHolder.content = (TextView) convertView.findViewById(R.id.textView1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.img.getLayoutParams();
        lp.setMargins(10, 8, 0, 8);
        viewHolder.img.setLayoutParams(lp);
        ((View) viewHolder.img.getParent()).setBackgroundResource(R.drawable.selector_list);//设置背景颜色

        //加载图片
        Map<String, String> parm = new HashMap<>();
        parm.put("emplid", item.ID);
        bitmapUtils.display(
                viewHolder.img,
                HttpUrlConstant.getWebSiteFullUrl(
                        "Apps/People/Shared/do_ShowPhoto.aspx?tag=logo", parm));
        // The check icon is always hidden because search results are not selectable here.
        viewHolder.checkBox.setVisibility(View.GONE);
        viewHolder.content.setText(item.Title);//内容
        return convertView;
    }

    class ViewHolder {
        ImageView img;
        TextView content;
        ImageView checkBox;
    }


    /**
     * 获取搜索数据
     *
     * @param key      关键字
     * @param listData 源数据
     */
    public static List<SearchItemModel> getSearchData(String key, List<EmployeeItemDBModel> listData) {
        List<SearchItemModel> re_list = null;
        if (Check.isEmpty(key)) return re_list;
        // Splitting on a single space turns repeated spaces into empty terms, and an empty term
        // matches any non-null name because indexOf("") is 0; "zhang  li" gives ["zhang", "",
        // "li"], and the middle term keeps every earlier match.
        String[] keys = key.split(" ");
        LogUtils.e("搜索字段:" + keys.length);
        for (int i = 0; i < keys.length; i++) {
            String searchKey = keys[i];
            LogUtils.e("搜索字段:" + (searchKey == null ? "null" : searchKey));
            if (i == 0) {//对原始数据进行初次搜索
                List<SearchItemModel> temp_list = new ArrayList<>();
                for (EmployeeItemDBModel item : listData) {
                    // The first term scans only type 0 rows, so headers never appear; matching on
                    // DeptID means "chat" finds the group-chat head row.
                    if (item.type == 0 &&
                            (item.Name != null && item.Name.toLowerCase().indexOf(searchKey.toLowerCase()) >= 0 || item.DeptID != null && item.DeptID.toLowerCase().indexOf(searchKey.toLowerCase()) >= 0)) {

                        //添加
                        SearchItemModel sm = new SearchItemModel();
                        // Department and chat rows have no EmplID, so their results carry a null
                        // ID.
                        sm.ID = item.EmplID;
                        sm.Title = item.Name;
                        //加载图片
                        Map<String, String> parm = new HashMap<>();
                        parm.put("emplid", item.EmplID);
                        sm.ImgUrl = HttpUrlConstant.getWebSiteFullUrl(
                                "Apps/People/Shared/do_ShowPhoto.aspx?tag=logo", parm);
                        sm.Entity = item;
                        temp_list.add(sm);
                    }
                }
                re_list = temp_list;
            } else {//二次搜索不在进行原始数据源的搜索，在已有中搜索
                // Later terms filter the previous term's results instead of the source rows.
                List<SearchItemModel> temp_list = new ArrayList<>();
                EmployeeItemDBModel item;
                for (SearchItemModel search_item : re_list) {
                    item = (EmployeeItemDBModel) search_item.Entity;
                    if (item.Name != null && item.Name.toLowerCase().indexOf(searchKey.toLowerCase()) >= 0 || item.DeptID != null && item.DeptID.toLowerCase().indexOf(searchKey.toLowerCase()) >= 0) {
                        temp_list.add(search_item);//添加
                    }
                }
                re_list = temp_list;
            }
        }
        // No matches gives null, not an empty list.
        if (re_list != null && re_list.size() <= 0) re_list = null;
        return re_list;
    }

}
