/*
 * Sends one HTTP POST off the UI thread and passes the decoded response to a NetResultListener.
 * The constructor merges the caller's parameters with device and app fields. onPreExecute may show
 * a loading dialog. doInBackground posts through NetManager. onPostExecute decodes the body with
 * Utils.decode, closes the dialog and calls the listener on the main thread.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.ParamUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求AsyncTask
 */
public class AllAsyncTask extends AsyncTask<Void, Void, String> {

	private LoadingDialog progressDialog; // 加载条
	private NetResultListener listener;
	private Map<String, Object> hashMap = new HashMap<String, Object>();
	private Context context;

	public AllAsyncTask(Context context, Map<String, Object> map,
			NetResultListener listener) {
		this.context = context;
		this.listener = listener;
		// The caller's entries go in first, so any of the fixed keys below that the caller also
		// set are overwritten by these values.
		this.hashMap.putAll(map);
		this.hashMap.put("deviceid", TelephoneUtils.getDeviceId(context));
		this.hashMap.put("gameid", TelephoneUtils.getGameId(context));
		this.hashMap.put("channelid", ParamUtil.getInfo(context, "channelid"));
		this.hashMap.put("imei", TelephoneUtils.getIMEI(context));
		this.hashMap.put("imsi", TelephoneUtils.getIMSI(context));
		this.hashMap.put("mac", TelephoneUtils.getMacAddress(context));
		this.hashMap.put("ptype", TelephoneUtils.getMachineName());
		this.hashMap.put("nettype", TelephoneUtils.getNetWorkType(context));
		this.hashMap.put("system", "android");
		this.hashMap.put("sdkversion", "1.0");
		this.hashMap.put("pwidth", TelephoneUtils.getScreenWidth(context));
		this.hashMap.put("pheight", TelephoneUtils.getScreenHeight(context));
	}

	@Override
	protected void onPreExecute() {
		// The dialog shows only when "isshowLoading" is the exact String "true"; the value must be
		// stored as a String for this cast, and "msg" supplies the dialog text.
		String isshowLoading = (String) hashMap.get("isshowLoading");
		if (isshowLoading != null && isshowLoading.equals("true")) {
			String msg = (String) hashMap.get("msg");
			loaddingDialogCreate(msg);
		}
		super.onPreExecute();
	}

	// 加载解密后的数据
	@Override
	protected void onPostExecute(String result) {
		// Decoding runs before the listener call, so listeners always receive the decoded text,
		// never the raw response.
		result = Utils.decode(context, result);
		String isshowLoading = (String) hashMap.get("isshowLoading");
		if (isshowLoading != null && isshowLoading.equals("true")) {
			loaddingDialogCancle();
		}
		Log.i(hashMap.get("protocol") + "解密后的" + result);
		listener.getResult(result);
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = NetManager.HttpPost(hashMap);
		Log.i("result" + hashMap.get("protocol") + "=" + result);
		return result;
	}

	/**
	 * 设置loading界面显示内容并显示
	 */
	private void loaddingDialogCreate(String msg) {
		// The dialog is created once and reused if this method runs again on the same task.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(context);
		}
		progressDialog.setLoadText(msg);
		progressDialog.show();
	}

	/**
	 * loading界面取消
	 */
	private void loaddingDialogCancle() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
