/*
 * Static entry point a game calls into. init starts activation, the floating-icon service and a
 * version check; login chooses between the auto-login dialog and the login dialog; pay packs the
 * order and role fields into a map for the pay activity. Role reports, exit and pause/resume go to
 * a network task, a dialog and the float icon. init and login both overwrite the static context,
 * so it holds the Context from the latest of those calls. Listeners are handed over through
 * statics on the activities, so a later call replaces an earlier listener.
 */
package com.telmerel.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.NetResultListener;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.net.ActivateAsyncTask;
import com.telmerel.sdk.net.AllAsyncTask;
import com.telmerel.sdk.net.ReportRoleInfo;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.SaveInfo;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.FloatMenuActivity;
import com.telmerel.sdk.view.TanZiPayActivity;
import com.telmerel.sdk.widget.AutoLoginDialog;
import com.telmerel.sdk.widget.ExitDialog;
import com.telmerel.sdk.widget.InitDialog;
import com.telmerel.sdk.widget.LoginDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：初始化、闪屏、登录、支付、角色上报、退出
 */
public class Manager {
	/**
	 * 游戏的界面，浮窗菜单的网页对话框显示在它上面
	 */
	public static Context context;
	/**
	 * 有保存的账号时，第一次登录自动登录；之后（更换账号）打开登录框
	 */
	private static boolean autoLoginShown;

	/**
	 * 激活、启动浮窗；有新版本时提示更新
	 */
	public static void init(final Context ctx) {
		context = ctx;
		// Activation, the service start and the version check below all start without waiting for
		// one another.
		new ActivateAsyncTask(ctx).execute();
		ctx.startService(new Intent(ctx, FxService.class));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", 10001);
		map.put("version", TelephoneUtils.getCurrentVersion(ctx));
		new AllAsyncTask(ctx, map, new NetResultListener() {
			@Override
			public void getResult(String result) {
				// An empty answer is ignored and shows no dialog.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// Both values must be 1; optInt gives 0 for a missing key, so result 1 with no
					// flag shows nothing.
					if (1 == obj.optInt("result") && 1 == obj.optInt("flag")) {
						String url = obj.optString("filepath");
						// 有下载地址时可下载更新，否则只能退出
						new InitDialog.Builder(ctx).setConfig(!TextUtils.isEmpty(url), "版本更新",
								obj.optString("msg"), url).create().show();
					}
				} catch (JSONException e) {
					// Malformed JSON is only printed; no dialog is shown.
					e.printStackTrace();
				}
			}
		}).execute();
	}

	/**
	 * 闪屏，2秒后自行关闭
	 */
	public static void splash(Context ctx, boolean show) {
		if (!show) {
			return;
		}
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(ctx);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(ResourceUtil.getDrawableId(ctx, "ycx_img_splash"));
		dialog.setContentView(image);
		dialog.show();
		// new Handler() binds to the calling thread's looper, so splash must run on a thread that
		// has one; the dialog closes after 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 2000);
	}

	public static void login(Context ctx, LoginListener listener) {
		context = ctx;
		// The listener is stored before either dialog is shown.
		FloatMenuActivity.listener = listener;
		// Auto-login happens at most once per process and only when saved info is non-empty. The
		// flag is set before the dialog shows, so every later call opens the login dialog.
		if (!autoLoginShown && !TextUtils.isEmpty(SaveInfo.getInfo(ctx))) {
			autoLoginShown = true;
			new AutoLoginDialog.Builder(ctx).setNegativeButton(listener).create().show();
			return;
		}
		// The 登录 button only dismisses the dialog; the listener is passed to the builder
		// separately.
		new LoginDialog.Builder(ctx).setNegativeButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, listener).create().show();
	}

	/**
	 * 打开充值界面，结果交给 listener
	 */
	public static void pay(Context ctx, String orderId, String serverId, String serverName,
			String roleId, String roleName, String level, String partyname, String vip,
			String productName, String productDes, int ratio, String money, String ext,
			PayListener listener) {
		User user = AppConfig.getUser();
		// With no logged-in user, a toast is shown, no activity starts and the listener is never
		// called.
		if (user == null) {
			Utils.toast(ctx, "用户未登录");
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);
		map.put("serverId", serverId);
		map.put("serverName", serverName);
		// The user id and login name come from the current user, not from the arguments.
		map.put("userId", user.getId());
		map.put("loginName", user.getLoginname());
		map.put("roleId", roleId);
		map.put("roleName", roleName);
		map.put("level", level);
		map.put("partyname", partyname);
		map.put("vip", vip);
		map.put("productName", productName);
		map.put("productDes", productDes);
		map.put("ratio", ratio);
		map.put("money", money);
		map.put("ext", ext);
		// The listener is set as a static before the activity starts so the activity can find it.
		TanZiPayActivity.setPayLisener(listener);
		Intent intent = new Intent(ctx, TanZiPayActivity.class);
		intent.putExtra("map", map);
		ctx.startActivity(intent);
	}

	/**
	 * 创建角色上报
	 */
	public static void createRole(Context ctx, String serverId, String serverName, String roleId,
			String roleName, String level, String partyname, String vip, String balance, int type,
			String roleTime, String levelTime) {
		// createRole and enterGame send the same report; only the type argument tells them apart.
		reportRole(ctx, serverId, serverName, roleId, roleName, level, partyname, vip, balance,
				type, roleTime, levelTime);
	}

	/**
	 * 角色上报：type 3 进入游戏，4 等级变化，5 退出游戏
	 */
	public static void enterGame(Context ctx, String serverId, String serverName, String roleId,
			String roleName, String level, String partyname, String vip, String balance, int type,
			String roleTime, String levelTime) {
		reportRole(ctx, serverId, serverName, roleId, roleName, level, partyname, vip, balance,
				type, roleTime, levelTime);
	}

	private static void reportRole(Context ctx, String serverId, String serverName, String roleId,
			String roleName, String level, String partyname, String vip, String balance, int type,
			String roleTime, String levelTime) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protocol", 10019);
		map.put("type", type);
		map.put("deviceid", TelephoneUtils.getDeviceId(ctx));
		map.put("gameid", TelephoneUtils.getGameId(ctx));
		map.put("channelid", TelephoneUtils.getChannelId(ctx));
		// The user fields are added only when someone is logged in; otherwise those keys are left
		// out of the report.
		if (AppConfig.getUser() != null) {
			map.put("userid", AppConfig.getUser().getId());
			map.put("loginname", AppConfig.getUser().getLoginname());
		}
		map.put("serverid", serverId);
		map.put("servername", serverName);
		map.put("roleid", roleId);
		map.put("rolename", roleName);
		map.put("level", level);
		map.put("partyname", partyname);
		map.put("vip", vip);
		map.put("balance", balance);
		map.put("roletime", roleTime);
		map.put("leveltime", levelTime);
		new ReportRoleInfo(ctx, map).execute();
	}

	public static void exitGame(Context ctx, ExitGame exitGame) {
		new ExitDialog.Builder(ctx, exitGame).create().show();
	}

	public static void onPause(Context ctx) {
		// The float layout stays null until the service has built it, so this call may do nothing.
		if (null != FxService.mFloatLayout) {
			// INVISIBLE hides the icon but keeps its window in place for onResume.
			FxService.mFloatLayout.setVisibility(View.INVISIBLE);
		}
	}

	public static void onResume(Context ctx) {
		if (null != FxService.mFloatLayout) {
			FxService.mFloatLayout.setVisibility(View.VISIBLE);
		}
	}
}
