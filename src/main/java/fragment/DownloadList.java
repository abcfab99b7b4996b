/*
 * Shows the downloaded files as a pull-to-refresh list, opens a file on tap, and lets a long press
 * start a multi-select mode in which the chosen files are deleted from storage, from the list and
 * from the database. The file records are loaded on a background thread, and a new DownloadAdapter
 * is built for them on the UI thread. Each item has one row view, cached in map under its url, and
 * the row's R.id.checkBox tag is the only place its selection is stored. Selecting, counting,
 * clearing and deleting all walk that map. editMode decides whether rows show check boxes and
 * whether a tap toggles or opens.
 */
package fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.MyDownload;

import application.AppApplication;

import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.example.menhoo.toollibrary.common.helper.DateUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.FileUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.example.menhoo.toollibrary.common.utils.NumberUtil;
import com.example.menhoo.toollibrary.common.utils.VibrateUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.DownloadDbModel;

//下载文件列表，可多选删除
public class DownloadList extends AppFragment {
    LinearLayout toolbarBottom;
    RelativeLayout toolbarTop;
    ListView listView;
    DownloadAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    Button buttonSelectAll, buttonDelete, buttonCancel;
    TextView textViewEditTitle;

    /**
     * Read by getView and by each row's click listener. It is set only by showToolBar and
     * hideToolBar, so the toolbars and check boxes change together.
     */
    public boolean editMode = false;//是否为编辑模式

    /**
     * Cache of row views keyed by item url. It is filled by getView and emptied on reload or
     * delete. A url appears once, so two records with the same url share one row and one selection
     * flag.
     */
    Map<String, View> map = new HashMap<>();

    @Override
    public boolean onBackPressed() {
        // Always returns false, whatever the state of edit mode.
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextView(R.layout.fragment_download_list);
    }

