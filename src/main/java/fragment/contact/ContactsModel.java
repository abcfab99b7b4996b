/*
 * Holds the contact browser's navigation and selection state and turns server JSON into the flat
 * row list that the adapter shows. setDeptID and backDeptID keep a stack of visited department
 * IDs, so going back pops the previous department. Both parsers put a header row (type 1) before
 * each non-empty group, mark rows whose ID and name match a stored selection, and leave out the
 * logged-in user. setSelectEmpl keeps two lists, of selected rows and of their IDs, in the same
 * order.
 */
package fragment.contact;

import android.text.TextUtils;

import application.AppApplication;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import model.EmployeeItemDBModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contacts的模型
 */
public class ContactsModel {

    /**
     * This order sets the header order of the all-people list; letters missing from the Data
     * object are skipped.
     */
    public static String[] indexChar = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "*"};//首字母集合

    private String nowDeptID = "";
    /**
     * Departments left behind on the way down, newest on top.
     */
    private Stack<String> stackDeptID = new Stack<>();
    private List<EmployeeItemDBModel> peopleCheckList = new ArrayList<>();//已选中的人员
    private List<String> peopleCheckIDList = new ArrayList<>();//已选中的人员ID

    public ContactsModel() {
        // Starts as null so the first setDeptID pushes nothing.
        this.nowDeptID = null;
    }

    public void setDeptID(String deptID) {
        // A null or empty current ID is not pushed; for example, setDeptID("0") then
        // setDeptID("12") pushes "0", and backDeptID then returns "0" and makes it current again.
        if (!TextUtils.isEmpty(nowDeptID)) stackDeptID.push(nowDeptID);
        nowDeptID = deptID;
    }

    public String getNowDeptID() {
        return this.nowDeptID;
    }

    public String backDeptID() {
        String result;
        // At the bottom of the stack it returns null and leaves nowDeptID unchanged.
        if (stackDeptID.empty()) {
            result = null;
        } else {
            result = stackDeptID.pop();
            nowDeptID = result;
        }
        return result;
    }

    /**
     * 普通部门人员数据转成adapter需要数据
     */
    public List<EmployeeItemDBModel> getEmployeeItemDBModelsFromNomal(boolean haveHead, JSONObject jsonResult) throws JSONException {
        List<EmployeeItemDBModel> listData = new ArrayList<EmployeeItemDBModel>();
        // The head row is type 0 with DeptID "chat" and no EmplID, so it cannot be checked and the
        // adapter gives it a fixed icon.
        if (haveHead) {
            EmployeeItemDBModel item = new EmployeeItemDBModel();
            item.DeptID = "chat";
            item.EmplID = null;
            item.Name = "群聊";
            item.type = 0;
            listData.add(item);
        }
        // getString and getJSONArray throw JSONException if a key is missing, which the caller
        // turns into an error view.
        String CurrentDeptName = jsonResult.getString("CurrentDeptName");//当前部门名称
        JSONArray Depts = jsonResult.getJSONArray("Depts");
        JSONArray Empls = jsonResult.getJSONArray("Empls");
        // A header is added only when the group has at least one item.
        if (Depts.length() > 0)
            listData.add(new EmployeeItemDBModel(
                    1, "部门"));
        JSONObject deptObj;
        JSONObject emplObj;
        EmployeeItemDBModel item;
        String ID, Name;
        for (int i = 0; i < Depts.length(); i++) {
            deptObj = Depts.getJSONObject(i);
            ID = deptObj.getString("ID");
            Name = deptObj.getString("Name");
            item = new EmployeeItemDBModel();
            item.DeptID = ID;
            item.EmplID = null;
            item.Name = Name;
            item.type = 0;
            listData.add(item);
        }
        if (Empls.length() > 0)
            listData.add(new EmployeeItemDBModel(
                    1, "人员"));
        for (int i = 0; i < Empls.length(); i++) {
            emplObj = Empls.getJSONObject(i);
            ID = emplObj.getString("ID");
            Name = emplObj.getString("Name");
            // Each employee object must carry DeptID and Sex as well, or getString throws.
            String deptID = emplObj.getString("DeptID");
            String sex = emplObj.getString("Sex");
            item = new EmployeeItemDBModel();
            item.EmplID = ID;
            item.DeptID = null;
            item.Name = Name;
            item.type = 0;

            //标记已选中的人员
            for (EmployeeItemDBModel model : peopleCheckList) {
                // A match needs both EmplID and Name to be equal.
                if (ID.equals(model.EmplID) && Name.equals(model.Name))
                    item.checked = true;
            }
            //屏蔽自己
            if (!ID.equals(AppApplication.getLoginUser().EmplID))
                listData.add(item);
        }
        return listData;
    }

    /**
     * 全部人员数据转成adapter需要数据
     */
    public List<EmployeeItemDBModel> getEmployeeItemDBModelsFromAll(JSONObject jsonResult) throws JSONException {
        List<EmployeeItemDBModel> listData = new ArrayList<EmployeeItemDBModel>();
        EmployeeItemDBModel item;
        // Count must be present or getInt throws, even though the rows come from Data.
        int Count = jsonResult.getInt("Count");//所有人员数目
        JSONObject jsonData = jsonResult.getJSONObject("Data");
        String ID, Name, DeptID, DeptName, DeptAndPosStr, LoginName;
        JSONArray jsonDataArr;
        for (int j = 0; j < indexChar.length; j++) {//ABCD首字母
            String index_t = indexChar[j];
            if (jsonData.isNull(index_t)) continue;
            jsonDataArr = jsonData.getJSONArray(index_t);
            for (int i1 = 0; i1 < jsonDataArr.length(); i1++) {
                // The letter header goes in just before the first entry of a non-empty array.
                if (i1 == 0)
                    listData.add(new EmployeeItemDBModel(
                            1, index_t));
                JSONObject jsonItem = jsonDataArr.getJSONObject(i1);
                ID = jsonItem.getString("ID");
                Name = jsonItem.getString("Name");
                DeptID = jsonItem.getString("DeptID");
                DeptName = jsonItem.getString("DeptName");
                DeptAndPosStr = jsonItem.getString("DeptAndPosStr");
                LoginName = jsonItem.getString("LoginName");
                item = new EmployeeItemDBModel(ID, Name, DeptID, DeptName,
                        DeptAndPosStr, LoginName);
                item.type = 0;

                //标记已选中的人员
                for (EmployeeItemDBModel model : peopleCheckList) {
                    if (ID.equals(model.EmplID) && Name.equals(model.Name))
                        item.checked = true;
                }
                //屏蔽自己
                if (!ID.equals(AppApplication.getLoginUser().EmplID))
                    listData.add(item);
            }
        }
        return listData;
    }

    /**
     * 选择人员
     */
    public void setSelectEmpl(EmployeeItemDBModel item) {
        if (item.checked) {//选中
            // The ID list is used for membership, so selecting an already selected ID again
            // changes nothing.
            if (!peopleCheckIDList.contains(item.EmplID)) {
                peopleCheckList.add(item);
                peopleCheckIDList.add(item.EmplID);
            }
        } else {//移除
            if (peopleCheckIDList.contains(item.EmplID)) {
                // Since both lists are appended together, the ID's index is also the row's index,
                // and removing by that index keeps the two aligned.
                int index = peopleCheckIDList.indexOf(item.EmplID);
                peopleCheckList.remove(index);
                peopleCheckIDList.remove(index);
            }
        }
        LogUtils.e("选中的数目：" + peopleCheckList.size());
    }


    public List<EmployeeItemDBModel> getPeopleCheckList() {
        // Returns the stored list itself, which later selections keep changing.
        return peopleCheckList;
    }

}
