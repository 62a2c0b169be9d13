/*
 * Backs a list of selectable entries whose rows show each object's toString text and, when
 * enabled, a delete control that removes the entry from local storage through DataHelper. The
 * constructor captures the context and inflater. refreshData swaps in a new list and clamps the
 * selected index. getView binds rows through a ViewHolder cached in the row's tag. A delete
 * removes the row from the in-memory list only when the database reports success, then triggers a
 * redraw.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    /**
     * Holds the row's label and delete views in the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public TextView mTextView;
        public LinearLayout del;
    }

    private boolean showDelete;


    public AbstractSpinerAdapter(Context context, boolean showDelete) {
        init(context);
        this.showDelete = showDelete;
    }

    /**
     * 刷新列表
     *
     * @param objects
     * @param selIndex
     */
    public void refreshData(List<T> objects, int selIndex) {
        // The list is kept by reference, not copied, so a delete in getView also removes the entry
        // from the caller's list.
        mObjects = objects;
        if (selIndex < 0) {
            selIndex = 0;
        }
        // The upper clamp runs after the lower one: with 3 items a selIndex of 5 becomes 2, and
        // with an empty list any index ends as -1.
        if (selIndex >= mObjects.size()) {
            selIndex = mObjects.size() - 1;
        }
        mSelectItem = selIndex;
    }

    public interface IOnItemSelectListener {
        public void onItemClick(int pos);
    }


    private List<T> mObjects = new ArrayList<T>();
    private int mSelectItem = 0;


    private void init(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private Context mContext;
    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the string form rather than the object; getView casts it to String and uses it
        // both as the label and as the key passed to DataHelper.delete.
        return mObjects.get(pos).toString();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(ResourceUtil.getLayoutId(mContext, "ycx_item_select_user"), null);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(ResourceUtil.getId(mContext, "ycx_tv_select_user"));
            viewHolder.del = (LinearLayout) convertView.findViewById(ResourceUtil.getId(mContext, "ycx_ll_select_del"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (showDelete) {
            viewHolder.del.setVisibility(View.VISIBLE);
        } else {
            viewHolder.del.setVisibility(View.GONE);
        }
        // The text and pos are captured when the row is bound, so the click deletes the entry this
        // row showed at that moment.
        final String item = (String) getItem(pos);
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataHelper helper = new DataHelper(mContext);
                int state = helper.delete(item);
                // Only a result of exactly 1 removes the row; any other value leaves the list as
                // it was, and the helper is closed either way.
                if (state == 1) {
                    mObjects.remove(pos);
                    notifyDataSetChanged();
                }

                helper.close();
            }
        });

        viewHolder.mTextView.setText(item);
        return convertView;
    }
}
