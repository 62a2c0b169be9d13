/*
 * Password-reset screen that inflates a portrait or landscape layout, prefills the account from
 * saved info and sends two server requests through AllAsyncTask. Requesting a code (protocol
 * 10005) disables its button and starts a 120-second countdown run by handlerText. Submitting
 * (protocol 10008) sends the code, account and new password. On a result of 1, the new credentials
 * are saved with SaveInfo, the static listener is told if the account matches the saved one, and
 * the screen closes.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.listener.ResultListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class RetrievePwdActivity extends BaseActivity {
	/**
	 * Static and called without a null check when a reset for the saved account succeeds, so it
	 * has to be assigned before that point.
	 */
	public static ResultListener listener;

	private EditText et_account;
	private EditText et_pwd;

	private EditText et_smsCode;
	private Button btn_submit;
	private String account;
	private String pwd;
	private String smsCode;
	private String name;// 页面的抬头
	/**
	 * Shadows BaseActivity.context, and both end up pointing to this activity.
	 */
	private Context context;
	private Button ycx_btn_getcode;
	/**
	 * First account from the saved info string, set in initData and compared with the submitted
	 * account to decide whether listener is told.
	 */
	private String accountname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		name = getIntent().getStringExtra("name");
		View view = null;
		// Orientation picks between the _p and _l layout variants.
		boolean isPortrait = TelephoneUtils.getScreenOrient(this);
		if (isPortrait) {
			view = LayoutInflater.from(this).inflate(
					ResourceUtil.getLayoutId(context,
							"ycx_activity_retrievepwd_p"), null);
		} else {
			view = LayoutInflater.from(this).inflate(
					ResourceUtil.getLayoutId(context,
							"ycx_activity_retrievepwd_l"), null);
		}
		initView(view);
		// initData writes into et_account, so it must run after initView has found the views.
		initData();
		setContentView(view);
	}

	private void initView(View view) {
		view.findViewById(ResourceUtil.getId(this, "ycx_ll_black"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		((TextView) view
				.findViewById(ResourceUtil.getId(this, "ycx_tv_title")))
				.setText(name);

		et_account = (EditText) view.findViewById(ResourceUtil.getId(context,
				"ycx_ev_user"));
		et_smsCode = (EditText) view.findViewById(ResourceUtil.getId(context,
				"ycx_ev_validate"));

		et_pwd = (EditText) view.findViewById(ResourceUtil.getId(context,
				"ycx_ev_newpwd"));
		btn_submit = (Button) view.findViewById(ResourceUtil.getId(context,
				"ycx_btn_confirm"));
		ycx_btn_getcode = (Button) view.findViewById(ResourceUtil.getId(
				context, "ycx_btn_getcode"));

		ycx_btn_getcode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account = et_account.getText().toString().trim();
				// The account must pass both Utils.CheckAccount and TelephoneUtils.rulesPhone, and
				// failing the second gets its own message.
				if (!TextUtils.isEmpty(account) && Utils.CheckAccount(account)) {
					if (!TelephoneUtils.rulesPhone(account)) {

						Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// The button stays disabled and the countdown runs whatever the request
					// returns, and only handlerText enables it again.
					ycx_btn_getcode.setEnabled(false);
					handlerText.sendEmptyMessageDelayed(1, 1000);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("protocol", 10005);
					map.put("loginname", account);
					map.put("isshowLoading", "true");
					map.put("msg", "正在获取验证码...");
					new AllAsyncTask(context, map, new NetResultListener() {

						@Override
						public void getResult(String result) {
							if (result != null && !TextUtils.isEmpty(result)) {
								try {
									JSONObject json = new JSONObject(result);

									// optInt gives 0 and optString gives an empty string when the
									// keys are absent, so a reply without result shows an empty
									// toast, while codes other than 0 and 1 show nothing.
									int backCode = json.optInt("result");
									String msg = json.optString("msg");

									if (1 == backCode) {// 获取验证码成功

										Toast.makeText(context, "获取验证码成功",
												Toast.LENGTH_SHORT).show();

									} else if (0 == backCode) {

										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, "json数据异常",
											Toast.LENGTH_SHORT).show();

								}
							}

						}
					}).execute();
				} else {
					Toast.makeText(context, "账号不正确", Toast.LENGTH_SHORT).show();

				}
			}
		});

		et_pwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				pwd = et_pwd.getText().toString().trim();
				// Submit is enabled only for a trimmed password of at least 6 characters that
				// passes Utils.CheckPwd, so for example "abc12" (5 characters) keeps it disabled.
				if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6
						&& Utils.CheckPwd(pwd)) {
					btn_submit.setBackgroundResource(ResourceUtil
							.getDrawableId(context, "ycx_btn_bule_selector"));
					btn_submit.setEnabled(true);
				} else {
					btn_submit.setEnabled(false);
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

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				account = et_account.getText().toString().trim();
				pwd = et_pwd.getText().toString().trim();
				smsCode = et_smsCode.getText().toString().trim();
				// The password length rule is not checked again here and is enforced only through
				// the button's enabled state from the watcher.
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
					if (!TelephoneUtils.rulesPhone(account)) {
						Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (TextUtils.isEmpty(smsCode)) {
						Toast.makeText(context, "验证码不能为空",
								Toast.LENGTH_SHORT).show();
						return;
					}

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("protocol", 10008);
					map.put("random", smsCode);
					map.put("loginname", account);
					map.put("newpassword", pwd);
					map.put("isshowLoading", "true");
					map.put("msg", "提交数据中...");
					new AllAsyncTask(context, map, new NetResultListener() {

						@Override
						public void getResult(String result) {
							if (result != null && !TextUtils.isEmpty(result)) {
								try {
									JSONObject json = new JSONObject(result);

									int backCode = json.optInt("result");
									String msg = json.optString("msg");

									if (1 == backCode) {// 修改密码成功
										// accountname is null when nothing was saved, and in that
										// case a reset never reaches listener.
										if (accountname != null
												&& accountname.equals(account)) {
											listener.getResult(pwd);
										}

										Toast.makeText(context, "修改密码成功",
												Toast.LENGTH_SHORT).show();
										// 保存账号
										SaveInfo.saveData(context, account, pwd);
										SaveInfo.saveInfo(context, account + ","
												+ pwd);
										((Activity) context).finish();

									} else if (0 == backCode) {

										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, "json数据异常",
											Toast.LENGTH_SHORT).show();

								}
							}
						}
					}).execute();
				} else {
					Toast.makeText(context, "账号密码不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	/**
	 * Seconds left in the resend countdown, set back to 120 when it reaches zero.
	 */
	private int time = 120;
	private Handler handlerText = new Handler() {
		public void handleMessage(Message msg) {
			// Each message shows the current value and then schedules itself a second later: the
			// first tick shows "120S后重发", the tick at time 1 drops it to 0, and the next tick
			// restores the button, so the cycle spans about 121 seconds.
			if (time > 0) {
				// 验证码发送完成后，Button会显示 还剩XXS后重发的提示。
				ycx_btn_getcode.setText(time + "S后重发");
				time--;
				handlerText.sendEmptyMessageDelayed(1, 1000);

			} else {
				try {
					ycx_btn_getcode.setText("获取验证码");
					ycx_btn_getcode.setEnabled(true);
					time = 120;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-rescheduling countdown so it does not keep updating the button after the
		// activity is gone.
		handlerText.removeMessages(1);
	}

	private void initData() {
		String result = SaveInfo.getInfo(context);
		if (result != null && !TextUtils.isEmpty(result)) {
			// A saved string without a comma leaves split[0] as the whole string, which then fills
			// the account field.
			String[] split = result.split(",");
			accountname = split[0];
			et_account.setText(split[0]);
		}

	}
}
