/*
 * Shows the contact directory in a pinned-section list, with a letter index bar, two fixed header
 * rows, a search overlay and a selection mode. `ContactsPersenter` loads rows and pushes them back
 * through `setAdapterNotifyDataSetChanged`, which refills the `ListData` list that the adapter
 * wraps. When `IsReturnResult` is set, `initData` reads options and preselected employees from
 * `TagBundle`, and the OK button hands the checked list back to the calling activity. Back presses
 * go to the presenter first, so the user climbs back through departments before the screen closes.
 * `init` must run `initView` before `initData`, because `initData` touches `menu_ok`,
 * `searchLinear` and the adapter.
 */
package fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ContactInfo;
import app.GroupChat;
import app.Main;

import application.AppApplication;

import com.example.menhoo.toollibrary.common.assist.IMEHelper;
import com.example.menhoo.toollibrary.common.utils.StringUtil;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.util.LogUtils;
import com.yalantis.contextmenu.lib.ContextMenuDialogFragment;
import com.yalantis.contextmenu.lib.MenuObject;
import com.yalantis.contextmenu.lib.MenuParams;

import custom.PinnedSectionListView;
import custom.kyletterfilter.KyLetterfilter;
import custom.kyletterfilter.OnLetterfilterListener;

import fragment.contact.ContactsAdapter;
import fragment.contact.ContactsPersenter;
import fragment.contact.ContactsSearchAdapter;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.EmployeeItemDBModel;
import model.SearchItemModel;

public class Contacts extends AppFragment implements View.OnClickListener {

    /**
     * The presenter returns the previous department and reloads it. "0" hides the back button when
     * the host is `Main`. The press is consumed only when the ID is non-empty, so null or "" lets
     * normal back handling go on.
     */
    @Override
    public boolean onBackPressed() {
        String deptID = persenter.getListDataDataPreviousByNet();
        LogUtils.e("Contacts onBackPressed:" + deptID);
        LogUtils.e("Contacts:" + AppApplication.getLoginUser().EmplID);
        if (deptID != null) {
            if (deptID.equalsIgnoreCase("0")) {
                setMainShowBack();
            }
        }
        return !TextUtils.isEmpty(deptID);
    }
    private void setMainShowBack() {
        // This is an exact class match, so a subclass of `Main` would keep its back button.
        if (getActivity().getClass() == Main.class) {
            setBtnBackDisplay(false);
        }
    }

    public void setIsShowSearch(boolean isShow){
        searchLinear.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    PinnedSectionListView list = null;
    ContactsAdapter sadapter = null;
    KyLetterfilter kyLetterfilter = null;
    /**
     * When true, `initListHeaderAndFooter` adds the two header rows. The click and scroll code
     * then offsets data positions by `getHeaderViewsCount()`.
     */
    private boolean hasHeaderAndFooter = true;
    /**
     * Applied to the list each time data arrives in `setAdapterNotifyDataSetChanged`.
     */
    private boolean isFastScroll = false;
    private boolean addPadding = true;
    private boolean isShadowVisible = false;
    Button menu_ok;
    /**
     * In selection mode, tapping an employee toggles its check mark instead of opening the detail
     * screen.
     */
    private boolean isEdit = false;
    /**
     * When false, each tap clears the adapter's other selections before toggling. A missing bundle
     * key turns this off, because `Bundle.getBoolean` returns false.
     */
    private boolean IsMultiple = true;//是否支持多选
    /**
     * A comma-separated string from the bundle. For example, "a,b" becomes the fixed-size list
     * ["a","b"] in `hideEmplIDArray`, which stays null when the string is empty.
     */
    public String HideEmplIDList = "";//要影藏的人员的ID列表
    public List<String> hideEmplIDArray = null;//要影藏的人员的ID列表的数组
    private ContactsPersenter persenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextView(R.layout.fragment_contacts);
        // The presenter is created here so that it already exists when `init` and `initData` call
        // it.
        persenter = new ContactsPersenter(this);
        fragmentManager = getFragmentManager();
    }
    /**
     * This is the same list instance given to `ContactsAdapter` in `initView`. It is refilled in
     * place, never replaced, so the adapter always sees the current rows.
     */
    private List<EmployeeItemDBModel> ListData;

