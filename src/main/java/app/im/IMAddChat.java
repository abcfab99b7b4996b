/*
 * Screen for browsing departments and people as one list. It gives the launching Intent to the
 * presenter, builds the list, and then asks the presenter for the first page. The presenter later
 * pushes parsed rows back through dataNotifyDataSetChanged. Tapping a row with a DeptID reloads
 * the list for that department. Tapping a row without one opens ContactInfo for its EmplID.
 */
package app.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;

import app.ContactInfo;

import custom.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.EmployeeItemDBModel;

/**
 * 发起聊天条目
 */
public class IMAddChat extends AppActivity
{
	private IMAddChatPersenter persenter;

	private PinnedSectionListView listview;
	private HorizontalScrollView listselected;

	private List<EmployeeItemDBModel> datas;
	private IMAddChatListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		persenter = new IMAddChatPersenter(this);
		setContentView(R.layout.activity_addchat);

		persenter.getIntentData(getIntent());
		// initView must run before getFirstListData so the adapter already exists when the
		// presenter delivers rows.
		initView();
		persenter.getFirstListData();//第一次调用主动获取初始化数据
	}

	private void initView()
	{
		listview = (PinnedSectionListView) findViewById(R.id.listview);
		listselected = (HorizontalScrollView) findViewById(R.id.listselected);

		// This list stays empty. The adapter copies its contents, and later rows arrive through
		// changeData instead.
		datas = new ArrayList<EmployeeItemDBModel>();
		adapter = new IMAddChatListAdapter(this, datas);
		listview.setAdapter(adapter);
		listview.setShadowVisible(false);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter's getItemId returns the position, so its own rows never have id -1.
				if (id != -1)
				{
					EmployeeItemDBModel item = (EmployeeItemDBModel) parent.getAdapter().getItem(position);
					// Only type 0 rows react; type 1 rows are section headers and do nothing when
					// tapped.
					if (item.type == 0)
					{
						if (item.DeptID != null && !item.DeptID.equalsIgnoreCase(""))
						{
							persenter.getListData(item.DeptID);//获取列表数据
						} else
						{
							Intent it = new Intent(IMAddChat.this, ContactInfo.class);//通讯录详情
							it.putExtra("emplID", item.EmplID);
							startActivity(it);
						}
					}
				}
			}
		});
	}

	/**
	 * 界面EmployeeItemDBModel的内容
	 */
	public void dataNotifyDataSetChanged(List<EmployeeItemDBModel> data)
	{
		adapter.changeData(data);
	}
}
