/*
 * A draggable singleton overlay icon with a popup menu. Each menu entry dismisses the menu, hides
 * the icon and starts an Activity in a new task. onTouchEvent records the grab offset on down and
 * moves the window on move. On up, travel under 5 pixels toggles the menu; a longer drag snaps the
 * icon to the left or right edge and saves its position. A Timer posts HIDE 2 seconds after
 * creation, a drag or the menu closing, and the Handler then swaps in a half-hidden edge image
 * unless the menu is open. Any touch cancels the timer and restores the normal image.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.view.AccountActivity;
import com.telmerel.sdk.view.BoutiqueActivity;
import com.telmerel.sdk.view.DialogActivity;
import com.telmerel.sdk.view.GiftActivity;
import com.telmerel.sdk.view.NoticeActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MyFloatView extends ImageView{
	private float mTouchX;
	private float mTouchY;
	private float x;
	private float y;
	private float mStartX;
	private float mStartY;
	public WindowManager.LayoutParams params;
	public WindowManager wm;
	/**
	 * A fresh Rect has top 0, so this is always 0 and the y subtraction in onTouchEvent changes
	 * nothing.
	 */
	public int TOOL_BAR_HIGH = new Rect().top;
	public PopupWindow popupWindow;
	private Context context;
	/**
	 * Message codes that mHandler switches on.
	 */
	public final int VISIABLE = 1;
	public final int HIDE = 2;

	private View left_view;
	private static MyFloatView instance;
	private SharedPreferences sp;


	/**
	 * Field initializers run before this body, so mHandler already exists when the first 2-second
	 * timer is scheduled.
	 */
	private MyFloatView(Context context,WindowManager.LayoutParams wmParams,WindowManager wm){
		super(context);
		this.setScaleType(ImageView.ScaleType.FIT_XY);
		this.setImageResource(ResourceUtil.getDrawableId(context,"float_n"));
		this.setLayoutParams(new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		this.wm = wm;
		this.params = wmParams;
		this.context = context;
		sp = context.getSharedPreferences("sdk_location",Context.MODE_PRIVATE);
		scheduleRun = new ScheduleRun();
		initPopupWindow();
	}
	public static MyFloatView getInstance(Context context,WindowManager.LayoutParams wmParams,WindowManager wm){
		if (instance==null){
			instance = new MyFloatView(context,wmParams,wm);
		}
		return instance;
	}

	/**
	 * The icon stays INVISIBLE until FxService.onStartCommand shows it again. NEW_TASK is needed
	 * because context is the Service, not an Activity.
	 */
	private void jumpActicity(Class clazz){
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

		MyFloatView.this.setVisibility(View.INVISIBLE);
		Intent i = new Intent(context,clazz);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
	private void initPopupWindow(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		left_view = inflater.inflate(ResourceUtil.getLayoutId(context,"float_layout"), null);
		// This first PopupWindow mainly answers isShowing checks until land replaces it.
		popupWindow = new PopupWindow(left_view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		System.out.println("==="+!AppConfig.display);
		// land applies this visibility again on every opening, so later changes to
		// AppConfig.display take effect.
		if (!AppConfig.display){
			left_view.findViewById(ResourceUtil.getId(context,"ll_boutique")).setVisibility(View.GONE);
		}

		//精品游戏
		left_view.findViewById(ResourceUtil.getId(context,"ll_boutique")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActicity(BoutiqueActivity.class);
			}
		});
		//05游戏礼包
		left_view.findViewById(ResourceUtil.getId(context,"ll_gift")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActicity(GiftActivity.class);
			}
		});
		//我的账户
		left_view.findViewById(ResourceUtil.getId(context,"ll_account")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActicity(AccountActivity.class);
			}
		});
		//信息通告
		left_view.findViewById(ResourceUtil.getId(context,"ll_notice")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActicity(NoticeActivity.class);
			}
		});
		//一键隐藏
		left_view.findViewById(ResourceUtil.getId(context,"ll_hide")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpActicity(DialogActivity.class);
			}
		});
	}



	/**
	 * Each instance owns its own Timer with a one-shot task 2000 ms out. stop cancels the Timer,
	 * and a new instance is needed to schedule again.
	 */
	private class ScheduleRun{
		Timer timer = new Timer();

		public ScheduleRun(){
			timer.schedule(new ScheduleRunTask(), 2000);
		}

		public void stop(){
			timer.cancel();
		}

		class ScheduleRunTask extends TimerTask{
			@Override
			public void run() {
				mHandler.sendEmptyMessage(HIDE);
			}
		}
	}

	/**
	 * The Handler is bound to the thread that constructs the view, so a HIDE sent from the Timer
	 * thread changes the image on that thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==VISIABLE){
				setImageResource(ResourceUtil.getDrawableId(context,"float_n"));
			}else if(msg.what==HIDE){
				if (popupWindow!=null&&popupWindow.isShowing()){
					return;
				}
				// The edge is chosen by which half holds the left edge. On a 1080-wide display, x
				// 0 gives left_hide and x 1080 gives right_hide.
				if (params.x < wm.getDefaultDisplay().getWidth()/2){
					setImageResource(ResourceUtil.getDrawableId(context,"left_hide"));
				}else {
					setImageResource(ResourceUtil.getDrawableId(context,"right_hide"));
				}


			}
		}
	};

	private ScheduleRun scheduleRun;
	private float left;
	private Bitmap bitmap;

	public void startTimer(){
		scheduleRun = new ScheduleRun();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch cancels the pending hide and restores the full icon before the action is
		// handled.
		if (scheduleRun!=null){
			scheduleRun.stop();
		}
		mHandler.sendEmptyMessage(VISIABLE);
		x = event.getRawX();
		y = event.getRawY() - TOOL_BAR_HIGH;
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// The offset of the finger inside the icon. Window x is raw x minus this, e.g. raw
				// 300 with the finger 20 pixels in gives x 280.
				mTouchX = event.getX();
				mTouchY = event.getY();
				mStartX = x;
				mStartY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if(popupWindow!=null&&!popupWindow.isShowing()){
					updatePosition();
				}
				break;
			case MotionEvent.ACTION_UP:

				// Counts as a tap when both axes moved under 5 pixels, e.g. down at (100,200) and
				// up at (103,202).
				if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
					// 点击：切换菜单
					showPopupWindow();

				} else {
					if (popupWindow != null && !popupWindow.isShowing()) {
						int left = (int) (x - mTouchX);
						int windowWidth = this.wm.getDefaultDisplay().getWidth();
						// Snaps to an edge. On a 1080-wide display, a left edge of 600 goes to
						// 1080 and 400 goes to 0.
						if (left > windowWidth / 2) {
							left = windowWidth;
						} else {
							left = 0;
						}
						params.x = left;
						params.y = (int) (y - mTouchY);
						wm.updateViewLayout(this, params);
						// Restarts the hide timer and saves the snapped position, which FxService
						// reads the next time it creates the view.
						scheduleRun = new ScheduleRun();
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("x",left);
						editor.putInt("y",(int)(y - mTouchY));
						editor.commit();

					}

				}
				// Zeroed only after showPopupWindow has run, so land still sees this touch's
				// offset.
				mTouchY = mTouchX = 0;
				break;

		}
		return false;
	}

	private void showPopupWindow() {

		// 如果悬浮窗是显示的
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			scheduleRun = new ScheduleRun();
		}else{//悬浮窗没有出来 出来界面
			scheduleRun.stop();
			land();
		}
	}

	private void land() {
		int left = (int) (x - mTouchX);
		int windowWidth = this.wm.getDefaultDisplay().getWidth();
		left_view.findViewById(ResourceUtil.getId(context,"ll_boutique")).setVisibility(AppConfig.display ? View.VISIBLE : View.GONE);
		// Decoded once and reused. Its width offsets the menu so it appears beside the icon.
		if (bitmap == null){
			bitmap = BitmapFactory.decodeResource(MyFloatView.this.getResources(), ResourceUtil.getDrawableId(context, "float_n"));
		}
		// The menu side follows the icon's left edge, using the same half-width rule as snapping.
		// A new PopupWindow replaces the old one each time.
		if (left <= windowWidth / 2) {
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context,"xf_left"));
			popupWindow = new PopupWindow(left_view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(this, Gravity.LEFT, bitmap.getWidth(), 0);
		} else {
			left_view.setBackgroundResource(ResourceUtil.getDrawableId(context,"xf_right"));
			popupWindow = new PopupWindow(left_view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow.showAtLocation(this, Gravity.RIGHT, bitmap.getWidth(), 0);
		}
	}

	/**
	 * Frees the bitmap decoded in land. FxService calls this after removing the view.
	 */
	public void setBitmapRecycle(){
		if (bitmap!=null){
			bitmap.recycle();
		}

	}


	/**
	 * Moves the window with the finger. onTouchEvent skips this while the menu is showing.
	 */
	private void updatePosition() {
		params.x = (int) (x - mTouchX);
		params.y = (int) (y - mTouchY);

		wm.updateViewLayout(this, params);
	}

}
