/*
 * Shows a list of NoticeBean entries as two text lines, name and detail. Rows are inflated from
 * notice_list_item once and reused through a ViewHolder stored as the view's tag. A null list
 * makes getCount report 0, so no rows are bound.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmerel.sdk.bean.NoticeBean;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.List;

public class NoticeAdapter extends BaseAdapter {

	private Context context;
	private List<NoticeBean> ls = null;

	public NoticeAdapter(Context context, List<NoticeBean> ls) {
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		return ls == null ? 0 : ls.size();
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
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					ResourceUtil.getLayoutId(context, "notice_list_item"),
					null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(ResourceUtil.getId(
					context,"tv_name"));
			holder.tv_desc = (TextView) view.findViewById(ResourceUtil.getId(
					context,"tv_desc"));
			view.setTag(holder);
		} else {
			// A recycled view carries the holder set when it was inflated, so the findViewById
			// lookups run only once per row view.
			holder = (ViewHolder) view.getTag();
		}
		final NoticeBean bean = ls.get(position);
		holder.tv_name.setText(bean.getName());
		holder.tv_desc.setText(bean.getDetail());
		return view;
	}

	public static class ViewHolder {
		public TextView tv_name;
		public TextView tv_desc;
	}
}
