/*
 * Feeds a RecyclerView with conversation rows (one-to-one or group) from an in-memory list of
 * IMCvnDBModel. Callers replace the content with clear() and then add(), and each call redraws the
 * whole list. onCreateViewHolder inflates a row and ViewHolder caches its five views once.
 * onBindViewHolder fills those views from the item, loading a remote avatar through BitmapUtils or
 * setting a fixed icon. Clicks and long clicks go to the optional listener with the holder's
 * current adapter position.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import application.HttpUrlConstant;
import application.UIApplication;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import menhoo.com.i8officelibrary.R;

import model.IMCvnDBModel;

/**
 * 会话列表(对话/群聊)
 */
public class GroupChatAdapter extends RecyclerView.Adapter<GroupChatAdapter.ViewHolder> {
    /**
     * Backing list that positions index into. add() appends without removing duplicates, and
     * clear() is the only way to drop rows.
     */
    private List<IMCvnDBModel> list = new ArrayList<>();
    private LayoutInflater inflater;
    private BitmapUtils bitmapUtils;
    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public GroupChatAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        // Avatars downloaded by display() are cached under the app cache directory, so recycled
        // rows reload them from disk rather than the network.
        bitmapUtils = new BitmapUtils(context, UIApplication.getAppCachePath(context));//图片缓存地址
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    /**
     * Reads straight from the list, so a position outside 0..getItemCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public IMCvnDBModel getItem(int position) {
        return list.get(position);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after any existing rows and refreshes everything, so calling it twice with the same
     * items shows each row twice.
     */
    public void add(List<IMCvnDBModel> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_group_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        IMCvnDBModel item = list.get(position);
        // The type match ignores case. For example, name "Team" with userCount 5 and type "Group"
        // shows "Team (5)", while any other type shows the bare name.
        holder.textViewName.setText("group".equalsIgnoreCase(item.type) ? item.name + " (" + item.userCount + ")" : item.name);
        // The literal text "null" is treated like an empty value so it is never shown; the same
        // rule applies to the time below.
        holder.textViewLastMessage.setText(TextUtils.isEmpty(item.lastMessage) || "null".equals(item.lastMessage) ? "" : item.lastMessage);
        holder.textViewTime.setText(TextUtils.isEmpty(item.shortTime) || "null".equals(item.shortTime) ? "" : item.shortTime);
        // Both branches set visibility because rows are recycled and a hidden badge must reappear.
        // A count of 150 shows "99+", a count of 7 shows "7", and 0 or a negative count hides the
        // badge.
        if (item.unreadCount > 0) {
            holder.textViewUnread.setText(item.unreadCount > 99 ? "99+" : "" + item.unreadCount);
            holder.textViewUnread.setVisibility(View.VISIBLE);
        } else {
            holder.textViewUnread.setVisibility(View.GONE);
        }
        // 没有头像时用固定图标, 防止复用出现别人的头像
        if (TextUtils.isEmpty(item.imgUrl) || "null".equals(item.imgUrl)) {
            holder.imageView.setImageResource("group".equalsIgnoreCase(item.type) ? R.mipmap.group_chat : R.mipmap.untitled);
        } else {
            bitmapUtils.display(holder.imageView, HttpUrlConstant.getWebSiteFullUrl(item.imgUrl));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // getAdapterPosition() reflects inserts and removals made after binding, so
                    // the listener receives the row's current index rather than the index it was
                    // bound at.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, holder.getAdapterPosition());
                }
                // Returning true consumes the long press even when no listener is set, so a normal
                // click does not fire after it.
                return true;
            }
        });
    }

    /**
     * Holds the looked-up child views so binding does not repeat findViewById for every row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textViewName, textViewLastMessage, textViewTime, textViewUnread;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textViewName = (TextView) itemView.findViewById(R.id.textViewName);
            textViewLastMessage = (TextView) itemView.findViewById(R.id.textViewLastMessage);
            textViewTime = (TextView) itemView.findViewById(R.id.textViewTime);
            textViewUnread = (TextView) itemView.findViewById(R.id.textViewUnread);
        }
    }
}
