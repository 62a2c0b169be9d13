/*
 * Draws the floating badge and its pop-out menu, and turns touches into drags, taps and long
 * presses. A press that moves under 20 pixels is a tap: held over 2000 ms it stops FxService;
 * otherwise, for a logged-in user, land() opens the menu beside the badge and qrcodeListener opens
 * the share page in a WebViewDialog. A longer move drags the badge, snaps it to a side edge and
 * saves its position. Each menu button highlights its icon and opens a UrlManager page carrying
 * the user's id and session. The sdk_location preferences hold the position and badge flags shared
 * with FxService and MyMessageReceiver.
 */
package com.telmerel.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.telmerel.sdk.AppConfig;
import com.telmerel.sdk.Manager;
import com.telmerel.sdk.bean.User;
import com.telmerel.sdk.net.UrlManager;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.widget.WebViewDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 浮窗界面
 */
public class MyFloatView extends LinearLayout {
    /**
     * These are the window manager and layout params from the first getInstance call. Moving the
     * badge means changing params and calling updateViewLayout on this window manager.
     */
    public WindowManager wm;
    public WindowManager.LayoutParams params;
    public int TOOL_BAR_HIGH = new Rect().top;
    public final int VISIABLE = 1;
    public final int HIDE = 2;
    /**
     * The finger position inside the view at ACTION_DOWN. Subtracting it from raw screen
     * coordinates gives the view's top-left, so the badge does not jump under the finger. It is
     * reset to 0 after each release.
     */
    private float mTouchX, mTouchY;
    /**
     * The last raw screen coordinates seen. They persist after the gesture so land() can tell
     * which half of the screen the badge was on.
     */
    private float x, y;
    /**
     * The raw screen point of ACTION_DOWN, compared with the release point to tell a tap from a
     * drag.
     */
    private float mStartX, mStartY;
    /**
     * One view per process, created on the first getInstance call.
     */
    private static MyFloatView instance;
    /**
     * Static, and replaced by land() each time the menu opens, so the touch and close handlers act
     * on the latest popup.
     */
    public static PopupWindow popupWindow;
    private View left_view;
    private ImageView iv_notice;
    private ImageView iv_qrcode;
    private ImageView iv_income;
    private ImageView iv_service;
    /**
     * Shared by all menu buttons. It is created on first use with Manager.context and then reused,
     * with setUrl refreshing its address and geometry.
     */
    public static WebViewDialog.Builder builder;
    private WebViewDialog dialog;
    private Context context;

    private ImageView iv_close;

    /**
     * Read once from preferences in the constructor; land() clears the stored flag but not this
     * field.
     */
    private boolean first;
    private SharedPreferences sp;

    /**
     * The time of the last ACTION_DOWN in milliseconds, used by showPopupWindow to detect a hold
     * longer than 2000 ms.
     */
    private long downTime;

    // 挂件所在屏幕的高
    private int height;
    private float left;

    /**
     * Private, so instances come only from getInstance. A missing first preference counts as true,
     * which shows the first-show badge until land() clears it.
     */
    private MyFloatView(Context context, WindowManager.LayoutParams params,
                        WindowManager wm) {
        super(context);
        sp = context.getSharedPreferences("sdk_location", context.MODE_PRIVATE);
        first = sp.getBoolean("first", true);
        if (first) {
            setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_firstshow"));
        } else {
            setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_unfirstshow"));
        }
        setLayoutParams(new LinearLayout.LayoutParams(UIUtils.dip2px(context, 20), UIUtils.dip2px(context, 20)));
        this.wm = wm;
        this.params = params;
        this.context = context;
        // context must be set before this call, because initPopupWindow inflates the menu and
        // resolves resources with it.
        initPopupWindow();
    }

    /**
     * 获取实例
     *
     * @param context
     * @param params
     * @param wm
     * @return
     */
    public static MyFloatView getInstance(Context context,
                                          WindowManager.LayoutParams params, WindowManager wm) {
        // The arguments take effect only on the first call; later calls return the existing view
        // unchanged.
        if (instance == null) {
            instance = new MyFloatView(context, params, wm);
        }
        return instance;
    }


    /**
     * 初始化PopupWindow
     */

