/*
 * Shows a list of gifts, one row each with a name, a description and a claim button, and turns a
 * tap on that button into a claim request. getView binds each row from the list and wires the
 * button to post protocol 10020 with the gift id and the logged-in user's id through AllAsyncTask.
 * The JSON reply comes back in getResult: when result is 1 the returned code is shown in a dialog
 * whose button copies it to the clipboard, otherwise the reply's msg is toasted.
 */
package com.telmerel.sdk.Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.GiftBean;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdapter extends BaseAdapter {
	private List<GiftBean> ls;
	private Context context;
	/**
	 * Reassigned on every getView call, so it holds whichever item was bound last; the click
	 * handler reads the captured id and position rather than this field.
	 */
	private GiftBean bean;

	public GiftAdapter(Context context, List<GiftBean> ls) {
		super();
		this.context = context;
		this.ls = ls;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view never calls getItem or getView for it.
		return ls == null ? 0 : ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when no recycled view is offered; the holder stored with setTag
		// lets later binds skip the findViewById lookups.
		if (convertView == null) {
			// The layout and view ids are looked up by resource name at runtime through
			// ResourceUtil rather than through a generated R class.
			convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "ycx_item_gift"), null);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(ResourceUtil.getId(context, "ycx_tv_name_item"));
			holder.tv_desc = (TextView) convertView.findViewById(ResourceUtil.getId(context, "ycx_tv_desc_item"));
			holder.btn = (Button) convertView.findViewById(ResourceUtil.getId(context, "ycx_btn_right_item"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bean = ls.get(position);
		final String id = bean.getId();
		holder.tv_name.setText(bean.getName());
		holder.tv_desc.setText(bean.getContent());
		// The listener is replaced on every bind, so a recycled button always claims the gift of
		// the row it currently shows.
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Claiming needs a logged-in user; without one the user is asked by toast to log
				// in first and no request is sent.
				if (AppConfig.getUser() == null) {
					Utils.toast(context, "请您先登录再点击领取");
					return;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("protocol", 10020);
				map.put("gifttypeid", id);
				map.put("userid", AppConfig.getUser().getId());
				AllAsyncTask async = new AllAsyncTask(context, map, new NetResultListener() {

					@Override
					public void getResult(String response) {
						// A null or empty response ends here with no message to the user.
						if (response != null&&!TextUtils.isEmpty(response)) {
							try {
								JSONObject json = new JSONObject(response);
								int result = json.optInt("result");
								String info = json.optString("msg");
								
								// A result of 1 marks a successful claim; any other value,
								// including a missing field that optInt reads as 0, shows the
								// server's msg.
								if (1 == result) {
									final String code=json.optString("code");
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setMessage(code);
									// The dialog title is read from the list at reply time, using
									// the position captured when the row was bound.
									String title=ls.get(position).getName();
									builder.setTitle(title);
									builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {

										@SuppressLint("NewApi")
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The copy first goes through the android.text
											// ClipboardManager type and falls back to the
											// android.content one if that path throws.
											try {
												ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(code);										
											} catch (Exception e) {
												android.content.ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
												cmb.setText(code);
												e.printStackTrace();
											}
											
											dialog.dismiss();
											Utils.toast(context, "复制成功");
										}
									});
									builder.show();
								} else {
									Utils.toast(context, info);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
							}
						}						
					}
				});
				// The request runs asynchronously, and its reply arrives later in getResult above.
				async.execute();
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv_name;
		public TextView tv_desc;
		public Button btn;
	}
}
