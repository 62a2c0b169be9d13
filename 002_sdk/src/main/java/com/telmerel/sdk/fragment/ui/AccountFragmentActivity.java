/*
 * Tabbed account screen. The subclass fills the TabInfo list in supplyTabs, and onPostCreate turns
 * each entry into an equal-width TextView in the "tabs" bar. select then recolours the bar and
 * swaps a new fragment of the tab's class into "content". The activity_account layout must contain
 * both the "tabs" LinearLayout and the "content" container.
 */
package com.telmerel.sdk.fragment.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标签页的账号界面：返回键"black"、标题"title"，标签由子类的 supplyTabs 给出
 */
public abstract class AccountFragmentActivity extends FragmentActivity {
	private List<TabInfo> tabs = new ArrayList<TabInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_account"));
	}

	/**
	 * 子类的 onCreate 执行完后才取标签，选中 id 与返回值相同的第一个标签
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		int selected = supplyTabs(tabs);
		LinearLayout tabBar = (LinearLayout) findViewById(ResourceUtil.getId(this, "tabs"));
		for (final TabInfo tab : tabs) {
			tab.view = new TextView(this);
			tab.view.setText(tab.name);
			tab.view.setGravity(Gravity.CENTER);
			tab.view.setPadding(0, 20, 0, 20);
			tab.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(tab);
				}
			});
			tabBar.addView(tab.view, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// If no tab has the id that supplyTabs returned, nothing is selected and "content" stays
		// empty until the user taps a tab.
		for (TabInfo tab : tabs) {
			if (tab.id == selected) {
				select(tab);
				break;
			}
		}
	}

	/**
	 * Every call builds a fresh fragment instance, so a form loses its typed state when its tab is
	 * left. Each tab's view must already exist, which onPostCreate ensures before any select.
	 */
	private void select(TabInfo selected) {
		for (TabInfo tab : tabs) {
			tab.view.setBackgroundColor(tab == selected ? 0xff2d8cf0 : 0xffe0e0e0);
			tab.view.setTextColor(tab == selected ? 0xffffffff : 0xff333333);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(ResourceUtil.getId(this, "content"),
						Fragment.instantiate(this, selected.fragment.getName()))
				.commit();
	}

	/**
	 * @return 要选中的标签 id
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	/**
	 * id is matched against the value returned by supplyTabs and need not equal the tab's position
	 * in the bar. view is filled in by onPostCreate.
	 */
	public static class TabInfo {
		private int id;
		private String name;
		private Class<? extends Fragment> fragment;
		private TextView view;

		public TabInfo(int id, String name, Class<? extends Fragment> fragment) {
			this.id = id;
			this.name = name;
			this.fragment = fragment;
		}
	}
}
