/*
 * Shows the account passed in the "map" extra and lets the player switch. The back area only
 * closes the page. The change button closes it and restarts Manager.login with the static
 * listener, so the game's login callback receives the new account's result.
 */
package com.telmerel.sdk.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmerel.sdk.Manager;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.Map;

/**
 * 当前账号页：显示自动登录的账号，可换其他账号登录
 */
public class FloatMenuActivity extends BaseActivity {
	/**
	 * 游戏的登录回调，Manager.login 设置
	 */
	public static LoginListener listener;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "ycx_activity_floatmenu"));
		// The launching intent must carry a "map" extra holding String values under "username" and
		// "registerTime"; without it, map is null and the lookups below throw.
		Map<String, Object> map = (Map<String, Object>) getIntent().getSerializableExtra("map");
		findViewById(ResourceUtil.getId(this, "ycx_ll_black")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(ResourceUtil.getId(this, "ycx_tv_account"))).setText((String) map.get("username"));
		Button change = (Button) findViewById(ResourceUtil.getId(this, "ycx_btn_change"));
		// The change button's label comes from the "registerTime" entry, not from the layout.
		change.setText((String) map.get("registerTime"));
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes before starting the new login, and passes Manager.context rather than
				// this activity because this activity is closing.
				finish();
				Manager.login(Manager.context, listener);
			}
		});
	}
}
