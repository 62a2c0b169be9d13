/*
 * Shows a paged list of notices fetched from the server and opens a tapped notice in
 * WebViewActivity. onCreate inflates the layout, and initView wires the back button, list footer,
 * click and scroll listeners, then requests page 1. Each request runs in LoadNoticesTask, whose
 * onPostExecute parses the JSON, appends beans to the shared list and sets the ListView's tag to
 * say whether more pages exist. The scroll listener reads that tag and asks for the next page only
 * when the footer is the last visible row and the tag allows more.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.telmerel.sdk.Adapter.BoutiqueAdapter;
import com.telmerel.sdk.Adapter.NoticeAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.NoticeBean;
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

/***
 * 公告列表
 * 
 */
public class NoticeActivity extends Activity {
	/**
	 * The tag on this ListView carries the paging state: the task writes it after each response
	 * and the scroll listener reads it before loading more.
	 */
	private ListView lv;

	private View view;

	NoticeAdapter noticeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Layouts and view ids are resolved by name through ResourceUtil instead of generated R
		// constants.
		view = LayoutInflater.from(this).inflate(
				ResourceUtil.getLayoutId(NoticeActivity.this, "main_gift"),
				null);

		setContentView(view);

		initView();
	}

	private void initView() {
		view.findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) view.findViewById(ResourceUtil.getId(this, "title")))
				.setText("公告");

		lv = (ListView) view.findViewById(ResourceUtil.getId(this, "listView"));
		lv.setAdapter(new BoutiqueAdapter(this, null));

		lay_loading = view.findViewById(ResourceUtil.getId(this, "lay_loading"));

		lv = (ListView) view.findViewById(ResourceUtil.getId(this,
				"listView"));

		lvPoi_footer = getLayoutInflater().inflate(
				ResourceUtil.getLayoutId(this, "listview_footer"), null);

		layout_checkmore = (LinearLayout) lvPoi_footer
				.findViewById(ResourceUtil.getId(this,
						"layout_checkmore"));

		lvPoi_foot_more = (TextView) lvPoi_footer.findViewById(ResourceUtil
				.getId(this, "listview_foot_more"));

		lvPoi_foot_progress = (ProgressBar) lvPoi_footer
				.findViewById(ResourceUtil.getId(this,
						"listview_foot_progress"));

		// The footer becomes the row after the last notice, so its position equals list.size().
		lv.addFooterView(lvPoi_footer);
		// The adapter is built over the same list object that onPostExecute fills, and updateData
		// refreshes it after each append.
		noticeAdapter = new NoticeAdapter(this, list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// 点击底部加载栏时没有对应的公告
				if (position >= list.size()) {
					return;
				}
				NoticeBean data = list.get(position);
				// The tapped notice's name and url are handed to WebViewActivity as extras.
				Intent intent = new Intent(NoticeActivity.this,
						WebViewActivity.class);
				intent.putExtra("name", data.getName());
				intent.putExtra("url", data.getUrl());
				startActivity(intent);

			}
		});

		lv.setAdapter(noticeAdapter);
		lv.setEnabled(true);

		// The inner listener is wrapped so BitmapHelp's image loader can react to scrolling, while
		// scroll state changes still reach the paging logic below.
		lv.setOnScrollListener(new PauseOnScrollListener(BitmapHelp
				.getBitmapUtils(this), false, true, new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// With no notices yet there is no footer to reach and nothing to page.
				if (NoticeActivity.this.list.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// Scrolling counts as reaching the end only when the footer is the last
					// visible row.
					if (view.getPositionForView(lvPoi_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// The tag holds one of the AppConfig list states and is read back through its
				// string form.
				int lvDataState = Integer
						.valueOf(NoticeActivity.this.lv.getTag()
								.toString());

				if (scrollEnd && lvDataState == AppConfig.LISTVIEW_DATA_MORE) {
					// The state is switched to loading before the request, so later scroll events
					// start no second request for the same page.
					NoticeActivity.this.lv.setTag(AppConfig.LISTVIEW_DATA_LOADING);
					// The next page follows from what is loaded; with a page size of 10, 20 loaded
					// notices give page 3.
					int pageIndex = list.size() / AppConfig.PAGE_SIZE + 1;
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

	private LinearLayout layout_checkmore;

	private ProgressBar lvPoi_foot_progress;

	private TextView lvPoi_foot_more;

	private View lvPoi_footer;

	// 列表标记: 1(可加载更多), 2(加载中), 3(已全部加载)

	private void loadData(int pageIndex) {
		try {
			// The request parameters name protocol 10016, the device, the game and the page being
			// asked for.
			Map<String, Object> mHttpPostMap = new HashMap<String, Object>();
			mHttpPostMap.put("protocol", 10016);
			mHttpPostMap.put("deviceid", TelephoneUtils.getDeviceId(this));
			mHttpPostMap.put("gameid", TelephoneUtils.getGameId(this));
			mHttpPostMap.put("pageIndex", pageIndex);
			mHttpPostMap.put("pageSize", AppConfig.PAGE_SIZE);
			// Any exception while building or starting the request is dropped, so no task runs and
			// the screen shows no error.
			new LoadNoticesTask().execute(mHttpPostMap);
		} catch (Exception e) {
		}

	}

	/**
	 * Runs one page request off the main thread and applies the response to the list and footer on
	 * the main thread.
	 */
	class LoadNoticesTask extends AsyncTask<Object, Void, String> {
		private Map<String, Object> map;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first load shows the full-screen loading view; later pages show progress in the
			// footer.
			if (list.size() == 0) {
				NoticeActivity.this.lay_loading.setVisibility(View.VISIBLE);
			} else {
				lvPoi_foot_more.setText(ResourceUtil.getStringId(
						NoticeActivity.this, "load_ing"));
				lvPoi_foot_progress.setVisibility(View.VISIBLE);
				layout_checkmore.setVisibility(View.VISIBLE);
			}
		}

		protected String doInBackground(Object... params) {
			String result = null;
			try {
				// The parameter map is kept so onPostExecute can tell whether this response is for
				// page 1.
				map = (Map<String, Object>) params[0];
				result = NetManager.HttpPost(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String str) {
			// The raw response is passed through Utils.decode before any check or parsing.
			str = Utils.decode(NoticeActivity.this, str);
			NoticeActivity.this.lay_loading.setVisibility(View.GONE);
			// A missing or empty response hides the list without any message when nothing is
			// shown yet; for a later page the list stays and the next scroll tries again.
			if (str == null || TextUtils.isEmpty(str)) {
				if (list.size() == 0) {
					lv.setVisibility(View.GONE);
				} else {
					lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
					lvPoi_foot_more.setText(ResourceUtil.getStringId(
							NoticeActivity.this, "load_more"));
					lvPoi_foot_progress.setVisibility(View.GONE);
				}
				return;
			}
			JSONObject obj;
			try {
				obj = new JSONObject(str);
				int result = obj.optInt("result");
				String datas = obj.optString("datas");
				// A result of 0 means there are no notices, or no more after those shown.
				if (result == 0 && list.size() == 0) {
					lv.setVisibility(View.GONE);
					Toast.makeText(NoticeActivity.this, "暂时无公告信息",
							Toast.LENGTH_LONG).show();
				} else if (result == 0) {
					lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
					layout_checkmore.setVisibility(View.GONE);
				} else {
					List<NoticeBean> noticeBeans = new ArrayList<NoticeBean>();
					// The datas field is read as a JSON array; each element's name, url and
					// content become one NoticeBean.
					JSONArray array = new JSONArray(datas);
					NoticeBean data = null;
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = (JSONObject) array.get(i);
						data = new NoticeBean();
						data.setName(object.optString("name"));
						data.setUrl(object.optString("url"));
						data.setDetail(object.optString("content"));
						noticeBeans.add(data);
					}

					// 加载更多
					if (noticeBeans != null
							&& noticeBeans.size() == AppConfig.PAGE_SIZE) {
						// A full page suggests more may follow; a page of 7 with a page size of 10
						// goes to the else branch and marks the list as fully loaded.
						lv.setTag(AppConfig.LISTVIEW_DATA_MORE);
						lvPoi_foot_more.setText(ResourceUtil.getStringId(
								NoticeActivity.this, "load_more"));
						layout_checkmore.setVisibility(View.VISIBLE);
						lv.setVisibility(View.VISIBLE);
					} else {
						// 加载完毕,没有更多数据
						lv.setTag(AppConfig.LISTVIEW_DATA_FULL);
						// The footer is hidden, so the footer-as-last-row test can no longer start
						// a load.
						lv.setVisibility(View.VISIBLE);
						lvPoi_foot_more.setText(ResourceUtil.getStringId(
								NoticeActivity.this, "load_full"));
						layout_checkmore.setVisibility(View.GONE);
					}
					// 隐藏加载进度
					lvPoi_foot_progress.setVisibility(View.GONE);
					if (noticeBeans != null && noticeBeans.size() > 0) {
						// A page 1 response replaces what is shown rather than adding to it.
						if (Integer.parseInt(map.get("pageIndex").toString()) == 1) {
							list.clear();
						}
						list.addAll(noticeBeans);
						updateData();
					}
					lv.setVisibility(View.VISIBLE);
					// A nonzero result with an empty array on the first page still ends with no
					// notices, so the list is hidden and the same message is shown.
					if (list != null && list.size() == 0) {
						lv.setVisibility(View.GONE);
						Toast.makeText(NoticeActivity.this, "暂时无公告信息",
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Malformed JSON hides the whole list, including notices already loaded.
				lv.setVisibility(View.GONE);
				Toast.makeText(NoticeActivity.this, "json数据异常",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Does nothing while the list is empty, so an empty list stays hidden.
	 */
	private void updateData() {
		if (list != null && list.size() > 0) {
			lv.setVisibility(View.VISIBLE);
			noticeAdapter.notifyDataSetChanged();
		}
	}

	private List<NoticeBean> list = new ArrayList<NoticeBean>();

	private View lay_loading;

}
