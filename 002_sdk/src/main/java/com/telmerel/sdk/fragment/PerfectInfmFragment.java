/*
 * Binds a phone number to an account. The user enters an account, password, phone number and SMS
 * code. The send button asks the server for a code and starts a countdown that keeps the button
 * disabled, and submit validates every field before posting the binding request. Both tasks work
 * the same way: values are copied from the form on click, the task constructor puts them into a
 * map, HttpPost runs in the background, and the decoded reply is parsed on the UI thread into a
 * toast. The phone field is shared by both click handlers. The countdown state lives in time and
 * handlerText, and onDestroy stops it.
 */
package com.telmerel.sdk.fragment;

import android.content.Context;
import android.content.res.Resources;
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

public class PerfectInfmFragment extends BaseFragment {

	// view
	private View view;
	// 账号
	private EditText et_account;
	// 密码
	private EditText et_pwd;
	// 手机号码
	private EditText et_phone;
	// 验证码输入框
	private EditText et_smsCode;
	// 发送验证码
	private Button btn_sendSim;
	// 验证码
	private String smsCode;
	// 密码
	private String pwd;
	// 手机号码
	private String phone;
	// 账号
	private String account;

	/**
	 * Requests an SMS code for phone. Unlike the submit task it shows no loading dialog, so the
	 * disabled, counting-down button is the only feedback.
	 */
	class GetSmsAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		public GetSmsAsyncTask(Context context) {
			// 获取验证码请求参数
			map.put("protocol", 10005);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			// phone is read here, in the constructor, so the request carries the number that
			// passed validation in the click that created the task.
			map.put("pnumber", phone);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String response) {
			// 解密
			response = Utils.decode(mContext, response);
			// A null or empty reply shows nothing. Whatever the reply, the send button stays
			// disabled until the countdown ends.
			if (response != null && !TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					// optInt gives 0 when "result" is missing, so such a reply shows msg. Values
					// other than 0 and 1 show no toast.
					int result = obj.optInt("result");
					String msg = obj.optString("msg");
					if (1 == result) {
						Toast.makeText(mContext, "获取验证码成功", Toast.LENGTH_SHORT)
								.show();
					} else if (0 == result) {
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
			return NetManager.HttpPost(map);
		}
	}

	/**
	 * Posts the binding request with account, password, phone and code, showing the loading dialog
	 * from start to finish.
	 */
	class SubmitAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		public SubmitAsyncTask(Context context) {
			// 绑定手机号码请求参数
			map.put("protocol", 10006);
			map.put("deviceid", TelephoneUtils.getDeviceId(context));
			// All four values are captured when the task is built, so later edits to the form do
			// not change a request that is already running.
			map.put("loginname", account);
			map.put("password", pwd);
			map.put("pnumber", phone);
			map.put("random", smsCode);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaddingDialogCreate("数据正在提交中...");
		}

		@Override
		protected void onPostExecute(String response) {
			// 解密
			response = Utils.decode(mContext, response);
			// The dialog is closed before the reply is checked, so it is dismissed even when the
			// reply is null, empty or not valid JSON.
			loaddingDialogCancle();
			if (response != null && !TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					// Same result handling as GetSmsAsyncTask: 1 shows the success toast, 0 or a
					// missing result shows msg, and any other value shows nothing.
					int result = obj.optInt("result");
					String msg = obj.optString("msg");
					if (1 == result) {
						Toast.makeText(mContext, "绑定手机号码成功", Toast.LENGTH_SHORT)
								.show();
					} else if (0 == result) {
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
			return NetManager.HttpPost(map);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field as well as returned.
		view = inflater.inflate(
				ResourceUtil.getLayoutId(mContext, "fragment_perfect_infm"),
				container, false);
		et_account = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_account"));
		et_pwd = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_pwd"));
		et_phone = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_phone"));
		et_smsCode = (EditText) view.findViewById(ResourceUtil.getId(mContext,
				"et_smsCode"));
		btn_sendSim = (Button) view.findViewById(ResourceUtil.getId(mContext,
				"btn_sendSms"));
		Button btn_submit = (Button) view.findViewById(ResourceUtil.getId(
				mContext, "btn_submit"));
		// iv_del is declared further down, next to the countdown state, but is used here like the
		// other views.
		iv_del = (ImageView) view.findViewById(ResourceUtil.getId(mContext,
				"iv_del"));
		// 清除文本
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
				// Works like the watcher in the change-password screen: whitespace-only text
				// counts as empty and hides the clear icon.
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
		// Runs after the watcher is attached, so a prefilled login name makes the clear icon
		// appear.
		initData();
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four inputs are re-read at click time, so the validations below see the
				// current text.
				account = et_account.getText().toString().trim();
				pwd = et_pwd.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				smsCode = et_smsCode.getText().toString().trim();
				/*
				 * 判断账号和密码是否有内容
				 */
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
					Toast.makeText(mContext, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				/*
				 * 判断手机号码格式是否正确
				 */
				if (TextUtils.isEmpty(phone)
						|| !TelephoneUtils.rulesPhone(phone)) {
					// An empty phone and a phone that fails rulesPhone get the same message here,
					// while the send button reports them separately.
					Toast.makeText(mContext, "手机号码格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 账号格式
				if (!Utils.CheckAccount(account)) {
					// Order of checks: account or password empty, then phone, then account format,
					// then password format, then SMS code. For example, an empty code together
					// with a bad phone reports only the phone.
					Toast.makeText(mContext, "账号格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 密码格式
				if (!Utils.CheckPwd(pwd)) {
					Toast.makeText(mContext, "密码格式不对", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 验证码是否为空
				if (TextUtils.isEmpty(smsCode)) {
					Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 提交绑定请求
				new SubmitAsyncTask(mContext).execute();
			}
		});
		btn_sendSim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The phone is read here on its own, independent of the submit handler, so a code
				// can be requested before the other fields are filled.
				phone = et_phone.getText().toString().trim();
				/*
				 * 判断手机号码格式是否正确
				 */
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT)
							.show();
					return;
				} else {
					if (!TelephoneUtils.rulesPhone(phone)) {
						Toast.makeText(mContext, "手机号码格式错误", Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						// The button is greyed and disabled before the countdown and request
						// start, so extra taps cannot send a second request while one is pending.
						btn_sendSim.setTextColor(getResources().getColor(
								ResourceUtil.getColorId(mContext, "sendSms_p")));
						btn_sendSim.setEnabled(false);
						// The first tick arrives after one second with time at 120. The tick at
						// second k shows 121−k, so 120 down to 1. At second 121 time is 0 and the
						// button is restored, about 121 seconds after the click.
						handlerText.sendEmptyMessageDelayed(1, 1000);
						// 获取验证码
						new GetSmsAsyncTask(mContext).execute();
					}
				}
			}
		});
		return view;
	}

	private void initData() {
		User user = AppConfig.getUser();
		if (user != null && !user.isTry()) {
			et_account.setText(user.getLoginname());
		}
	}

	/**
	 * Seconds left on the resend countdown. It is decremented by each tick and set back to 120
	 * only when it reaches 0.
	 */
	private int time = 120;
	private ImageView iv_del;// 清除文本图标

	// 获取验证码倒计时
	private Handler handlerText = new Handler() {
		// Each tick either shows the remaining seconds and schedules the next tick, or, once time
		// reaches 0, restores the button text, color and enabled state.
		public void handleMessage(Message msg) {
			if (time > 0) {
				btn_sendSim.setText(time + "秒后重发");
				time--;
				handlerText.sendEmptyMessageDelayed(1, 1000);
			} else {
				try {
					btn_sendSim.setText("发送验证码");
					btn_sendSim.setTextColor(getResources().getColor(
							ResourceUtil.getColorId(mContext, "sendSms_n")));
					btn_sendSim.setEnabled(true);
					time = 120;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending tick so the countdown stops calling back into this fragment's views
		// after it is destroyed.
		handlerText.removeMessages(1);
	}
}
