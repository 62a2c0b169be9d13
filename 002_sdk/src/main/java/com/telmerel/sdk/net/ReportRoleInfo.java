/*
 * Posts a caller-built parameter map through NetManager.HttpPost on a background thread, then
 * decodes and parses the reply on the UI thread. The result and msg fields are read but discarded,
 * so the caller gets no outcome. Malformed JSON is only printed.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telmerel.sdk.utils.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报角色信息 功能
 */
public class ReportRoleInfo extends AsyncTask<Void, Void, String> {
	private Map<String, Object> map;
	private Context context;

	/**
	 * The map is stored by reference, so it must already hold protocol and all other fields, and
	 * any change made before doInBackground runs is what gets sent.
	 */
	public ReportRoleInfo(Context context, Map<String, Object> map) {
		this.context = context;
		this.map = map;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String response) {
		response = Utils.decode(context,response);
		if (null!=response&& !TextUtils.isEmpty(response)) {
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				obj.optInt("result");
				obj.optString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return NetManager.HttpPost(map);
	}
}
