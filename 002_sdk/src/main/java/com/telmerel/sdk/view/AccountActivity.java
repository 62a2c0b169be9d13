/*
 * Account screen built on a tabbed base activity. onCreate makes the back control finish the
 * activity and sets the title, then stores the "tab" int extra from the launching intent.
 * supplyTabs registers four fragment tabs and hands that stored value back to the base class.
 */
package com.telmerel.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmerel.sdk.fragment.ChangePwdFragment;
import com.telmerel.sdk.fragment.PerfectInfmFragment;
import com.telmerel.sdk.fragment.RetrievePwdFragment;
import com.telmerel.sdk.fragment.UserCenterFragment;
import com.telmerel.sdk.fragment.ui.AccountFragmentActivity;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.List;

/**
 * 
 * 账号管理
 */
public class AccountActivity extends AccountFragmentActivity {
	
	/**
	 * These are the ids passed as the first TabInfo argument in supplyTabs.
	 */
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	
	private int tab;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(ResourceUtil.getId(AccountActivity.this, "black")).setOnClickListener(new
        View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(ResourceUtil.getId(AccountActivity.this, "title"))).setText("用户中心");
        Intent it = getIntent();
        // Falls back to 1 when the intent carries no "tab" extra; supplyTabs returns whatever is
        // stored here unchanged.
        tab = it.getIntExtra("tab", 1);
    }
	
	
	@Override
    protected int supplyTabs(List<TabInfo> tabs) {
        // Tabs are added in this order, so the retrieve-password tab comes first and the
        // user-center tab last.
        tabs.add(new TabInfo(FRAGMENT_THREE, "找回密码", RetrievePwdFragment.class));
        tabs.add(new TabInfo(FRAGMENT_ONE, "修改密码", ChangePwdFragment.class));
        tabs.add(new TabInfo(FRAGMENT_TWO, "绑定手机", PerfectInfmFragment.class));
        tabs.add(new TabInfo(FRAGMENT_THREE, "用户中心", UserCenterFragment.class));
        return tab;
    }


}
