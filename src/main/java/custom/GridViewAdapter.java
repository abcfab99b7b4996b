/*
 * A base adapter that holds the list passed in; subclasses supply getView and may override
 * getHidePosition, which returns -1 here. The context argument isn't stored.
 */
package custom;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * GridView 的数据适配器; getHidePosition 的单元格不显示(-1 为无)
 */
public abstract class GridViewAdapter extends BaseAdapter {
    private List list;

    public GridViewAdapter(Context context, List list) {
        this.list = list;
    }

    public List getList() {
        return list;
    }

    public int getHidePosition() {
        return -1;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list and a position below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