    private void initPopupWindow() {
        // Inflates the menu once and wires its five entries; land() later wraps the same left_view
        // in a new PopupWindow for each opening.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        left_view = inflater.inflate(ResourceUtil.getLayoutId(context, "ycx_layout_float"), null);
        iv_notice = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_notice"));
        iv_qrcode = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_qrcode"));
        iv_income = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_income"));
        iv_service = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_service"));
        iv_close = (ImageView) left_view.findViewById(ResourceUtil.getId(context, "ycx_iv_close"));
        // land() replaces this popup with a new one, sized for the badge's side of the screen,
        // each time the menu opens.
        popupWindow = new PopupWindow(left_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        if (AppConfig.is_notice) {
            left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_notice")).setVisibility(View.GONE);
        } else {
            left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_notice")).setVisibility(View.VISIBLE);
        }
        left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_notice")).setOnClickListener(new OnClickListener() {// 通知按钮

            @Override
            public void onClick(View v) {
                // Icons are highlighted before the login check, so a click while logged out still
                // marks this entry as selected.
                iv_notice.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_notice_p"));
                iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_n"));
                iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_n"));
                iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_n"));
                User user = AppConfig.getUser();
                if (user == null) {
                    Utils.toast(context, "用户未登录");
                    return;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", user.getId());
                map.put("sessionid", user.getSessionid());
                map.put("gameid", TelephoneUtils.getGameId(context));
                map.put("system", "android");
                // Utils.getData packs the request fields into the data query parameter. This entry
                // opens the same share address as the share button but stores type 1 instead of 2.
                String url = UrlManager.SHAREQR_URL+"?data=" + Utils.getData(map);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("type", 1);
                edit.commit();
                // dialogX and dialogWidth come from land(), which runs when the menu opens. setUrl
                // passes the current values, so a reused builder follows the badge's side.
                if (builder == null){
                    builder = new WebViewDialog.Builder(Manager.context, url, dialogX, dialogWidth);
                }
                builder.setUrl(url, dialogX, dialogWidth);
                dialog = builder.create();
                WebViewDialog.setDialogSize(dialog);
                dialog.show();
            }
        });

        left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_close")).setOnClickListener(new OnClickListener() {// 关闭按钮

            @Override
            public void onClick(View v) {
                // Closes both the menu and the last opened dialog; either may be absent.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_share")).setOnClickListener(new OnClickListener() {// 推广按钮
            @Override
            public void onClick(View v) {
                qrcodeListener();

            }
        });

        left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_income")).setOnClickListener(new OnClickListener() {// 收益按钮