    @Override
    public void init() {
        super.init();
        // All view lookups and button wiring share one try block, so a failure partway leaves the
        // later buttons without listeners and is only logged.
        try {
            swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
            listView = (ListView) rootView.findViewById(R.id.listView);

            toolbarBottom = (LinearLayout) rootView.findViewById(R.id.toolbarBottom);
            toolbarTop = (RelativeLayout) rootView.findViewById(R.id.toolbarTop);
            buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
            buttonSelectAll = (Button) rootView.findViewById(R.id.buttonSelectAll);
            buttonDelete = (Button) rootView.findViewById(R.id.buttonDelete);
            textViewEditTitle = (TextView) rootView.findViewById(R.id.textViewEditTitle);

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideToolBar();
                }
            });

            buttonSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        adapter.SelectAll();
                    }
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        // Collects only the records whose file step did not throw. A record whose
                        // file delete raises IOException stays in the list and in the database.
                        List<DownloadDbModel> removeList = new ArrayList<>();
                        List<String> listUrl = adapter.getSelectUrl();
                        if (listUrl == null || listUrl.size() == 0) {
                            MessageUtil.showShortToast(context, "请选择删除项");
                            return;
                        }
                        for (String u : listUrl) {
                            try {
                                // Looks the record up by url without regard to case and takes the
                                // first match.
                                DownloadDbModel downloadDbModel = adapter.getItem(u);
                                File deleteFile = new File(downloadDbModel.path);
                                // A file already gone from storage is not an error, and its record
                                // is still removed.
                                if (deleteFile.exists()) {
                                    FileUtil.deleteFile(deleteFile);
                                }
                                removeList.add(downloadDbModel);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (removeList.size() > 0) {
                            // Removes the map entries as well, so getSelectUrl stops reporting the
                            // deleted rows before the list is redrawn.
                            adapter.remove(removeList);

                            try {
                                getDB().deleteAll(removeList);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            adapter.notifyDataSetChanged();
                        }

                        // When the last item is gone, edit mode ends and a reload runs, which ends
                        // in showEmpty because no records are left.
                        if (adapter.getData().size() == 0) {
                            hideToolBar();
                            getData();
                        }

                        try {
                            // The cast throws if the host activity is not a MyDownload. That
                            // exception is caught and logged, so the storage size is just not
                            // refreshed.
                            MyDownload myDownload = (MyDownload) getAppActivity();
                            if (myDownload != null) {
                                myDownload.refreshSdCurrSize();
                            }
                        } catch (Exception e) {
                            LogUtils.e("" + e.getMessage());
                        }
                    }
                }
            });

        } catch (Exception e) {
            LogUtils.e("" + e.getMessage());
        }

        setTitleDisplay(false);
        // Starts outside edit mode with both toolbars hidden and pull-to-refresh enabled.
        hideToolBar();

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        };

        swipeLayout.setOnRefreshListener(listener);
        // Posted so the spinner is turned on after the layout has been measured, because a direct
        // call this early may not show it.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // Calling setRefreshing does not fire the refresh listener, so the first load is started
        // by calling the listener directly.
        listener.onRefresh();
    }

    /**
     * Loads the list off the UI thread and applies the result on the UI thread, since the views
     * may only be touched there.
     */
    void getData() {
        hideAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date startTime = new Date();
                try {
                    final List<DownloadDbModel> list = AppApplication.getDownloadFiles();
                    // A null or empty result shows the empty state. The current adapter, if any,
                    // is left in place.
                    if (list != null && list.size() > 0) {
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Old rows belong to the old adapter, so the cache is cleared
                                // before the new adapter rebuilds rows for the fresh records.
                                map.clear();
                                adapter = new DownloadAdapter(list);
                                listView.setAdapter(adapter);
                                swipeLayout.setRefreshing(false);
                            }
                        });
                    } else {
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEmpty();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("" + e.getMessage());
                }

                Date endTime = new Date();
                // Keeps the spinner visible for at least one second. For example, a load that
                // takes 300 ms is followed by a 700 ms sleep, and one that takes 1500 ms by none.
                if (endTime.getTime() - startTime.getTime() < 1000) {
                    try {
                        Thread.sleep(1000 - (endTime.getTime() - startTime.getTime()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on success, on empty and after an exception, so the spinner is always
                // stopped.
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });

            }
        }).start();
    }

    private void showToolBar() {
        toolbarTop.setVisibility(View.VISIBLE);
        toolbarBottom.setVisibility(View.VISIBLE);
        // Pull-to-refresh is disabled in edit mode so a reload cannot swap the adapter and drop
        // the selection.
        swipeLayout.setEnabled(false);
        editMode = true;
        if (adapter != null) {
            // Redraws the rows so getView shows the check boxes now that editMode is true.
            adapter.notifyDataSetChanged();
        }
    }

    public void hideToolBar() {
        toolbarTop.setVisibility(View.GONE);
        toolbarBottom.setVisibility(View.GONE);
        swipeLayout.setEnabled(true);
        editMode = false;
        if (adapter != null) {
            // clearSelect also redraws, which hides the check boxes because editMode is already
            // false.
            adapter.clearSelect();
        }
    }

    /**
     * Holds a row's child views. It is stored as the row's plain tag so cached rows skip
     * findViewById.
     */
    class ViewHolder {
        ImageView imageView;
        ImageView imageViewCheck;
        TextView textView;
        TextView textViewSize;
        LinearLayout linearLayoutCheck;
        TextView textViewTime;
    }

    class DownloadAdapter extends BaseAdapter {
        List<DownloadDbModel> data = null;

        /**
         * Starts with an empty list so add can append to it. The other constructor keeps the
         * caller's list itself, so later removals change that same list.
         */
        public DownloadAdapter() {
            data = new ArrayList<>();
        }

        public DownloadAdapter(List<DownloadDbModel> data) {
            this.data = data;
        }

        public void add(List<DownloadDbModel> data) {
            // Does nothing when the adapter was built with a null list.
            if (this.data != null) {
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public DownloadDbModel getItem(int position) {
            return data != null ? data.get(position) : null;
        }

        public List<DownloadDbModel> getData() {
            return data;
        }

        /**
         * Removes the given records from the cache and from the data list. The caller must call
         * notifyDataSetChanged afterwards.
         */
        public void remove(List<DownloadDbModel> list) {
            for (DownloadDbModel item : list) {
                if (map.containsKey(item.url)) {
                    map.remove(item.url);
                }
            }

            getData().removeAll(list);
        }

        /**
         * Linear search by url, ignoring case. It returns null when there is no match or no data.
         */
        public DownloadDbModel getItem(String url) {
            if (data != null) {
                for (DownloadDbModel model : data) {
                    if (model.url.equalsIgnoreCase(url)) {
                        return model;
                    }
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void clearSelect() {
            // Clears the flag on every cached row, including rows that are off screen, because
            // selection lives only on these views.
            for (View v : map.values()) {
                v.setTag(R.id.checkBox, false);
            }

            notifyDataSetChanged();
        }

        /**
         * Builds the row of every item not shown yet, so items off screen are selected too.
         */
        public void SelectAll() {
            // getView returns the cached row for a url already in the map, so the flag is set on
            // the same view that getSelectUrl later reads.
            for (int i = 0; i < getCount(); i++) {
                getView(i, null, listView).setTag(R.id.checkBox, true);
            }

            notifyDataSetChanged();
        }

        /**
         * Builds its result from the cached rows, not from the data list, so the order follows the
         * HashMap keys. It returns null rather than an empty list when nothing is selected, and
         * callers check for null.
         */
        public List<String> getSelectUrl() {
            List<String> list = new ArrayList<>();
            for (String url : map.keySet()) {
                View v = map.get(url);
                boolean isSelect = (boolean) v.getTag(R.id.checkBox);
                if (isSelect) {
                    list.add(url);
                }
            }

            if (list.size() <= 0) list = null;
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // The convertView passed in by the list is ignored. Rows are reused by url through
            // map, so a row and its selection stay with one item while scrolling.
            final DownloadDbModel model = getItem(position);

            if (map.containsKey(model.url)) {
                convertView = map.get(model.url);
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                // Inflated without a parent. A new row starts unselected and carries the file path
                // as a tag for the tap handler.
                convertView = getLayoutInflater().inflate(R.layout.fragment_download_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                viewHolder.imageViewCheck = (ImageView) convertView.findViewById(R.id.imageViewCheck);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
                viewHolder.textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
                viewHolder.textViewTime = (TextView) convertView.findViewById(R.id.textViewTime);
                viewHolder.linearLayoutCheck = (LinearLayout) convertView.findViewById(R.id.linearLayoutCheck);

                convertView.setTag(viewHolder);
                convertView.setTag(R.id.checkBox, false);
                convertView.setTag(R.id.query, model.path);

                map.put(model.url, convertView);
            }

            viewHolder.imageView.setImageResource(AndroidFileUtil.getFileIconRID(model.name));

            if (editMode) {
                viewHolder.linearLayoutCheck.setVisibility(View.VISIBLE);

                // Cached rows always carry this Boolean tag, because it is set when the row is
                // created, so the unboxing cast has a value.
                boolean isSelect = (boolean) convertView.getTag(R.id.checkBox);
                if (isSelect) {
                    viewHolder.imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                } else {
                    viewHolder.imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                }
            } else {
                viewHolder.linearLayoutCheck.setVisibility(View.GONE);
            }


            viewHolder.textView.setText(model.name);
            viewHolder.textViewSize.setText(NumberUtil.getFileSize_KB_MB_GB(model.size));
            viewHolder.textViewTime.setText(DateUtil.DateToString(model.updateTime, DateUtil.TimeFormatOne2));

            // The listener is set again on each bind. Each row is tied to one record, so the
            // listener always sees that record's path tag.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        // Toggles the selection in place and updates only this row's icon. The
                        // title count is then recomputed by scanning every cached row.
                        boolean oldSelect = (boolean) v.getTag(R.id.checkBox);
                        boolean newSelect = !oldSelect;
                        v.setTag(R.id.checkBox, newSelect);

                        ImageView imageViewCheck = (ImageView) v.findViewById(R.id.imageViewCheck);
                        if (newSelect) {
                            imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                        } else {
                            imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                        }

                        List<String> list = getSelectUrl();
                        textViewEditTitle.setText("已选中" + (list != null ? list.size() : 0) + "项");
                    } else {
                        try {
                            // Opens the file with the path stored when the row was created. An
                            // exception, for example when no app can open the file, is only
                            // logged.
                            String path = (String) v.getTag(R.id.query);
                            startActivity(AndroidFileUtil.openFile(path));
                        } catch (Exception e) {
                            LogUtils.e("" + e.getMessage());
                        }
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    VibrateUtil.vibrateShot(context);
                    // The long-pressed row is selected before the count is read, so entering edit
                    // mode shows at least one selected item.
                    v.setTag(R.id.checkBox, true);
                    List<String> list = getSelectUrl();
                    textViewEditTitle.setText("已选中" + (list != null ? list.size() : 0) + "项");
                    showToolBar();
                    // Returning true consumes the long press, so no click fires after it and the
                    // row is not toggled back off.
                    return true;
                }
            });

            return convertView;
        }
    }

}
