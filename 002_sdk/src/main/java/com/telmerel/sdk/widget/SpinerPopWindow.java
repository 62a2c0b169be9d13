/*
 * Popup wrapping a ListView fed by NormalSpinerAdapter. refreshData replaces the items and the
 * selected index, then redraws. A tap closes the popup, then passes the tapped position to the
 * listener set with setItemListener.
 */
package com.telmerel.sdk.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.Adapter.NormalSpinerAdapter;

import java.util.List;

/**
 * 下拉选择框，选中一项时回调并关闭
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context, boolean showDelete) {
		super(context);
		ListView listView = new ListView(context);
		mAdapter = new NormalSpinerAdapter(context, showDelete);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background drawable together with focusable lets the popup close on back or an outside
		// touch.
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(List<String> list, int selIndex) {
		mAdapter.refreshData(list, selIndex);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Dismissing first means the listener runs with the popup already closed. With no listener
		// set, a tap only closes the popup.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(pos);
		}
	}
}
