/*
 * Shows a full-width, top-aligned dialog that logs in automatically with the name and password
 * saved by SaveInfo, and offers a button to switch to the normal Manager.login flow instead.
 * Builder.create builds the dialog and starts the AllAsyncTask request itself. The response
 * callback, handlerText and explian share the Builder fields obj, datas, time, dialog and
 * username. On result 1, handlerText runs a short countdown and then parses the user, stores it in
 * AppConfig and reports it to the listener. On result 0, it reports failure.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.Permission;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends Dialog {
	public AutoLoginDialog(Context context) {
		super(context, android.R.style.Theme);
		// The cast means this constructor needs an Activity context; any other Context throws
		// ClassCastException.
		setOwnerActivity((Activity)context);
	}

	public AutoLoginDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// Applied after super.show, so every call to show widens the window to the full screen
		// width, overriding the theme's width.
		attr.width = WindowManager.LayoutParams.FILL_PARENT;
		getWindow().setAttributes(attr);
	}

	public static class Builder {
		Context context;
		ProgressBar progressBar;
		Button btn_change;
		/**
		 * username and psw stay null when nothing is saved, and those nulls are then put into the
		 * request parameters.
		 */
		private String username;
		private String psw;
		private TextView tv_loading_message;
		public User user;
		public LoginListener loginListener;
		public LoadingDialog progressDialog;
		AutoLoginDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Sets the listener notified of the login result.
		 */
		public Builder setNegativeButton(LoginListener loginListener) {
			// This listener should be set before create, because the change button, the failure
			// path and the success path all call it.
			this.loginListener = loginListener;
			return this;
		}

		/**
		 * The request starts here, before the caller shows the returned dialog.
		 */
		public AutoLoginDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new AutoLoginDialog(context, ResourceUtil.getStyleId(context, "ycx_style_Dialog"));
			dialog.setCancelable(false);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "ycx_dialog_autologin"), null);
			progressBar = (ProgressBar) layout.findViewById(ResourceUtil.getId(context, "ycx_pb"));
			tv_loading_message= (TextView) layout.findViewById(ResourceUtil.getId(context, "ycx_tv_loading_message"));
			btn_change = (Button) layout.findViewById(ResourceUtil.getId(context, "ycx_btn_change"));
			progressBar.setVisibility(View.VISIBLE);
			btn_change.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// After this dismiss, the pending request still completes, but handlerText
					// checks isShowing and so ignores a later success.
					dialog.dismiss();
					Manager.login(context, loginListener);
				}
			});
			String loginInfo = SaveInfo.getInfo(context);
			if (loginInfo != null && ! TextUtils.isEmpty(loginInfo)) {
				// With limit 2, only the first comma splits the saved value, so "bob,a,b" gives
				// the name "bob" and the password "a,b".
				String[] split = loginInfo.split(",", 2);
				username = split[0];
				tv_loading_message.setText(username + ","+"正在登录中...");
				psw = split[1];
			}
			Window dialogWindow = dialog.getWindow();
			dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.TOP);
			dialog.setContentView(layout);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("protocol", 10003);
			params.put("loginname", username);
			params.put("password", psw);
			params.put("isshowLoading", "false");
			params.put("msg", "正在登录中...");
			new AllAsyncTask(context, params, new NetResultListener() {
				public void getResult(String result) {
					// A null or empty response closes the dialog without calling the listener.
					if (null== result || TextUtils.isEmpty(result)) {
						dialog.dismiss();
						return;
					}
					try {
						// obj and datas are kept on the Builder so handlerText can read them after
						// the delay.
						obj = new JSONObject(result);
						int code = obj.optInt("result");
						datas = obj.optString("datas");
						String msg = obj.optString("msg");
						if (1 == code){
							// Example: with time=2, the ticks at 1s and 2s lower time to 1 and
							// then 0, and the tick at 3s finishes the login.
							time=2;
							handlerText.sendEmptyMessageDelayed(1, 1000);
						}else if (0 == code){
							loginListener.onLoginFailed();
							dialog.dismiss();
							Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure closes the dialog with a toast but never calls the
						// listener.
						dialog.dismiss();
						Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
					}
				}
			}).execute();
			return dialog;
		}
		/**
		 * Counts the remaining one-second ticks before the login finishes; each successful
		 * response resets it to 2.
		 */
		public int time = 2;
		// counts down before finishing the login, then shows the result
		public Handler handlerText = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (time >0) {
					time --;
					handlerText.sendEmptyMessageDelayed(1, 1000);
				}else {
					if (dialog != null && dialog.isShowing() ){
						progressBar.setVisibility(View.GONE);
						btn_change.setVisibility(View.GONE);
						User user = explian(datas);
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						AppConfig.setUser(user);
						dialog.dismiss();
						loginListener.onLoginSucess(user);
						// Only users with no phone get the banner, the permission page and the
						// login counter.
						if (TextUtils.isEmpty(user.getPhone())) {
							int times = Utils.getData(context, "loginTimes");
							Log.i("times = "+times);
							// The banner is offered when the counter is a multiple of five, for
							// example 0, 5 or 10.
							if (times%5 == 0) {
								Log.i("times%5 = "+times%5);
								try {
									// advert_data is read from the top-level response, not from
									// datas; the banner is shown only when "on" is "1" and info is
									// non-empty.
									String LoginAdv = obj.optString("advert_data");
									JSONObject advobj = new JSONObject(LoginAdv);
									String on = advobj.optString("on");
									String info = advobj.optString("info");
									if ("1".equals(on) &&  info!=null && !TextUtils.isEmpty(info)) {
										BannerDialog.Builder builder = new BannerDialog.Builder(context, info);
										builder.create().show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							Permission.openPer(context);//打开权限页面
							// The increment comes after the check, so the counter records logins
							// made without a phone.
							times++;
							Utils.putData(context, "loginTimes", times);
						}
					}
				}
			}
		};
		/**
		 * Builds a User from the login response data.
		 */
		final User explian(String str){
			// loginname comes from the saved username, not from the response; if str is not valid
			// JSON, the User is returned with no fields set.
			User user = new User();
			try {
				JSONObject jsonObject = new JSONObject(str);
				user.setLoginname(username);
				user.setSessionid(jsonObject.optString("session_id"));
				user.setPhone(jsonObject.optString("phone"));
				user.setId(Integer.parseInt(jsonObject.optString("id")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}
		/**
		 * Set by the response callback and read later by handlerText; both stay null until a
		 * response parses.
		 */
		JSONObject obj;
		String datas;
	}
}
