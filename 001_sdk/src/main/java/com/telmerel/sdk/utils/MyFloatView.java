/*
 * Draggable floating icon, kept as one shared instance, that a window manager places through its
 * params and that opens a side panel with three entries when tapped. While the panel is closed,
 * touches move the view; on release it snaps to the left or right screen edge and that position is
 * saved in preferences, while a short tap toggles the panel instead. Opening the panel (land) or
 * tapping an entry builds a query map from the logged-in user and shows a web dialog through one
 * static builder reused across calls. The handler restores the normal icon on every touch, and the
 * delayed message 2 from ScheduleRun closes the panel and switches to the unshow icon, so
 * startTimer has to be called again to rearm that hide.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.widget.WebViewDialog;

import java.util.HashMap;
import java.util.Map;

public class MyFloatView extends ImageView {

	/**
	 * Static, so the handler and every touch check see the same panel; land replaces it with a new
	 * window each time the panel opens.
	 */
	public static PopupWindow popupWindow;
	/**
	 * Window params shared with wm: drag and release write x and y here and then call
	 * updateViewLayout, which needs this view to have been added to wm.
	 */
	public WindowManager.LayoutParams params;
	public WindowManager wm;
	/**
	 * Finger offset inside the view at ACTION_DOWN; subtracting it from raw coordinates keeps the
	 * grab point under the finger.
	 */
	private float mTouchX;
	private float mTouchY;
	/**
	 * Latest raw screen coordinates, written on every touch event and read later by land and
	 * updatePosition.
	 */
	private float x;
	private float y;
	/**
	 * Raw position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private float mStartX;
	private float mStartY;
	public int TOOL_BAR_HIGH = new Rect().top;
	/**
	 * Decoded lazily the first time land runs and released by setBitmapRecycle.
	 */
	private Bitmap bitmap;
	private boolean isFirst;

	private Context context;
	private View left_view;
	private float left;
	private int width1;
	private ImageView iv_qrcode, iv_income, iv_service; // 分享二维码、我的佣金、客服中心
	private SharedPreferences sp; // 存储手机屏幕坐标信息
	/**
	 * Saved first-run flag; land writes false the first time the panel opens.
	 */
	private boolean first;
	/**
	 * Both are set in land from the screen width and the side the panel opens on, and are passed
	 * to every web dialog; until land runs they are 0.
	 */
	private int panelWidth;
	private int offsetX;
	/**
	 * Message codes for mHandler; HIDE matches the literal 2 that ScheduleRunTask sends, so the
	 * two must change together.
	 */
	public final int VISIABLE = 1;
	public final int HIDE = 2;
	/**
	 * Built on first use and then reused; setUrl replaces its URL and sizes before each create,
	 * and it uses Manager.context rather than this view's context.
	 */
	public static WebViewDialog.Builder builder;

	/**
	 * Private so that getInstance controls creation; sets the normal icon, reads the first-run
	 * flag and inflates the panel before any touch arrives.
	 */
	private MyFloatView(Context context, WindowManager.LayoutParams params, WindowManager wm) {
		super(context);
		setScaleType(ScaleType.FIT_XY);
		setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_show"));
		// -2 is WRAP_CONTENT; these are only the view's own layout params, while the window
		// position comes from the params argument.
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams(0, -2);
		setLayoutParams(lParams);
		this.wm = wm;
		this.params = params;
		this.context = context;
		sp = context.getSharedPreferences("sdk_location", Context.MODE_PRIVATE);
		first = sp.getBoolean("first", true);

		initPopupWindow();
		isFirst = true;
	}

	/**
	 * The arguments are used only on the first call; later calls return the existing view and
	 * ignore a different context, params or wm.
	 */
	public static MyFloatView getInstance(Context context, WindowManager.LayoutParams params, WindowManager wm) {
		if (null == instance) {
			instance = new MyFloatView(context, params, wm);
		}
		return instance;
	}

	private static MyFloatView instance;

	/**
	 * 定时器
	 */
	public void startTimer() {
		// Hands mHandler to the shared ScheduleRun and restarts its one-shot countdown, after
		// which the handler's HIDE branch runs.
		ScheduleRun.getInstance(mHandler).start();
	}

	/**
	 * 跳转到二级页面
	 * 
	 * @param c
	 */
	private void jumpActicity(Class c) {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		setVisibility(View.INVISIBLE);
		Intent intent = new Intent(context, c);
		// A context that is not an Activity can start an activity only with
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	};

	// 初始化弹出框
	private void initPopupWindow() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		left_view = inflater.inflate(ResourceUtil.getLayoutId(context, "ycx_layout_float"), null);
		iv_qrcode = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_qrcode"));
		iv_income = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_income"));
		iv_service = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_service"));
		// This first window wraps its content; land later swaps in sized windows, but left_view
		// and the listeners set below carry over because the same view is reused.
		popupWindow = new PopupWindow(left_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Each entry marks itself pressed (_p) and the others normal (_n), then needs a logged-in
		// user; without one it only shows a toast.
		left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_share")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 二维码
				iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_p"));
				iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_n"));
				iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_n"));
				User user = AppConfig.getUser();
				if (user == null) {
					Utils.toast(context, "用户未登录");
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userid", user.getId());
					map.put("sessionid", user.getSessionid());
					map.put("gameid", TelephoneUtils.getGameId(context));
					map.put("system", "android");
					// The map is passed through Utils.getData and appended as the data parameter.
					String url = "https://fsdk.example/ShareQR?data=" + Utils.getData(map);
					if (null == builder) {
						builder = new WebViewDialog.Builder(Manager.context, url, offsetX, panelWidth);
					}
					builder.setUrl(url, offsetX, panelWidth);
					WebViewDialog mWebViewDialog = builder.create();
					WebViewDialog.setDialogSize(mWebViewDialog);
					mWebViewDialog.show();
				}
			}
		});
		left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_income")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 佣金
				iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_n"));
				iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_p"));
				iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_n"));
				User user = AppConfig.getUser();
				if (user == null) {
					Utils.toast(context, "用户未登录");
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userid", user.getId());
					map.put("sessionid", user.getSessionid());
					map.put("gameid", TelephoneUtils.getGameId(context));
					map.put("system", "android");
					String url = "https://fsdk.example/RebateDetail?data=" + Utils.getData(map);

					if (null == builder) {
						builder = new WebViewDialog.Builder(Manager.context, url, offsetX, panelWidth);
					}
					builder.setUrl(url, offsetX, panelWidth);
					WebViewDialog mWebViewDialog = builder.create();
					WebViewDialog.setDialogSize(mWebViewDialog);
					mWebViewDialog.show();
				}
			}
		});
		left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_service")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 客服中心
				iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_n"));
				iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_n"));
				iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_p"));
				User user = AppConfig.getUser();
				if (user == null) {
					Utils.toast(context, "用户未登录");
				} else {
					// The service entry sends only userid and sessionid, without gameid and
					// system.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("userid", user.getId());
					map.put("sessionid", user.getSessionid());
					String url = "https://fsdk.example/Servicecenter?data=" + Utils.getData(map);

					if (null == builder) {
						builder = new WebViewDialog.Builder(Manager.context, url, offsetX, panelWidth);
					}
					builder.setUrl(url, offsetX, panelWidth);
					WebViewDialog mWebViewDialog = builder.create();
					WebViewDialog.setDialogSize(mWebViewDialog);
					mWebViewDialog.show();
				}
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Posted on every touch so that the normal icon comes back whenever the user touches the
		// view.
		mHandler.sendEmptyMessage(VISIABLE);
		x = event.getRawX();
		y = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			mStartX = x;
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (null != popupWindow && !popupWindow.isShowing()) {
				updatePosition();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a release within 5 px of the down position on both axes; for example, down
			// at (100,300) and up at (103,302) toggles the panel.
			if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
				showPopupWindow();
			} else {
				if (null != popupWindow) {
					if (!popupWindow.isShowing()) {
						// Left edge of the view at release, snapped to the nearest side: with
						// width 1080, juli 600 is over 540 and becomes 1080, while juli 400
						// becomes 0.
						int juli = (int) (x - mTouchX);
						int width = wm.getDefaultDisplay().getWidth(); // 手机屏幕宽度
						Log.i("width = " + width);
						juli = juli > width / 2 ? width : 0;

						Log.i("juli = " + juli);

						params.x = juli;
						params.y = (int) (y - mTouchY);
						wm.updateViewLayout(this, params);

						// Persisted as x and y in sdk_location, the same values just applied to
						// the window.
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("x", juli);
						editor.putInt("y", (int) (y - mTouchY));
						editor.commit();
					}
				}
			}
			// Cleared on both paths; on a tap, land has already read the offsets by this point.
			mTouchX = mTouchY = 0;
			break;
		}
		return false;
	}

	/**
	 * Toggles the panel: closes it if it is showing, otherwise opens it through land.
	 */
	public void showPopupWindow() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			land();
		}
	}

	/**
	 * Opens the panel on the side of the screen the touch is on and then opens the share dialog
	 * right away, as the share entry does.
	 */
	public void land() {
		if (first) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("first", false);
			editor.commit();
		}

		// Same half-width test as a drag release: a value at or left of the middle opens the panel
		// on the left.
		final int juli = (int) (x - mTouchX);
		int width = wm.getDefaultDisplay().getWidth(); // 手机屏幕宽度
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), ResourceUtil.getDrawableId(context, "ycx_img_show"));
		}
		setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_transparent")); // 点击屏幕的图标变成透明
		// Left side: a 60 dp panel at the left edge and offsetX of half the screen (540 for width
		// 1080). Right side: the window is 60 dp, but panelWidth is half the screen minus 60 dp,
		// for example 540 - 180 = 360 if 60 dp is 180 px.
		if (juli <= width / 2) {
			panelWidth = UIUtils.dip2px(context, 60);
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_float_left"));

			// A new window replaces the static field on every open; left_view and its listeners
			// are reused.
			popupWindow = new PopupWindow(left_view, panelWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(this, Gravity.LEFT, 0, 0);
			offsetX = width / 2;
		} else {
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_float_left"));
			offsetX = width / 2;
			panelWidth = width / 2 - UIUtils.dip2px(context, 60);
			popupWindow = new PopupWindow(left_view, UIUtils.dip2px(context, 60), WindowManager.LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(this, Gravity.RIGHT, -200, 0);
		}
		// Highlights the share entry, because the share dialog opens next.
		iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_p"));
		iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_n"));
		iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_n"));
		User user = AppConfig.getUser();
		if (user == null) {
			Utils.toast(context, "用户未登录");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", user.getId());
			map.put("sessionid", user.getSessionid());
			map.put("gameid", TelephoneUtils.getGameId(context));
			map.put("system", "android");
			String url = "https://fsdk.example/ShareQR?data=" + Utils.getData(map);
			if (null == builder) {
				builder = new WebViewDialog.Builder(Manager.context, url, offsetX, panelWidth);
			}
			builder.setUrl(url, offsetX, panelWidth);
			WebViewDialog mWebViewDialog = builder.create();
			WebViewDialog.setDialogSize(mWebViewDialog);
			mWebViewDialog.show();
		}

	}

	/**
	 * Called only while the panel is closed; raw x minus the in-view offset gives the window's
	 * left edge, so the view follows the finger.
	 */
	private void updatePosition() {
		params.x = (int) (x - mTouchX);
		params.y = (int) (y - mTouchY);
		wm.updateViewLayout(this, params);
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that created the view,
	 * including those sent from ScheduleRun's timer thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VISIABLE:
				// While the panel is open the icon stays transparent, as land set it.
				if (null == popupWindow || !popupWindow.isShowing()) {
					setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_show"));
				}
				break;
			// Closes the panel if it is showing and switches to the unshow icon.
			case HIDE:
				if (null != popupWindow && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_unshow"));
				break;
			}
		};
	};

	/**
	 * 回收
	 */
	public void setBitmapRecycle() {
		// Does nothing if the panel never opened, since bitmap is decoded only in land.
		if (null != bitmap) {
			bitmap.recycle();
		}

	}
}
