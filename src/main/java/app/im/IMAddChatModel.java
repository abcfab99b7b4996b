/*
 * Holds the starting department id and title taken from the Intent, plus a stack recording which
 * departments were visited. It also parses the server's JSON into list rows. The parser emits a
 * department header and one row per department (DeptID set, EmplID null). It then emits a people
 * header and one row per person (EmplID set, DeptID null). Each header is added only when its
 * array is non-empty.
 */
package app.im;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import model.EmployeeItemDBModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起聊天条目数据模型
 */
public class IMAddChatModel
{
	public String deptID;
	public String title;

	private String nowDeptID = null;
	private Stack<String> stackDeptID = new Stack<String>();

	/**
	 * 向堆栈里面添加新添加的部门深度
	 */
	public void setDeptID(String deptID)
	{
		// The current id is pushed only if it is non-empty, so a null starting level is never
		// stored. For example, setDeptID("A") then setDeptID("B") leaves stack [A] with B current.
		if (!TextUtils.isEmpty(nowDeptID))
			stackDeptID.push(nowDeptID);
		nowDeptID = deptID;
	}

	/**
	 * Makes the previous department current and returns it, or null once the stack is empty. After
	 * the example above it returns A, then null.
	 */
	public String backDeptID()
	{
		if (stackDeptID.empty())
			nowDeptID = null;
		else
			nowDeptID = stackDeptID.pop();
		return nowDeptID;
	}


	/**
	 * 解析json中的部门id名字及其员工编号和姓名等详细信息
	 */
	@NonNull
	public List<EmployeeItemDBModel> getEmployeeItemDBModels(JSONObject jsonResult) throws JSONException
	{
		List<EmployeeItemDBModel> listData = new ArrayList<EmployeeItemDBModel>();

		JSONObject jsonDesc = null;

		// The value is not kept, but a missing key still throws JSONException and aborts the whole
		// parse.
		jsonResult.getString("CurrentDeptName");

		JSONArray Depts = jsonResult.getJSONArray("Depts");
		JSONArray Empls = jsonResult.getJSONArray("Empls");

		//判断该部门下是否有子部门
		if (Depts.length() > 0)
			//添加部门头部标识
			listData.add(new EmployeeItemDBModel(1, "部门"));
		//for循环拿到信息的ID部门名字
		for (int i = 0; i < Depts.length(); i++)
		{
			jsonDesc = Depts.getJSONObject(i);
			String ID = jsonDesc.getString("ID");
			String Name = jsonDesc.getString("Name");
			EmployeeItemDBModel item = new EmployeeItemDBModel();
			//部门EmplID为null
			item.DeptID = ID;
			item.EmplID = null;
			item.Name = Name;
			item.type = 0;
			listData.add(item);
		}

		if (Empls.length() > 0)
			listData.add(new EmployeeItemDBModel(1, "人员"));

		for (int i = 0; i < Empls.length(); i++)
		{
			jsonDesc = Empls.getJSONObject(i);
			String ID = jsonDesc.getString("ID");
			String Name = jsonDesc.getString("Name");
			// These keys must be present, or JSONException aborts the parse, even though only ID
			// and Name go into the row.
			jsonDesc.getString("DeptID");
			jsonDesc.getString("Sex");
			EmployeeItemDBModel item = new EmployeeItemDBModel();
			item.EmplID = ID;
			item.DeptID = null;
			item.Name = Name;
			item.type = 0;
			listData.add(item);
		}
		return listData;
	}
}
