/*
 * Adapter that shows department and person rows under pinned section headers. Every list passed in
 * goes through initGetData, which stamps each item with its section and list position and then
 * replaces the internal copy. changeData does the same and then refreshes the view. Type 1 items
 * are headers drawn with a text-only layout and pinned by the list. Type 0 rows use a layout with
 * an image, showing either a person's photo loaded from a URL or a group icon.
 */
package app.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.android.log.Log;
import com.lidroid.xutils.BitmapUtils;

import custom.PinnedSectionListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import menhoo.com.i8officelibrary.R;

import model.EmployeeItemDBModel;

/**
 * listview显示适配器
 */
public class IMAddChatListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	/**
	 * This is the adapter's own list, cleared and refilled on each update, so the caller's list
	 * object is not kept. The items themselves are shared and get their position fields written.
	 */
	private final List<EmployeeItemDBModel> data = new ArrayList<EmployeeItemDBModel>();

	public IMAddChatListAdapter(Context context, List<EmployeeItemDBModel> list)
	{
		// 使用inflate的来源activity的上下文。
		// 这个和使用inflate的主题有密切关系。
		inflater = LayoutInflater.from(context);
		// Loaded images are cached under the app's cache path.
		bitmapUtils = new BitmapUtils(context, UIApplication.getAppCachePath(context));
		initGetData(list);
	}

	/**
	 * 获取条目个数
	 */
	@Override
	public int getCount()
	{
		return data.size();
	}

	/**
	 * 获取某个条目
	 */
	@Override
	public EmployeeItemDBModel getItem(int position)
	{
		Log.e("getItem", "position:" + position);
		// Positions past the end return null instead of throwing, and both getView and
		// getItemViewType handle that null.
		return position >= data.size() ? null : data.get(position);
	}

	/**
	 * 获取条目编号
	 */
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so a data row's id is never -1, which IMAddChat's click
		// handler depends on.
		return position;
	}

	/**
	 * 获取条目视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.e("getView", "---------------------");
		Log.e("getView1", "position:" + position);
		// 获取view，没有就创建一个新的view
		EmployeeItemDBModel item = getItem(position);
		Log.e("getView2", "position:" + position);
		// For a null item, convertView is returned as it came in.
		if (item != null)
		{
			ViewHolder viewHolder;
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				// The layout is picked by type only when nothing is recycled. Because
				// getItemViewType and getViewTypeCount tell the list to recycle only within a
				// type, a reused view always has the matching layout, and for type 0 a non-null
				// img.
				if (item.type == 0)
				{
					convertView = inflater.inflate(R.layout.adapter_item_address_book_dept, null);
					//呈现在ImageView上
					viewHolder.img = (ImageView) convertView.findViewById(R.id.imageView1);
				} else
				{//设置的type值不同选择不同的布局文件
					convertView = inflater.inflate(R.layout.adapter_item_address_book_only_text, null);
				}
				//呈现在TextView上
				viewHolder.content = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//显示头像
			if (item.type == 0)
			{
				// Person rows carry an EmplID and load their photo from the site URL with emplid
				// as a query parameter. Department rows have a null EmplID and show the group
				// icon.
				if (item.EmplID != null && !item.EmplID.equalsIgnoreCase(""))
				{
					Map<String, String> parm = new HashMap<String, String>();
					parm.put("emplid", item.EmplID);
					bitmapUtils.display(viewHolder.img, HttpUrlConstant
							.getWebSiteFullUrl("Apps/People/Shared/do_ShowPhoto.aspx?tag=logo", parm));
				}else{
					viewHolder.img.setImageResource(R.mipmap.group_chat);
				}
			}
			viewHolder.content.setText(item.Name);
		}
		return convertView;
	}

	/**
	 * 获取条目视图类型
	 */
	@Override
	public int getItemViewType(int position)
	{
		Log.e("getItemViewType", "---------------------");
		Log.e("getItemViewType1", "position:" + position);
		EmployeeItemDBModel item = getItem(position);
		Log.e("getItemViewType2", "position:" + position);
		// Yields 0 or 1, which must stay below the 2 returned by getViewTypeCount.
		return item == null ? 0 : getItem(position).type;
	}

	/**
	 * 头部类型的条目固定显示在顶部
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType)
	{
		return viewType == 1;
	}

	/**
	 * 获取视图类型的大小
	 */
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	/**
	 * 更换数据并刷新列表
	 */
	public void changeData(List<EmployeeItemDBModel> addData)
	{
		initGetData(addData);
		this.notifyDataSetChanged();
	}


	/**
	 * Example: for header, dept A, dept B, header, person C, the section positions become
	 * 0,0,0,1,1 and the list positions 0 to 4. Items before any header would keep section -1.
	 */
	private void initGetData(List<EmployeeItemDBModel> list)
	{
		//每次放在添加数据列表之前进行列表数据结构初始化，主要记录初始位置和分段的头部
		int sectionPosition = -1;
		//存储列表的位置
		int listPosition = 0;

		for (EmployeeItemDBModel item : list)
		{
			//分段头部
			if (item.type == 1)
			{
				//头部来的时候分段位置加1
				sectionPosition++;
			}
			//所属分段的位置
			item.sectionPosition = sectionPosition;
			//在列表中的位置
			item.listPosition = listPosition++;
		}
		// Old rows are dropped, so each call replaces the list rather than appending to it.
		data.clear();
		data.addAll(list);
	}

	/**
	 * 复用的对象
	 */
	class ViewHolder
	{
		TextView content;
		ImageView img;
	}
}
