/*
 * Lets the user rearrange the bottom navigation tabs. onCreate loads up to four saved TabModel
 * rows from the local database and appends a fixed "My" tab. creatView then draws one row per
 * model, stores each model as that row's view tag and keeps the rows in viewList, so getMenuList
 * can rebuild the current order from the tags. Change opens AutoFragment as an app picker, and
 * onActivityResult writes the picked model into the row at currSelectViewIndex; delete blanks a
 * row in place. Apply sends the tab codes to the server and, on reported success, replaces the
 * stored tabs and restarts at Main; reset asks the server for defaults and reopens login.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;

import com.example.menhoo.toollibrary.common.assist.Check;
import com.example.menhoo.toollibrary.common.helper.ExitAppUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import interfaces.IReturnObject;

import java.util.ArrayList;
import java.util.List;

import mainUI.AppActivity;

import menhoo.com.i8officelibrary.R;

import model.AppModel;
import model.TabModel;

import org.json.JSONObject;

public class AppSet extends AppActivity {

    /**
     * linearLayoutMainMenu holds the tab rows; ripple_default and ripple_apply are the clickable
     * reset and apply areas.
     */
    LinearLayout linearLayoutMainMenu, ripple_default, ripple_apply;

    /**
     * One row view per tab in display order, each tagged with its TabModel; it stays null until
     * creatView runs, and until then getMenuList returns null.
     */
    List<View> viewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_set);
        try {
            linearLayoutMainMenu = (LinearLayout) findViewById(R.id.linearLayoutMainMenu);
            ripple_default = (LinearLayout) findViewById(R.id.ripple_default);
            ripple_apply = (LinearLayout) findViewById(R.id.ripple_apply);
            ripple_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String configNavBar = "";
                        final List<TabModel> mainTabModelList = new ArrayList<TabModel>();
                        // getMenuList is null when no rows were built, and then nothing is sent.
                        if (getMenuList() != null) {
                            for (TabModel model : getMenuList()) {
                                // The My tab, matched by code or by its Chinese name, falls into
                                // the empty branch, so it is neither sent nor saved; onCreate
                                // appends it again on every load.
                                if (model.code.equalsIgnoreCase("My") || model.name.equalsIgnoreCase("我")) {
                                }
                                else {
                                    // A fresh TabModel is filled with code, type, name,
                                    // permission, URLs and isShow; this copy, not the row's tag,
                                    // is what gets saved after success.
                                    TabModel model2 = new TabModel();
                                    model2.code = model.code;
                                    model2.type = model.type;
                                    model2.name = model.name;
                                    model2.permisson = model.permisson;
                                    model2.htmlUrl = model.htmlUrl;
                                    model2.iconUrl = model.iconUrl;
                                    model2.isShow = model.isShow;
                                    mainTabModelList.add(model2);
                                    // Each code is prefixed with a comma: Mail then Apps gives
                                    // ",Mail,Apps", and a blanked row adds an empty code, giving
                                    // ",Mail,,Apps".
                                    configNavBar = configNavBar + "," + model2.code;
                                }
                            }
                            // Drops the leading comma, so ",Mail,Apps" becomes "Mail,Apps"; with
                            // no tabs the string stays empty.
                            if (configNavBar.length() > 0) {
                                configNavBar = configNavBar.substring(1);
                            }
                            RequestParams params = new RequestParams();
                            // The joined codes go as the config query parameter, with every
                            // uppercase "NULL" removed.
                            params.addQueryStringParameter("config", configNavBar.replace("NULL", ""));
                            Post(HttpUrlConstant.getWebSiteFullUrl("Services/Http/SetNavBar.ashx"), params, new IReturnObject<String>() {
                                @Override
                                public void returnResult(String result) {
                                    if (result!=null) {
                                        try {
                                            // Only a response whose JSON Succeed field is true
                                            // changes local state; non-JSON text or a missing
                                            // field throws into the catch below and shows the
                                            // failure toast.
                                            if (new JSONObject(result).getBoolean("Succeed")) {
                                                // The stored tabs are replaced wholesale by the
                                                // copies built above, which is why the My tab is
                                                // kept out of that list.
                                                getDB().deleteAll(TabModel.class);
                                                getDB().saveAll(mainTabModelList);
                                                MessageUtil.showShortToast(AppSet.this, "设置成功");
                                                clearIconCache();
                                                // All open activities are closed and Main is started
                                                // again, so the app reopens with the new tab set in
                                                // place.
                                                ExitAppUtil.getInstance().exitAllActivity();
                                                startActivity(new Intent(AppSet.this, Main.class));
                                            } else {
                                                MessageUtil.showShortToast(AppSet.this, "对不起,设置失败了,请重试...");
                                            }
                                        } catch (Exception ex) {
                                            LogUtils.e("" + ex.getMessage());
                                            MessageUtil.showShortToast(AppSet.this, "对不起,设置失败了,请重试...");
                                        }
                                    }else {
                                        MessageUtil.showShortToast(AppSet.this, "设置失败");
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        LogUtils.e("" + ex.getMessage());
                    }
                }
            });
            ripple_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset sends no parameters and does not touch the local TabModel table; after
                    // success the icon cache is cleared and the app returns to the login screen.
                    Post(HttpUrlConstant.getWebSiteFullUrl("Services/Http/ReSetNavBar.ashx"), new IReturnObject<String>() {
                        @Override
                        public void returnResult(String result) {
                            if (result!=null) {
                                try {
                                    if (new JSONObject(result).getBoolean("Succeed")) {
                                        MessageUtil.showShortToast(AppSet.this, "已成功恢复为系统默认");
                                        clearIconCache();
                                        ExitAppUtil.getInstance().exitAllActivity();
                                        AppApplication.openLogin(AppSet.this);
                                    } else {
                                        MessageUtil.showShortToast(AppSet.this, "对不起,恢复为系统默认失败了,请重试...");
                                    }
                                } catch (Exception ex) {
                                    LogUtils.e("" + ex.getMessage());
                                    MessageUtil.showShortToast(AppSet.this, "对不起,恢复为系统默认失败了,请重试...");
                                }
                            }else {
                                MessageUtil.showShortToast(AppSet.this, "恢复为系统默认失败");
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            LogUtils.e("" + ex.getMessage());
        }
        setTitle("应用设置");
        try {
            // Loads at most four stored tabs ordered by id; adding the My tab below gives at most
            // five rows.
            List<TabModel> mainTabModelList = getDB().findAll(Selector.from(TabModel.class).orderBy("id", false).limit(4));
            if (mainTabModelList != null) {
                TabModel tabModel = new TabModel();
                // The My tab has permission "none", so creatView gives it the fixed panel with no
                // change or delete buttons; with no iconUrl it shows the local icon resource.
                tabModel.code = "My";
                tabModel.type = "internal";
                tabModel.name = "我";
                tabModel.icon = R.mipmap.bottom_nav_4_sel;
                tabModel.permisson = "none";
                mainTabModelList.add(tabModel);
                creatView(mainTabModelList);
            }
        } catch (DbException ex) {
            LogUtils.e("" + ex.getMessage());
        }
    }

    /**
     * Clears the memory and disk caches of the bitmap config tied to the app icon cache path, so
     * icons cached for the old tab set are not reused after the restart.
     */
    void clearIconCache(){
        BitmapGlobalConfig bitmapGlobalConfig =  BitmapGlobalConfig.getInstance(this, AppApplication.getAppIconCachePath(this));
        bitmapGlobalConfig.clearMemoryCache();
        bitmapGlobalConfig.clearDiskCache();
        bitmapGlobalConfig.clearCache();
    }

    void creatView(List<TabModel> mainTabModelList) {
        // Rebuilds from scratch: old rows are removed and viewList is replaced, so the indexes
        // captured below match the new list.
        linearLayoutMainMenu.removeAllViews();
        viewList  = new ArrayList<View>();
        for (TabModel model : mainTabModelList) {
            View childView = getLayoutInflater().inflate(R.layout.app_set_item, null);
            childView.setTag(model);
            TextView textViewPosition = (TextView) childView.findViewById(R.id.textViewPosition);
            Button buttonChange = (Button) childView.findViewById(R.id.buttonChange);
            Button buttonDelete = (Button) childView.findViewById(R.id.buttonDelete);
            LinearLayout linearLayoutChange = (LinearLayout) childView.findViewById(R.id.linearLayoutChange);
            LinearLayout linearLayoutNone = (LinearLayout) childView.findViewById(R.id.linearLayoutNone);
            // The label is the model's 1-based position in the list; for example, the third model
            // shows "3".
            textViewPosition.setText(""+(mainTabModelList.indexOf(model)+1));
            setAppNameAndImage(childView, model);
            // Rows whose permission text contains "none", such as the appended My tab, get the
            // fixed panel; all others get change and delete buttons bound to their index.
            if (model.getPermissons()!=null && model.permisson.indexOf("none") >= 0)
            {
                linearLayoutChange.setVisibility(View.GONE);
                linearLayoutNone.setVisibility(View.VISIBLE);
            }else {
                linearLayoutChange.setVisibility(View.VISIBLE);
                linearLayoutNone.setVisibility(View.GONE);
                // The index is captured as final so each row's listeners act on their own row in
                // viewList.
                final int index =  mainTabModelList.indexOf(model);
                buttonChange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers which row to fill when the picker returns in onActivityResult.
                        currSelectViewIndex = index;
                        AppModel iModel = new AppModel();
                        iModel.code = "Apps";
                        iModel.type = "internal";
                        iModel.name = "应用";
                        Bundle bundle = new Bundle();
                        // The Apps model selects the Apps branch of AutoFragment.initFragment,
                        // which passes IsReturnResult true on to the fragment; the current row
                        // models travel in TagBundle under MainMenu.
                        bundle.putSerializable("MainMenu", getMenuList());
                        Intent it = new Intent(AppSet.this, AutoFragment.class);
                        it.putExtra("Model",iModel);
                        it.putExtra("IsReturnResult",true);
                        it.putExtra("TagBundle", bundle);
                        // Open_Apps is the request code that onActivityResult checks for.
                        startActivityForResult(it, Open_Apps);
                    }
                });

                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clear(index);
                    }
                });
            }
            linearLayoutMainMenu.addView(childView);
            viewList.add(childView);
        }
    }
    void setAppNameAndImage(View childView,TabModel model)
    {
        ImageView imageViewIcon = (ImageView) childView.findViewById(R.id.imageViewIcon);
        TextView textViewName = (TextView) childView.findViewById(R.id.textViewName);
        LinearLayout linearLayoutApp = (LinearLayout) childView.findViewById(R.id.linearLayoutApp);
        LinearLayout linearLayoutEmpty = (LinearLayout) childView.findViewById(R.id.linearLayoutEmpty);
        // Hidden models show the empty placeholder instead of an icon and name; clear sets isShow
        // to false to get this.
        if (model.isShow)
        {
            linearLayoutApp.setVisibility(View.VISIBLE);
            linearLayoutEmpty.setVisibility(View.GONE);
            // With no iconUrl, the local resource id in icon is used; otherwise the bitmap loader
            // fetches the URL into the view.
            if (Check.isEmpty(model.iconUrl)) {
                imageViewIcon.setImageResource(model.icon);
            }else {
                getBitmapLoader().display(imageViewIcon,model.iconUrl);
            }
            textViewName.setText(model.name);
        }else {
            linearLayoutApp.setVisibility(View.GONE);
            linearLayoutEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Blanks the first row whose model name equals the given name, ignoring case, so a picked app
     * is not left in its old row. For example, with rows Mail, Apps, Chat, My and Mail picked for
     * row 3, row 1 is blanked and then row 3 gets Mail.
     */
    void clear(String name)
    {
        if (viewList != null){
            for(View item : viewList){
                if (item != null){
                    TabModel model = (TabModel)item.getTag();
                    if (model != null){
                        if (model.name.equalsIgnoreCase(name))
                        {
                            int index = viewList.indexOf(item);
                            if (index >= 0)
                            {
                                clear(index);
                            }
                            // Stops at the first match, so later rows with the same name stay as
                            // they are.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Blanks a row in place: the same tag object gets isShow false and an empty code and name, and
     * the row is redrawn as the placeholder, so getMenuList and the apply step see an empty slot.
     * An index out of range throws, and the catch logs it.
     */
    void clear(int viewIndex)
    {
        try {
            View view =  viewList.get(viewIndex);
            if (view != null){
                TabModel model = (TabModel)view.getTag();
                model.isShow = false;
                model.code = "";
                model.name = "";
                setAppNameAndImage(view,model);
                view.setTag(model);
            }
        }catch (Exception ex){
            LogUtils.e(""+ex.getMessage());
        }
    }

    /**
     * Row chosen for the pending picker result; it is -1 until a change button is pressed, in
     * which case viewList.get throws in onActivityResult and the catch logs it.
     */
    int currSelectViewIndex = -1;
    /**
     * Builds a new list of the row tags in display order; the models are the same objects the rows
     * hold, so changes to them show in the rows' tags.
     */
    ArrayList<TabModel> getMenuList()
    {
        ArrayList<TabModel> list = null;
        if (viewList  != null){
            list = new ArrayList<TabModel>();
            for(View item : viewList){
                TabModel model = (TabModel)item.getTag();
                list.add(model);
            }
        }
        return list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == Open_Apps) {
            try
            {
                // The picker returns the chosen TabModel as the serializable Data extra; a null
                // data intent throws here and is only logged.
                TabModel model =(TabModel)data.getSerializableExtra("Data");
                View view =  viewList.get(currSelectViewIndex);
                if (model != null && view !=null)
                {
                    // Any other row holding the same app is blanked first; doing this after
                    // setting the tag could match and blank the newly filled row instead of the
                    // old one.
                    clear(model.name);
                    setAppNameAndImage(view, model);
                    // The tag is flagged as shown, so getMenuList and the copy made on apply carry
                    // isShow true.
                    model.isShow = true;
                    view.setTag(model);
                }
            }catch (Exception ex)
            {
                LogUtils.e(""+ex.getMessage());
            }
        }
    }
}
