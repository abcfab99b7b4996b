/*
 * Drives the contacts fragment: it uses cached rows or loads from the network, requests department
 * or all-people data, and hands the fragment either parsed rows or an empty or error state. Every
 * request shows loading first, and its callback records the department in the model's back stack
 * only when isPop is true, then parses the result. A false Succeed flag and any exception during
 * parsing both show an error whose retry repeats the same department request without recording
 * history.
 */
package fragment.contact;

import android.text.TextUtils;

import application.AppApplication;
import application.HttpUrlConstant;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import fragment.Contacts;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.List;

import model.EmployeeItemDBModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contacts业务逻辑层
 */
public class ContactsPersenter {

    private Contacts fragment;
    private ContactsModel model = new ContactsModel();

    public ContactsPersenter(Contacts fragment) {
        this.fragment = fragment;
    }

    /**
     * 起始页数据添加
     */
    public void initFirstListData(ArrayList<EmployeeItemDBModel> DataList) {
        // Null means no cache; a non-null but empty list shows the empty state instead of
        // fetching.
        if (DataList != null) {//有保存的缓存
            setListDataByHadList(DataList);
        } else {//无缓存，则请求网络
            getListDeptDataHomeByNet();
        }

    }

    /**
     * 直接取最大部门
     */
    public void getListDeptDataHomeByNet() {
        // "0" is the root department; isPop is true so it becomes current, and the root response
        // gets the group-chat head row.
        getListDeptDataByNet("0", true);
    }

    /**
     * 返回上一级部门
     */
    public String getListDataDataPreviousByNet() {
        // The stack is popped first and the fetch uses isPop false, so the popped department
        // becomes current without being pushed again.
        String deptID = model.backDeptID();
        LogUtils.e("返回键deptID-getListDataDataPreviousByNet：" + deptID);
        if (!TextUtils.isEmpty(deptID))
            getListDeptDataByNet(deptID, false);
        return deptID;
    }

    /**
     * 弹出上一级部门，判断是否已回到首页
     */
    public boolean getIsBackHome() {
        // This also pops the stack, so asking whether we are home moves back one level; an empty
        // stack or "0" counts as home.
        String deptID = model.backDeptID();
        LogUtils.e("返回键deptID：" + deptID);
        return TextUtils.isEmpty(deptID) || deptID.equalsIgnoreCase("0") ? true : false;
    }

    /**
     * 网络请求数据
     *
     * @param isPop  标记是否需要添加到历史
     */
    public void getListDeptDataByNet(final String deptID, final boolean isPop) {
        fragment.showLoading();
        // "all" goes to a separate endpoint without query parameters, and its result is parsed by
        // getEmployeeItemDBModelsFromAll.
        if (deptID.equalsIgnoreCase("all")) {//所有请求
            LogUtils.e("请求所有人");
            fragment.Get(HttpUrlConstant.getWebSiteFullUrl("Services/Http/AccountAllAndroid.ashx"),
                    new IReturnObject<String>() {

                        @Override
                        public void returnResult(String result) {
                            LogUtils.d(result);
                            // The department is recorded when the response callback runs, before
                            // parsing.
                            if (isPop)
                                model.setDeptID(deptID);
                            initializeAdapter(result, deptID);
                        }
                    });
        } else {//部门请求
            // 请求参数
            RequestParams params = new RequestParams();
            // The session goes along as a query parameter next to deptid.
            params.addQueryStringParameter("__session__",
                    AppApplication.getSession());
            params.addQueryStringParameter("deptid", deptID);
            LogUtils.e("请求人员组织deptid：" + deptID);
            fragment.httpGet(HttpUrlConstant.getWebSiteFullUrl("Services/Http/AccountList.ashx"), params, new IReturnObject<String>() {

                @Override
                public void returnResult(String result) {
                    LogUtils.d(result);
                    if (isPop)
                        model.setDeptID(deptID);
                    initializeAdapter(result, deptID);
                }
            });
        }
    }

    /**
     * 解析请求结果并更新列表
     */
    private void initializeAdapter(String result, final String deptID) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // A missing Succeed key throws and reaches the catch below, which offers the same
            // retry.
            if (!jsonResult.getBoolean("Succeed")) {//请求错误，再次重试
                fragment.showError(new IReturnObject<String>() {

                    @Override
                    public void returnResult(String result) {
                        getListDeptDataByNet(deptID, false);
                    }
                });
                return;
            }
            List<EmployeeItemDBModel> listData;
            if (deptID.equalsIgnoreCase("all")) {
                listData = model.getEmployeeItemDBModelsFromAll(jsonResult);//所有人员数据加工
            } else {
                boolean isHaveHead = false;
                // Only the root department gets the group-chat head row.
                if (deptID.equalsIgnoreCase("0"))
                    isHaveHead = true;
                listData = model.getEmployeeItemDBModelsFromNomal(isHaveHead, jsonResult);//部门人员数据加工
            }
            // 对数据集添加空提示
            if (listData.size() == 0) {
                fragment.showEmpty();
            } else {
                // Parsed rows go straight to the fragment; when the model filters out the
                // logged-in user, the list can come back empty and show the empty view.
                fragment.setAdapterNotifyDataSetChanged(listData);
            }
        } catch (Exception e) {
            // The catch covers parse errors and anything thrown by the fragment calls above.
            fragment.showError(new IReturnObject<String>() {

                @Override
                public void returnResult(String result) {
                    getListDeptDataByNet(deptID, false);
                }
            });
        }
    }

    /**
     * 使用缓存数据
     */
    private void setListDataByHadList(ArrayList<EmployeeItemDBModel> DataList) {
        LogUtils.e("setListDataByHadList");
        // A null or empty cache shows the empty view.
        if (DataList != null && DataList.size() > 0) {
            fragment.setAdapterNotifyDataSetChanged(DataList);
        } else {
            fragment.showEmpty();
        }
    }


    /**
     * 选择人员
     */
    public void setSelectEmpl(EmployeeItemDBModel item) {
        // The row's own checked flag decides whether it is added or removed.
        model.setSelectEmpl(item);
    }

    public List<EmployeeItemDBModel> getCheckList() {
        return model.getPeopleCheckList();
    }

}
