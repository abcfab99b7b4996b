/*
 * Shows the download records that are not yet complete, loaded from the local database on a
 * background thread, and drives each one's start, pause, retry, delete and selection from a list.
 * DownloadAdapter builds one row view per URL and keeps it in the shared map. The fragment's click
 * handlers, the activity's download callbacks and the add-queue broadcast all reach rows through
 * that map rather than through list positions. A row's selection flag lives in its R.id.checkBox
 * tag, and its button state is the string tag on its image button, compared against the download,
 * retry, pause and wait resource strings. A long press enters select mode, where the toolbar
 * buttons act on every row whose flag is set, and hiding the toolbar clears every flag.
 */
package fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.MyDownload;

import application.UIApplication;

import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.example.menhoo.toollibrary.common.helper.MessageUtil;
import com.example.menhoo.toollibrary.common.utils.FileUtil;
import com.example.menhoo.toollibrary.common.utils.HandlerUtil;
import com.example.menhoo.toollibrary.common.utils.NumberUtil;
import com.example.menhoo.toollibrary.common.utils.VibrateUtil;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import interfaces.IDownLoadListener;
import interfaces.IReturnObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mainUI.AppFragment;

import menhoo.com.i8officelibrary.R;

import model.DownloadDbModel;

import receiver.DownloadAddQueueReceiver;

import service.DownLoadService;

/**
 * Relies on the hosting activity for the download service, the download listener hook and the
 * download queue. In places it casts that activity to MyDownload to call refreshSdCurrSize.
 */
public class UploadList extends AppFragment {

    ListView listView;
    SwipeRefreshLayout swipeLayout;
    DownloadAdapter adapter;
    LinearLayout toolbarBottom;
    RelativeLayout toolbarTop;
    Button buttonCancel,buttonSelectAll,buttonDelete,buttonStartDownload,buttonStopDownload;
    TextView textViewEditTitle;
    /**
     * True while the toolbars are shown. In that state getView shows the check box instead of the
     * action button, row taps toggle selection, and downloadLoading skips its one-off redraw.
     */
    public boolean isSelectMode=false;
    /**
     * Lets downloadLoading call notifyDataSetChanged once per start or finish instead of on every
     * progress update. downloadStart and downloadFinish set it back to true, and the first
     * progress update outside select mode clears it.
     */
    public boolean isLoadingNotifyDataSetChanged=true;

    /**
     * Holds a row's child views. getView stores it as the row's plain tag, and every handler that
     * changes a row's icon or progress reads it back from there.
     */
    class ViewHolder{
        ImageView imageView;
        ImageView imageViewCheck;
        TextView textView;
        TextView textViewSize;
        LinearLayout linearLayoutCheck;
        LinearLayout linearLayoutBtn;
        ImageView imageButton;
        ProgressBar progress;
        TextView textViewCurrSize;
    }

