/*
 * Password-reset screen: the user enters an account, phone number, SMS code and new password, and
 * the fragment posts two kinds of request through NetManager.HttpPost. The text fields are read
 * into the shared fields account, phone, smsCode and pwd. Each AsyncTask constructor copies those
 * fields into its request map, so they must be set before the task is created. The send-code
 * button starts a countdown driven by handlerText and launches GetSmsAsyncTask. The submit button
 * validates the input and launches SubmitAsyncTask. Both tasks decode the reply with Utils.decode,
 * read its "result" and "msg" keys, and show a toast.
 */
package com.telmerel.sdk.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePwdFragment extends BaseFragment {

	private EditText et_account, et_phone, et_smsCode, et_pwd;
	private Button btn_sms;

	private String account, phone, smsCode, pwd;

	/**
	 * Requests a verification code. The constructor takes account and phone as they are when the
	 * task is created, so later edits do not change a request already under way.
	 */
	class GetSmsAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		public GetSmsAsyncTask(Context context) {
			map.put("protocol", 10007);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			map.put("loginname", account);
			map.put("pnumber", phone);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after the post. Only result 1 (a fixed success toast) and 0
			// (the server's msg) produce a message; any other value, and a null or empty decoded
			// reply, show nothing.
			result = Utils.decode(mContext, result);
			if (result != null && !TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int resultStatus = obj.optInt("result");
					String msg = obj.optString("msg");
					if (1 == resultStatus) {
						Toast.makeText(mContext, "获取验证码成功", Toast.LENGTH_SHORT).show();
					} else if (resultStatus == 0) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "json数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread and sends the map built in the constructor.
			return NetManager.HttpPost(map);
		}
	}

	private ImageView iv_del;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				ResourceUtil.getLayoutId(mContext, "fragment_retrieve_pwd"),
				container, false);
		et_account = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_account"));
		et_phone = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_phone"));
		et_smsCode = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_smsCode"));
		et_pwd = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_pwd"));

		Button btn_submit = (Button) view.findViewById(ResourceUtil.getId(
				mContext, "btn_submit"));
		btn_sms = (Button) view.findViewById(ResourceUtil.getId(mContext,
				"btn_sendSms"));

		iv_del = (ImageView) view.findViewById(ResourceUtil.getId(mContext,
				"iv_del"));
		// The clear icon empties the account field and hides itself; the TextWatcher also hides it
		// whenever the text becomes empty.
		iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_account.setText("");
				iv_del.setVisibility(View.GONE);
			}
		});
		et_account.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps account in step with every keystroke. Because the text is trimmed, an
				// account of only spaces counts as empty and the clear icon stays hidden.
				account = et_account.getText().toString().trim();
				if (!TextUtils.isEmpty(account)) {
					iv_del.setVisibility(View.VISIBLE);
				} else {
					iv_del.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 初始化数据
		initData();
		btn_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: emptiness, then account format, then phone format. Any
				// failure returns before the button is disabled, so no countdown starts.
				phone = et_phone.getText().toString().trim();
				account = et_account.getText().toString().trim();
				if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(account)) {
					Toast.makeText(mContext, "手机号码或账户不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Utils.CheckAccount(account)) {
					Toast.makeText(mContext, "账号格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!TelephoneUtils.rulesPhone(phone)) {
					Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The button is disabled and the countdown is scheduled before the request. The
				// first tick, one second later, shows 120.
				btn_sms.setTextColor(getResources().getColor(
						ResourceUtil.getColorId(mContext, "sendSms_p")));
				btn_sms.setEnabled(false);
				handlerText.sendEmptyMessageDelayed(1, 1000);
				new GetSmsAsyncTask(mContext).execute();
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only account is tracked live, so all four fields are re-read here, and
				// SubmitAsyncTask copies them when it is constructed.
				account = et_account.getText().toString().trim();
				pwd = et_pwd.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				smsCode = et_smsCode.getText().toString().trim();
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(mContext, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!TelephoneUtils.rulesPhone(phone)) {
					Toast.makeText(mContext, "手机号码格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!Utils.CheckAccount(account)) {
					Toast.makeText(mContext, "账号格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!Utils.CheckPwd(pwd)) {
					Toast.makeText(mContext, "密码格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (TextUtils.isEmpty(smsCode)) {
					Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				new SubmitAsyncTask(mContext).execute();
			}
		});
		return view;
	}

	/**
	 * Prefills the account from the stored user unless isTry() is true. The watcher is already
	 * attached, so setText also shows the clear icon when the name is non-empty.
	 */
	private void initData() {
		User user = AppConfig.getUser();
		if (user != null) {
			if (!user.isTry())
				et_account.setText(user.getLoginname());
		}
	}

	/**
	 * Submits the account, phone, code and new password. The values are taken at construction, as
	 * in GetSmsAsyncTask.
	 */
	class SubmitAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		public SubmitAsyncTask(Context context) {
			map.put("protocol", 10008);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			map.put("loginname", account);
			map.put("pnumber", phone);
			map.put("random", smsCode);
			map.put("newpassword", pwd);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaddingDialogCreate("数据正在提交中...");
		}

		@Override
		protected void onPostExecute(String result) {
			result = Utils.decode(mContext, result);
			// The loading dialog is dismissed before the reply is checked, so it closes even when
			// the reply is empty or the JSON fails to parse.
			loaddingDialogCancle();
			if (result != null && !TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int resultStatus = obj.optInt("result");
					String msg = obj.optString("msg");
					if (1 == resultStatus) {
						Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT)
								.show();

					} else if (resultStatus == 0) {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "json数据异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return NetManager.HttpPost(map);
		}
	}

	/**
	 * Seconds left before another code may be requested.
	 */
	private int time = 120;
	/**
	 * Each tick shows the current value, decrements it and reschedules itself one second later.
	 * With a click at t=0, the tick at t=k shows 121-k, so t=1 shows 120 and t=120 shows 1. At
	 * t=121 time is 0, so the button is restored and time is reset to 120 for the next request.
	 */
	private Handler handlerText = new Handler() {
		public void handleMessage(Message msg) {
			if (time > 0) {
				btn_sms.setText(time + "秒后重发");
				time--;
				handlerText.sendEmptyMessageDelayed(1, 1000);
			} else {
				btn_sms.setTextColor(getResources()
						.getColor(
								ResourceUtil.getColorId(mContext, "sendSms_n")));
				btn_sms.setText("发送验证码");
				btn_sms.setEnabled(true);
				time = 120;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so that the self-rescheduling loop stops and does not touch
		// btn_sms or getResources() after the fragment is destroyed.
		handlerText.removeMessages(1);
	}
}
