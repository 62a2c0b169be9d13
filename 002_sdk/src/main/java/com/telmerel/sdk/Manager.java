/*
 * Static entry points a host game calls across the SDK lifecycle. init clears any stored user,
 * starts the activation request and launches FxService. onPause and onResume then toggle
 * FxService's static float layout, doing nothing while it is null. pay validates the order id and
 * hands the listener and order fields to PayActivity; exitGame runs the host's callback before
 * stopping FxService.
 */
package com.telmerel.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.net.ActivateAsyncTask;
import com.telmerel.sdk.net.ReportServiceAsyncTask;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.view.PayActivity;
import com.telmerel.sdk.widget.LoginDialog;

public class Manager {
	public static void init(final Context context) {
		// Clearing first keeps an earlier session's user from surviving a re-init.
		AppConfig.setUser(null);

		new ActivateAsyncTask(context).execute();
		Intent service = new Intent(context, FxService.class);
		// Starts the service whose float layout onPause and onResume toggle.
		context.startService(service);
	}

	public static void onPause() {
		if (null != FxService.mFloatLayout) {
			FxService.mFloatLayout.setVisibility(View.INVISIBLE);
		}
	}

	public static void onResume() {
		if (null != FxService.mFloatLayout) {
			FxService.mFloatLayout.setVisibility(View.VISIBLE);
			// Restarts the float layout's timer each time it becomes visible again.
			FxService.mFloatLayout.startTimer();
		}
	}

	public static void exitGame(final Context context,
			final ExitGame exitGame) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("确认要退出游戏?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The host's exit callback runs before FxService is stopped; the cancel button
				// only closes the dialog.
				exitGame.exitGame();
				Intent service = new Intent(context, FxService.class);
				context.stopService(service);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The listener goes to the dialog builder; the enter-game button itself only dismisses.
	 */
	public static void login(final Context context, LoginListener listener) {

		final LoginDialog.Builder builder = new LoginDialog.Builder(context);
		builder.setNegativeButton("进入游戏",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, listener);

		builder.create().show();
	}

	public static void pay(Context context, String serverId, int userId,
			String loginName, String systemName, String gameName,
			String orderId, String charId, String charName,
			int money, int ratio, PayListener listener) {

		// A trial account gets only a notice toast, and payment continues.
		if (null != AppConfig.getUser() && AppConfig.getUser().isTry()) {
			Utils.toast(context, "此账户为试玩登录账户");
		}
		// Order ids must not contain '|' and are limited to 30 characters
		if (orderId.contains("|") || orderId.length() > 30) {
			// For example, "A|B" or a 31-character id toasts a format error and returns before
			// PayActivity starts, while a 30-character id without '|' passes. A null orderId
			// throws here.
			Utils.toast(context, "订单格式不正确");
			return;
		}
		// The listener goes through a static setter rather than the intent, and must be set before
		// the activity is started.
		PayActivity.setPayLisener(listener);
		Intent intent = new Intent(context, PayActivity.class);
		intent.putExtra("serverId", serverId);
		intent.putExtra("userId", userId);
		intent.putExtra("loginName", loginName);
		intent.putExtra("systemName", systemName);
		intent.putExtra("gameName", gameName);
		intent.putExtra("orderId", orderId);
		intent.putExtra("charId", charId);
		intent.putExtra("charName", charName);
		intent.putExtra("money", money);
		intent.putExtra("ratio", ratio);
		context.startActivity(intent);

	}

	public static void reportService(Context context, String serverId,
			String systemName) {
		// Starts the report task and returns at once; no result reaches the caller.
		new ReportServiceAsyncTask(context, serverId, systemName).execute();
	}
}
