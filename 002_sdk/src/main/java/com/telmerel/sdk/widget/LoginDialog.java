/*
 * Builds the SDK login dialog and runs its account-login and trial-login requests. Builder.create
 * inflates the layout and wires up the login button, the cancel icon, the register, trial and
 * forgot-password links, and the saved-account dropdown. It also prefills the fields from
 * SaveInfo. Both async tasks post a protocol map through NetManager on a background thread and
 * decode the reply. When the result is 1, they parse "datas" into a User, pass it to the
 * LoginListener, call the negative-button listener with the dialog, and store the user in
 * AppConfig. A successful account login also records the credentials in DataHelper and SaveInfo,
 * which feed the dropdown and the prefill.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.net.NetManager;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.AccountActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The context is cast to Activity to become the owner activity, so this constructor throws
	 * ClassCastException for any other context; Builder.create uses the themed constructor
	 * instead.
	 */
	public LoginDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
	}

	/**
	 * All dialog state lives here, and both async tasks are inner classes that read these fields
	 * directly rather than receiving copies.
	 */
	public static class Builder {
		Context context;
		EditText et_account, et_pwd;
		LoginListener loginListener;
		/**
		 * The login click handler fills these just before it constructs LoginAsyncTask, whose
		 * constructor copies them into the request map; saveData and SaveInfo later read the same
		 * fields.
		 */
		String account, pwd;
		public User user;

		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private List<String> nameList = new ArrayList<String>();
		private List<Map<String, String>> list;
		private SpinerPopWindow mSpinerPopWindow;
		private LoadingDialog progressDialog;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The text and click listener must both be non-null, or the login button gets no handler
		 * at all. The listener is called after any successful login, and loginListener receives
		 * the cancel, failure and success callbacks.
		 */
		public Builder setNegativeButton(String negativeButtonText,
				android.content.DialogInterface.OnClickListener listener,
				LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		public LoginDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LoginDialog dialog = new LoginDialog(context,
					ResourceUtil.getStyleId(context, "Dialog"));
			// With cancel disabled, Back does not close the dialog; it closes only through the
			// cancel icon or the dismissals done by the listeners.
			dialog.setCancelable(false);
			// 设置对话框的样式
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "dialog_login_layout"),
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 设置去掉定义需要的按钮的点击事件
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context,
						"btn_login"))).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(ResourceUtil.getId(context,
							"btn_login")).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The checks run in order (empty, then Utils.CheckAccount, then
							// Utils.CheckPwd), and the first one that fails shows a toast and
							// stops; a request is sent only when all three pass.
							account = et_account.getText().toString().trim();
							pwd = et_pwd.getText().toString().trim();
							if (TextUtils.isEmpty(account)
									|| TextUtils.isEmpty(pwd)) {
								Toast.makeText(context, "账号密码不能为空",
										Toast.LENGTH_SHORT).show();
							} else if (!Utils.CheckAccount(account)) {
								Toast.makeText(context, "账号格式不对",
										Toast.LENGTH_SHORT).show();
							} else if (!Utils.CheckPwd(pwd)) {
								Toast.makeText(context, "密码格式不对",
										Toast.LENGTH_SHORT).show();
							} else {
								new LoginAsyncTask(context, dialog)
										.execute();
							}
						}
					});
				}
			}
			// These lookups come after the login handler is attached, which works because the
			// handler reads the fields only when clicked, after create has returned.
			et_account = (EditText) layout.findViewById(ResourceUtil.getId(
					context, "et_account"));
			et_pwd = (EditText) layout.findViewById(ResourceUtil.getId(context,
					"et_pwd"));
			ImageView iv_cancel = (ImageView) layout.findViewById(ResourceUtil
					.getId(context, "iv_cancel"));
			iv_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is told about the cancellation before the dialog is dismissed.
					loginListener.onLoginCancelled();
					dialog.dismiss();
				}
			});
			layout.findViewById(ResourceUtil.getId(context, "tx_reg"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							reg(context, dialog, loginListener);
						}
					});
			layout.findViewById(ResourceUtil.getId(context, "tx_try"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A trial login reads nothing from the input fields; its request is
							// built entirely from device and app identifiers.
							new TryPlayerAsyncTask(context, dialog).execute();
						}
					});
			layout.findViewById(ResourceUtil.getId(context, "tx_forget_pwd"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AccountActivity.class);
							intent.putExtra("tab", 2);
							// Starting an activity from a non-Activity context requires
							// FLAG_ACTIVITY_NEW_TASK.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
			mSpinerPopWindow = new SpinerPopWindow(context, true);
			// nameList is still empty here; showSpinWindow loads the stored accounts each time the
			// dropdown opens.
			mSpinerPopWindow.refreshData(nameList, 0);
			mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {
				@Override
				public void onItemClick(int pos) {
					selectAccount(pos);
				}
			});
			LinearLayout iv_choice = (LinearLayout) layout.findViewById(ResourceUtil.getId(
					context, "iv_choice"));
			iv_choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSpinWindow();
				}
			});
			String info = SaveInfo.getInfo(context);
			if (info != null && !TextUtils.isEmpty(info)) {
				// The stored string has the form account + "," + pwd, as written by
				// LoginAsyncTask, so index 0 is the account and index 1 the password.
				String[] split = info.split(",");
				et_account.setText(split[0]);
				et_pwd.setText(split[1]);
			}

			dialog.setContentView(layout);
			return dialog;
		}

		/*
		 * 获取已登陆账号，显示spinerpopwindow
		 */
		final void showSpinWindow() {
			// The popup is shown first, and then its rows are reloaded from DataHelper, taking the
			// "account" value of each row. If getAll returns null, nameList is left cleared and
			// refreshData is skipped.
			mSpinerPopWindow.setWidth(et_account.getWidth());
			mSpinerPopWindow.showAsDropDown(et_account);
			DataHelper dataHelper = new DataHelper(context);
			list = dataHelper.getAll();
			dataHelper.close();
			nameList.clear();
			if (list == null)
				return;
			for (Map<String, String> map : list) {
				nameList.add(map.get("account"));
			}
			mSpinerPopWindow.refreshData(nameList, 0);
		}

		/**
		 * 设置Spinner选项中的数据
		 */
		final void selectAccount(int pos) {
			// Positions outside the list built by the last showSpinWindow are ignored; for a valid
			// one, the password field is filled from DataHelper.getPwd for that account.
			if (pos >= 0 && pos < nameList.size()) {
				String value = nameList.get(pos);
				et_account.setText(value);
				DataHelper dataHelper = new DataHelper(context);
				String pwd = dataHelper.getPwd(value);
				dataHelper.close();
				et_pwd.setText(pwd);
			}
		}

		/**
		 * 注册
		 */
		final void reg(final Context context, final LoginDialog loginDialog,
				final LoginListener loginListener) {
			// Both registration buttons close the login dialog as well as the registration dialog,
			// and loginListener is handed on so that RegDialog can report the result.
			RegDialog.Builder builder = new RegDialog.Builder(context);
			builder.setPositiveButton("一键注册",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							loginDialog.dismiss();
							dialogInterface.dismiss();
						}
					}, loginListener);
			builder.setNegativeButton("注册",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loginDialog.dismiss();
							dialog.dismiss();
						};
					}, loginListener);
			builder.create().show();
		}

		class TryPlayerAsyncTask extends AsyncTask<Void, Void, String> {
			private Map<String, Object> map = new HashMap<String, Object>();
			private LoginDialog dialog;

			public TryPlayerAsyncTask(Context context, LoginDialog dialog) {
				this.dialog = dialog;
				// The request is built on the UI thread when the task is constructed, with
				// protocol 10009, the device, package, game and channel ids, and an empty
				// serverid.
				map.put("protocol", 10009);
				map.put("deviceid", TelephoneUtils.getDeviceId(context));
				map.put("packageid", TelephoneUtils.getPackageid(context));
				map.put("gameid", TelephoneUtils.getGameId(context));
				map.put("channelid", TelephoneUtils.getChannelId(context));
				map.put("serverid", "");
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loaddingDialogCreate("正在获取数据...");
			}

			@Override
			protected void onPostExecute(String str) {
				// A null or empty decoded reply only hides the loading dialog. Result 1 is success
				// and result 0 shows the server msg; any other result is ignored.
				String decode = Utils.decode(context, str);
				loaddingDialogCancle();
				if (decode != null && !TextUtils.isEmpty(decode)) {
					try {
						JSONObject json = new JSONObject(decode);
						int result = json.optInt("result");
						String datas = json.optString("datas");
						String msg = json.optString("msg");
						if (1 == result) {
							User user = explian(datas);
							loginListener.onLoginSucess(user);
							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
							Toast.makeText(context, "试玩登录成功",
									Toast.LENGTH_SHORT).show();
							// A trial user is flagged try=true after the listener has already
							// received it, and no credentials are saved.
							user.setTry(true);
							AppConfig.setUser(user);
						} else if (result == 0) {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return NetManager.HttpPost(map);
			}
		}

		class LoginAsyncTask extends AsyncTask<Void, Void, String> {
			private Map<String, Object> map = new HashMap<String, Object>();
			private LoginDialog dialog;
			Context context;

			public LoginAsyncTask(Context context, LoginDialog dialog) {
				this.dialog = dialog;
				this.context = context;
				// The credentials are captured at construction with protocol 10003, so edits made
				// to the fields afterwards do not affect this request.
				map.put("protocol", 10003);
				map.put("deviceid", TelephoneUtils.getDeviceId(context));
				map.put("loginname", account);
				map.put("password", pwd);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loaddingDialogCreate("正在登录中...");
			}

			@Override
			protected void onPostExecute(String str) {
				String decode = Utils.decode(context, str);
				loaddingDialogCancle();
				if (decode != null && !TextUtils.isEmpty(decode)) {
					try {
						JSONObject json = new JSONObject(decode);
						int result = json.optInt("result");
						String datas = json.optString("datas");
						String msg = json.optString("msg");
						if (1 == result) {
							User user = explian(datas);
							// The listener gets the user before setTry(false) and
							// AppConfig.setUser run.
							loginListener.onLoginSucess(user);

							negativeButtonClickListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
							Toast.makeText(context, "登录成功",
									Toast.LENGTH_SHORT).show();
							user.setTry(false);
							AppConfig.setUser(user);
							// Credentials are recorded only on success, in the DataHelper store
							// for the dropdown and in SaveInfo for the next prefill.
							saveData(account, pwd);
							SaveInfo.saveInfo(context, account + "," + pwd);
						} else if (result == 0) {
							// Unlike the trial task, a result of 0 also notifies the listener of
							// the failure.
							loginListener.onLoginFailed();
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT)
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
		 * 解析json
		 */
		private User explian(String str) {
			User bean = new User();
			try {
				// optString returns an empty string for missing keys. Only JSONException is
				// caught, in which case a User holding the fields set so far is returned; id is
				// parsed from its string form with Integer.parseInt.
				JSONObject jsonObject = new JSONObject(str);
				bean.setLoginname(jsonObject.optString("loginname"));
				bean.setSessionid(jsonObject.optString("sessionid"));
				bean.setSystemname(jsonObject.optString("systemname"));
				bean.setId(Integer.parseInt(jsonObject.optString("id")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return bean;
		}

		private void loaddingDialogCreate(String text) {
			// One LoadingDialog is created lazily and shared by both tasks; each call only changes
			// its text and shows it again.
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(context);
			}
			progressDialog.setLoadText(text);
			progressDialog.show();
		}

		private void loaddingDialogCancle() {
			// Dismisses only if the dialog exists and is showing, so calling this with no loading
			// dialog open does nothing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		private void saveData(String account, String pwd) {
			DataHelper dataHelper = new DataHelper(context);
			// An existing account gets its password and timestamp updated, and a new one is
			// inserted; the timestamp is the current time in milliseconds, stored as a string.
			if (dataHelper.isExist(account)) {
				dataHelper
						.update(account, pwd,
								new Date().getTime() + "");
			} else {
				dataHelper.insert(account, pwd,
						new Date().getTime() + "");
			}
			dataHelper.close();
		}
	}
}
