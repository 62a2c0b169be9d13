/*
 * Lists payment types by name, inflating a fresh paytype_item row on every call.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.List;

public class PayAdapter extends BaseAdapter {

	private Context context;
	private List<PayTypeBean> ls;

	public PayAdapter(Context context, List<PayTypeBean> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// The list is read directly, so ls must be non-null before the adapter is attached.
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The passed-in view is overwritten, so each bind inflates a row and looks up n_title
		// again; only PayTypeBean.getName is shown.
		view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "paytype_item"),
				null);
		TextView title = (TextView) view.findViewById(ResourceUtil.getId(context, "n_title"));
		title.setText(ls.get(position).getName());

		return view;
	}
}
