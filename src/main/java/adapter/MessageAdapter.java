/*
 * Feeds a RecyclerView chat screen from a list of IMMessageDBModel rows. For each row it picks a
 * view type from MessageType, SenderType and whether SenderID is the logged-in user, then inflates
 * a left, right, file or system layout for that type. getItemViewType, onCreateViewHolder and the
 * ImViewHolder constructor must agree, because the holder looks up only its own type's views and
 * onBindViewHolder touches only those. The add methods keep the list ordered by CreateTime and
 * rerun refreshTime, which sets each row's isShowTime flag. Upload progress, download state,
 * resend buttons and image previews come from each row's Progress and SendStatus, and clicks reach
 * the screen through two listener interfaces.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import application.AppApplication;
import application.HttpUrlConstant;
import application.UIApplication;

import com.example.menhoo.toollibrary.common.helper.AndroidFileUtil;
import com.example.menhoo.toollibrary.common.utils.AndroidUtil;
import com.example.menhoo.toollibrary.common.utils.BitmapUtil;
import com.example.menhoo.toollibrary.common.utils.FileUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.LogUtils;
import com.zejian.emotionkeyboard.utils.SpanStringUtils;

import custom.ScaleImagesActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import menhoo.com.i8officelibrary.R;

import model.DownloadDbModel;
import model.IMFileModel;
import model.IMMessageDBModel;
import model.ImageInfo;

/**
 * No method here synchronizes on the list, and RecyclerView requires the adapter's data and its
 * notify calls to change on the main thread.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ImViewHolder> {
    private Context context;
    private String Type = "group";// 默认群聊
    /**
     * The rows in display order, where the index is the adapter position. After
     * add(IMMessageDBModel) or add(List) it is sorted by CreateTime ascending.
     */
    private List<IMMessageDBModel> list;
    private OnItemClickLitener mOnItemClickLitener;
    private OnSendAginLitener mOnSendAginLitener;
    private LayoutInflater inflater;
    /**
     * Static, so one value is shared by every MessageAdapter instance. refreshTime reseeds it from
     * the first row on each pass, so it carries state only within a pass and afterwards holds the
     * time of the last labelled row.
     */
    public static Date lastShownTime = null;
    /**
     * Loads avatars, image thumbnails and local upload previews, with its disk cache under the
     * path UIApplication.getAppCachePath returns.
     */
    BitmapUtils bitmapUtils = null;
    /**
     * Read in minutes: refreshTime compares gaps against (60 * 1000) * Minute milliseconds, so 3
     * gives 180000 ms.
     */
    int Minute = 3;// 显示时间的间隔
    /**
     * Each constant's ordinal is the integer view type passed between getItemViewType,
     * onCreateViewHolder and ImViewHolder, so inserting or reordering constants changes those ids.
     * getItemViewType never returns None, Voice or VoiceOther by name, but None (ordinal 0) is
     * what the default getItemViewType returns.
     */
    public enum ITEM_TYPE {
        None, // 0
        System, // 1
        Text, // 2
        Image, // 3
        File, // 4
        Voice, // 5
        UploadImg,// 6
        UploadFile, // 7
        Download, // 8
        TextOther, // 9
        ImageOther, // 10
        FileOther, // 11
        VoiceOther, // 12
    }


    /**
     * Starts with an empty ArrayList; rows arrive through the add methods.
     */
    public MessageAdapter(Context context,String IMType) {
        this.Type = IMType;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        list = new ArrayList<IMMessageDBModel>();
        bitmapUtils = new BitmapUtils(context,UIApplication.getAppCachePath(context));
    }
    /**
     * Stores the given list itself rather than a copy, so changes made through this adapter and
     * through the caller's reference are the same changes. The list is not sorted or time-flagged
     * until an add method or refreshTime runs.
     */
    public MessageAdapter(Context context,String IMType, List<IMMessageDBModel> data) {
        this.Type = IMType;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        list = data;
        bitmapUtils = new BitmapUtils(context,UIApplication.getAppCachePath(context));
    }

    /**
     * Must be set before rows are bound, since onBindViewHolder attaches click and long-click
     * handlers only when this listener is non-null at bind time.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Read when the resend button is tapped, not when the row is bound, so it may be set after
     * binding; while it is null the button does nothing.
     */
    public void setmOnSendAginLitener(OnSendAginLitener mOnSendAginLitener) {
        this.mOnSendAginLitener = mOnSendAginLitener;
    }

    /**
     * Both calls receive the row view and the layout position read from the holder at the moment
     * the event fires.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
    /**
     * onSendTextAgin is raised from failed own text rows; onSendImageAgin is raised from both
     * failed image uploads and failed file uploads.
     */
    public interface OnSendAginLitener {
        void onSendTextAgin(int position);

        void onSendImageAgin(int position);
    }

    /**
     * Orders rows in place by CreateTime ascending. Collections.sort is stable, so rows with equal
     * times keep their earlier relative order; a null CreateTime throws NullPointerException once
     * it is compared.
     */
    public void sort(){
        Collections.sort(list, new Comparator<IMMessageDBModel>() {
            @Override
            public int compare(IMMessageDBModel lhs, IMMessageDBModel rhs) {
                // Date.compareTo gives negative, zero or positive by millisecond value, so earlier
                // messages come first.
                return lhs.CreateTime.compareTo(rhs.CreateTime);
            }
        });
    }
    /**
     * Sort may move the new item anywhere and change the time flags of the rows after it, so
     * every row is rebound. The size logs show the count before and after the add.
     */
    public void add(IMMessageDBModel item) {
        LogUtils.e("this.list.size():" + this.list.size());
        this.list.add(item);
        sort();
        refreshTime();
        LogUtils.e("this.list.size() getItemCount:" + this.getItemCount());
        notifyDataSetChanged();
    }

    public void add(List<IMMessageDBModel> data) {
        // Sorted in, the new items need not form one range, so every row is rebound.
        list.addAll(data);
        sort();
        refreshTime();
        notifyDataSetChanged();
    }

    /**
     * Inserts without sorting, so the caller must pass rows that already belong at position in
     * time order. position must lie between 0 and the current size, or List.addAll throws
     * IndexOutOfBoundsException.
     */
    public void add(int position, List<IMMessageDBModel> data) {
        list.addAll(position, data);
        refreshTime();
        // Announces exactly data.size() new rows starting at position, so RecyclerView shifts the
        // existing rows instead of rebinding the whole list.
        notifyItemRangeInserted(position, data.size());
    }
    /**
     * Walks the list once in order and sets isShowTime: the first row always shows its time, and a
     * later row shows it only when it is more than Minute minutes after the last row that showed
     * one. With Minute 3 and rows at 10:00, 10:02, 10:04 and 10:05, the flags are shown, hidden,
     * shown (4 minutes after 10:00) and hidden (1 minute after 10:04). A null or empty list is
     * left unchanged.
     */
    public void refreshTime(){
        int i=0;
        if(list != null && list.size() > 0){
            for (IMMessageDBModel item : list) {
                // i counts rows, so only the first row takes this branch, and it seeds
                // lastShownTime for the rest of the pass.
                if(i==0){
                    item.isShowTime = true;
                    lastShownTime= item.CreateTime;
                }else{
                    // The test is strictly greater, so a row exactly Minute minutes after the last
                    // labelled one stays hidden. The gap is measured from the last labelled row,
                    // not the previous row, so messages one minute apart still get a label every
                    // four minutes.
                    if(item.CreateTime.getTime() - lastShownTime.getTime() > (60 * 1000) * Minute){
                        item.isShowTime = true;
                        lastShownTime = item.CreateTime;
                    }else{
                        item.isShowTime = false;
                    }
                }
                i++;
            }
        }
    }
    /**
     * Returns the live list, not a copy, so changes made through it skip sorting, refreshTime and
     * the notify calls.
     */
    public List<IMMessageDBModel> getData(){
        return list;
    }
    public IMMessageDBModel getItem(int position){
        return list.get(position);
    }
    /**
     * Linear scan matching ID case-insensitively, where the first match wins. It returns null when
     * nothing matches, including when id is null; a row whose own ID is null throws
     * NullPointerException.
     */
    public IMMessageDBModel getItem(String id){
        for (IMMessageDBModel item : list) {
            if(item.ID.equalsIgnoreCase(id)){
                return  item;
            }
        }
        return  null;
    }
    /**
     * Same lookup as getItem(String), but on UID.
     */
    public IMMessageDBModel getItemByUID(String uid){
        for (IMMessageDBModel item : list) {
            if(item.UID.equalsIgnoreCase(uid)){
                return  item;
            }
        }
        return  null;
    }
    /**
     * Returns the index of the first row whose UID matches ignoring case, or -1 when none does,
     * for example on an empty list.
     */
    public int getPositionByUID(String uid){
        int i = 0;
        for (IMMessageDBModel item : list) {
            if(item.UID.equalsIgnoreCase(uid)){
                return  i;
            }
            i++;
        }
        return  -1;
    }

    /**
     * Removes only the first matching row and calls neither refreshTime nor any notify method, so
     * the caller must tell the RecyclerView itself.
     */
    public void deleteByUID(String uid) {
        for (IMMessageDBModel item : list) {
            if (item.UID.equalsIgnoreCase(uid)) {
                // The break right after removal matters: continuing a for-each over an ArrayList
                // that remove has changed makes its iterator throw
                // ConcurrentModificationException.
                list.remove(item);
                break;
            }
        }
    }

    /**
     * Own messages and image uploads get the right-hand layout, and others' messages the left-hand
     * one. Files and file uploads get the file layouts, and system notices the system layout. Any
     * other type, including None, Download, Voice and VoiceOther, falls back to the right-hand
     * layout.
     */
    public ImViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == ITEM_TYPE.Text.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_right,
                    parent, false);
        } else if (viewType == ITEM_TYPE.TextOther.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_left,
                    parent, false);
        } else if (viewType == ITEM_TYPE.Image.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_right,
                    parent, false);
        } else if (viewType == ITEM_TYPE.ImageOther.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_left,
                    parent, false);
        } else if (viewType == ITEM_TYPE.File.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_file_right,
                    parent, false);
        } else if (viewType == ITEM_TYPE.FileOther.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_file_left,
                    parent, false);
        } else if (viewType == ITEM_TYPE.System.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_system,
                    parent, false);
        } else if (viewType == ITEM_TYPE.UploadImg.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_right,
                    parent, false);
        } else if (viewType == ITEM_TYPE.UploadFile.ordinal()) {
            view = inflater.inflate(R.layout.im_details_adapter_item_file_right,
                    parent, false);
        } else {
            view = inflater.inflate(R.layout.im_details_adapter_item_right,
                    parent, false);
        }
        // Passing viewType lets the holder look up only the views that this type's bind branch
        // uses.
        return new ImViewHolder(view, viewType);
    }

    /**
     * Branches on MessageType in the same order getItemViewType does, and each branch touches only
     * the holder fields looked up for the matching view type. A row whose MessageType matches no
     * branch, or a File row without file info, gets only the time label.
     */
    public void onBindViewHolder(final ImViewHolder holder,final int position) {
        final IMMessageDBModel item = list.get(position);
        // Builds the avatar URL by passing the sender's SenderID as emplid to the photo page,
        // through HttpUrlConstant. Every branch except system text loads it into imageViewUser,
        // and the upload branches load it only under their reload rule.
        Map<String,String> parm = new HashMap<>();
        parm.put("emplid", item.SenderID);
        final String imgUserUrl = HttpUrlConstant.getWebSiteFullUrl(
                "Apps/People/Shared/do_ShowPhoto.aspx?tag=logo", parm);

        // Every view type looks up textViewTime, so this runs for all rows. Visibility is set in
        // both cases because a recycled view keeps the state of the row it showed before.
        if(item.isShowTime){
            try {
                holder.textViewTime.setText(item.CreateTimeToString);
                holder.textViewTime.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                LogUtils.e(""+e.getMessage());
            }
        }else{
            holder.textViewTime.setVisibility(View.GONE);
        }

        // The handlers read getLayoutPosition when the click happens rather than capturing
        // position, so they report the row's current place even after inserts above it have
        // shifted it without a rebind.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        // Text rows split three ways: system notices show DecContext as plain text, own messages
        // get emotion spans and send status, and others' messages get emotion spans plus the
        // sender name in group chats.
        if (item.MessageType.equalsIgnoreCase("Text")) {
            if (item.SenderType.equalsIgnoreCase("System")) {
                holder.textViewContext.setText(item.DecContext);
            }else if (item.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                holder.textViewContext.setText(SpanStringUtils.getEmotionContent(1,context, holder.textViewContext,item.DecContext));
                bitmapUtils.display(holder.imageViewUser,imgUserUrl);
                holder.linearLayoutPercent.setVisibility(View.GONE);
                holder.relativeLayoutImage.setVisibility(View.GONE);
                // SendStatus "0" hides the whole status area, "1" shows the spinner without the
                // resend button, and "2" shows the resend button without the spinner.
                if (item.SendStatus.equalsIgnoreCase("0")) {
                    holder.linearLayoutBtn.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imgBtnAgin.setVisibility(View.GONE);
                } else if (item.SendStatus.equalsIgnoreCase("1")) {
                    holder.linearLayoutBtn.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.imgBtnAgin.setVisibility(View.GONE);
                } else if (item.SendStatus.equalsIgnoreCase("2")) {
                    holder.linearLayoutBtn.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.imgBtnAgin.setVisibility(View.VISIBLE);
                    // A new listener is set on each bind, replacing the one left from the row this
                    // view showed before.
                    holder.imgBtnAgin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnSendAginLitener != null) {
                                int pos = holder.getLayoutPosition();
                                mOnSendAginLitener.onSendTextAgin(pos);
                            }
                        }
                    });
                }
            } else {

                // Type is the chat kind given to the constructor, and its case does not matter, so
                // "Group" also shows sender names.
                if(Type.toLowerCase().equalsIgnoreCase("group")){
                    holder.textViewName.setVisibility(View.VISIBLE);
                    holder.textViewName.setText(item.SenderName);
                }else{
                    holder.textViewName.setVisibility(View.GONE);
                }
                holder.textViewContext.setText(SpanStringUtils.getEmotionContent(1,context, holder.textViewContext,item.DecContext));
                bitmapUtils.display(holder.imageViewUser,imgUserUrl);
                holder.relativeLayoutImage.setVisibility(View.GONE);
            }
        } else if (item.MessageType.equalsIgnoreCase("File")) {
            // A File row with file info is drawn as a picture when BitmapUtil.isImage accepts its
            // Ext and as a file card otherwise, the same split getItemViewType makes.
            final IMFileModel fileModel = item.getFileInfo();
            if (fileModel != null) {
                // Both URLs below point at the same download handler with attid and fileName. The
                // list thumbnail adds width 300 and imgLevel 90, while the one opened in
                // ScaleImagesActivity has neither.
                if(BitmapUtil.isImage(fileModel.Ext)){

                    Map<String,String> parmImg = new HashMap<>();
                    parmImg.put("attid", fileModel.ID);
                    parmImg.put("fileName", URLEncoder.encode(fileModel.Name));
                    parmImg.put("width", "300");
                    parmImg.put("imgLevel", "90");
                    final String imgUrl = HttpUrlConstant.getWebSiteFullUrl(
                            "/Frame/Push/Download.ashx", parmImg);
                    // URLEncoder.encode with one argument uses the platform default charset for
                    // the file name.
                    Map<String,String> parmImg2 = new HashMap<>();
                    parmImg2.put("attid", fileModel.ID);
                    parmImg2.put("fileName", URLEncoder.encode(fileModel.Name));
                    final String imgUrl2 = HttpUrlConstant.getWebSiteFullUrl(
                            "/Frame/Push/Download.ashx", parmImg2);
                    holder.imageViewContext.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it=new Intent(context, ScaleImagesActivity.class);
                            it.putExtra("imageInfo",new ImageInfo(fileModel.Name,imgUrl2));
                            context.startActivity(it);
                        }
                    });

                    // The frame starts at 200 by 266 dp and is then set to two thirds of
                    // fileModel.Info's Width and Height. If Info is missing or that step throws,
                    // the catch keeps the default frame. For example, Width 300 and Height 600
                    // give (300/3)*2 = 200 by (600/3)*2 = 400 dp.
                    ViewGroup.LayoutParams params=holder.relativeLayoutImage.getLayoutParams();
                    params.width = AndroidUtil.dp2px(context, 200); //设置params的width的值
                    params.height = AndroidUtil.dp2px(context, 266);

                    try {
                        params.width = AndroidUtil.dp2px(context, (fileModel.Info.Width / 3) * 2); //设置params的width的值
                        params.height = AndroidUtil.dp2px(context, (fileModel.Info.Height / 3) * 2);
                    } catch (Exception e) {
                    }
                    holder.relativeLayoutImage.setLayoutParams(params);
                    // Own pictures hide the text and the status button area, while others'
                    // pictures show the sender name only in group chats.
                    if (item.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                        holder.textViewContext.setVisibility(View.GONE);
                        bitmapUtils.display(holder.imageViewUser,imgUserUrl);
                        holder.linearLayoutPercent.setVisibility(View.GONE);
                        holder.relativeLayoutImage.setVisibility(View.VISIBLE);
                        holder.linearLayoutBtn.setVisibility(View.GONE);
                        bitmapUtils.display(holder.imageViewContext,imgUrl);
                    }else{

                        if(Type.toLowerCase().equalsIgnoreCase("group")){
                            holder.textViewName.setVisibility(View.VISIBLE);
                            holder.textViewName.setText(item.SenderName);
                        }else{
                            holder.textViewName.setVisibility(View.GONE);
                        }

                        holder.textViewContext.setVisibility(View.GONE);
                        bitmapUtils.display(holder.imageViewUser,imgUserUrl);
                        holder.relativeLayoutImage.setVisibility(View.VISIBLE);
                        bitmapUtils.display(holder.imageViewContext,imgUrl);
                    }

                }else {
                    // Non-image files show an icon chosen from the extension, the name and a size
                    // formatted by FileUtil, for both own and others' rows.
                    if (item.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID)) {
                        bitmapUtils.display(holder.imageViewUser,imgUserUrl);
                        holder.imageViewFile.setImageResource(AndroidFileUtil.getFileIconRIDFileExt(fileModel.Ext));
                        holder.textViewFileName.setText(fileModel.Name);
                        holder.textViewFileSize.setText(FileUtil.formatFileSizeToString(fileModel.Size));
                        holder.progressBarDownload.setVisibility(View.GONE);
                        holder.linearLayoutBtn.setVisibility(View.GONE);
                    }else{
                        if(Type.toLowerCase().equalsIgnoreCase("group")){
                            holder.textViewName.setVisibility(View.VISIBLE);
                            holder.textViewName.setText(item.SenderName);
                        }else{
                            holder.textViewName.setVisibility(View.GONE);
                        }
                        bitmapUtils.display(holder.imageViewUser,imgUserUrl);
                        holder.imageViewFile.setImageResource(AndroidFileUtil.getFileIconRIDFileExt(fileModel.Ext));
                        holder.textViewFileName.setText(fileModel.Name);
                        holder.textViewFileSize.setText(FileUtil.formatFileSizeToString(fileModel.Size));
                        holder.progressBarDownload.setVisibility(View.GONE);
                    }
                    // Progress 0 or 100 means no download bar is drawn, and the label comes from
                    // the DownloadDbModel row whose tag equals this message's UID. A complete row
                    // gives the open label, an incomplete one the resume label, and no row the
                    // plain download label. Any other Progress is drawn on progressBarDownload as
                    // a percentage.
                    if (item.Progress == 0 || item.Progress == 100) {
                        holder.progressBarDownload.setVisibility(View.GONE);
                        try {
                            // Runs a database query during binding for each such row; a failure is
                            // logged and the status label is not set.
                            DownloadDbModel downloadDbModel =  UIApplication.getDB().findFirst(Selector.from(DownloadDbModel.class).where("tag", "=", item.UID));
                            if(downloadDbModel!=null){
                                if(downloadDbModel.isComplete){
                                    holder.textViewFileStatus.setText("打开");
                                }else{
                                    holder.textViewFileStatus.setText("继续下载");
                                }
                            }else{
                                holder.textViewFileStatus.setText("下载");
                            }
                        } catch (Exception e) {
                            LogUtils.e(""+e.getMessage());
                        }

                    }else{
                        // Progress is cast to int against a maximum of 100.
                        holder.progressBarDownload.setVisibility(View.VISIBLE);
                        holder.progressBarDownload.setMax(100);
                        holder.progressBarDownload.setProgress((int)item.Progress);
                        holder.textViewFileStatus.setText("下载中");
                    }
                }

            }else{
                super.getItemViewType(position);
            }
        } else if (item.MessageType.equalsIgnoreCase("UploadImg")) {
            // Image upload rows are drawn from the local file whose path is DecContext, in a fixed
            // 200 by 266 dp frame.
            ViewGroup.LayoutParams params=holder.relativeLayoutImage.getLayoutParams();
            params.width = AndroidUtil.dp2px(context, 200); //设置params的width的值
            params.height = AndroidUtil.dp2px(context, 266);
            holder.relativeLayoutImage.setLayoutParams(params);
            holder.textViewContext.setVisibility(View.GONE);
            holder.relativeLayoutImage.setVisibility(View.VISIBLE);
            holder.linearLayoutBtn.setVisibility(View.GONE);

            // The preview and avatar are loaded only at Progress 0 or while the image view is
            // still empty, so rebinding the same row with a higher Progress does not load the
            // image again.
            if(item.Progress==0 || holder.imageViewContext.getDrawable() == null){
                bitmapUtils.display(holder.imageViewUser,imgUserUrl);
                bitmapUtils.display(holder.imageViewContext,"file://"
                        + item.DecContext);
            }

            // With SendStatus "1" the percent overlay shows Progress, for example "45%", until it
            // reaches 100. At 100 the overlay hides and a tap opens the local file in
            // ScaleImagesActivity. With "2" the overlay hides and the resend button raises
            // onSendImageAgin.
            if (item.SendStatus.equalsIgnoreCase("1")) {
                holder.linearLayoutPercent.setVisibility(View.VISIBLE);
                if (item.Progress == 100) {
                    holder.linearLayoutPercent.setVisibility(View.GONE);
                    holder.imageViewContext
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it=new Intent(context, ScaleImagesActivity.class);
                                    it.putExtra("imageInfo",new ImageInfo("","file://" + item.DecContext));
                                    context.startActivity(it);
                                }
                            });
                } else {
                    holder.textViewPercent.setText(item.Progress + "%");
                }
            } else if (item.SendStatus.equalsIgnoreCase("2")) {
                holder.linearLayoutPercent.setVisibility(View.GONE);
                holder.linearLayoutBtn.setVisibility(View.VISIBLE);
                holder.imgBtnAgin.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.imgBtnAgin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSendAginLitener != null) {
                            int pos = holder.getLayoutPosition();
                            mOnSendAginLitener.onSendImageAgin(pos);
                        }
                    }
                });
            }
        } else if (item.MessageType.equalsIgnoreCase("UploadFile")) {

            // Same reload rule as image upload rows, applied only to the avatar.
            if(item.Progress==0 || holder.imageViewUser.getDrawable() == null){
                bitmapUtils.display(holder.imageViewUser,imgUserUrl);
            }
            // For uploads DecContext holds the local path, whose suffix picks the icon; the shown
            // name comes from SenderName.
            holder.imageViewFile.setImageResource(AndroidFileUtil
                    .getFileIconRIDFileExt(AndroidFileUtil.getSuffix(item.DecContext)));
            holder.textViewFileName.setText(item.SenderName);
            // Context must hold a whole number, or Long.parseLong throws NumberFormatException
            // during binding.
            holder.textViewFileSize.setText(FileUtil
                    .formatFileSizeToString(Long.parseLong(item.Context)));
            holder.progressBarDownload.setVisibility(View.GONE);
            holder.linearLayoutBtn.setVisibility(View.GONE);
            holder.textViewFileStatus.setText("上传");

            // The row starts with the upload label and a hidden bar. SendStatus "1" shows the bar
            // with Progress until 100, when the upload-complete label appears and a tap on the
            // content opens the local file through AndroidFileUtil.openFile. "2" shows the failed
            // label and a resend button that raises onSendImageAgin, the same callback image
            // uploads use.
            if (item.SendStatus.equalsIgnoreCase("1")) {
                holder.progressBarDownload.setVisibility(View.VISIBLE);
                if (item.Progress == 100) {
                    holder.progressBarDownload.setVisibility(View.GONE);
                    holder.textViewFileStatus.setText("上传完成");
                    holder.linearLayoutContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String path = item.DecContext;
                            context.startActivity(AndroidFileUtil.openFile(path));
                        }
                    });
                } else {
                    holder.progressBarDownload.setMax(100);
                    holder.progressBarDownload.setProgress((int)item.Progress);
                    holder.textViewFileStatus.setText("上传中");
                }
            } else if (item.SendStatus.equalsIgnoreCase("2")) {
                holder.linearLayoutBtn.setVisibility(View.VISIBLE);
                holder.imgBtnAgin.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.textViewFileStatus.setText("上传失败");
                holder.imgBtnAgin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnSendAginLitener != null) {
                            int pos = holder.getLayoutPosition();
                            mOnSendAginLitener.onSendImageAgin(pos);
                        }
                    }
                });
            }
        }
    }

    /**
     * Counts the live list, so rows added to it elsewhere are counted even before any notify call.
     */
    public int getItemCount() {
        return list.size();
    }

    /**
     * The layout choice here must match the branch onBindViewHolder takes for the same item.
     * ImViewHolder only looks up the views for the returned type, and the others stay null. Own
     * messages are those whose SenderID equals AppApplication.getLoginUser().EmplID, ignoring case.
     */
    public int getItemViewType(int position) {
        // position must be a valid index, or list.get throws IndexOutOfBoundsException.
        IMMessageDBModel item = list.get(position);
        if (item.MessageType.equalsIgnoreCase("Text")) {
            if (item.SenderType.equalsIgnoreCase("System")) {
                return ITEM_TYPE.System.ordinal();
            } else {
            return item.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID) ? ITEM_TYPE.Text
                    .ordinal() : ITEM_TYPE.TextOther.ordinal();
            }
        } else if (item.MessageType.equalsIgnoreCase("File")) {
            final IMFileModel fileModel = item.getFileInfo();
            if (fileModel != null) {
                return BitmapUtil.isImage(fileModel.Ext)?(item.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID) ? ITEM_TYPE.Image
                        .ordinal() : ITEM_TYPE.ImageOther.ordinal()): (item.SenderID.equalsIgnoreCase(AppApplication.getLoginUser().EmplID) ? ITEM_TYPE.File
                        .ordinal() : ITEM_TYPE.FileOther.ordinal()) ;
            }else{
                // A File row without file info falls through to the default type returned at the
                // end, ordinal 0, which gets the right-hand layout and a holder with only
                // textViewTime.
                super.getItemViewType(position);
            }
        } else if (item.MessageType.equalsIgnoreCase("UploadImg")) {
            return ITEM_TYPE.UploadImg.ordinal();
        } else if (item.MessageType.equalsIgnoreCase("UploadFile")) {
            return ITEM_TYPE.UploadFile.ordinal();
        } else if (item.MessageType.equalsIgnoreCase("Download")) {
            // Download rows get their own id but no dedicated layout, only textViewTime in the
            // holder, and no branch in onBindViewHolder.
            return ITEM_TYPE.Download.ordinal();
        } else {
            // Any other MessageType is logged with its position and falls through to the default
            // type.
            LogUtils.e("position:" + position);
        }
        return super.getItemViewType(position);
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    class ImViewHolder extends RecyclerView.ViewHolder {

        /**
         * Leaves every view field null; onCreateViewHolder uses the two-argument form.
         */
        public ImViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up by id only the views that the bind branch for viewType uses. Any field not
         * listed for a type stays null, so binding code must not touch it for that type.
         */
        public ImViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == ITEM_TYPE.Text.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.textViewContext = (TextView) itemView
                        .findViewById(R.id.textViewContext);
                this.textViewPercent = (TextView) itemView
                        .findViewById(R.id.textViewPercent);
                this.relativeLayoutImage = (RelativeLayout) itemView
                        .findViewById(R.id.relativeLayoutImage);
                this.imageViewContext = (ImageView) itemView
                        .findViewById(R.id.imageViewContext);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.linearLayoutPercent = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutPercent);
                this.linearLayoutBtn = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutBtn);
                this.imgBtnAgin = (ImageButton) itemView
                        .findViewById(R.id.imgBtnAgin);
                this.progressBar = (ProgressBar) itemView
                        .findViewById(R.id.progressBar);
            } else if (viewType == ITEM_TYPE.TextOther.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.textViewName = (TextView) itemView
                        .findViewById(R.id.textViewName);
                this.textViewContext = (TextView) itemView
                        .findViewById(R.id.textViewContext);
                this.relativeLayoutImage = (RelativeLayout) itemView
                        .findViewById(R.id.relativeLayoutImage);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.imageViewContext = (ImageView) itemView
                        .findViewById(R.id.imageViewContext);
            } else if (viewType == ITEM_TYPE.Image.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.textViewContext = (TextView) itemView
                        .findViewById(R.id.textViewContext);
                this.textViewPercent = (TextView) itemView
                        .findViewById(R.id.textViewPercent);
                this.relativeLayoutImage = (RelativeLayout) itemView
                        .findViewById(R.id.relativeLayoutImage);
                this.imageViewContext = (ImageView) itemView
                        .findViewById(R.id.imageViewContext);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.linearLayoutPercent = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutPercent);
                this.linearLayoutBtn = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutBtn);
                this.imgBtnAgin = (ImageButton) itemView
                        .findViewById(R.id.imgBtnAgin);
                this.progressBar = (ProgressBar) itemView
                        .findViewById(R.id.progressBar);
            } else if (viewType == ITEM_TYPE.ImageOther.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.textViewName = (TextView) itemView
                        .findViewById(R.id.textViewName);
                this.textViewContext = (TextView) itemView
                        .findViewById(R.id.textViewContext);
                this.relativeLayoutImage = (RelativeLayout) itemView
                        .findViewById(R.id.relativeLayoutImage);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.imageViewContext = (ImageView) itemView
                        .findViewById(R.id.imageViewContext);
            } else if (viewType == ITEM_TYPE.File.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.imageViewFile = (ImageView) itemView
                        .findViewById(R.id.imageViewFile);
                this.textViewFileName = (TextView) itemView
                        .findViewById(R.id.textViewFileName);
                this.textViewFileSize = (TextView) itemView
                        .findViewById(R.id.textViewFileSize);
                this.textViewFileStatus = (TextView) itemView
                        .findViewById(R.id.textViewFileStatus);
                this.progressBarDownload = (ProgressBar) itemView
                        .findViewById(R.id.progressBarDownload);
                this.linearLayoutBtn = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutBtn);
            } else if (viewType == ITEM_TYPE.FileOther.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.textViewName = (TextView) itemView
                        .findViewById(R.id.textViewName);
                this.imageViewFile = (ImageView) itemView
                        .findViewById(R.id.imageViewFile);
                this.textViewFileName = (TextView) itemView
                        .findViewById(R.id.textViewFileName);
                this.textViewFileSize = (TextView) itemView
                        .findViewById(R.id.textViewFileSize);
                this.textViewFileStatus = (TextView) itemView
                        .findViewById(R.id.textViewFileStatus);
                this.progressBarDownload = (ProgressBar) itemView
                        .findViewById(R.id.progressBarDownload);
            } else if (viewType == ITEM_TYPE.System.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.textViewContext = (TextView) itemView
                        .findViewById(R.id.textViewContext);
            }else if (viewType == ITEM_TYPE.UploadImg.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.textViewContext = (TextView) itemView
                        .findViewById(R.id.textViewContext);
                this.textViewPercent = (TextView) itemView
                        .findViewById(R.id.textViewPercent);
                this.relativeLayoutImage = (RelativeLayout) itemView
                        .findViewById(R.id.relativeLayoutImage);
                this.imageViewContext = (ImageView) itemView
                        .findViewById(R.id.imageViewContext);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.linearLayoutPercent = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutPercent);
                this.linearLayoutBtn = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutBtn);
                this.imgBtnAgin = (ImageButton) itemView
                        .findViewById(R.id.imgBtnAgin);
                this.progressBar = (ProgressBar) itemView
                        .findViewById(R.id.progressBar);
            }else if (viewType == ITEM_TYPE.UploadFile.ordinal()) {
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
                this.imageViewUser = (ImageView) itemView
                        .findViewById(R.id.imageViewUser);
                this.imageViewFile = (ImageView) itemView
                        .findViewById(R.id.imageViewFile);
                this.textViewFileName = (TextView) itemView
                        .findViewById(R.id.textViewFileName);
                this.textViewFileSize = (TextView) itemView
                        .findViewById(R.id.textViewFileSize);
                this.textViewFileStatus = (TextView) itemView
                        .findViewById(R.id.textViewFileStatus);
                this.progressBarDownload = (ProgressBar) itemView
                        .findViewById(R.id.progressBarDownload);
                this.linearLayoutBtn = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutBtn);
                this.imgBtnAgin = (ImageButton) itemView
                        .findViewById(R.id.imgBtnAgin);
                this.progressBar = (ProgressBar) itemView
                        .findViewById(R.id.progressBar);
                this.linearLayoutContent = (LinearLayout) itemView
                        .findViewById(R.id.linearLayoutContent);
            } else {
                // None, Download, Voice and VoiceOther rows get only the time label.
                this.textViewTime = (TextView) itemView
                        .findViewById(R.id.textViewTime);
            }
        }

        /**
         * Each field stays null unless the constructor's branch for this holder's view type looked
         * it up; textViewTime is the only one set for every type.
         */
        public TextView textViewTime;
        public TextView textViewName;
        public TextView textViewContext;
        public ImageView imageViewUser;
        public TextView textViewPercent;
        public RelativeLayout relativeLayoutImage;
        public ImageView imageViewContext;
        public ImageView imageViewFile;
        public TextView textViewFileName;
        public TextView textViewFileSize;
        public TextView textViewFileStatus;
        public LinearLayout linearLayoutPercent;
        public LinearLayout linearLayoutBtn;
        public ImageButton imgBtnAgin;
        public ProgressBar progressBar;
        public ProgressBar progressBarDownload;
        public LinearLayout linearLayoutContent;
    }
}
