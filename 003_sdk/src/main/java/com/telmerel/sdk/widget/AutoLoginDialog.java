/*
 * Shows a top-anchored, non-cancelable dialog that logs in with the account and password saved by
 * SaveInfo. When the login succeeds it shows the result briefly; the user can instead switch to
 * another account. Builder.create builds the view and reads the saved "name,password" string, then
 * starts a protocol 10003 request through AllAsyncTask. A result of 1 starts handlerText counting
 * down; when the countdown ends, datas is parsed into a User, which goes to AppConfig and then
 * onLoginSucess. The change button posts message 2 instead, which opens FloatMenuActivity. The
 * LoginListener must be set before create, because both the success and failure paths call it.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.utils.LoadingDialog;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.FloatMenuActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginDialog extends Dialog {

	/**
	 * The context is cast to Activity, so this constructor throws ClassCastException for any other
	 * context.
	 */
	public AutoLoginDialog(Context context) {
		super(context, android.R.style.Theme);
		this.setOwnerActivity((Activity)context);
	}
	public AutoLoginDialog(Context context, int theme) {
		super(context, theme);
	}
	
	
	/**
	 * The width is set after super.show, which makes the dialog span the screen horizontally while
	 * its other window attributes are kept.
	 */
	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
	}
	
	
	/**
	 * Holds the views and state that create, the network callback and handlerText all share;
	 * dialog, datas, username and time are read later from those callbacks.
	 */
	public static class Builder {
		Context context;
		private String username;
		private String psw;
		ProgressBar progressBar;
		private TextView tv_loading_message;
		Button btn_change;
		AutoLoginDialog dialog;
		String datas;
		JSONObject obj;
		public LoadingDialog progressDialog;

		public Builder(Context context) {
			this.context = context;
		}
		
		public LoginListener loginListener;
		public Builder setNegativeButton(LoginListener loginListener) {
			this.loginListener= loginListener;
			return this;
		}
		
		public User user;
		
		public AutoLoginDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 dialog = new AutoLoginDialog(context,ResourceUtil.getStyleId(context, "ycx_style_Dialog"));
			dialog.setCancelable(false);
			View layout = inflater.inflate( ResourceUtil.getLayoutId(context, "ycx_dialog_autologin"), null);
			progressBar = (ProgressBar) layout.findViewById(ResourceUtil.getId(context, "ycx_pb"));
			tv_loading_message = (TextView) layout.findViewById(ResourceUtil.getId(context, "ycx_tv_loading_message"));
			btn_change = (Button) layout.findViewById(ResourceUtil.getId(context, "ycx_btn_change"));
			progressBar.setVisibility(View.VISIBLE);
			btn_change.setOnClickListener(new View.OnClickListener() {
				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {
					// Message 2 selects the switch-account branch; removing pending message 1
					// first stops the countdown, so the success branch cannot also run afterwards.
					Message message = new Message();
					message.what = 2;
					handlerText.removeMessages(1);
					handlerText.sendMessage(message);
					dialog.show();
				}
			});
			
			// Without saved info, username and psw stay null and are sent that way in the request
			// map.
			String info = SaveInfo.getInfo(context);
			if(info != null && !TextUtils.isEmpty(info)){
				String [] s = info.split(",");
				username = s[0];
				tv_loading_message.setText(username+",正在登录中...");
				psw = s[1];
			}

			Window dialogWindow = dialog.getWindow();
			dialogWindow.setGravity(Gravity.TOP);
			dialog.setContentView(layout);
        	Map<String, Object> map = new HashMap<String, Object>();
        	map.put("protocol", 10003);
        	map.put("loginname", username);
        	map.put("password", psw);
        	map.put("isshowLoading", "false");
        	map.put("msg", "正在登录中...");
        	AllAsyncTask asyncTask = new AllAsyncTask(context, map, 
        			new NetResultListener() {
						@Override
						public void getResult(String str) {
							// A null or empty response only dismisses the dialog; neither listener
							// callback is called.
							if(str != null && !TextUtils.isEmpty(str)){
								try {
									obj =	new JSONObject(str);
									int result =obj.optInt("result");
									datas = obj.optString("datas");
									String msg = obj.optString("msg");
									String isChannel = obj.optString("isChannel");
									// AppConfig.isChannel is overwritten on every parsed response,
									// failures included.
									AppConfig.isChannel = isChannel;
									// Results other than 1 and 0 leave the dialog showing with no
									// callback.
									if(1 == result){
										time=2;
										handlerText.sendEmptyMessageDelayed(1, 1000);
									}else if(result == 0){
										loginListener.onLoginFailed();
										dialog.dismiss();
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									dialog.dismiss();
									Toast.makeText(context, "json数据异常",Toast.LENGTH_SHORT).show();
								}
							}else{
								dialog.dismiss();
							}
						}
			});
			asyncTask.execute();
			return dialog;

		}
		/**
		 * Countdown trace: the first tick comes 1 s after the response. With time 2, ticks at 1 s
		 * and 2 s reschedule and decrement it to 0, and the tick at 3 s finishes the login.
		 */
		public int time = 2;
		/**
		 * A Handler built with no Looper argument binds to the thread that builds the Builder, so
		 * that thread must have a Looper (normally the main thread).
		 */
		public Handler handlerText = new Handler() {  
			public void handleMessage(Message msg) {   
					switch (msg.what) {
					case 1:
						if(time>0){
							tv_loading_message.setText(username+",正在登录中...");
							handlerText.sendEmptyMessageDelayed(1, 1000);
							time--;
						}else{
							progressBar.setVisibility(View.GONE);
							btn_change.setVisibility(View.VISIBLE);
							tv_loading_message.setText(username+",登录成功");
							btn_change.setText("更换账号");
							User user = explian(datas);
							AppConfig.setUser(user);
							dialog.dismiss();
							loginListener.onLoginSucess(user);
						}
						break;
					case 2:
						if(progressDialog !=null){
							progressDialog.dismiss();
						}
						// This assigns the Builder's public user field, not the local user of case
						// 1.
						user = new User() ;
						user.setLoginname(username);
						AppConfig.setUser(user);
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("psw", psw);
						map.put("username", username);
						// The map returned by getAutoPswData replaces the local one; authorize and
						// registerTime are put afterwards, so they override any values it holds.
						map = SaveInfo.getAutoPswData(context,map);
						map.put("authorize", 0);
						map.put("registerTime","选择其他账号登录");
						Intent intent = new Intent(context,FloatMenuActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The cast to Serializable selects the putExtra overload for Serializable
						// values; HashMap implements it.
						intent.putExtra("map", (Serializable)map);
						context.startActivity(intent);
						dialog.dismiss();
						break;
					}
			}
			
		};
		
		/**
		 * loginname comes from the saved username, not from the reply. Only JSONException is
		 * caught, so a bad reply returns a partly filled User, while a non-numeric id throws
		 * NumberFormatException out of handleMessage.
		 */
		final User explian(String str){
			User user = new User();
			try {
				JSONObject json = new JSONObject(str);
				user.setLoginname(username);
				user.setSessionid(json.optString("session_id"));
				user.setChannelid(json.optString("channelid"));
				user.setId(Integer.parseInt(json.optString("id")));
				Utils.bindUsername(json.optString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	return user;
		}
		
	}
}