    ImageButton btnClose;
    LinearLayout shadeSearchLinear;
    LinearLayout searchLinear;
    EditText editTextSearch;
    ListView listViewSearch;
    DialogFragment mMenuDialogFragment;
    FragmentManager fragmentManager;

    /**
     * The labels are close, search and add-to-contacts, in that order.
     */
    private List<MenuObject> getMenuObjects() {
        List<MenuObject> menuObjects = new ArrayList<>();

        MenuObject close = new MenuObject("关闭");
        close.setResource(R.mipmap.icn_close);

        MenuObject search = new MenuObject("搜索");
        search.setResource(R.mipmap.search);

        MenuObject add = new MenuObject("添加到通讯录");
        add.setResource(R.mipmap.search);

        menuObjects.add(close);
        menuObjects.add(search);
        menuObjects.add(add);
        return menuObjects;
    }
    /**
     * Showing the overlay only reveals it and the close button. Hiding it also clears the query,
     * the results and the keyboard.
     */
    void setShadeSearch(boolean isShow) {
        if (isShow) {
            shadeSearchLinear.setVisibility(View.VISIBLE);
            btnClose.setVisibility(View.VISIBLE);
        } else {
            btnClose.setVisibility(View.INVISIBLE);
            shadeSearchLinear.setVisibility(View.GONE);
//            清除EditText的内容
            editTextSearch.setText("");
//          清除焦点	隐藏软键盘
            editTextSearch.setFocusableInTouchMode(false);
            editTextSearch.setFocusable(false);
            editTextSearch.setFocusable(true);
            editTextSearch.setFocusableInTouchMode(true);
            // A null adapter empties the result list, so old hits don't show when the overlay is
            // next opened.
            listViewSearch.setAdapter(null);
            IMEHelper.hideIME(getActivity(), true);
        }
    }
    /**
     * Order matters: views and the adapter first, then bundle data, listeners and the menu. The
     * presenter gets the initial rows last; they may be null outside result mode.
     */
    @Override
    public void init() {
        super.init();
        initView();
        ArrayList<EmployeeItemDBModel> dataList = initData();
        btnClose.setVisibility(View.INVISIBLE);
        shadeSearchLinear.setVisibility(View.GONE);
        list.setShadowVisible(isShadowVisible);
        initEvent();
        hideContent();
        initMenu();
        persenter.initFirstListData(dataList);
    }

    /**
     * The context menu can't be dismissed by tapping outside it. Its offset uses the toolbar
     * height dimension.
     */
    private void initMenu() {
        MenuParams menuParams = new MenuParams();
        menuParams.setActionBarSize((int) getResources().getDimension(R.dimen.tool_bar_height));
        menuParams.setMenuObjects(getMenuObjects());
        menuParams.setClosableOutside(false);
        mMenuDialogFragment = ContextMenuDialogFragment.newInstance(menuParams);
    }

    /**
     * Each bundle read has its own try block, so a missing or mistyped value skips only that
     * option. For example, with no "SelectedList", the loop over null throws, and the failure is
     * swallowed.
     */
    private ArrayList<EmployeeItemDBModel> initData() {
        ArrayList<EmployeeItemDBModel> dataList = null;
        // Outside result mode, the OK button is hidden and null is returned, so the presenter
        // starts without preset data.
        if (IsReturnResult) {
            searchLinear.setVisibility(View.GONE);

            try {
                IsMultiple = TagBundle.getBoolean("IsMultiple");
            } catch (Exception e) {
            }
            try {
                HideEmplIDList = TagBundle.getString("HideEmplIDList");
                if (!StringUtil.isEmpty(HideEmplIDList)) {
                    hideEmplIDArray = Arrays.asList(HideEmplIDList.split(","));
                }
            } catch (Exception e) {
            }
            try {
                SelectedList = (ArrayList<EmployeeItemDBModel>) TagBundle.getSerializable("SelectedList");
                for (EmployeeItemDBModel model :
                        SelectedList) {
                    // Preselected employees are marked checked and registered with the presenter.
                    // They are then part of `getSelectData` even if never tapped.
                    model.checked=true;
                    LogUtils.e("传递来得数据："+model.toString());
                    persenter.setSelectEmpl(model);
                }
            } catch (Exception e) {
            }
            try {
                dataList = (ArrayList<EmployeeItemDBModel>) TagBundle.getSerializable("DataList");
            } catch (Exception e) {
            }
            menu_ok.setVisibility(View.VISIBLE);
            // Switches the adapter into check-box mode, because the adapter was built with
            // `isEdit` still false.
            setEdit(true);
        } else {
            menu_ok.setVisibility(View.GONE);
        }
        return dataList;
    }