            @Override
            public void onClick(View v) {
                iv_notice.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_notice_n"));
                iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_n"));
                iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_p"));
                iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_n"));
                User user = AppConfig.getUser();
                if (user == null) {
                    Utils.toast(context, "用户未登录");
                    return;
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", user.getId());
                map.put("sessionid", user.getSessionid());
                map.put("gameid", TelephoneUtils.getGameId(context));
                map.put("system", "android");
                // Same flow as the notice entry, but it opens the income page and stores type 2.
                String url = UrlManager.INCOME_URL + "?data=" + Utils.getData(map);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("type", 2);
                edit.commit();
                if (builder == null){
                    builder = new WebViewDialog.Builder(Manager.context, url, dialogX, dialogWidth);
                }
                builder.setUrl(url, dialogX, dialogWidth);
                dialog = builder.create();
                WebViewDialog.setDialogSize(dialog);
                dialog.show();
            }
        });

        left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_service")).setOnClickListener(new OnClickListener() {// 客服按钮

            @Override
            public void onClick(View v) {
                iv_notice.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_notice_n"));
                iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_n"));
                iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_n"));
                iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_p"));
                User user = AppConfig.getUser();
                if (user == null) {
                    Utils.toast(context, "用户未登录");
                    return;
                }
                // Unlike the other pages, this map carries only the user id and session, without
                // gameid or system.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", user.getId());
                map.put("sessionid", user.getSessionid());
                String url = UrlManager.SERVICE_URL + "?data=" + Utils.getData(map);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("type", 2);
                edit.commit();
                if (builder == null){
                    builder = new WebViewDialog.Builder(Manager.context, url, dialogX, dialogWidth);
                }
                builder.setUrl(url, dialogX, dialogWidth);
                dialog = builder.create();
                WebViewDialog.setDialogSize(dialog);
                dialog.show();
            }
        });
    }

    /**
     * Opens the share page with the share icon highlighted. It is called by the share button and,
     * after land(), by each tap that opens the menu through showPopupWindow.
     */
    private void qrcodeListener() {
        iv_notice.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_notice_n"));
        iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_p"));
        iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_n"));
        iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_n"));
        User user = AppConfig.getUser();
        if (user == null) {
            Utils.toast(context, "用户未登录---xda");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", user.getId());
        map.put("sessionid", user.getSessionid());
        map.put("gameid", TelephoneUtils.getGameId(context));
        map.put("system", "android");
        String url = UrlManager.SHAREQR_URL + "?data=" + Utils.getData(map);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("type", 2);
        edit.commit();
        if (builder == null){
            builder = new WebViewDialog.Builder(Manager.context, url, dialogX, dialogWidth);
        }
        com.telmerel.sdk.utils.Log.i(url);
        builder.setUrl(url, dialogX, dialogWidth);
        dialog = builder.create();
        WebViewDialog.setDialogSize(dialog);
        dialog.show();
    }

    // 弹窗的横向位置和宽度
    private int dialogX;
    private int dialogWidth;

    /**
     * 监听滑动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, while getX and getY below are relative to
        // this view.
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                Log.i("downTime = " + downTime);
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = x;
                mStartY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging is disabled while the menu is open, so the popup stays beside the
                // badge.
                if (popupWindow != null && !popupWindow.isShowing()) {
                    updatePosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Tap test: both axes must move under 20 pixels. For example, down at (100, 500)
                // and up at (110, 515) is a tap, while up at (130, 515) is a drag.
                if (Math.abs(x - mStartX) < 20 && Math.abs(y - mStartY) < 20) {

                    showPopupWindow();
                } else {
                    Toast.makeText(context, "长按3秒图标可以隐藏悬浮窗", Toast.LENGTH_SHORT).show();
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        // juli is the badge's left edge at release. Past half the screen width it
                        // snaps to the width, otherwise to 0; e.g. on a 1080-pixel screen, 700
                        // becomes 1080 and 300 becomes 0.
                        int juli = (int) (x - mTouchX);
                        int width = wm.getDefaultDisplay().getWidth();// 获取屏幕宽
                        // 松手后贴靠到屏幕左边或右边
                        juli = juli > width / 2 ? width : 0;

                        params.x = juli;
                        params.y = (int) (y - mTouchY);
                        wm.updateViewLayout(MyFloatView.this, params);
                        // The snapped position is saved so FxService restores it when it next
                        // creates the window.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt("x", juli);
                        edit.putInt("y", (int) (y - mTouchY));
                        edit.commit();
                    }
                }
                // Runs after showPopupWindow, so land() still sees the down offset when it works
                // out the badge's side.
                mTouchX = mTouchY = 0;
                break;
        }
        return false;
    }

    /**
     * 更新浮动窗口位置参数
     */
    private void updatePosition() {
        // Places the view's top-left so the point first pressed stays under the finger.
        params.x = (int) (x - mTouchX);
        params.y = (int) (y - mTouchY);
        wm.updateViewLayout(MyFloatView.this, params);
    }
    /**
     * 展开popupwindow
     */
    public void showPopupWindow() {
        // A second tap closes an open menu; only a tap on a closed menu checks the hold time.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            long upTime = System.currentTimeMillis();
            Log.i("upTime = " + upTime);
            // A hold of more than 2000 ms stops FxService, whose onDestroy removes this view from
            // the window. For example, down at 10000 and up at 12500 is a hold.
            if (upTime - downTime > 2000){
                context.stopService(new Intent(context, FxService.class));
            }else {
                if (AppConfig.getUser() != null) {
                    // Icons are reset to unselected before land() opens the menu; qrcodeListener
                    // then highlights the share entry and opens its page right away.
                    iv_notice.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_notice_n"));
                    iv_qrcode.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_qrcode_n"));
                    iv_income.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_income_n"));
                    iv_service.setImageResource(ResourceUtil.getDrawableId(context, "ycx_img_service_n"));
                    land();

                    qrcodeListener();
                } else {
                    Utils.toast(context, "用户未登录");
                }
            }

        }
    }
    public void land(){
        if (AppConfig.getUser() != null){
            // The income entry is hidden only when AppConfig.isChannel equals "0". Comparing from
            // the literal keeps a null isChannel from throwing.
            if ("0".equals(AppConfig.isChannel)){
                left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_income")).setVisibility(View.GONE);
            }else{
                left_view.findViewById(ResourceUtil.getId(context, "ycx_ll_income")).setVisibility(View.VISIBLE);
            }
        }
        // Opening the menu clears both badge flags and switches to the plain image. FxService then
        // shows the plain badge on its next start, until a push message sets message again.
        SharedPreferences sp = context.getSharedPreferences("sdk_location", context.MODE_PRIVATE);
        boolean message = sp.getBoolean("message",false);
        if (first || message){
            setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_unfirstshow"));
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("first",false);
            edit.putBoolean("message",false);
            edit.commit();
        }
        // mTouchX still holds the down offset here, so juli approximates the badge's left edge.
        int juli = (int) (x - mTouchX);
        int width = wm.getDefaultDisplay().getWidth();// 获取屏幕宽
        height = wm.getDefaultDisplay().getHeight();
        // On the left half, the menu and the dialog are each 60 dp wide. On the right half, the
        // dialog is half the screen minus 60 dp; e.g. 1080 pixels wide at 3x density gives 540 -
        // 180 = 360 pixels. dialogX is half the width in both cases.
        if (juli <= width / 2){
            dialogWidth = UIUtils.dip2px(context, 60f);
            left_view.setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_float_left"));
            popupWindow = new PopupWindow(left_view, dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.showAtLocation(MyFloatView.this, Gravity.LEFT, 0, 0);
            dialogX = width / 2;
        }else{
            left_view.setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_float_left"));
            dialogX = width / 2;
            dialogWidth = width / 2 - UIUtils.dip2px(context, 60f);
            popupWindow = new PopupWindow(left_view, UIUtils.dip2px(context, 60f), WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.showAtLocation(MyFloatView.this, Gravity.RIGHT, -200, -200);
        }

    }

}
