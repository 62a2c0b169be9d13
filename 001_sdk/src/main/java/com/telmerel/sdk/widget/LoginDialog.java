/*
 * Builds a login dialog that checks the agreement checkbox and the account and password input,
 * then sends a login request through AllAsyncTask and parses the JSON reply. On result 1 it builds
 * a User from "datas", notifies the negative-button listener and the LoginListener, stores the
 * user in AppConfig and saves the credentials through SaveInfo. Users without a phone get a login
 * counter that can trigger a banner dialog. Other controls open the protocol dialog, start
 * RetrievePwdActivity whose result fills the password field, and show a drop-down of saved
 * accounts read from DataHelper. create() pre-fills both fields from the last saved "account,pwd"
 * pair.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.listener.ResultListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.CyptoUtils;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.ParamUtil;
import com.telmerel.sdk.utils.Permission;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.RetrievePwdActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {

	/**
	 * The context is cast to Activity to set the owner, so a non-Activity context throws
	 * ClassCastException.
	 */
	public LoginDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	// 界面、相关属性控制类:
	public static class Builder {
		private String negativeButtonText;
		DialogInterface.OnClickListener negativeButtonClickListener;
		Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The login click handler is attached only when both the text and listener are set here;
		 * loginListener is called without a null check once a reply with code 0 or 1 arrives.
		 */
		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener,LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		public User user;
		String account;
		String pwd;
		EditText et_pwd;
		EditText et_account;
		/**
		 * Holds the saved account names in popup order; positions from the popup index straight
		 * into this list.
		 */
		private List<String> nameList = new ArrayList<String>();
		private List<Map<String, String>> list;
		private SpinerPopWindow mSpinerPopWindow;
		LoginListener loginListener;
		CheckBox cb_select;
		public LoginDialog create() {

			// 下面开始得到对话框主要主体：
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 得到加载view
			final LoginDialog dialog = new LoginDialog(context,
					ResourceUtil.getStyleId(context,"ycx_style_Dialog"));
			// 得到自定义对话框
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "ycx_dialog_login"), null);
			// 添加内容视图
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
          //复选框
			cb_select = ((CheckBox) layout.findViewById(ResourceUtil.getId(context, "ycx_checkbox")));
			//条例协议
				layout.findViewById(ResourceUtil.getId(context, "ycx_tv_protocol")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProtocolDialog.Builder builder = new ProtocolDialog.Builder(context);
						builder.create().show();
					}
				});

			// 登录按钮
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context, "ycx_btn_login"))).setText(negativeButtonText);
				// Without a listener the login button keeps its text but has no click handler.
				if (negativeButtonClickListener != null) {
					layout.findViewById(ResourceUtil.getId(context, "ycx_btn_login"))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									// Checks run in order: agreement checked, both fields
									// non-empty, then Utils.CheckAccount and at most 16
									// characters; each failure shows its own toast and sends no
									// request.
									if (cb_select.isChecked()) {
										account = et_account.getText().toString().trim();//账号
										pwd = et_pwd.getText().toString().trim();//密码
										if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
											if (Utils.CheckAccount(account) && account.length() <= 16) { //验证账号数位
												// Besides the credentials, the map carries
												// isshowLoading and a msg text that AllAsyncTask
												// receives along with the request fields.
												Map<String, Object> map = new HashMap<>();
												map.put("protocol", 10003);
												map.put("loginname", account);
												map.put("password", pwd);
												map.put("isshowLoading", "true");
												map.put("msg", "正在登录中...");
												new AllAsyncTask(context, map, new NetResultListener() {
													@Override
													public void getResult(String result) {
														// A null or empty reply is dropped silently, with no
														// toast and no listener call.
														if (result != null && !TextUtils.isEmpty(result)) {
															try {
																JSONObject obj = new JSONObject(result);
																int code = obj.optInt("result");
																String datas = obj.optString("datas");
																String msg = obj.optString("msg");
																// Only codes 1 and 0 are handled; any other result
																// code leaves the dialog without feedback.
																if (1 == code) {
																	User user = explian(datas);
																	negativeButtonClickListener.onClick(dialog, BUTTON_NEGATIVE);
																	Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
																	AppConfig.setUser(user);

																	// saveInfo stores "account,pwd", the same form
																	// create() splits when the dialog is next built.
																	SaveInfo.saveData(context, account, pwd);
																	SaveInfo.saveInfo(context, account + "," + pwd);

																	loginListener.onLoginSucess(user);
																	if (TextUtils.isEmpty(user.getPhone())) {
																		//每5次登录显示一次广告
																		int times = Utils.getData(context, "loginTimes");
																		Log.i("times = " + times);
																		// The check happens before the increment, so a
																		// banner can appear when the stored count is a
																		// multiple of five; e.g. stored 4 shows nothing and
																		// saves 5, the next login may show it and saves 6.
																		if (times % 5 == 0) {
																			String banner = obj.optString("advert_data");
																			// advert_data must be a JSON object string; if
																			// parsing fails the catch below shows the error
																			// toast even though login already succeeded.
																			JSONObject banner_obj = new JSONObject(banner);
																			String isShow = banner_obj.optString("on");
																			String content = banner_obj.optString("info");
																			// The banner needs "on" equal to "1" and a non-empty
																			// "info".
																			if ("1".equals(isShow) && content != null && !TextUtils.isEmpty(content)) {
																				BannerDialog.Builder builder = new BannerDialog.Builder(context,content);
																				builder.create().show();
																			}

																		}
																		Permission.openPer(context);
																		times++;
																		Utils.putData(context, "loginTimes", times);
																	}
																} else if (code == 0) {
																	loginListener.onLoginFailed();
																	Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																}
															} catch (JSONException e) {
																e.printStackTrace();
																Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
															}
														}
													}
												}).execute();
											} else {
												Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT).show();
											}
										} else {
											Toast.makeText(context, "账号密码不能为空", Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(context, "请选中用户账号协议", Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
			et_account = ((EditText) layout.findViewById(ResourceUtil.getId(context, "ycx_et_account")));
			et_pwd = ((EditText) layout.findViewById(ResourceUtil.getId(context, "ycx_et_pwd")));
			//找回密码
			TextView tx_forget_pwd = ((TextView) layout.findViewById(ResourceUtil.getId(context, "ycx_tv_forget_pwd")));
			//设置文本下划线
			tx_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
			tx_forget_pwd.getPaint().setAntiAlias(true);//抗锯齿
			tx_forget_pwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ResultListener listener = new ResultListener() {
						@Override
						public void getResult(String result) {
							et_pwd.setText(result); //找回密码传递成功结果
						}
					};
					// The listener is handed over through a static field before the start, and
					// NEW_TASK allows a context that is not an Activity.
					Intent intent = new Intent(context, RetrievePwdActivity.class);
					RetrievePwdActivity.listener = listener;
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("name", "找回密码");
					context.startActivity(intent);
				}
			});

			// The popup starts with an empty list; showSpinWindow fills it from the database each
			// time the arrow is tapped.
			mSpinerPopWindow = new SpinerPopWindow(context,true);
			mSpinerPopWindow.refreshData(nameList, 0);

			mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
				public void onItemClick(int pos) {
					selectAccount(pos);
				}
			});

			//箭头
			LinearLayout iv_choice = ((LinearLayout) layout.findViewById(ResourceUtil.getId(context, "ycx_iv_choice")));
			iv_choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSpinWindow();
				}
			});

			String info = SaveInfo.getInfo(context);
			if (info != null && !TextUtils.isEmpty(info)) {
				// The limit of 2 keeps commas inside the password, e.g. "user1,a,b" gives account
				// "user1" and password "a,b".
				String[] split = info.split(",", 2);
				et_account.setText(split[0]);
				et_pwd.setText(split[1]);
			}

			// 设置view
			dialog.setContentView(layout);
			return dialog;
		}

		final void showSpinWindow() {
			// The popup matches the account field's width and is shown first, then refreshed once
			// the saved accounts are read.
			mSpinerPopWindow.setWidth(et_account.getWidth());
			mSpinerPopWindow.showAsDropDown(et_account);
			DataHelper dataHelper = new DataHelper(context);
			list = dataHelper.getAll();
			dataHelper.close();
			// The list is cleared before reloading so positions match the order from getAll; a
			// null result leaves the popup empty.
			nameList.clear();
			if (list == null) {
				return;
			}
			for (Map<String, String> map : list) {
				nameList.add(map.get("account"));
			}
			mSpinerPopWindow.refreshData(nameList, 0);
		}
		final void selectAccount(int pos) {
			// Positions outside the current list are ignored.
			if (pos >= 0 && pos < nameList.size()) {
				String value = nameList.get(pos);
				et_account.setText(value);
				DataHelper dataHelper = new DataHelper(context);
				String pwd = dataHelper.getPwd(value);
				// DataHelper stores passwords encrypted, so the value is decrypted with CyptoUtils
				// before filling the field.
				et_pwd.setText(CyptoUtils.decrypt(pwd));
				dataHelper.close();
			}
		}

     /**
      * The login name comes from the typed account, not from the reply; on JSONException the
      * partly filled User is still returned, and channelid is saved through ParamUtil as a side
      * effect.
      */
     final User explian(String str) {
			User user = new User();
			JSONObject obj = null;
			try {
				obj = new JSONObject(str);
				user.setLoginname(account);
				user.setSessionid(obj.optString("session_id"));
				user.setPhone(obj.optString("phone"));
				user.setId(Integer.parseInt(obj.optString("id")));
				ParamUtil.saveInfo(context, "channelid", obj.optString("channelid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return user;
		}
	}
}