    private void initView() {
        // `menu_ok` is looked up after the custom right button layout is installed.
        setCustomRightButton(R.layout.menu_contacts);
        menu_ok=(Button)getRootView().findViewById(R.id.menu_btn_ok);
        btnClose = (ImageButton) getRootView().findViewById(R.id.btnClose);
        shadeSearchLinear = (LinearLayout) getRootView().findViewById(R.id.shadeSearchLinear);
        searchLinear = (LinearLayout) getRootView().findViewById(R.id.searchLinear);
        editTextSearch = (EditText) getRootView().findViewById(R.id.editTextSearch);
        listViewSearch = (ListView) getRootView().findViewById(R.id.listViewSearch);
        kyLetterfilter = (KyLetterfilter) getRootView().findViewById(R.id.kyLetterfilter);
        list = (PinnedSectionListView) getRootView().findViewById(R.id.PinnedSectionList);

        //1.list
        ListData = new ArrayList<>();
        //1.1adapter
        sadapter = new ContactsAdapter(getActivity(), ListData, isEdit);
        //1.2listView
        initListHeaderAndFooter();
        list.setAdapter(sadapter);

        //默认隐藏searchLinear
        setIsShowSearch(false);
    }

    private void initEvent() {
        menu_ok.setOnClickListener(this);
        //1.kyLetterfilter
        kyLetterfilter.setOnLetterfilterListener(new OnLetterfilterListener() {

            @Override
            public void start() {//开始滚动
            }

            @Override
            public void end() {//结束滚动

            }

            // "#" jumps to the first row. Any other letter scans for the first name whose
            // uppercased first character matches.
            @Override
            public void letterChanged(String letter) {
                if (letter.equals("#")) {
                    list.setSelection(0);
                }else {
                    if (sadapter != null) {
                        int index = -1;
                        for (int i = 0; i < sadapter.getAllData().size(); i++) {
                                EmployeeItemDBModel employeeItemDBModel = sadapter.getAllData().get(i);
                                String firstChar = employeeItemDBModel.Name.substring(0, 1);
                                if (firstChar.toUpperCase().equals(letter)) {
                                    index = i;
                                    break;
                                }
                        }
                        if (index != -1) {
                            // The data index is offset by the headers. For example, with two
                            // headers and the first "B" at data index 5, the list selects row 7.
                            // If nothing matches, the list stays where it is.
                            list.setSelection(index + list.getHeaderViewsCount());
                        }
                    }
                }


            }
        });

        //2.list 滚动时同步字母索引
        final AbsListView.OnScrollListener letterScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the header views; header positions and positions past
                // the end of the data are skipped.
                int position = firstVisibleItem - list.getHeaderViewsCount();
                // For example, with two headers and `firstVisibleItem` 3, data item 1 supplies the
                // highlighted letter.
                if (sadapter != null && position >= 0 && sadapter.getCount() - 1 >= position) {
                    EmployeeItemDBModel employeeItemDBModel = sadapter.getItem(position);
                    String firstChar = employeeItemDBModel.Name.substring(0, 1);
                    firstChar = firstChar.toUpperCase();
                    kyLetterfilter.setCurrent(firstChar);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        };

        //4.editTextSearch
        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action runs a query. It filters the adapter's full
                // data, not just the rows on screen.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    IMEHelper.hideIME(getActivity(), true);
                    List<SearchItemModel> list = ContactsSearchAdapter.getSearchData(v.getText().toString(), sadapter.getAllData());
                    if (list != null) {
                        ContactsSearchAdapter adapter = new ContactsSearchAdapter(getActivity(), list);
                        listViewSearch.setAdapter(adapter);
                    } else {
                        // Closing the "nothing found" dialog also closes the search overlay.
                        showSimpleDialogMessage("没有搜索到任何信息", new IReturnObject() {
                            @Override
                            public void returnResult(Object result) {
                                setShadeSearch(false);
                            }
                        }, false, false);
                    }
                }
                // Returning false leaves the editor's default handling in place.
                return false;
            }
        });
        editTextSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the field opens the overlay. Returning false lets the `EditText`
                // still take focus and place the cursor.
                setShadeSearch(true);
                return false;
            }
        });

        //5.btnClose
        btnClose.setOnClickListener(this);
        shadeSearchLinear.setOnClickListener(this);
        //6.listViewSearch
        listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchItemModel item = (SearchItemModel) parent.getAdapter().getItem(position);
                Intent it = new Intent(context, ContactInfo.class);
                it.putExtra("emplID", item.ID);
                startActivity(it);
            }
        });
        // `PauseOnScrollListener` pauses image loading during scroll and fling. It forwards events
        // to `letterScrollListener`, so the index bar keeps following the list.
        list.setOnScrollListener(new PauseOnScrollListener(getBitmapLoader(), true, true, letterScrollListener));
        //7.header_group_chat,header_department
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows report id -1. The two headers are told apart by the id of their
                // inflated root view.
                if (id == -1) {
                    int viewId = view.getId();
                    if (viewId == R.id.header_group_chat) {
                        Intent it = new Intent(context, GroupChat.class);
                        startActivity(it);
                    } else if (viewId == R.id.header_department) {
                        // Loading the "all" department also shows the back button and the search
                        // bar.
                        persenter.getListDeptDataByNet("all", true);
                        setBtnBackDisplay(true);
                        setIsShowSearch(true);
                    }
                } else {
                    // `parent.getAdapter()` is the header-aware adapter, so `position` maps to the
                    // right data row.
                    EmployeeItemDBModel employeeItemDBModel = (EmployeeItemDBModel) parent.getAdapter().getItem(position);
                    if (TextUtils.isEmpty(employeeItemDBModel.EmplID) && TextUtils.isEmpty(employeeItemDBModel.DeptID)) {
                        LogUtils.e("no EmplID and no DeptID");
                    }else
                    if (isEdit && !TextUtils.isEmpty(employeeItemDBModel.EmplID)) {
                        if (employeeItemDBModel.type == 0) {
                            if (!IsMultiple) {
                                sadapter.clearSelected();
                                sadapter.notifyDataSetChanged();
                            }
                            employeeItemDBModel.checked = !employeeItemDBModel.checked;
                            if (employeeItemDBModel.checked) {
                                // The tapped row's icon is updated directly, so the list is not
                                // rebuilt on every toggle.
                                ImageView imageViewCheck=(ImageView) view.findViewById(R.id.imageViewCheck);
                                imageViewCheck.setImageResource(R.drawable.selecter_selected_icon);
                            } else {
                                ImageView imageViewCheck=(ImageView) view.findViewById(R.id.imageViewCheck);
                                imageViewCheck.setImageResource(R.drawable.selecter_unselected_icon);
                            }
                            // The presenter gets the model on both check and uncheck, with
                            // `checked` already flipped.
                            persenter.setSelectEmpl(employeeItemDBModel);
                        }
                    }else {
                        if (employeeItemDBModel.type == 0) {
                            if (TextUtils.isEmpty(employeeItemDBModel.EmplID)) {
                                // A department row with ID "chat" opens group chat. Any other ID
                                // loads that department, and "all" also reveals the search bar.
                                if (employeeItemDBModel.DeptID.equalsIgnoreCase("chat")) {
                                    Intent it = new Intent(context, GroupChat.class);
                                    startActivity(it);
                                }else {
                                    setBtnBackDisplay(true);
                                    persenter.getListDeptDataByNet(employeeItemDBModel.DeptID, true);
                                    if (employeeItemDBModel.DeptID.equalsIgnoreCase("all"))
                                        setIsShowSearch(true);
                                }
                            } else if (!TextUtils.isEmpty(employeeItemDBModel.EmplID)) {
                                //点击人  进入联系人详情
                                Intent it = new Intent(context, ContactInfo.class);
                                // Opens the detail screen for the tapped employee, keyed by
                                // `EmplID`.
                                it.putExtra("emplID", employeeItemDBModel.EmplID);
                                startActivity(it);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Leaving selection mode clears all selections. Either way the list redraws so the check icons
     * match.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        sadapter.setEdit(isEdit);
        if (sadapter!=null) {
            if (!edit) {
                sadapter.clearSelected();
            }
            sadapter.notifyDataSetChanged();
        }

    }

    private ArrayList<EmployeeItemDBModel> SelectedList=null;

    /**
     * The selection comes from the presenter, so preset and tapped employees are both included.
     */
    public List<EmployeeItemDBModel> getSelectData() {
        return persenter.getCheckList();
    }
    /**
     * Returns the adapter's full data set, which the letter index and search also scan.
     */
    public List<EmployeeItemDBModel> getAllData() {
        return sadapter.getAllData();
    }

    private void initListHeaderAndFooter() {
        if (hasHeaderAndFooter) {
            // The header layouts are inflated against the list without attaching them, so their
            // layout params suit list rows.
            View header1 = inflater.inflate(R.layout.adapter_item_group_chat, list, false);
            ImageView header1_img = (ImageView) header1.findViewById(R.id.imageView1);
            header1_img.setImageResource(R.mipmap.im_icon_se);
            TextView header1_Name = (TextView) header1.findViewById(R.id.textView1);
            header1_Name.setText("群聊");

            View header2 = inflater.inflate(R.layout.adapter_item_address_book_big, list, false);
            ImageView header2_img = (ImageView) header2.findViewById(R.id.imageView1);
            header2_img.setImageResource(R.mipmap.department_img);
            TextView header2_Name = (TextView) header2.findViewById(R.id.textView1);
            header2_Name.setText("所有人");
            list.addHeaderView(header1);
            list.addHeaderView(header2);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The OK button returns the selection under "Data" together with the `IsMultiple` flag. If
        // the presenter's list is not an `ArrayList`, the cast fails and "Data" is null.
        if (viewId == R.id.menu_btn_ok) {
            ArrayList<EmployeeItemDBModel> list =null;
            try {
                list=(ArrayList<EmployeeItemDBModel>)getSelectData();
            }catch (Exception e){
            }
            Intent it = new Intent();
            it.putExtra("Data",list );
            it.putExtra("IsMultiple", IsMultiple);
            // The result is set before `finish`, so the caller receives `RESULT_OK` with this
            // intent.
            getAppActivity().setResult(Activity.RESULT_OK, it);
            getActivity().finish();
        } else if (viewId == R.id.btnClose) {
            // The close button and a tap on the shaded overlay both close the search.
            setShadeSearch(false);
        } else if (viewId == R.id.shadeSearchLinear) {
            setShadeSearch(false);
        }
    }

    //6.list
    public void setAdapterNotifyDataSetChanged(List<EmployeeItemDBModel> listData) {
        // The list is cleared and refilled in place, so the adapter keeps its reference, and one
        // notify redraws it.
        ListData.clear();
        ListData.addAll(listData);
        sadapter.notifyDataSetChanged();
        list.setFastScrollEnabled(isFastScroll);
        if (isFastScroll) {
            // The always-visible fast scroll thumb exists only from API level 11 (Honeycomb), so
            // older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                list.setFastScrollAlwaysVisible(true);
        }

        // Content hidden by `init` is shown once the first data arrives.
        showContent();
        hideAll(500);
    }

}
