/*
 * Backs a dropdown-style list of saved entries. Each row shows the item's toString text, plus a
 * delete control when the adapter was built with showDelete. Callers pass in the list and a
 * preferred selection through refreshData, and getView inflates rows or reuses them through a
 * ViewHolder tag. A delete click removes the entry through DataHelper and drops it from the shown
 * list only when that call reports exactly one deleted row.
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

    private Context mContext;

    /**
     * Starts empty, so getCount returns 0 before any refreshData call; refreshData swaps in the
     * caller's list reference.
     */
    private List<T> mObjects = new ArrayList<T>();
    /**
     * Index that refreshData clamps into the list's range.
     */
    private int mSelectItem = 0;
    private LayoutInflater mInflater;

    private boolean showDelete;

    public AbstractSpinerAdapter(Context context, boolean showDelete) {
        init(context);
        this.showDelete = showDelete;
    }

    public static interface IOnItemSelectListener {
        public void onItemClick(int pos);
    };

    /**
     * Clamps selIndex into the list: -3 becomes 0, and 7 on a 5-item list becomes 4. On an empty
     * list the upper check runs last and leaves -1. A redraw needs a separate notifyDataSetChanged
     * call.
     */
    public void refreshData(List<T> objects, int selIndex) {
        mObjects = objects;
        if (selIndex < 0) {
            selIndex = 0;
        }
        if (selIndex >= mObjects.size()) {
            selIndex = mObjects.size() - 1;
        }
        mSelectItem = selIndex;
    }

    private void init(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int pos) {
        // Returns the element's toString, which getView casts back to String for both the row text
        // and the delete key.
        return mObjects.get(pos).toString();
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(ResourceUtil.getLayoutId(mContext, "spiner_item_layout"), null);
            viewHolder = new ViewHolder();
            viewHolder.mTextView = (TextView) convertView.findViewById(ResourceUtil
                    .getId(mContext, "textView"));
            viewHolder.del = (LinearLayout) convertView.findViewById(ResourceUtil.getId(mContext, "del"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Reapplied on every bind; showDelete is fixed at construction.
        if (showDelete) {
            viewHolder.del.setVisibility(View.VISIBLE);
        } else {
            viewHolder.del.setVisibility(View.GONE);
        }

        final String item = (String) getItem(pos);
        // The listener is replaced on each bind so it captures this row's pos and item. DataHelper
        // is opened per click and closed after the delete attempt.
        viewHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataHelper helper = new DataHelper(mContext);
                int delete = helper.delete(item);
                // Only a count of exactly 1 updates the list; 0 or more than 1 leaves the rows as
                // shown.
                if (delete == 1) {
                    mObjects.remove(pos);
                    notifyDataSetChanged();
                }
                helper.close();
            }
        });
        viewHolder.mTextView.setText(item);
        return convertView;
    }
    public static class ViewHolder {
        public TextView mTextView;
        public LinearLayout del;
    }
}
