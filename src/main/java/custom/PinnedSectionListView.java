/*
 * A ListView that draws a copy of the current section header over the top of the list. It installs
 * its own scroll listener and keeps the caller's listener as a delegate. On each scroll it
 * searches back from the first visible row for a row whose view type the adapter marks as pinned,
 * rebuilds that header view when the section or width changes, and computes an upward offset when
 * the next header reaches it. dispatchDraw paints the header and an optional shadow at that
 * offset, and dispatchTouchEvent consumes touches that start on it.
 */
package custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView, 分组标题行(isItemViewTypePinned)滚动时固定在顶部, 被下一个标题顶出
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * The caller's scroll listener; it receives each event before the pinned header is updated.
     */
    private OnScrollListener delegateOnScrollListener;
    /**
     * A detached view from adapter.getView that is laid out by hand and drawn only in
     * dispatchDraw; it is not a child of the list.
     */
    private View pinnedView;
    /**
     * Adapter position of pinnedView, or -1 when there is none; lets the view be reused while the
     * section stays the same.
     */
    private int pinnedPosition = -1;
    /**
     * A zero or negative offset that pushes the header up as the next header arrives.
     */
    private int translateY = 0;
    private boolean shadowVisible = true;
    /**
     * Set on ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean touchOnPinned = false;
    private GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0x55000000, 0x00000000});

    private final OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateOnScrollListener != null) {
                delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super because this class's own setOnScrollListener only stores a delegate.
        super.setOnScrollListener(onScrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Leaves the internal listener in place, so pinning keeps working.
        delegateOnScrollListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Dropping the cached header keeps a view built by the old adapter from being drawn.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        ListAdapter inner = adapter;
        // With header or footer views the list wraps the adapter. The type is taken from the
        // wrapper, whose positions include those views, which report a negative type that type >=
        // 0 rejects. The pinned check goes to the wrapped adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            inner = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        int type = adapter.getItemViewType(position);
        return type >= 0 && inner instanceof PinnedSectionListAdapter
                && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(type);
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        // There is nothing to pin with no adapter, no visible rows or a first row past the end.
        if (adapter == null || visibleItemCount == 0 || firstVisibleItem >= adapter.getCount()) {
            pinnedView = null;
            return;
        }
        int section = firstVisibleItem;
        // Walks back to the nearest header at or above the first visible row; when there is none,
        // section ends at -1.
        while (section >= 0 && !isPinned(adapter, section)) {
            section--;
        }
        // 第一行就是标题且完全可见时无需固定
        if (section < 0 || (section == firstVisibleItem && getChildAt(0).getTop() >= getPaddingTop())) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Rebuilds only when the section or available width changes; passing null as convertView
        // makes the adapter create a fresh view.
        if (section != pinnedPosition || pinnedView == null || pinnedView.getWidth() != width) {
            View view = adapter.getView(section, null, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // Uses the exact width of the content area and an unconstrained height, so the header
            // takes its natural height.
            view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            pinnedView = view;
            pinnedPosition = section;
        }
        // 下一个标题把固定的标题顶上去
        translateY = 0;
        // Scans the visible rows below the first for the next header; only the first one found
        // matters.
        for (int i = 1; i < visibleItemCount && firstVisibleItem + i < adapter.getCount(); i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                // Example: with a header height of 40 and the next header's top 25 below the
                // padding, translateY becomes -15 and 15 px of the pinned header move off the top.
                int top = getChildAt(i).getTop() - getPaddingTop();
                if (top < pinnedView.getHeight()) {
                    translateY = top - pinnedView.getHeight();
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            canvas.save();
            // Drawn after the children so it covers them, offset by the padding and the push-up
            // amount.
            canvas.translate(getPaddingLeft(), getPaddingTop() + translateY);
            pinnedView.draw(canvas);
            if (shadowVisible) {
                // An 8 px shadow strip directly below the header.
                shadowDrawable.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(), pinnedView.getHeight() + 8);
                shadowDrawable.draw(canvas);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 固定标题上的触摸不传给下面的行
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Compared against the header's bottom edge after translation: with translateY -15 and
            // height 40, only the top 25 px of the content area count.
            touchOnPinned = pinnedView != null
                    && ev.getY() < getPaddingTop() + translateY + pinnedView.getHeight();
        }
        if (touchOnPinned) {
            if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                touchOnPinned = false;
            }
            // The flag clears on UP or CANCEL, but every event of the gesture, including those, is
            // still consumed here.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
