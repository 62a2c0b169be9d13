/*
 * Builds the manual login dialog, with account and password fields, an agreement checkbox,
 * register and forgot-password links and a drop-down of stored accounts. The login button encrypts
 * the password and sends a protocol 10003 request through AllAsyncTask. LoginResultListener
 * receives the reply and reads account, pwd, explian and both listeners back from the Builder.
 * Stored accounts come from DataHelper, and the fields are pre-filled from the string SaveInfo
 * kept after the last success. Register and the protocol link both open RegDialog.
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

import com.telmerel.sdk.Adapter.AbstractSpinerAdapter;
import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.db.DataHelper;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.ResultListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.CyptoUtils;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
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
	 * The context must be an Activity, or the cast throws ClassCastException.
	 */
	public LoginDialog(Context context) {
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity)context);
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Fields are package-private so that LoginResultListener, in the same package, can read them
	 * after the reply arrives.
	 */
	public static class Builder {
		Context context;
		private String negativeButtonText;
		DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;

		}

		public User user;
		LoginListener loginListener;

		/**
		 * Set the login button text, its listener and the login listener.
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener, LoginListener loginListener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			this.loginListener = loginListener;
			return this;
		}

		CheckBox cb_select;
		public LoginDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// final lets the click handlers below capture the dialog.
			final LoginDialog dialog = new LoginDialog(context,ResourceUtil.getStyleId(context, "ycx_style_Dialog"));
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater.inflate( ResourceUtil.getLayoutId(context, "ycx_dialog_login"), null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			cb_select = (CheckBox)layout.findViewById(ResourceUtil.getId(context, "ycx_checkbox"));
			layout.findViewById(ResourceUtil.getId(context, "ycx_tv_protocol")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reg(context,dialog,loginListener);
				}
			});
			// With no button text, the login button gets no handler at all. With text but a null
			// listener, the text is set but clicks do nothing.
			if (negativeButtonText != null) {
				((Button) layout.findViewById(ResourceUtil.getId(context, "ycx_btn_login"))).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(ResourceUtil.getId(context, "ycx_btn_login")).setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											if(context!=null&&!TextUtils.isEmpty(context.toString())){
												AppConfig.FloatDialog.remove(context.toString());
											}
											// A null or "open" status forces the box on, so the
											// agreement toast appears only for another status with
											// the box unchecked.
											String status = SaveInfo.getStatus(context);
											if(status == null  || "open".equals(status)){
												cb_select.setChecked(true);
											}
											
											
											if(cb_select.isChecked()){
												// account and the encrypted pwd are kept on the
												// Builder because LoginResultListener saves and uses
												// them after the response.
												account=et_account.getText().toString();
												pwd=Utils.encrypt(et_pwd.getText().toString());
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("protocol", 10003);
												map.put("loginname", account);
												map.put("password", pwd);
												AllAsyncTask asyncTask = new AllAsyncTask(context, map, new LoginResultListener(Builder.this, dialog));
												asyncTask.execute();
											}else{
												Toast.makeText(context, "必须遵循协议", Toast.LENGTH_SHORT).show();
											}
										}
									});
				}
			}
			
			//输入框
			et_account = (EditText) layout.findViewById(ResourceUtil.getId(context, "ycx_et_account"));
			// The fields are looked up after the login handler is built; this works because the
			// handler reads them only when it is clicked.
			et_pwd = (EditText) layout.findViewById(ResourceUtil.getId(context, "ycx_et_pwd"));

			// 注册
			if(TelephoneUtils.getshowReg(context)){
				// The register button is shown only when getshowReg allows it, but its click
				// handler is attached either way.
				layout.findViewById(ResourceUtil.getId(context, "ycx_btn_reg")).setVisibility(View.VISIBLE);
			}
			layout.findViewById(ResourceUtil.getId(context, "ycx_btn_reg")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					reg(context,dialog,loginListener);		
				}
			});
			
			
			// 找回密码
			TextView tx_forget_pwd = (TextView) layout.findViewById(ResourceUtil.getId(context, "ycx_tv_forget_pwd"));
			tx_forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
			tx_forget_pwd.getPaint().setAntiAlias(true);// 抗锯齿
			tx_forget_pwd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 找回密码监听
					ResultListener listener = new ResultListener() {
						@Override
						public void getResult(String result) {
								et_pwd.setText(result);
						}
					};
					
					Intent intent = new Intent(context,RetrievePwdActivity.class);
					// RetrievePwdActivity.listener is a static field, so the most recently opened
					// login dialog receives the recovered password.
					RetrievePwdActivity.listener = listener; 
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        	intent.putExtra("name", "找回密码");
		        	context.startActivity(intent);
				}
			});
			//初始化SpinerPopWindow
			mSpinerPopWindow = new SpinerPopWindow(context,true);
			// nameList is still empty here; the stored accounts are loaded each time
			// showSpinWindow runs.
			mSpinerPopWindow.refreshData(nameList, 0);
			mSpinerPopWindow.setItemListener(new AbstractSpinerAdapter.IOnItemSelectListener() {

				@Override
				public void onItemClick(int pos) {
					selectAccount(pos);
				}
			});
			LinearLayout iv_choice = (LinearLayout) layout.findViewById(ResourceUtil.getId(context, "ycx_iv_choice"));
			iv_choice.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSpinWindow();
				}
			});
			
			
			//自动填充
			String info = SaveInfo.getInfo(context);
			// Pre-fills from the "account,password" string that LoginResultListener saves after a
			// successful login.
			if(info != null && !TextUtils.isEmpty(info)){
				String [] s = info.split(",");
				et_account.setText(s[0]);
				et_pwd.setText(s[1]);
			}

			dialog.setContentView(layout);
			return dialog;

		}
		
		private List<Map<String, String>> list;
		//输入框
		EditText et_account,et_pwd;
		/**
		 * The popup is shown first and its list is filled after. If getAll returns null, nameList
		 * stays cleared and the popup keeps its previous data.
		 */
		final void showSpinWindow() {
			mSpinerPopWindow.setWidth(et_account.getWidth());
			mSpinerPopWindow.showAsDropDown(et_account);
			DataHelper dh = new DataHelper(context);
			list = dh.getAll();
			dh.close();
			nameList.clear();
			if(list == null){
				return ;
			}
			for (Map<String, String> map : list) {
				nameList.add(map.get("account"));
			}
			mSpinerPopWindow.refreshData(nameList, 0);
		}
		/**
		 * Out-of-range positions are ignored. The stored password is decrypted with CyptoUtils
		 * before it is shown, and the login handler encrypts it again with Utils.encrypt.
		 */
		final void selectAccount(int pos) {
			if (pos >= 0 && pos < nameList.size()) {
				String value = nameList.get(pos);
				et_account.setText(value);
				DataHelper dh = new DataHelper(context);
				String pwdE = dh.getPwd(value);
				dh.close();
				String pwd = CyptoUtils.decrypt(pwdE);
				et_pwd.setText(pwd);
			}
		}
		private SpinerPopWindow mSpinerPopWindow;
		/**
		 * 账号数据源
		 */
		private List<String> nameList = new ArrayList<String>();
		/**
		 * Both RegDialog buttons dismiss the login dialog and the register dialog, and both pass
		 * the same LoginListener on to RegDialog.
		 */
		final void reg(Context context,final LoginDialog loginDialog,LoginListener listener ){
			final RegDialog.Builder builder = new RegDialog.Builder(context);
			builder.setPositiveButton("一键注册",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginDialog.dismiss();
					dialog.dismiss();
				}
			},listener);
			builder.setNegativeButton("注册",new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					loginDialog.dismiss();
					dialog.dismiss();
				}
			},listener);
			builder.create().show();
		}
		
		/**
		 * Works like AutoLoginDialog's explian but also reads phone. loginname is taken from the
		 * account typed for this login.
		 */
		final User explian(String str){
			User user = new User();
			try {
				JSONObject json = new JSONObject(str);
				user.setLoginname(account);
				user.setSessionid(json.optString("session_id"));
				user.setPhone(json.optString("phone"));
				user.setChannelid(json.optString("channelid"));
				user.setId(Integer.parseInt(json.optString("id")));
				Utils.bindUsername(json.optString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	return user;
		}
		
		 String account ;
		 String pwd ;
	}
}
