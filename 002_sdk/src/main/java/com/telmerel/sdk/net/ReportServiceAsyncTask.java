/*
 * Sends a protocol 10010 request carrying a server id and system name together with device,
 * package, game and channel ids, posting it off the main thread. The reply is decoded and parsed
 * on the UI thread. A result of 0 toasts the server's msg, malformed JSON toasts a fixed error,
 * and every other result is silent.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportServiceAsyncTask extends AsyncTask<Void, Void, String> {
	private Map<String, Object> map = new HashMap<String, Object>();
	private Context context;

	/**
	 * serverId and systemName go into the map exactly as passed, nulls included.
	 */
	public ReportServiceAsyncTask(Context context, String serverId,
			String systemName) {
		this.context = context;
		map.put("protocol", 10010);
		map.put("deviceid", TelephoneUtils.getDeviceId(context));
		map.put("packageid", TelephoneUtils.getPackageid(context));
		map.put("gameid", TelephoneUtils.getGameId(context));
		map.put("channelid", TelephoneUtils.getChannelId(context));
		map.put("serverid", serverId);
		map.put("systemname", systemName);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String response) {
		response = Utils.decode(context,response);
		if (null!=response && !TextUtils.isEmpty(response)) {
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				int result = obj.optInt("result");
				String msg = obj.optString("msg");

				// Because optInt defaults to 0, a reply with no result field also lands here, and
				// it toasts msg, which optString makes empty if that field is absent.
				if (result == 0) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return NetManager.HttpPost(map);
	}
}
