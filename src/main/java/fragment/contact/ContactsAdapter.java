/*
 * Feeds a pinned-section contact list in which each EmployeeItemDBModel row is either a header
 * (type 1, pinned) or an entry (type 0) showing an avatar, a name, optional department text and,
 * in edit mode, a check mark. Both the constructor and changeData stamp every row with the index
 * of its enclosing header and its own list index before the rows are shown. Check state is stored
 * on the row objects that the views render, so clearSelected, SelectedAll and getSelectData all
 * work on those objects. Neither clearSelected nor SelectedAll calls notifyDataSetChanged, so a
 * redraw needs a separate notify.
 */
package fragment.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.common.utils.StringUtil;
import com.lidroid.xutils.BitmapUtils;

import custom.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import menhoo.com.i8officelibrary.R;

import model.EmployeeItemDBModel;

public class ContactsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * The constructor stores the caller's list object itself, not a copy.
     */
    private List<EmployeeItemDBModel> datas = new ArrayList<>();//数据源
    private Context context;
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    /**
     * When true, getView shows a check icon, but only on rows that carry an EmplID.
     */
    private boolean isEdit = false;

    public ContactsAdapter(Context context, List<EmployeeItemDBModel> list, boolean isEdit) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context, UIApplication
                .getAppCachePath(context));//图片缓存地址

        this.isEdit = isEdit;
        // sectionPosition starts at -1 so the first header becomes section 0, and rows before any
        // header keep -1; for [header, a, b, header, c] the sections are 0,0,0,1,1 and the list
        // positions are 0 to 4.
        int sectionPosition = -1, listPosition = 0;
        for (EmployeeItemDBModel item : list) {
            if (item.type == 1) {//分组
                // The hook runs before the header's own positions are stamped.
                onSectionAdded(item, ++sectionPosition);
            }
            item.sectionPosition = sectionPosition;
            item.listPosition = listPosition++;
        }
        datas = list;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public int getCount() {
        // A null or empty list both count as zero rows.
        return datas != null && datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public EmployeeItemDBModel getItem(int position) {
        // Returns null instead of throwing for an out-of-range position, which getItemViewType
        // relies on.
        return position >= 0 && position < datas.size() ? datas.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void clearSelected() {
        for (EmployeeItemDBModel item : datas) {
            item.checked = false;
        }
    }

    public void SelectedAll() {
        // Only people can be chosen; department and group chat rows have no EmplID.
        for (EmployeeItemDBModel item : datas) {
            if (!TextUtils.isEmpty(item.EmplID)) item.checked = true;
        }
    }

    /**
     * 获取选中的人员
     */
    public List<EmployeeItemDBModel> getSelectData() {
        // Only checked type 0 rows are collected, so checked headers are never returned.
        List<EmployeeItemDBModel> list_ = new ArrayList<>();
        for (EmployeeItemDBModel item : datas) {
            if (item.checked && item.type == 0) {
                list_.add(item);
            }

        }
        // Returns null rather than an empty list when nothing is checked, so callers must
        // null-check.
        if (list_.size() <= 0) list_ = null;
        return list_;
    }

    /**
     * 获取全部数据
     */
    public List<EmployeeItemDBModel> getAllData() {
        // Follows the same null-for-empty rule; otherwise it returns the backing list itself.
        return datas.size() > 0 ? datas : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int index = position;
        EmployeeItemDBModel item = this.getItem(position);
        //使用缓存
        ViewHolder viewHolder = null;
        // The layout is chosen from the row type when the view is created, and getItemViewType
        // keeps recycled views matched to rows of the same type; header views never set img,
        // checkBox or dept, so those fields stay null for headers.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (item.type == 0) {
                convertView = inflater.inflate(R.layout.adapter_item_address_book, null);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
                viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.imageViewCheck);
                viewHolder.dept = (TextView) convertView.findViewById(R.id.textView2);
            } else {
                convertView = inflater.inflate(R.layout.adapter_item_address_book_only_text, null);
            }
            // textView1 is present in both layouts, so every row has a content view.
            viewHolder.content = (TextView) convertView.findViewById(R.id.textView1);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Margins, background and icon are set again on every bind, because a recycled view may
        // still hold another row's settings.
        if (item.type == 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.img.getLayoutParams();
            lp.setMargins(10, 8, 0, 8);
            viewHolder.img.setLayoutParams(lp);
            ((View) viewHolder.img.getParent()).setBackgroundResource(R.drawable.selector_list);//设置背景颜色

            // The "chat" DeptID matches the head row that ContactsModel adds for the root
            // department.
            if (!TextUtils.isEmpty(item.DeptID) && item.DeptID.equalsIgnoreCase("chat")) {//聊天
                viewHolder.img.setImageResource(R.mipmap.im_icon_se);//设置固定图标，防止出现复用头像问题
            } else if (!TextUtils.isEmpty(item.DeptID) && item.DeptID.equalsIgnoreCase("all")) {//所有
                viewHolder.img.setImageResource(R.mipmap.department_img);//设置固定图标，防止出现复用头像问题
            } else {
                //加载图片
                Map<String, String> parm = new HashMap<>();
                parm.put("emplid", item.EmplID);
                // BitmapUtils loads the photo from the emplid-tagged URL and caches it under the
                // path set in the constructor.
                bitmapUtils.display(
                        viewHolder.img,
                        HttpUrlConstant.getWebSiteFullUrl(
                                "Apps/People/Shared/do_ShowPhoto.aspx?tag=logo", parm));
            }

            // Department and chat rows have no EmplID, so they never show a check.
            if (isEdit && !TextUtils.isEmpty(item.EmplID)) {//编辑模式且为员工是起作用
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                if (getItem(index).checked)
                    viewHolder.checkBox.setImageResource(R.drawable.selecter_selected_icon);
                else
                    viewHolder.checkBox.setImageResource(R.drawable.selecter_unselected_icon);
            } else {
                viewHolder.checkBox.setVisibility(View.GONE);
            }
        }
        viewHolder.content.setText(item.Name);//内容

        // Only entry views look up dept, so header rows skip this block.
        if (null != viewHolder.dept) {
            if (StringUtil.isEmpty(item.DeptAndPosStr)) {
                viewHolder.dept.setVisibility(View.GONE);
            } else {
                viewHolder.dept.setVisibility(View.VISIBLE);
                viewHolder.dept.setText(item.DeptAndPosStr);
            }
        }
        return convertView;
    }

    /**
     * Empty hook that subclasses can override to react to each header the constructor finds.
     */
    protected void onSectionAdded(EmployeeItemDBModel section,
                                  int sectionPosition) {
    }

    /**
     * Holds the child views found at inflation, so rebinding a recycled view needs no lookup.
     */
    public class ViewHolder {
        ImageView img;
        TextView content;
        TextView dept;
        LinearLayout linearLayout;
        ImageView checkBox;
    }

    @Override
    public int getItemViewType(int position) {
        EmployeeItemDBModel item = getItem(position);
        // The row's type is used directly as the view type, so it must stay 0 or 1 to fit the
        // count of 2.
        return item == null ? 0 : this.getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while scrolling.
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 更新数据
     *
     * @param addData 新的数据
     */
    public void changeData(List<EmployeeItemDBModel> addData) {
        // Positions are restamped before the notify so the pinned headers see correct section
        // indexes.
        this.initGetData(addData);
        notifyDataSetChanged();
    }

    private void initGetData(List<EmployeeItemDBModel> list) {
        // Unlike the constructor, this restamping does not call onSectionAdded.
        int sectionPosition = -1, listPosition = 0;
        for (EmployeeItemDBModel item : list) {
            if (item.type == 1) {//分组
                sectionPosition = sectionPosition + 1;
            }
            item.sectionPosition = sectionPosition;
            item.listPosition = listPosition++;
        }
        // Refills the existing list object rather than replacing it.
        datas.clear();
        datas.addAll(list);
    }

}
