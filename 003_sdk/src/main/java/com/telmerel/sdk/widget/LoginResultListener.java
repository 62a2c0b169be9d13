/*
 * Handles the server reply to a LoginDialog login. On result 1 it builds the User through
 * owner.explian and fires the button listener, then stores the user and credentials and calls
 * onLoginSucess. On 0 it calls onLoginFailed and shows the server's msg. A null or empty reply is
 * ignored without any callback.
 */
package com.telmerel.sdk.widget;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.Permission;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResultListener implements NetResultListener {
	final LoginDialog.Builder owner;
	private final LoginDialog dialog;

	LoginResultListener(LoginDialog.Builder owner, LoginDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	public void getResult(String str) {
		if(str != null && !TextUtils.isEmpty(str)){
			try {
				JSONObject obj =	new JSONObject(str);
				int result =obj.optInt("result");
				String datas = obj.optString("datas");
				String msg = obj.optString("msg");
				String isChannel = obj.optString("isChannel");
				AppConfig.isChannel = isChannel;
				
				if(1 == result){
					User user = owner.explian(datas);
					// The login button's listener is notified with BUTTON_NEGATIVE as the which
					// value.
					owner.negativeButtonClickListener.onClick(dialog,
							DialogInterface.BUTTON_NEGATIVE);
					Toast.makeText(owner.context, "登录成功", Toast.LENGTH_SHORT).show();
					AppConfig.setUser(user);
					// owner.pwd holds the Utils.encrypt output, so that is the value saved here.
					SaveInfo.saveData(owner.context,owner. account, owner.pwd);
					SaveInfo.saveInfo(owner.context, owner.account+","+owner.pwd);
					owner.loginListener.onLoginSucess(user);
					//未绑定手机时
					if(TextUtils.isEmpty(user.getPhone())){
						//判断是否要弹出广告
						int times = Utils.getData(owner.context, "loginTimes");
						Log.i("times = "+times);
						if(times%5 == 0 && !TextUtils.isEmpty(obj.optString("advert_data"))){
							String banner = obj.optString("advert_data");
							// Malformed advert_data throws JSONException, which the catch below
							// handles. Success has already been reported by then, but the error
							// toast still shows, and openPer and the counter update are skipped.
							JSONObject bannerO = new JSONObject(banner);
							String on = bannerO.optString("on");
							String url = bannerO.optString("info");
							// The banner appears only when on is "1" and info holds a non-empty
							// URL.
							if("1".equals(on) && url!=null && !TextUtils.isEmpty(url)){
								BannerDialog.Builder builder = new BannerDialog.Builder(owner.context,url);
								builder.create().show();
							}
						}
						
						
						Permission.openPer(owner.context);
						times++;
						Utils.putData(owner.context, "loginTimes", times);
					}																		
				}else if(result == 0){
					owner.loginListener.onLoginFailed();
					Toast.makeText(owner.context, msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(owner.context, "json数据异常",Toast.LENGTH_SHORT).show();
			}
		}
	}
}
