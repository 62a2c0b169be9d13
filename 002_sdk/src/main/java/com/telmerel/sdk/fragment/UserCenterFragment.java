/*
 * Shows the loginname of the user held by AppConfig in a centred TextView, or "未登录" when there is
 * no user. The text is set only once, when the view is created.
 */
package com.telmerel.sdk.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;

/**
 * 用户中心：显示当前登录的账号
 */
public class UserCenterFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView view = new TextView(mContext);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 40, 0, 40);
		User user = AppConfig.getUser();
		view.setText(user == null ? "未登录" : "当前账号：" + user.getLoginname());
		return view;
	}
}
