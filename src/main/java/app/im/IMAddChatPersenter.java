/*
 * Sits between the screen and the model. getListData sends a GET with the session and department
 * id, has the model parse the reply, and then either pushes rows to the activity or shows the
 * empty or error state. After any reply marked Succeed, including an empty one, the department is
 * recorded in the model's navigation stack. The error state carries a retry callback that repeats
 * the same request.
 */
package app.im;

import android.content.Intent;

import application.AppApplication;
import application.HttpUrlConstant;

import com.lidroid.xutils.http.RequestParams;

import interfaces.IReturnObject;

import java.util.List;

import model.EmployeeItemDBModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起聊天Presenter
 */
public class IMAddChatPersenter
{
	private IMAddChat activity;//传入
	private IMAddChatModel model;

	public IMAddChatPersenter(IMAddChat activity)
	{
		this.activity = activity;
		model = new IMAddChatModel();
	}

	//获取第一次得DeptID
	public void getFirstListData()
	{
		// Uses the deptID read from the Intent, so getIntentData must run first; a null id is
		// passed along as is.
		getListData(model.deptID);
	}

	public void getListData(final String deptID)
	{
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("__session__", AppApplication.getSession());//这里是通行证信息
		params.addQueryStringParameter("deptid", deptID);//部门id
		//get请求，并提交数据
		activity.httpGet(HttpUrlConstant.getWebSiteFullUrl("Services/Http/AccountList.ashx"), params, new IReturnObject<String>()
		{
			@Override
			public void returnResult(String result)
			{
				try
				{
					JSONObject jsonResult = new JSONObject(result);//获取的json对象
					if (jsonResult.getBoolean("Succeed"))
					{
						//解析部门和人员列表
						List<EmployeeItemDBModel> listData = model.getEmployeeItemDBModels(jsonResult);

						// Zero rows means both arrays were empty, since each header is added only
						// alongside its rows.
						if (listData.size() > 0)
						{
							activity.dataNotifyDataSetChanged(listData);
							activity.showContent();
						} else
						{
							activity.showEmpty();//显示空状态图片
						}
						//记录当前所在的部门
						model.setDeptID(deptID);
					} else
					{
						// A reply with Succeed false and a JSON parse failure both show the error
						// view. Its retry calls getListData again with the same deptID.
						activity.showError(new IReturnObject<String>()
						{
							@Override
							public void returnResult(String result)
							{
								getListData(deptID);
							}
						});
					}
				} catch (JSONException e)
				{
					activity.showError(new IReturnObject<String>()
					{
						@Override
						public void returnResult(String result)
						{
							getListData(deptID);
						}
					});
				}
			}
		});
	}

	/**
	 * Missing extras leave deptID and title null.
	 */
	public void getIntentData(Intent intent)
	{
		//拿到intent 里面的数据
		model.deptID = intent.getStringExtra("deptID");
		model.title = intent.getStringExtra("title");
	}
}