    /**
     * Maps each record's URL to its single row view, which carries that row's selection and button
     * state in tags. Entries are removed only in delete and remove. The map outlives each adapter
     * that getData creates, so a reload reuses the rows already built for the same URLs.
     */
    Map<String,View> map=new HashMap<>();


    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Hooks the activity's download callbacks and creates the add-queue receiver before init runs.
     * Every callback does nothing until getData has built an adapter, which happens only when at
     * least one record is found.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContextView(R.layout.fragment_upload_list);
        // Each callback forwards only the URL, plus the sizes for progress, to the matching
        // adapter method; the intent and tag arguments are not used.
        getAppActivity().setDownLoadReceiverHandle(new IDownLoadListener() {
            @Override
            public void DownloadStart(Context context, Intent intent, String url, String tag) {
                if(adapter!=null)
                    adapter.downloadStart(url);
            }

            @Override
            public void DownloadLoading(Context context, Intent intent, String url, long totalSize, long currentSize, String tag) {
                if(adapter!=null) {
                    adapter.downloadLoading(url,currentSize,totalSize);
                }
            }

            @Override
            public void DownloadFinish(Context context, Intent intent, String url, String filePath, String tag) {
                if(adapter!=null) {
                    adapter.downloadFinish(url);
                }
            }

            @Override
            public void DownloadCancelled(Context context, Intent intent, String url, String tag) {
                if(adapter!=null)
                adapter.downloadCancelled(url);
            }

            @Override
            public void DownloadError(Context context, Intent intent, String url, String msg, String tag) {
                if(adapter!=null) {
                    // When the message equals the service's wifi-only constant, a toast first says
                    // downloads are allowed only over wifi. The row is then marked for retry like
                    // any other error.
                    if(msg.equals(DownLoadService.ONLY_WIFI_DOWNLOAD))
                        MessageUtil.showShortToast(context,"只能wifi下载");
                    adapter.downloadError(url);
                }
            }
        });
        // Registered in onResume and unregistered in onPause, so items queued elsewhere are picked
        // up only while this fragment is resumed.
        downloadAddQueueReceiver=new DownloadAddQueueReceiver() {
            @Override
            public void DownloadAddQueue(Context context, Intent intent, String url, String tag, String fileName, int fileSize) {
                // A URL that already has a row is ignored, so queuing a listed item again does not
                // duplicate it. A new URL is read from the database by its key and appended, and
                // any lookup failure is dropped silently.
                View v=map.get(url);
                if(v==null)
                {
                    try
                    {
                        DownloadDbModel item=getDB().findById(DownloadDbModel.class,url);
                        if(item!=null&&adapter!=null)
                            adapter.add(item);
                    }catch (Exception ex){

                    }
                }
            }
        };
    }
    private DownloadAddQueueReceiver downloadAddQueueReceiver;
    /**
     * Finds the views, wires the toolbar buttons and list gestures, leaves select mode and starts
     * the first load. An exception while wiring the buttons is logged, and the code after the try
     * block still runs.
     */
    @Override
    public void init() {
        super.init();
        //初始化控件
        try
        {
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        listView = (ListView) rootView.findViewById(R.id.listView);

        toolbarBottom = (LinearLayout) rootView.findViewById(R.id.toolbarBottom);
        toolbarTop = (RelativeLayout) rootView.findViewById(R.id.toolbarTop);
        buttonCancel = (Button) rootView.findViewById(R.id.buttonCancel);
        buttonSelectAll = (Button) rootView.findViewById(R.id.buttonSelectAll);
        buttonDelete = (Button) rootView.findViewById(R.id.buttonDelete);
        buttonStartDownload = (Button) rootView.findViewById(R.id.buttonStartDownload);
        buttonStopDownload = (Button) rootView.findViewById(R.id.buttonStopDownload);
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
                if(adapter!=null)
                    adapter.SelectAll();
            }
        });
        buttonStartDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter!=null) {
                    List<String> listUrl = adapter.getSelectUrl();
                    // getSelectUrl returns null rather than an empty list when nothing is
                    // selected, so both checks are needed before iterating.
                    if (listUrl != null && listUrl.size() != 0) {
                        for (String url : listUrl) {
                            try {
                                final DownloadDbModel item = getDB().findById(DownloadDbModel.class, url);
                                if (item != null) {
                                    // Each selected URL is looked up again in the database so the
                                    // queue gets the stored size. The callback switches that row
                                    // to the pause icon with the wait tag. A failure for one URL
                                    // is logged without stopping the rest.
                                    getAppActivity().addDownloadQueue(item.url, item.url, UIApplication.getAppDownLoadPath(context, item.url), NumberUtil.getFileSize_KB_MB_GB(item.size), new IReturnObject() {
                                        @Override
                                        public void returnResult(Object result) {
                                            View view = map.get(item.url);
                                            if (view != null) {
                                                ViewHolder viewHolder = ((ViewHolder) view.getTag());
                                                viewHolder.imageButton.setImageResource(R.mipmap.download_pause);
                                                viewHolder.imageButton.setTag(getString(R.string.wait));
                                            }
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                LogUtils.e("" + ex.getMessage());
                            }
                        }
                        // Hiding the toolbar also clears every selection flag, so the next long
                        // press starts from an empty selection.
                        hideToolBar();
                    }else{
                        MessageUtil.showShortToast(context,"请选择开始下载项");
                    }
                }
            }
        });
        buttonStopDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter!=null) {
                    List<String> listUrl = adapter.getSelectUrl();
                    if (listUrl != null && listUrl.size() != 0) {
                        // When getDownLoadService returns null, the selected rows are still reset
                        // to the play icon with the download tag, but nothing is cancelled.
                        DownLoadService downLoadService=getAppActivity().getDownLoadService();
                        for (String url : listUrl) {
                            View view = map.get(url);
                            if (view != null) {
                                ViewHolder viewHolder = ((ViewHolder) view.getTag());
                                viewHolder.imageButton.setImageResource(R.mipmap.download_play);
                                viewHolder.imageButton.setTag(getString(R.string.download));
                            }
                            if(downLoadService!=null)
                                downLoadService.cancelDownload(url);
                        }
                        hideToolBar();
                    }else{
                        MessageUtil.showShortToast(context,"请选择停止下载项");
                    }
                }
            }
        });
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapter!=null) {
                    List<DownloadDbModel> removeList=new ArrayList<>();
                    List<String> listUrl = adapter.getSelectUrl();
                    if (listUrl != null && listUrl.size() != 0) {
                        DownLoadService downLoadService=getAppActivity().getDownLoadService();
                        // For each selected URL the download is cancelled, the file at the
                        // record's path is deleted if it exists, and the record is collected for
                        // removal. An IOException from the deletion skips that record, leaving its
                        // row and database entry in place.
                        for (String url : listUrl) {
                            try {
                                if(downLoadService!=null)
                                downLoadService.cancelDownload(url);
                                DownloadDbModel downloadDbModel=adapter.getItem(url);
                                File deleteFile=new File(downloadDbModel.path);
                                if(deleteFile.exists()){
                                    FileUtil.deleteFile(deleteFile);
                                }
                                removeList.add(downloadDbModel);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Rows are dropped from the adapter and the map before the database rows
                        // are deleted. A DbException is only printed, and the list is redrawn
                        // either way.
                        if(removeList.size()>0) {
                            adapter.remove(removeList);
                            try {
                                getDB().deleteAll(removeList);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();
                        }
                        // Once no records are left, the toolbar is closed and getData reloads,
                        // which shows the empty view when the query finds no incomplete records.
                        if(adapter.getData().size()==0)
                        {
                            hideToolBar();
                            getData();
                        }
                        try
                        {
                            // The cast throws when the hosting activity is not a MyDownload, and
                            // the catch only logs it, so refreshSdCurrSize runs only for that
                            // activity.
                            MyDownload myDownload=((MyDownload)getAppActivity());
                            if(myDownload!=null) {
                                myDownload.refreshSdCurrSize();

                            }
                        }catch (Exception ex){
                            LogUtils.e(""+ex.getMessage());
                        }
                    }else{
                        MessageUtil.showShortToast(context,"请选择删除项");
                    }
                }
            }
        });

        }catch (Exception ex){
            LogUtils.e(""+ex.getMessage());
        }
        setTitleDisplay(false);
        hideToolBar();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DownloadDbModel item=(DownloadDbModel) parent.getAdapter().getItem(position);
                View v=map.get(item.url);
                // In select mode a tap only flips the row's flag and check icon in place and
                // recounts the title, without redrawing the whole list.
                if(isSelectMode)
                {
                    if(v!=null)
                    {
                        // Every row in the map gets this tag as false when it is built, so the
                        // unboxing cast finds a Boolean here.
                        boolean oldSelect=(boolean)v.getTag(R.id.checkBox);
                        boolean newSelect=false;
                        if(!oldSelect)
                            newSelect=true;
                        v.setTag(R.id.checkBox,newSelect);
                        ImageView imageViewCheck=((ImageView) v.findViewById(R.id.imageViewCheck));
                        if(newSelect)
                            imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                        else
                            imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);

                        List<String> list=adapter.getSelectUrl();
                        // The title reads as the count of selected items, with 0 when getSelectUrl
                        // returns null.
                        textViewEditTitle.setText("已选中"+(list==null?0:list.size())+"项");
                    }
                }else{
                    // Outside select mode the action follows the button's tag. Download or retry
                    // queues the item, and its callback shows pause with the wait tag. Pause or
                    // wait shows play with the download tag and cancels through the service when
                    // one is returned.
                    final ViewHolder viewHolder=((ViewHolder) v.getTag());
                    if(viewHolder.imageButton.getTag().toString().equalsIgnoreCase(getString(R.string.download))||viewHolder.imageButton.getTag().toString().equalsIgnoreCase(getString(R.string.retry)))
                    {
                        getAppActivity().addDownloadQueue(item.url, item.url, UIApplication.getAppDownLoadPath(context, item.url), NumberUtil.getFileSize_KB_MB_GB(item.size), new IReturnObject(){
                            @Override
                            public void returnResult(Object result) {
                                viewHolder.imageButton.setImageResource(R.mipmap.download_pause);
                                viewHolder.imageButton.setTag(getString(R.string.wait));
                            }
                        });
                    }else if(viewHolder.imageButton.getTag().toString().equalsIgnoreCase(getString(R.string.pause))||viewHolder.imageButton.getTag().toString().equalsIgnoreCase(getString(R.string.wait))) {
                        viewHolder.imageButton.setImageResource(R.mipmap.download_play);
                        viewHolder.imageButton.setTag(getString(R.string.download));
                        DownLoadService downLoadService=getAppActivity().getDownLoadService();
                        if(downLoadService!=null)
                        downLoadService.cancelDownload(item.url);
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final DownloadDbModel item=(DownloadDbModel) parent.getAdapter().getItem(position);
                VibrateUtil.vibrateShot(context);
                // The pressed row is flagged before showToolBar redraws the list, so it is already
                // checked when select mode appears.
                View v=map.get(item.url);
                if(v!=null) {
                    v.setTag(R.id.checkBox,true);
                    List<String> list=adapter.getSelectUrl();
                    textViewEditTitle.setText("已选中"+(list==null?0:list.size())+"项");
                    showToolBar();
                }
                // Returns true, so the long press is consumed and no item click follows it.
                return true;
            }
        });
        SwipeRefreshLayout.OnRefreshListener listener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        };
        swipeLayout.setOnRefreshListener(listener);
        // Posting defers setRefreshing to a later pass of the UI thread's queue. onRefresh is
        // called directly because setting the refreshing state in code does not invoke the
        // listener.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        listener.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.context.registerReceiver(downloadAddQueueReceiver,new IntentFilter(DownloadAddQueueReceiver.Action));
    }

    @Override
    public void onPause() {
        super.onPause();
        this.context.unregisterReceiver(downloadAddQueueReceiver);
    }

    /**
     * Clears the screen with hideAll, then queries off the UI thread for records whose isComplete
     * is false, ordered by updateTime. A non-empty result replaces the adapter, an empty one shows
     * the empty view, and a query error is only logged.
     */
    void getData()
    {
        hideAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Date startTime=new Date();
                try
                {
                    List<DownloadDbModel> list=getDB().findAll(Selector.from(DownloadDbModel.class).where("isComplete", "=", false).orderBy("updateTime"));
                    if(list!=null&&list.size()>0)
                    {
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The new adapter takes its rows from the map, so rows built
                                // earlier for the same URLs keep their button state and progress.
                                adapter=new DownloadAdapter(list);
                                listView.setAdapter(adapter);
                                swipeLayout.setRefreshing(false);
                            }
                        });

                    }else{
                        HandlerUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEmpty();
                            }
                        });
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                    LogUtils.e(""+ex.getMessage());
                }
                Date endTime=new Date();
                // Keeps the refresh spinner up for at least one second. A query taking 300 ms is
                // followed by a 700 ms sleep, one taking 1500 ms by no sleep, and the spinner is
                // then stopped on the UI thread.
                if(endTime.getTime()-startTime.getTime()<1000)
                {
                    try
                    {
                        Thread.sleep(1000-(endTime.getTime()-startTime.getTime()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                HandlerUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                });
            }
        }).start();

    }

    private void showToolBar()
    {
        toolbarTop.setVisibility(View.VISIBLE);
        toolbarBottom.setVisibility(View.VISIBLE);
        // Pull-to-refresh is disabled while selecting, so a reload cannot start during a
        // selection. The redraw swaps each row's action button for its check box.
        swipeLayout.setEnabled(false);
        isSelectMode=true;
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }
    /**
     * Public so other code can leave select mode. clearSelect resets the flag on every cached row
     * and redraws, which also brings the action buttons back.
     */
    public void hideToolBar()
    {
        toolbarTop.setVisibility(View.GONE);
        toolbarBottom.setVisibility(View.GONE);
        swipeLayout.setEnabled(true);
        isSelectMode=false;
        if(adapter!=null)
        adapter.clearSelect();
    }

    /**
     * Serves DownloadDbModel records from a list but takes its row views from the fragment's map,
     * keyed by URL. It reacts to download events by updating those rows in place.
     */
    class DownloadAdapter extends BaseAdapter {

        List<DownloadDbModel> data=null;

        public DownloadAdapter(){
            data=new ArrayList<DownloadDbModel>();
        }

        /**
         * Keeps the given list itself, so later add and remove calls change the caller's list too.
         */
        public DownloadAdapter(List<DownloadDbModel> data){
            this.data=data;
        }

        public void add(List<DownloadDbModel> data){
            if(this.data!=null) {
                this.data.addAll(data);
                notifyDataSetChanged();
            }
        }
        public void add(DownloadDbModel item){
            if(data!=null)
                {
                data.add(item);
                notifyDataSetChanged();
            }
        }
        /**
         * Removes the first record whose URL matches ignoring case, together with its map entry.
         * Breaking right after the removal stops the for-each loop from advancing its iterator
         * over the changed list, which would throw.
         */
        public void delete(String url)
        {
            if(data!=null)
            {
                for(DownloadDbModel item:data)
                {
                    if(item.url.equalsIgnoreCase(url))
                    {
                        data.remove(item);
                        if(map.containsKey(item.url))
                            map.remove(item.url);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        @Override
        public int getCount() {
            return this.data!=null?this.data.size():0;
        }

        @Override
        public DownloadDbModel getItem(int position) {
            return this.data!=null?this.data.get(position):null;
        }

        public List<DownloadDbModel> getData()
        {
            return this.data;
        }

        /**
         * Gets the records that getItem(String) returned, so removeAll is handed the same objects
         * held in the list. It does not redraw; the delete button calls notifyDataSetChanged
         * afterwards.
         */
        public void remove(List<DownloadDbModel> list) {
            for(DownloadDbModel item:list)
            {
                if(map.containsKey(item.url))
                    map.remove(item.url);
            }
            getData().removeAll(list);
        }

        /**
         * Linear search by URL ignoring case; returns null when data is null or no record matches.
         */
        public DownloadDbModel getItem(String url)
        {
            DownloadDbModel downloadDbModel=null;
            if(data!=null)
            {
                for(DownloadDbModel item:data)
                {
                    if(item.url.equalsIgnoreCase(url))
                    {
                        downloadDbModel=item;
                        break;
                    }
                }
            }
            return downloadDbModel;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * On start, the row shows the pause icon with the pause tag and the one-off progress
         * redraw is re-armed. refreshSdCurrSize is called when the activity is a MyDownload.
         * Events for URLs with no row are ignored.
         */
        public void downloadStart(String url)
        {
            View v=map.get(url);
            if(v!=null) {
                ViewHolder viewHolder = ((ViewHolder) v.getTag());
                viewHolder.imageButton.setImageResource(R.mipmap.download_pause);
                viewHolder.imageButton.setTag(getString(R.string.pause));
                isLoadingNotifyDataSetChanged=true;
                try
                {
                    MyDownload myDownload=((MyDownload)getAppActivity());
                    if(myDownload!=null)
                        myDownload.refreshSdCurrSize();
                }catch (Exception ex){
                    LogUtils.e(""+ex.getMessage());
                }
                notifyDataSetChanged();
            }
        }
        public void downloadLoading(String url,long currentSize,long totalSize)
        {
            View v=map.get(url);
            if(v!=null) {
                ViewHolder viewHolder = ((ViewHolder) v.getTag());
                // Float division gives the fraction before scaling. For example, 512 of 2048 bytes
                // gives 0.25 and a progress of 25, while 0 of 0 gives NaN, which the int cast
                // turns into 0.
                float val=currentSize/1f/totalSize;
                viewHolder.progress.setProgress((int)(val*100));
                viewHolder.textViewCurrSize.setText(NumberUtil.getFileSize_KB_MB_GB(currentSize));
                viewHolder.imageButton.setImageResource(R.mipmap.download_pause);
                viewHolder.imageButton.setTag(getString(R.string.pause));
                if(!isSelectMode&&isLoadingNotifyDataSetChanged) {
                    notifyDataSetChanged();
                    isLoadingNotifyDataSetChanged=false;
                }
                try
                {
                    MyDownload myDownload=((MyDownload)getAppActivity());
                    if(myDownload!=null)
                        myDownload.refreshSdCurrSize();
                }catch (Exception ex){
                    LogUtils.e(""+ex.getMessage());
                }
            }
        }
        /**
         * Removes the finished record and shows the empty view when none are left. On a MyDownload
         * activity it also calls refreshSdCurrSize and setRefreshDownloadList(true). No cached row
         * is needed, since delete searches the records themselves.
         */
        public void downloadFinish(String url)
        {
            View v=map.get(url);
            isLoadingNotifyDataSetChanged=true;
            delete(url);
            if(data==null||data.size()==0)
            {
                showEmpty();
            }
            try
            {
                MyDownload myDownload=((MyDownload)getAppActivity());
                if(myDownload!=null) {
                    myDownload.refreshSdCurrSize();
                    myDownload.setRefreshDownloadList(true);
                }
            }catch (Exception ex){
                LogUtils.e(""+ex.getMessage());
            }
        }
        /**
         * Cancel and error both show the play icon and differ only in the tag: download after a
         * cancel, retry after an error. A row tap treats both tags alike and queues the item
         * again.
         */
        public void downloadCancelled(String url)
        {
            View v=map.get(url);
            if(v!=null) {
                ViewHolder viewHolder = ((ViewHolder) v.getTag());
                viewHolder.imageButton.setImageResource(R.mipmap.download_play);
                viewHolder.imageButton.setTag(getString(R.string.download));
                notifyDataSetChanged();
            }
        }
        public void downloadError(String url)
        {
            View v=map.get(url);
            if(v!=null) {
                ViewHolder viewHolder = ((ViewHolder) v.getTag());
                viewHolder.imageButton.setImageResource(R.mipmap.download_play);
                viewHolder.imageButton.setTag(getString(R.string.retry));
                notifyDataSetChanged();
            }
        }

       /**
        * Resets the flag on every cached row, including rows off screen, then redraws so the
        * visible check icons update.
        */
       public void clearSelect(){
           for(View v:map.values())
           {
               v.setTag(R.id.checkBox,false);
           }
           notifyDataSetChanged();
       }

        /**
         * Builds the row of every item not shown yet, so items off screen are selected too.
         */
        public void SelectAll() {
            // Called with a null convert view, getView returns the cached row or builds and caches
            // a new one. After this loop every record has a flagged row in the map, so
            // getSelectUrl counts them all.
            for(int i=0;i<getCount();i++)
            {
                getView(i,null,listView).setTag(R.id.checkBox,true);
            }
            notifyDataSetChanged();
        }

        /**
         * Collects URLs from the map, not from data, so their order follows the HashMap rather
         * than the list. Returns null instead of an empty list when nothing is selected.
         */
        public List<String> getSelectUrl(){
            List<String> list=new ArrayList<String>();
            for(String key:map.keySet())
            {
                View v=map.get(key);
                boolean isSelect=(boolean)v.getTag(R.id.checkBox);
                if(isSelect)
                    list.add(key);
            }
            return list.size()>0?list:null;
        }

        /**
         * Ignores the recycled view passed in. The row for a URL is inflated once, stored in the
         * map and returned for every later request, so each row keeps its own progress, button tag
         * and flag across scrolling and reloads.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DownloadDbModel item=getItem(position);
            final ViewHolder viewHolder;
            if(!map.containsKey(item.url))
            {
                convertView=getLayoutInflater().inflate(R.layout.fragment_upload_list_item,null);
                viewHolder=new ViewHolder();
                viewHolder.imageView=((ImageView)convertView.findViewById(R.id.imageView));
                viewHolder.imageViewCheck=((ImageView)convertView.findViewById(R.id.imageViewCheck));
                viewHolder.textView=((TextView)convertView.findViewById(R.id.textView));
                viewHolder.textViewSize=((TextView)convertView.findViewById(R.id.textViewSize));
                viewHolder.linearLayoutCheck=((LinearLayout)convertView.findViewById(R.id.linearLayoutCheck));
                viewHolder.linearLayoutBtn=((LinearLayout)convertView.findViewById(R.id.linearLayoutBtn));
                viewHolder.imageButton=((ImageView)convertView.findViewById(R.id.imageButton));

                viewHolder.textViewCurrSize=((TextView)convertView.findViewById(R.id.textViewCurrSize));
                viewHolder.progress=((ProgressBar)convertView.findViewById(R.id.progress));
                // A status of stop starts the row on play with the download tag, and start puts it
                // on pause with the wait tag. Any other status leaves the button's image and tag
                // as inflated.
                if(item.status.equalsIgnoreCase("stop"))
                {
                    viewHolder.imageButton.setImageResource(R.mipmap.download_play);
                    viewHolder.imageButton.setTag(getString(R.string.download));
                }else if(item.status.equalsIgnoreCase("start"))
                {
                    viewHolder.imageButton.setImageResource(R.mipmap.download_pause);
                    viewHolder.imageButton.setTag(getString(R.string.wait));
                }
                // Initial progress comes from the stored counters; for example, 300 of 1200 bytes
                // gives 25.
                viewHolder.progress.setProgress((int)((item.currDownloadSize/1f/item.size)*100));
                viewHolder.textViewCurrSize.setText(NumberUtil.getFileSize_KB_MB_GB(item.currDownloadSize));
                viewHolder.progress.setMax(100);

                convertView.setTag(viewHolder);
                // Each new row starts unselected, and the record's path is kept under the query
                // id.
                convertView.setTag(R.id.checkBox,false);
                convertView.setTag(R.id.query,item.path);

                map.put(item.url,convertView);
            }else{
                convertView=map.get(item.url);
                viewHolder=((ViewHolder)convertView.getTag());
            }
            // These lines also run for cached rows, so the icon, name, size and select-mode layout
            // are refreshed on every redraw, while progress is left to the download callbacks.
            viewHolder.imageView.setImageResource(AndroidFileUtil.getFileIconRID(item.name));
            if(isSelectMode)
            {
                viewHolder.linearLayoutCheck.setVisibility(View.VISIBLE);
                viewHolder.linearLayoutBtn.setVisibility(View.GONE);
                boolean isSelect=(boolean)convertView.getTag(R.id.checkBox);
                if(isSelect)
                    viewHolder.imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                else
                    viewHolder.imageViewCheck.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
            }else{
                viewHolder.linearLayoutCheck.setVisibility(View.GONE);
                viewHolder.linearLayoutBtn.setVisibility(View.VISIBLE);
            }
            viewHolder.textView.setText(item.name);
            viewHolder.textViewSize.setText(NumberUtil.getFileSize_KB_MB_GB(item.size));

            return convertView;
        }

    }
}
