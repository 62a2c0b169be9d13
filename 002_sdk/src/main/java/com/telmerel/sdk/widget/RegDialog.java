/*
 * Builds and runs an account registration dialog. The nested Builder inflates the layout and wires
 * two buttons: one-key registration generates a random account and password, and normal
 * registration reads and checks the typed ones. Both copy the chosen credentials into the
 * Builder's account and pwd fields and then start RegAsyncTask. That task posts them in the
 * background and, on a result of 1, parses the returned user, notifies the listeners, and stores
 * the credentials locally. The Builder's credential fields and loading dialog are shared by every
 * task it starts.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class RegDialog extends Dialog {

	/**
	 * The context must be an Activity, because it is cast to one to become the owner activity.
	 */
	public RegDialog(Context context) {
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity) context);
	}

	public RegDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Create is meant to be called once the button texts and listeners are set, since it reads
	 * them only at that point.
	 */
	public static class Builder {
		Context context;

		/**
		 * These are assigned near the end of create; the click handlers read them only later, when
		 * a button is pressed.
		 */
		EditText et_account;
		EditText et_pwd;

		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * These hold the credentials of the latest attempt, and are set on every click. The
		 * success path also reads them to save locally.
		 */
		String account;
		String pwd;
		private LoginListener loginListener;
		/**
		 * This is created lazily and reused by every registration task from this Builder.
		 */
		private LoadingDialog progressDialog;
		String TAG = "RegDialog.java";
		public User user;
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * The login listener is shared with setNegativeButton, so whichever of the two is called
		 * last decides which listener is kept.
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener, LoginListener loginListener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener, LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		/**
		 * The style and the view ids are looked up by name through ResourceUtil, so the layout
		 * must define oneKeyReg, reg, et_account, et_pwd and back.
		 */
		public RegDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final RegDialog dialog = new RegDialog(context,
					ResourceUtil.getStyleId(context, "Dialog"));
			// Since the dialog is not cancelable, the back ImageView is the only close control
			// that create wires up.
			dialog.setCancelable(false);
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "dialog_reg_layout"),
					null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the one-key register button
			if (positiveButtonText != null) {
				((Button) layout
						.findViewById(ResourceUtil.getId(context, "oneKeyReg")))
						.setText(positiveButtonText);
				// The handler is attached only when a positive listener was supplied; otherwise
				// the button shows its text but does nothing.
				if (positiveButtonClickListener != null) {
					layout.findViewById(ResourceUtil.getId(context,
							"oneKeyReg")).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The shared static result is cleared first, so the one that getPsw
							// fills comes from this click only.
							result = "";
							account = getRanNum();
							pwd = getPsw();
							new RegAsyncTask(context,dialog).execute();
							
						}
					});
						
				}
			}
			// set the register button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context,
						"reg"))).setText(negativeButtonText);
				// The normal register button works only if a negative listener was supplied. That
				// listener is also the one called after a successful registration.
				if (negativeButtonClickListener != null) {
					layout.findViewById(ResourceUtil.getId(context,
							"reg")).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							account = et_account.getText().toString().trim();
							pwd = et_pwd.getText().toString().trim();
							// Blank input gets one toast. Then the account and the password are
							// checked in turn, and the first failed check shows its own toast and
							// stops the registration.
							if (!TextUtils.isEmpty(account)&&!TextUtils.isEmpty(pwd)){
								boolean isLegalAccount = Utils.CheckAccount(account);
								if (!isLegalAccount){
									Toast.makeText(context, "账号格式不对", Toast.LENGTH_SHORT).show();
									return;
								}
								boolean isLegalPwd = Utils.CheckPwd(pwd);
								if (!isLegalPwd){
									Toast.makeText(context, "密码格式不对", Toast.LENGTH_SHORT).show();
									return;
								}
								new RegAsyncTask(context,dialog).execute();
							}else{
								Toast.makeText(context, "账号密码不能为空", Toast.LENGTH_SHORT).show();
							}
						}
					});
						
				}
			}
			
			
	
			et_account = (EditText) layout.findViewById(ResourceUtil.getId(
					context, "et_account"));
			et_pwd = (EditText) layout.findViewById(ResourceUtil.getId(context,
					"et_pwd"));
			
			ImageView back = (ImageView) layout.findViewById(ResourceUtil.getId(context,
					"back"));
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * The account row is either updated or inserted, with the current time in milliseconds as
		 * a string, so there is one row per account name.
		 */
		private void saveData(String uname, String password) {
	        DataHelper mDBHelper = new DataHelper(context);
	        if (mDBHelper.isExist(uname)) {
	            mDBHelper.update(uname, password, new Date().getTime() + "");
	        } else {
	            mDBHelper.insert(uname, password, new Date().getTime() + "");
	        }
	        mDBHelper.close();
		}

	/**
	 * If the JSON cannot be parsed, the exception is caught and a User is still returned, with
	 * only the fields set before the failure.
	 */
	private	User explian(String datas){
		User user = new User();
		try {
			JSONObject json = new JSONObject(datas);
			user.setLoginname(json.optString("loginname"));
			user.setSessionid(json.optString("sessionid"));
			user.setSystemname(json.optString("systemname"));
			user.setId(Integer.parseInt(json.optString("id")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	class RegAsyncTask extends AsyncTask<Void, Void, String> {
		
		private Map<String,Object> map;
		private RegDialog dialog;
		/**
		 * The map copies account and pwd when the task is built, so the request carries the values
		 * from the click that started it.
		 */
		public RegAsyncTask(Context context,RegDialog dialog){
			this.dialog = dialog;
			map = new HashMap<String, Object>();
			// Protocol 10002 is the request code sent with every registration post.
			map.put("protocol", 10002);
			map.put("deviceid",TelephoneUtils.getDeviceId(context));
			map.put("packageid",TelephoneUtils.getPackageid(context));
			map.put("gameid",TelephoneUtils.getGameId(context));
			map.put("channelid",TelephoneUtils.getChannelId(context));
			map.put("loginname", account);
			map.put("password", pwd);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loaddingDialogCreate("正在注册账户...");
		}

		protected String doInBackground(Void... unused) {
			return NetManager.HttpPost(map);
		}

		/**
		 * The response is decoded before it is parsed. The loading dialog is hidden whatever the
		 * outcome.
		 */
		protected void onPostExecute(String transformResult) {
			transformResult = Utils.decode(context, transformResult);
			loaddingDialogCancle();
			// A null or empty reply ends the task silently, with no toast.
			if (transformResult == null || TextUtils.isEmpty(transformResult)) {

			} else {

				try {
					JSONObject jsonObject = new JSONObject(transformResult);
					int result = jsonObject.optInt("result");
					String datas = jsonObject.optString("datas");
					String msg = jsonObject.optString("msg");
					// Only the results 1 and 0 are handled; any other value is ignored without
					// feedback.
					if (1 == result) {
						User user = explian(datas);
						if (loginListener != null) {
							loginListener.onLoginSucess(user);
						}
						// BUTTON_NEGATIVE is passed because this callback is the negative
						// listener, which the caller uses as its after-registration hook.
						if (negativeButtonClickListener != null) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
						Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
						user.setTry(false);
						AppConfig.setUser(user);
						saveData(account, pwd);
						// The credentials are also saved as one comma-joined string, for example
						// "abc,1234567".
						SaveInfo.saveInfo(context, account + "," + pwd);
					} else if (result == 0) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * One dialog instance is reused, and only its text changes between tasks.
	 */
	private void loaddingDialogCreate(String msg) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(context);
		}
		progressDialog.setLoadText(msg);
		progressDialog.show();
	}

	private void loaddingDialogCancle() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}
	}
	
	/**
	 * This holds the last password from getPsw and is shared by every Builder.
	 */
	static String result = "";
	/**
	 * The account is "19", then the last two digits of a four-digit year, then month and day
	 * without zero padding, then 7 random digits. Month 3 and day 5 add "35", while month 12 and
	 * day 25 add "1225", so the length is 13 to 15 characters.
	 */
	static String getRanNum() {
		Calendar now = Calendar.getInstance();
		String year = now.get(Calendar.YEAR) + "";
		int month = now.get(Calendar.MONTH) + 1;
		int date = now.get(Calendar.DATE);
		// the account suffix and the generated password are drawn separately
		String suffix = randomDigits(7);
		return String.format("19%s%d%d%s", year.substring(2),
				month, date, suffix);
	}
	static String getPsw(){
		result = randomDigits(7);
		return result;
	}
	/**
	 * Each position is an independent digit from 0 to 9 taken from SecureRandom. Leading zeros are
	 * kept, so the string always has exactly count characters.
	 */
	private static String randomDigits(int count) {
		Random rand = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(rand.nextInt(10));
		}
		return sb.toString();
	}
}
