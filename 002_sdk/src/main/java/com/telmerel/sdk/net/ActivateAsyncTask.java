/*
 * Builds a protocol 10000 request from device, package, game, channel, network and screen data,
 * posts it off the main thread, and applies the reply to AppConfig. The constructor fills the map,
 * doInBackground sends it through NetManager.HttpPost, and onPostExecute decodes and parses the
 * reply on the UI thread. Only a reply whose result is 1 changes shared state: it stores payways
 * and sets AppConfig.display. Any other reply, an empty one, or malformed JSON leaves AppConfig as
 * it was.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivateAsyncTask extends AsyncTask<Void, Void, String> {
	private Map<String, Object> map = new HashMap<String, Object>();
	private Context context;

	/**
	 * All values are read once here, so the request reflects the device state at construction, not
	 * at execution.
	 */
	public ActivateAsyncTask(Context context) {
		this.context = context;
		map.put("protocol", 10000);//协议
		map.put("deviceid", TelephoneUtils.getDeviceId(context));//设备id
		map.put("packageid", TelephoneUtils.getPackageid(context));//包名id
		map.put("gameid", TelephoneUtils.getGameId(context));//游戏id
		map.put("channelid", TelephoneUtils.getChannelId(context));//渠道id
		map.put("imei", TelephoneUtils.getIMEI(context));
		map.put("imsi", TelephoneUtils.getIMSI(context));
		map.put("mac", TelephoneUtils.getMacAddress(context));//mac地址
		map.put("ptype", TelephoneUtils.getMachineName());//设备型号
		map.put("nettype", TelephoneUtils.getNetWorkType(context));//网络类型
		// pnumber is always sent as an empty value.
		map.put("pnumber", "");
		map.put("pwidth", TelephoneUtils.getScreenWidth(context));//屏幕像素的宽
		map.put("pheight", TelephoneUtils.getScreenHeight(context));//屏幕像素的高
		map.put("ip", TelephoneUtils.getPhoneIp());//手机IP地址
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(String response) {
		// The emptiness check below runs on the decoded text, not on the raw response.
		response = Utils.decode(context,response);
		if (null!=response&&!TextUtils.isEmpty(response)) {
			JSONObject obj;
			try {
				obj = new JSONObject(response);
				int result = obj.optInt("result");
				String payways = obj.optString("payways");
				System.out.println("payways="+payways);
				int isShow = obj.optInt("isShow");
				// optInt returns 0 when result is missing, so a reply without it is treated as a
				// failure and changes nothing.
				if (1 == result) {
					AppConfig.setPayways(payways);
					// A missing isShow also reads as 0 and hides display; any non-zero value, such
					// as 2, shows it.
					if(isShow==0){
						AppConfig.display=false;
					}else{
						AppConfig.display=true;
					}
				}
			} catch (JSONException e) {
				// On malformed JSON a toast is shown and AppConfig keeps its previous values.
				e.printStackTrace();
				Utils.toast(context, "json数据异常");
			}
		}
	}
	@Override
	protected String doInBackground(Void... params) {
		String result = NetManager.HttpPost(map);
		System.out.println("result="+result);
		return result;
	}
}
