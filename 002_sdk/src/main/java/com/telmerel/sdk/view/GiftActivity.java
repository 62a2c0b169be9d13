/*
 * Lists gift packs for the current game page by page and fetches the next page when the footer
 * scrolls into view. initView sets up the list, footer and scroll listener, then loads page 1.
 * loadData builds the request and starts LoadGiftsTask, which posts it in the background; back on
 * the main thread, it turns the "datas" array into GiftBean items and adds them to the list the
 * adapter reads. The ListView tag gates loading: a scroll triggers a fetch only while the tag
 * holds LISTVIEW_DATA_MORE, and it is switched to LISTVIEW_DATA_LOADING before the fetch, so
 * repeated scrolls start no overlapping request until the reply sets MORE or FULL.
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
import com.telmerel.sdk.Adapter.GiftAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.GiftBean;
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

public class GiftActivity extends Activity {
	private View view;
	/**
	 * Shared by the adapter and the task. It is cleared when page 1 returns and appended to for
	 * later pages, and its size picks the next page and the loading indicator.
	 */
	private List<GiftBean> list = new ArrayList<GiftBean>();
	private ListView lv;
	GiftAdapter giftAdapter;
	private View lay_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(
				GiftActivity.this, "main_gift"), null);
		setContentView(view);
		initView();
	}

	private void initView() {
		view.findViewById(ResourceUtil.getId(GiftActivity.this, "black"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) view
				.findViewById(ResourceUtil.getId(GiftActivity.this, "title")))
				.setText("礼包");
		lv = (ListView) view.findViewById(ResourceUtil.getId(GiftActivity.this,
				"listView"));

		lv.setAdapter(new BoutiqueAdapter(GiftActivity.this, null));
		lay_loading = view.findViewById(ResourceUtil.getId(GiftActivity.this,
				"lay_loading"));
		lv = (ListView) view.findViewById(ResourceUtil.getId(GiftActivity.this,
				"listView"));
		lvPoi_footer = getLayoutInflater().inflate(ResourceUtil.getLayoutId(
				GiftActivity.this, "listview_footer"), null);
		layout_checkmore = (LinearLayout) lvPoi_footer
				.findViewById(ResourceUtil.getId(GiftActivity.this,
						"layout_checkmore"));
		lvPoi_foot_more = (TextView) lvPoi_footer.findViewById(ResourceUtil
				.getId(GiftActivity.this, "listview_foot_more"));
		lvPoi_foot_progress = (ProgressBar) lvPoi_footer
				.findViewById(ResourceUtil.getId(GiftActivity.this,
						"listview_foot_progress"));
		lv.addFooterView(lvPoi_footer);
		giftAdapter = new GiftAdapter(GiftActivity.this, list);
		lv.setAdapter(giftAdapter);
		lv.setEnabled(true);
		// Wraps the listener so xUtils bitmap loading pauses while flinging but not while
		// scrolling; the events still reach the inner listener.
		lv.setOnScrollListener(new PauseOnScrollListener(BitmapHelp
				.getBitmapUtils(GiftActivity.this), false, true,
				new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// The list holds nothing until a successful reply, and that reply sets the
						// tag before adding items, so the tag is never null past this check.
						if (list.size() == 0)
							return;
						boolean scrollEnd = false;
						try {
							// The footer sits at the last adapter position. Seeing it as the last
							// visible row means the end has been reached, and a lookup failure is
							// treated as not reaching it.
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
							// Items arrive in whole pages while paging stays open, so with a page
							// size of 10 and 30 items the next request is page 4.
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
	 * The request carries the game id, page number and page size, with no channel id.
	 */
	private void loadData(final int pageIndex) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("protocol", 10015);
			map.put("gameid", TelephoneUtils.getGameId(GiftActivity.this));
			map.put("pageIndex", pageIndex);
			map.put("pageSize", AppConfig.PAGE_SIZE);
			new LoadGiftsTask().execute(map);
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes the adapter only when gifts are held, so an empty list leaves visibility to the
	 * caller.
	 */
	private void updateData() {
		if (list != null && list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			giftAdapter.notifyDataSetChanged();
		}
	}

	class LoadGiftsTask extends AsyncTask<Object, Void, String> {
		/**
		 * Set in doInBackground so the reply handler knows which page it received.
		 */
		private Map<String, Object> map;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An empty list means the first load, shown by the full-screen loading view. Otherwise
			// the footer switches to its progress bar and loading text.
			if (list.size() == 0) {
				lay_loading.setVisibility(View.VISIBLE);
			} else {
				lvPoi_foot_more.setText(ResourceUtil.getStringId(
						GiftActivity.this, "load_ing"));
				lvPoi_foot_progress.setVisibility(View.VISIBLE);
				layout_checkmore.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Object... params) {
			// Left null if the post throws, and onPostExecute then follows its empty-reply path.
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
			String decoded = Utils.decode(GiftActivity.this, result);
			// Cleared for every outcome, because onPreExecute may have shown it.
			lay_loading.setVisibility(View.GONE);
			// A null or empty decoded result hides the list with no message if nothing is shown.
			if (decoded != null && !TextUtils.isEmpty(decoded)) {
				try {
					JSONObject json;
					json = new JSONObject(decoded);
					int code = json.optInt("result");
					String datas = json.optString("datas");
					// A nonzero "result" counts as success. Zero with nothing shown hides the list
					// and shows the no-gift message.
					if (code != 0) {
						List<GiftBean> dataList = new ArrayList<GiftBean>();
						JSONArray array = new JSONArray(datas);
						GiftBean bean = null;
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							bean = new GiftBean();
							bean.setName(object.optString("name"));
							bean.setIm_url(object.optString("icon_url"));
							bean.setDetail(object.optString("content"));
							// optInt yields 0 when the item has no numeric id.
							bean.setId(object.optInt("id"));
							dataList.add(bean);
						}
						// A short page ends paging. With a page size of 10, ten gifts set MORE and
						// show the load-more footer, while four set FULL and hide it.
						if (dataList != null
								&& dataList.size() == AppConfig.PAGE_SIZE) {
							lv.setTag(AppConfig.LISTVIEW_DATA_MORE); // 设置listview标记成可滑动
							lvPoi_foot_more
									.setText(ResourceUtil.getStringId(
											GiftActivity.this, "load_more")); // 设置
																			// 加载更多
							layout_checkmore.setVisibility(View.VISIBLE);
							lv.setVisibility(View.VISIBLE);
						} else {
							// 到尾部
							lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
							lv.setVisibility(View.VISIBLE);
							lvPoi_foot_more
									.setText(ResourceUtil.getStringId(
											GiftActivity.this, "load_full"));
							layout_checkmore.setVisibility(View.GONE);
						}

						lvPoi_foot_progress.setVisibility(View.GONE);
						if (dataList != null && dataList.size() > 0) {
							// A page-1 reply replaces the held items so a fresh first load does
							// not duplicate them; later pages append.
							if (Integer.parseInt(map.get("pageIndex")
									.toString()) == 1) {
								list.clear();
							}
							list.addAll(dataList);
							updateData();
						}
						lv.setVisibility(View.VISIBLE);
						// Reached when page 1 succeeds with no gifts, so the list is hidden and
						// the no-gift toast shown.
						if (list != null && list.size() == 0) {
							lv.setVisibility(View.GONE);
							Toast.makeText(GiftActivity.this, "暂时无礼包信息",
									Toast.LENGTH_LONG).show();
						}
					} else if (list.size() == 0) {
						lv.setVisibility(View.GONE);
						Toast.makeText(GiftActivity.this, "暂时无礼包信息",
								Toast.LENGTH_LONG).show();
					} else {
						// 没有更多了，保留已加载的列表
						lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
						layout_checkmore.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure hides the list, including pages already shown, and shows a
					// JSON error toast.
					lv.setVisibility(View.GONE);
					Toast.makeText(GiftActivity.this, "json数据异常",
							Toast.LENGTH_LONG).show();
				}
			} else if (list.size() == 0) {
				lv.setVisibility(View.GONE);
			} else {
				// 后续页加载失败，保留已加载的列表，下次滑动再加载
				lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
				// The tag goes back to MORE and the list size is unchanged, so the next scroll to
				// the footer requests the same page again.
				lvPoi_foot_more.setText(ResourceUtil.getStringId(GiftActivity.this, "load_more"));
				lvPoi_foot_progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Footer views built in initView, which the task switches between loading, load-more and
	 * end-of-list states.
	 */
	private LinearLayout layout_checkmore;
	private View lvPoi_footer;
	private TextView lvPoi_foot_more;
	private ProgressBar lvPoi_foot_progress;

}
