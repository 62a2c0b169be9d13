/*
 * Test screen that drives each SDK entry point on Manager from a button: init, splash, login, pay,
 * exit and the role reports. onCreate lays out the screen, initView binds the fields and hides the
 * SDK buttons, and onCreate then shows them again right away. doset checks the parameter fields
 * and also shows the buttons when they pass. The role reports send fixed sample data and differ
 * only in the integer passed to enterGame or createRole, and lifecycle pause and resume are
 * forwarded to Manager.
 */
package com.telmerel.sdk.ceshi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.listener.LoginListener;
import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.Utils;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button btn1, btn2, btn3, btn4, btn5, btn6, btn_init, btn_sp, btn_login, btn_pay, btn_exit;
	private EditText et_4;

	private LinearLayout ll_4;
	private Context context;
	/**
	 * Holds the user handed back by a successful login.
	 */
	private User user;

	private Button btn_js;

	private Button btn_createRole;

	private Button btn_into;

	private Button btn_change;

	private Button btn_exitSub;

	private EditText et_aid;

	private EditText et_pid;

	private EditText et_gameid;

	private EditText et_channelid;

	private EditText et_sbid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_main);

		initView();

		findViewById(R.id.ll_4).setVisibility(View.GONE);
		isshow(View.VISIBLE);
	}

	private void initView() {

		et_aid = (EditText) findViewById(R.id.et_aid);
		et_pid = (EditText) findViewById(R.id.et_pid);
		et_gameid = (EditText) findViewById(R.id.et_gameid);
		et_channelid = (EditText) findViewById(R.id.et_channelid);
		et_sbid = (EditText) findViewById(R.id.et_sbid);

		findViewById(R.id.btn_set).setOnClickListener(this);

		btn_init = (Button) findViewById(R.id.btn_init);

		btn_sp = (Button) findViewById(R.id.btn_sp);

		btn_login = (Button) findViewById(R.id.btn_login);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_js = (Button) findViewById(R.id.btn_js);
		btn_createRole = (Button) findViewById(R.id.btn_createRole);
		btn_into = (Button) findViewById(R.id.btn_into);
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_exitSub = (Button) findViewById(R.id.btn_exitSub);

		isshow(View.GONE);

		btn_init.setOnClickListener(this);
		btn_sp.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_js.setOnClickListener(this);

		btn_createRole.setOnClickListener(this);
		btn_into.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		btn_exitSub.setOnClickListener(this);
	}

	/**
	 * Sets the visibility of nine SDK buttons; btn_js and the set button are not affected.
	 */
	private void isshow(int show) {
		btn_init.setVisibility(show);
		btn_sp.setVisibility(show);
		btn_login.setVisibility(show);
		btn_pay.setVisibility(show);
		btn_exit.setVisibility(show);

		btn_createRole.setVisibility(show);
		btn_into.setVisibility(show);
		btn_change.setVisibility(show);
		btn_exitSub.setVisibility(show);
	}

	@Override
	protected void onPause() {
		com.telmerel.sdk.utils.Log.i("暂停");
		super.onPause();
		// The SDK is told about the pause after the activity's own pause handling.
		Manager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.telmerel.sdk.utils.Log.i("恢复");
		Manager.onResume(this);
	}

	private void dologin() {
		// The worker thread only posts back to the UI thread, so Manager.login itself runs on the
		// main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Manager.login(MainActivity.this, new LoginListener() {
							@Override
							public void onLoginSucess(final com.telmerel.sdk.bean.User loginUser) {
								user = loginUser;

							}

							@Override
							public void onLoginFailed() {

							}

							@Override
							public void onLoginCancelled() {

							}
						});
					}
				});
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		// Every button shares this listener and is routed by its view id.
		switch (v.getId()) {
		case R.id.btn_into:
			dointo();
			break;
		case R.id.btn_change:
			dochange();
			break;
		case R.id.btn_exitSub:
			doexitSub();
			break;
		case R.id.btn_createRole:
			docreateRole();
			break;
		case R.id.btn_exit:
			doexit();
			break;
		case R.id.btn_pay:
			dopay();
			break;
		case R.id.btn_login:
			dologin();
			break;
		case R.id.btn_set:
			doset();
			break;
		case R.id.btn_sp:
			dosp();
			break;
		case R.id.btn_init:
			doinit();
			break;
		case R.id.btn_js:
			dojs();
			break;
		default:
			break;
		}
	}

	private void dojs() {

	}

	private void doset() {
		String str_aid = et_aid.getText().toString().trim();
		String str_pid = et_pid.getText().toString().trim();
		String str_gameid = et_gameid.getText().toString().trim();
		String str_channelid = et_channelid.getText().toString().trim();
		String str_sbid = et_sbid.getText().toString().trim();
		// All five fields must be non-empty after trimming; otherwise a toast reports the missing
		// parameters and the buttons stay as they are.
		if (!(TextUtils.isEmpty(str_aid) || TextUtils.isEmpty(str_pid) || TextUtils.isEmpty(str_gameid) || TextUtils.isEmpty(str_channelid) || TextUtils.isEmpty(str_sbid))) {

			// Only the first four fields are parsed as integers; the sbid field is checked only
			// for being non-empty. For example, "12a" in the aid field shows the conversion-error
			// toast and returns before the buttons are shown.
			int int_aid = 0, int_pid = 0, int_gameid = 0, int_channelid = 0;
			try {
				int_aid = Integer.parseInt(str_aid);
				int_pid = Integer.parseInt(str_pid);
				int_gameid = Integer.parseInt(str_gameid);
				int_channelid = Integer.parseInt(str_channelid);
			} catch (NumberFormatException e) {
				Utils.toast(context, "参数转化整形异常");
				return;
			}

			Utils.toast(context, "设置参数成功,进行下一步");
			isshow(View.VISIBLE);
		} else {
			Utils.toast(context, "参数为null");
		}
	}

	private void doexitSub() {
		// 游戏退出上报
		com.telmerel.sdk.utils.Log.i("doexitSub 游戏退出上报");
		Utils.toast(context, "游戏退出上报");
		// The integer argument picks the report kind, as the comments above each method say: 5 for
		// exit, 4 for level change, 3 for entering the game, and 2 for role creation through
		// createRole. The last two arguments are both the current time in milliseconds as a
		// string.
		Manager.enterGame(context, "3", "虞美人", "10033", "轩辕丘", "16", "无", "12", "888元宝", 5, System.currentTimeMillis() + "", System.currentTimeMillis() + "");

	}

	private void dochange() {
		// 等级变化上报
		Utils.toast(context, "等级变化上报");
		com.telmerel.sdk.utils.Log.i("dochange 等级变化上报");
		Manager.enterGame(context, "3", "虞美人", "10033", "轩辕丘", "16", "无", "12", "888元宝", 4, System.currentTimeMillis() + "", System.currentTimeMillis() + "");

	}

	private void dointo() {
		// 进入游戏上报
		com.telmerel.sdk.utils.Log.i("dointo 进入游戏上报");
		Utils.toast(context, "进入游戏上报");
		Manager.enterGame(context, "3", "虞美人", "10033", "轩辕丘", "15", "无", "12", "888元宝", 3, System.currentTimeMillis() + "", System.currentTimeMillis() + "");
	}

	private void docreateRole() {
		// 创建新角色上报
		Utils.toast(context, "创建角色上报");
		com.telmerel.sdk.utils.Log.i("docreateRole 创建角色上报");
		Manager.createRole(context, "3", "虞美人", "10033", "轩辕丘", "0", "无", "0", "0元宝", 2, System.currentTimeMillis() + "", System.currentTimeMillis() + "");

	}

	private void doexit() {
		// 退出
		com.telmerel.sdk.utils.Log.i("doexit 游戏退出");
		// The SDK runs the callback once the exit is confirmed; the callback sends the exit report
		// and then closes the activity.
		Manager.exitGame(context, new ExitGame() {
			@Override
			public void exitGame() {
				doexitSub();
				finish();
			}
		});
	}

	private void dopay() {
		// 支付
		com.telmerel.sdk.utils.Log.i("dopay 拉起支付");
		// The current time in milliseconds serves as the order id, so each tap produces a
		// different id.
		Manager.pay(MainActivity.this, System.currentTimeMillis() + "",// id
				"3",// 游戏名称
				"瘦西湖",// 服务器名称
				"10033",// 玩家id
				"轩辕丘", "15",// 等级
				"工会名称",// 公会
				"12",// vip
				"60元宝",// 剩余元宝数
				"60元宝送30元宝",// 商品名称
				10,// 商品数量
				"1",// 是否触发测试支付：0正式支付，1测试支付
				"扩展参数", // 扩展参数
				new PayListener() {

					@Override
					public void onPaySuccess() {
						com.telmerel.sdk.utils.Log.i("支付成功");
					}

					@Override
					public void onPayCancel() {
						com.telmerel.sdk.utils.Log.i("支付失败");
					}
				});
	}

	private void dosp() {
		// 启动闪屏
		com.telmerel.sdk.utils.Log.i("dosp 闪屏");
		// Shows the SDK splash screen, passing true as its flag.
		Manager.splash(context, true);
	}

	private void doinit() {
		// 初始化
		com.telmerel.sdk.utils.Log.i("doinit 初始化");
		Manager.init(context);
	}

	/**
	 * 从url中获取文件名字
	 */
	public String getFileName(String url) {
		// lastIndexOf returns -1 when there is no slash, so the whole string comes back; for
		// "a/b/c.apk" start is 3 and the result is "c.apk".
		int start = url.lastIndexOf("/");
		return url.substring(start + 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the SDK exit flow, and the callback reports the exit and finishes, as
		// doexit does; the key event is then still handed to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			Manager.exitGame(context, new ExitGame() {
				@Override
				public void exitGame() {
					doexitSub();
					finish();
				}
			});
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
