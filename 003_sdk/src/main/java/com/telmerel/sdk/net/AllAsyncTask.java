/*
 * Runs one HTTP POST off the UI thread and hands the decoded reply to a NetResultListener. The
 * constructor merges the caller's parameters with device, channel and screen details. onPreExecute
 * may then show a loading dialog, doInBackground posts the whole map through NetManager, and
 * onPostExecute decodes the reply, closes the dialog and calls the listener on the UI thread. As
 * an AsyncTask, each instance can be executed only once.
 */
package com.telmerel.sdk.net;

import android.content.Context;
import android.os.AsyncTask;

import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : sdk 网络请求类
 */
public class AllAsyncTask extends AsyncTask<Void, Void, String> {

    private Context context;
    /**
     * The task keeps its own copy of the request parameters, so later changes to the caller's map
     * do not reach the request.
     */
    private Map<String, Object> hashMap = new HashMap<>();
    private NetResultListener listener;
    private LoadingDialog progressDialog;

    public AllAsyncTask(Context context, Map<String, Object> hashMap, NetResultListener listener) {
        this.context = context;
        this.listener = listener;
        this.hashMap.putAll(hashMap);
        // Device fields are put after the caller's entries, so a caller key such as gameid or
        // system is overwritten by the value set here.
        this.hashMap.put("deviceid", TelephoneUtils.getDeviceId(context));// 设备唯一识别码
        this.hashMap.put("gameid", TelephoneUtils.getGameId(context));
        this.hashMap.put("channelid", TelephoneUtils.getChannelId(context));
        this.hashMap.put("imei", TelephoneUtils.getIMEI(context));
        this.hashMap.put("imsi", TelephoneUtils.getIMSI(context));
        this.hashMap.put("mac", TelephoneUtils.getMacAddress(context));
        this.hashMap.put("ptype", TelephoneUtils.getMachineName());

        this.hashMap.put("nettype", TelephoneUtils.getNetWorkType(context));// 手机网络类型

        this.hashMap.put("system", "android");
        this.hashMap.put("sdkversion", "1.0");// sdk版本号
        this.hashMap.put("pwidth", TelephoneUtils.getScreenWidth(context));
        this.hashMap.put("pheight", TelephoneUtils.getScreenHeight(context));
    }

    @Override
    protected void onPreExecute() {
        // The flag must be stored as the String "true". A Boolean under this key would fail the
        // cast, and any other value skips the dialog.
        String isshowLoading = (String) hashMap.get("isshowLoading");
        if (isshowLoading != null && isshowLoading.equals("true")) {
            String msg = (String) hashMap.get("msg");
            loaddingDialogCreate(msg);
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String str) {
        // The raw reply from doInBackground goes through Utils.decode before it is logged and
        // passed on, so the listener receives the decoded text.
        str = Utils.decode(context, str);
        // The same isshowLoading check as in onPreExecute decides whether a dialog was opened and
        // now needs closing.
        String isshowLoading = (String) hashMap.get("isshowLoading");
        if (isshowLoading != null && isshowLoading.equals("true")) {
            loaddingDialogCancle();
        }
        Log.i(hashMap.get("protocol") + "解密后的" + str);
        listener.getResult(str);
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on the worker thread and sends every merged parameter; the protocol key is read
        // here only for the log line.
        String result = NetManager.HttpPost(hashMap);
        Log.i("result" + hashMap.get("protocol") + "=" + result);
        return result;
    }


    private void loaddingDialogCreate(String loadText) {
        // The dialog is created lazily and kept on the task, so it exists only when the loading
        // flag was set.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
        }
        progressDialog.setLoadText(loadText);
        progressDialog.show();
    }

    private void loaddingDialogCancle() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
