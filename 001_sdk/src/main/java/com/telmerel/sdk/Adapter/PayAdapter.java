/*
 * Renders payment-method rows, each with a name, an icon picked from the bean's id, and a check
 * mark on the single selected position. changeSelected moves the selection and redraws. The
 * adapter reads the caller's list directly and never copies it.
 */
package com.telmerel.sdk.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmerel.sdk.bean.PayTypeBean;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * 支付列表适配器
 */
public class PayAdapter extends BaseAdapter{
	private Context context;
	private List<PayTypeBean> ls;
	/**
	 * Starts at 0, so the first payment method shows as checked before any choice is made.
	 */
	private int mSelect = 0; // 选中项
	private ImageView ycx_iv;
	private String payType;
	public PayAdapter(Context context,String payType,List<PayTypeBean> ls) {
		this.context = context;
		this.payType = payType;
		this.ls = ls;
	}
	@Override
	public int getCount() {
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
		// A fresh row is inflated on every call and the recycled view is ignored, so no check mark
		// or icon from another position carries over.
		view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ycx_item_paytype"), null);
		TextView ycx_tv_name = (TextView) view.findViewById(ResourceUtil.getId(context, "ycx_tv_name_item"));
		ycx_iv = (ImageView) view.findViewById(ResourceUtil.getId(context, "ycx_iv_check_item"));
		ImageView ycx_pay_icon = (ImageView) view.findViewById(ResourceUtil.getId(context, "ycx_iv_icon_item"));
		ycx_tv_name.setText(ls.get(position).getName());
		PayTypeBean bean = ls.get(position);
		// Ids "1" to "4" each map to one icon; any other id leaves the icon view with its layout
		// default.
		if ("1".equals(bean.getId())) {
			ycx_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context,"ycx_img_zfb"));
		}else if ("2".equals(bean.getId()) ) {
			ycx_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context,"ycx_img_wx"));
		}else if ("3".equals(bean.getId())) {
			ycx_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context,"ycx_img_yl"));
		}else if ("4".equals(bean.getId())) {
			ycx_pay_icon.setBackgroundResource(ResourceUtil.getDrawableId(context,"ycx_img_bind"));
		}
		// 设置显示当前选择的项
		if (mSelect == position) {
			ycx_iv.setImageResource(ResourceUtil.getDrawableId(context,"ycx_img_pay_check"));
		}
		return view;
	}
	/**
	 * 选中的操作
	 */
	public void changeSelected(int positon) { // 刷新方法
		// Redraws only when the position actually changes; tapping row 2 twice redraws once.
		if (positon != mSelect) {
			mSelect = positon;
			notifyDataSetChanged();
		}

	}
}
