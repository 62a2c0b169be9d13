/*
 * Binds a list of notices to rows that show a title, a style and an add time. Each row is inflated
 * once from a layout looked up by name, and its three text views are kept in a ViewHolder so
 * recycled rows are only refilled.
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
	private List<NoticeBean> ls;
	private Context context;

	public NoticeAdapter(Context context, List<NoticeBean> ls) {
		super();
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return ls == null ? 0 : ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A fresh row is built only when there is no recycled view, and its holder is stored as
		// the view's tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ycx_item_notice"), null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(ResourceUtil.getId(context, "ycx_tv_title"));
			holder.tv_style = (TextView) convertView.findViewById(ResourceUtil.getId(context, "ycx_tv_style"));
			holder.tv_addtime = (TextView) convertView.findViewById(ResourceUtil.getId(context, "ycx_tv_addtime"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row never keeps text from a notice
		// it showed earlier.
		NoticeBean bean = ls.get(position);
		holder.tv_style.setText(bean.getStyle());

		holder.tv_title.setText(bean.getTitle());
		holder.tv_addtime.setText(bean.getAddTime());

		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_title;
		public TextView tv_style;
		public TextView tv_addtime;
	}
}
