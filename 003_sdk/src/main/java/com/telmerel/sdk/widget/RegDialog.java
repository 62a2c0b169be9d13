/*
 * Builds and wires a full-screen account registration dialog whose fields are validated before an
 * asynchronous request is sent through AllAsyncTask. The Builder stores button texts and
 * listeners, then create() inflates the layout and attaches click handlers that share the
 * Builder's fields (account, pwd, the EditTexts and the code button). A verification code request
 * starts a one-second Handler countdown that keeps the code button disabled. A successful
 * registration stores the user in AppConfig, saves the credentials, and notifies both the
 * negative-button listener and the LoginListener.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegDialog extends Dialog{

	/**
	 * The context must be an Activity, because it is cast to one to set the owner; any other
	 * Context throws ClassCastException.
	 */
	public RegDialog(Context context) {
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity) context);
	}

	public RegDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds the state that create()'s click handlers read and write, so a Builder should back only
	 * one dialog at a time.
	 */
	public static class Builder {
		String TAG = "RegDialog.java";
		Context context;
		public User user;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;
		LoginListener loginListener;
		EditText et_account,et_pwd,ycx_et_code;
		CheckBox cb_select;
		String account,pwd;

		public Builder(Context context) {
			this.context = context;

		}

		/**
		 * Both setters overwrite the same loginListener, so whichever is called last decides which
		 * LoginListener receives the success callback.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener, LoginListener loginListener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener, LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		public RegDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses the "ycx_style_Dialog" style looked up by name rather than the Theme passed by
			// the single-argument constructor.
			final RegDialog dialog = new RegDialog(context, ResourceUtil.getStyleId(context,"ycx_style_Dialog"));
			dialog.setCanceledOnTouchOutside(true);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"ycx_dialog_reg"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cb_select = (CheckBox)layout.findViewById(ResourceUtil.getId(context, "ycx_checkbox_select"));
			et_account = (EditText)layout.findViewById(ResourceUtil.getId(context, "ycx_et_account"));
			et_pwd = (EditText)layout.findViewById(ResourceUtil.getId(context, "ycx_et_pwd"));
			// Tapping the protocol text opens a separate ProtocolDialog above this one without
			// closing it.
			layout.findViewById(ResourceUtil.getId(context, "ycx_tv_protocol")).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProtocolDialog.Builder builder = new ProtocolDialog.Builder(context);
					builder.create().show();
				}
			});
			ycx_et_code = (EditText)layout.findViewById(ResourceUtil.getId(context, "ycx_et_code"));
			// The register button only gets its text and click handler when setNegativeButton was
			// called with non-null text and a non-null listener; otherwise tapping it does
			// nothing.
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context, "ycx_btn_reg")))
						.setText(negativeButtonText);
				Log.i("negativeButtonText = " + negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(ResourceUtil.getId(context, "ycx_btn_reg"))
							.setOnClickListener(new View.OnClickListener() {

								private String code;
								@Override
								public void onClick(View v) {
									// Checks run in order and stop at the first failure with a
									// toast: agreement box, empty fields, account format, password
									// format, then empty code.
									if (!cb_select.isChecked()) {
										Toast.makeText(context, "请选中用户账号协议", Toast.LENGTH_SHORT).show();
										return;
									}
									account = et_account.getText().toString().trim();
									pwd = et_pwd.getText().toString().trim();
									code = ycx_et_code.getText().toString().trim();
									if (TextUtils.isEmpty(account)||TextUtils.isEmpty(pwd)) {
										Toast.makeText(context, "账号密码不能为空", Toast.LENGTH_SHORT).show();
										return;
									}
									// Rejects the account if Utils.CheckAccount fails, if it
									// starts with "19you", or if it is longer than 16 characters;
									// all three use the trimmed text.
									if (!Utils.CheckAccount(account)||account.startsWith("19you")||account.length()>16) {
										Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT).show();
										return;
									}
									// The empty branch means a password passes only when CheckPwd
									// accepts it and it has at most 16 characters.
									if (Utils.CheckPwd(pwd)&&pwd.length()<=16) {
										
									} else {
										Toast.makeText(context, "密码格式不对", Toast.LENGTH_SHORT).show();return;
									}
									if (TextUtils.isEmpty(code)) {
										Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();return;
									}
									Map<String,Object> map = new HashMap<String, Object>();
									map.put("protocol", 10002);
									map.put("loginname", account);
									map.put("password", pwd);
									map.put("verify", code);
									map.put("isshowLoading", "true");
									map.put("msg", "正在注册账户...");
									// AllAsyncTask receives the request map, including the loading
									// flag and message, and hands the raw response string back to
									// getResult.
									new AllAsyncTask(context, map, new NetResultListener() {
										
										@Override
										public void getResult(String result) {
											// A null or empty response is ignored silently, and
											// any result code other than 1 or 0 shows nothing.
											if (result != null&&!TextUtils.isEmpty(result)) {
												try {
													JSONObject obj = new JSONObject(result);
													int res = obj.optInt("result");
													String datas = obj.optString("datas");
													String msg = obj.optString("msg");
													if (1 == res) {
														User user = explian(datas);
														// The listener is called before the user is saved,
														// so it cannot read the new user from AppConfig yet.
														negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
														Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
														AppConfig.setUser(user);
														// Uses the account and pwd fields captured at click
														// time, not the current text in the EditTexts.
														SaveInfo.saveData(context, account, pwd);
														SaveInfo.saveInfo(context, account+","+pwd);
														loginListener.onLoginSucess(user);
														Utils.bindUsername(account);
													} else if (res == 0) {
														System.out.println(msg);
														Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													}
												} catch (JSONException e) {
													e.printStackTrace();
													Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
												}
											}
										}
									}).execute();
								}

							});
				}
			} 
			ImageView back = (ImageView)layout.findViewById(ResourceUtil.getId(context, "ycx_iv_back"));
			back.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.findViewById(ResourceUtil.getId(context, "ycx_tv_back")).setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The code button is stored in a field so the Handler can update its label during the
			// countdown.
			ycx_btn_getcode  = (Button) layout.findViewById(ResourceUtil.getId(context, "ycx_btn_getcode"));
			ycx_btn_getcode.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					account = et_account.getText().toString().trim();
					if (TextUtils.isEmpty(account)) {
						Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// The code request reads only the account field, which must pass
					// TelephoneUtils.rulesPhone, so it doubles as the phone number.
					if (!TelephoneUtils.rulesPhone(account)) {
						Toast.makeText(context, "手机号码格式错误", Toast.LENGTH_SHORT).show();
						return;
					}
					// The button is disabled and the countdown started before the request is sent,
					// so a failed request still locks the button for the full countdown.
					ycx_btn_getcode.setEnabled(false);
					handlerText.sendEmptyMessageDelayed(1, 1000);
                    
					Map<String,Object> map = new HashMap<String, Object>();
					map.put("protocol", 10005);
					map.put("loginname", account);
					map.put("isshowLoading", "true");
					map.put("msg", "正在获取验证码...");
					new AllAsyncTask(context, map, new NetResultListener() {
						
						@Override
						public void getResult(String result) {
							if (result != null&&!TextUtils.isEmpty(result)) {
								try {
									JSONObject obj = new JSONObject(result);
									int res = obj.optInt("result");
									String msg = obj.optString("msg");
									if (1 == res) {
										Toast.makeText(context, "获取验证码成功", Toast.LENGTH_SHORT).show();
									} else if (res == 0) {
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}).execute();
				}
			});
			// Sets the same inflated layout as content again after addContentView, with the
			// dialog's default layout parameters.
			dialog.setContentView(layout);
			return dialog;
		}
	
		/**
		 * Seconds left in the countdown; the Handler resets it to 120 when the countdown ends.
		 */
		int time = 120;
	    Button ycx_btn_getcode;
		// 验证码重发倒计时的handler
		Handler handlerText = new Handler() {
			// With time at 120 the first tick shows "120S后重发" and stores 119. After 120 ticks time
			// reaches 0, and the next tick restores the label, enables the button and resets time,
			// about 121 seconds after the click.
			public void handleMessage(android.os.Message msg) {
				if (time > 0) {
					ycx_btn_getcode.setText(time + "S后重发");
					time = time - 1;
					// Each tick posts the next one, so the countdown runs until time reaches zero;
					// nothing in create() cancels it when the dialog is dismissed.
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
		
		/**
		 * Builds a User from the "datas" JSON string, taking loginname from the account field and
		 * session_id, channelid and id from the JSON. On a JSONException it still returns the User
		 * with whatever was set before the failure.
		 */
		final User explian(String result){
			User user = new User();
			try {
				JSONObject obj = new JSONObject(result);
				user.setLoginname(account);
				user.setSessionid(obj.optString("session_id"));
				user.setChannelid(obj.optString("channelid"));
				// The id is read as a string and parsed to an int, so a missing id gives an empty
				// string to Integer.parseInt.
				user.setId(Integer.parseInt(obj.optString("id")));
				Utils.bindUsername(obj.optString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}
	}

}
