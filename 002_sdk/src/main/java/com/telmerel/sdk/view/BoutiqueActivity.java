/*
 * Shows a paged list of games fetched from the server and loads more when the user scrolls to the
 * footer. initView builds the list, footer and scroll listener, then requests page 1. loadData
 * packs the request map and runs DoGetSearchGames, which posts it off the main thread; its
 * onPostExecute parses the reply into Gamebean items and appends them to the shared list behind
 * the adapter. The ListView tag holds the shared load state: the scroll listener starts a load
 * only when it reads LISTVIEW_DATA_MORE, and it sets LISTVIEW_DATA_LOADING first, so another
 * scroll cannot start a duplicate request until the reply sets MORE or FULL.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.telmerel.sdk.Adapter.BoutiqueAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.BitmapHelp;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoutiqueActivity extends Activity {

	private View view;
	/**
	 * Backs the adapter. The task clears it on page 1 and appends later pages, and its size
	 * decides both the next page index and which loading indicator shows.
	 */
	private List<Gamebean> list = new ArrayList<Gamebean>();
	private ListView lv;
	BoutiqueAdapter boutiqueAdapter;
	private View lay_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(
				BoutiqueActivity.this, "main_gift"), null);
		setContentView(view);

		initView();
	}

	private void initView() {
		view.findViewById(ResourceUtil.getId(BoutiqueActivity.this, "black"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) view
				.findViewById(ResourceUtil.getId(BoutiqueActivity.this, "title")))
				.setText("精品");
		lv = (ListView) view.findViewById(ResourceUtil.getId(
				BoutiqueActivity.this, "listView"));

		lv.setAdapter(new BoutiqueAdapter(BoutiqueActivity.this, null));
		lay_loading = view.findViewById(ResourceUtil.getId(
				BoutiqueActivity.this, "lay_loading"));
		lv = (ListView) view.findViewById(ResourceUtil.getId(
				BoutiqueActivity.this, "listView"));
		lvPoi_footer = getLayoutInflater().inflate(ResourceUtil.getLayoutId(
				BoutiqueActivity.this, "listview_footer"), null);
		layout_checkmore = (LinearLayout) lvPoi_footer
				.findViewById(ResourceUtil.getId(BoutiqueActivity.this,
						"layout_checkmore"));
		lvPoi_foot_more = (TextView) lvPoi_footer.findViewById(ResourceUtil
				.getId(BoutiqueActivity.this, "listview_foot_more"));
		lvPoi_foot_progress = (ProgressBar) lvPoi_footer
				.findViewById(ResourceUtil.getId(BoutiqueActivity.this,
						"listview_foot_progress"));
		lv.addFooterView(lvPoi_footer);
		boutiqueAdapter = new BoutiqueAdapter(BoutiqueActivity.this, list);
		lv.setAdapter(boutiqueAdapter);
		lv.setEnabled(true);
		// The xUtils wrapper pauses bitmap loading during flings but not during ordinary scrolls,
		// and forwards each event to the inner listener below.
		lv.setOnScrollListener(new PauseOnScrollListener(BitmapHelp
				.getBitmapUtils(BoutiqueActivity.this), false, true,
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The list only becomes non-empty after a successful reply, and that reply
						// always sets the tag first, so the tag parse below is not reached with a
						// null tag.
						if (list.size() == 0)
							return;
						boolean scrollEnd = false;
						try {
							// The footer is the final adapter position, so matching the last
							// visible position means the bottom has been reached. Any lookup error
							// counts as not being at the end.
							if (view.getPositionForView(lvPoi_footer) == view
									.getLastVisiblePosition())
								scrollEnd = true;
						} catch (Exception e) {
							scrollEnd = false;
						}

						int lvDataState = Integer.valueOf(lv.getTag()
								.toString());
						if (scrollEnd && lvDataState == AppConfig.LISTVIEW_DATA_MORE) {
							lv.setTag(AppConfig.LISTVIEW_DATA_LOADING);
							// Only full pages keep the state at MORE, so the loaded count divides
							// evenly: with a page size of 10, 20 items give page 3.
							int pageIndex = (list.size() / AppConfig.PAGE_SIZE) + 1;
							loadData(pageIndex);

						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

					}

				}));
		loadData(1);
	}

	/**
	 * Builds the fields for NetManager.HttpPost: the page to fetch and the page size, plus the
	 * game and channel ids from TelephoneUtils.
	 */
	private void loadData(final int pageIndex) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("protocol", 10014);
			map.put("gameid", TelephoneUtils.getGameId(this));
			map.put("channelid", TelephoneUtils.getChannelId(this));
			map.put("pageIndex", pageIndex);
			map.put("pageSize", AppConfig.PAGE_SIZE);
			new DoGetSearchGames().execute(map);
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the list and refreshes the adapter only when there are items, so an empty list leaves
	 * visibility to the caller.
	 */
	private void updateData() {
		if (list != null && list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			boutiqueAdapter.notifyDataSetChanged();
		}
	}

	class DoGetSearchGames extends AsyncTask<Object, Void, String> {
		/**
		 * Kept from doInBackground so onPostExecute can read which pageIndex this reply answers.
		 */
		private Map<String, Object> map;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first load shows the full-screen loading view; later pages show the footer's
			// progress bar and loading text instead.
			if (list.size() == 0) {
				lay_loading.setVisibility(View.VISIBLE);
			} else {
				lvPoi_foot_more.setText(ResourceUtil.getStringId(
						BoutiqueActivity.this, "load_ing"));
				lvPoi_foot_progress.setVisibility(View.VISIBLE);
				layout_checkmore.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			// Stays null when the request throws, and onPostExecute then takes the same path as
			// for an empty reply.
			String string = null;
			try {
				map = (Map<String, Object>) params[0];
				string = NetManager.HttpPost(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		protected void onPostExecute(String result) {
			String decoded = Utils.decode(BoutiqueActivity.this, result);
			// Hidden for every outcome, because onPreExecute may have shown it.
			lay_loading.setVisibility(View.GONE);
			// A null or empty decoded result hides the list without a toast if nothing is shown.
			if (decoded != null && !TextUtils.isEmpty(decoded)) {
				try {
					JSONObject json;
					json = new JSONObject(decoded);
					int code = json.optInt("result");
					String datas = json.optString("datas");
					// A nonzero "result" counts as success here. Zero with nothing shown hides the
					// list and shows the empty message.
					if (code != 0) {
						List<Gamebean> dataList = new ArrayList<Gamebean>();
						JSONArray array = new JSONArray(datas);
						Gamebean bean = null;
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							bean = new Gamebean();
							bean.setGame_name(object.optString("name"));
							bean.setGame_img(object.optString("icon_url"));
							bean.setGame_size(object.optString("size"));
							bean.setGame_type(object.optString("type"));
							bean.setGame_soft_url(object.optString("down_url"));
							dataList.add(bean);
						}
						// Only a full page keeps paging open. With a page size of 10, ten items
						// set MORE and keep the footer, while seven set FULL and hide it.
						if (dataList != null
								&& dataList.size() == AppConfig.PAGE_SIZE) {
							lv.setTag(AppConfig.LISTVIEW_DATA_MORE); // 设置listview标记成可滑动
							lvPoi_foot_more
									.setText(ResourceUtil.getStringId(BoutiqueActivity.this,"load_more")); // 设置
																						// 加载更多
							layout_checkmore.setVisibility(View.VISIBLE);
							lv.setVisibility(View.VISIBLE);
						} else {
							// 到尾部
							lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
							lv.setVisibility(View.VISIBLE);
							lvPoi_foot_more
									.setText(ResourceUtil.getStringId(BoutiqueActivity.this,"load_full"));
							layout_checkmore.setVisibility(View.GONE);
						}

						lvPoi_foot_progress.setVisibility(View.GONE);

						if (dataList != null && dataList.size() > 0) {
							// A page-1 reply replaces what is held, so a fresh first load does not
							// duplicate items; other pages append.
							if (Integer.parseInt(map.get("pageIndex")
									.toString()) == 1) {
								list.clear();
							}
							list.addAll(dataList);
							updateData();
						}
						lv.setVisibility(View.VISIBLE);
						// A successful reply with no items on page 1 leaves the list empty, so it
						// is hidden and the empty message shown.
						if (list != null && list.size() == 0) {
							lv.setVisibility(View.GONE);
							Toast.makeText(BoutiqueActivity.this, "暂时无精品游戏",
									Toast.LENGTH_LONG).show();
						}
					} else if (list.size() == 0) {
						lv.setVisibility(View.GONE);
						Toast.makeText(BoutiqueActivity.this, "暂时无精品游戏",
								Toast.LENGTH_LONG).show();
					} else {
						// 没有更多了，保留已加载的列表
						lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
						layout_checkmore.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// Malformed JSON hides the whole list, including pages already shown, and
					// shows a parse-error toast.
					e.printStackTrace();
					lv.setVisibility(View.GONE);
					Toast.makeText(BoutiqueActivity.this, "json数据异常",
							Toast.LENGTH_LONG).show();
				}
			} else if (list.size() == 0) {
				lv.setVisibility(View.GONE);
			} else {
				// 后续页加载失败，保留已加载的列表，下次滑动再加载
				lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
				// Restoring MORE lets the next scroll to the footer retry the same page, because
				// the list size has not changed.
				lvPoi_foot_more.setText(ResourceUtil.getStringId(BoutiqueActivity.this, "load_more"));
				lvPoi_foot_progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Footer views created in initView, which the task switches between loading, load-more and
	 * end-of-list states.
	 */
	private LinearLayout layout_checkmore;
	private View lvPoi_footer;
	private TextView lvPoi_foot_more;
	private ProgressBar lvPoi_foot_progress;
}
