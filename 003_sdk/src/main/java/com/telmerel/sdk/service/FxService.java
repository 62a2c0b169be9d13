/*
 * Keeps a draggable floating badge on screen as an overlay window for as long as the service runs.
 * onCreate builds the window parameters, restores the saved position from the sdk_location
 * preferences and adds the MyFloatView singleton. onStartCommand shows the badge again and picks
 * its image, and onDestroy removes it. The view and window manager live in static fields, so
 * MyMessageReceiver can swap the badge image when a push message arrives. MyFloatView writes the
 * x, y, first and message keys that this class reads.
 */
package com.telmerel.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.Utils;

/**
 * Description : 浮窗服务
 */
public class FxService extends Service {

    public static WindowManager mWindowManager;
    WindowManager.LayoutParams wmParams;
    private static final String TAG = "FxService";
    /**
     * Null until onCreate has run; readers such as MyMessageReceiver check for null first.
     */
    public static MyFloatView mFloatLayout;

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
        // The view is always added, then hidden when Utils.isOpen is false; onStartCommand is what
        // makes it visible again.
        if (!Utils.isOpen(this)) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is used only through startService
        // and stopService.
        return null;
    }

    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        //获取WindowManagerImpl.CompatModeWrapper
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 设置window type
        wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        // 设置Window flag
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置图片格式
        wmParams.format = PixelFormat.RGBA_8888;


        // 调整悬浮窗口至左上角
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值
        Display display = mWindowManager.getDefaultDisplay();
        SharedPreferences sp = getSharedPreferences("sdk_location", MODE_PRIVATE);
        wmParams.x = sp.getInt("x",0);
        // Without a saved position, the badge starts at the left edge halfway down, e.g. y = 960
        // on a 1920-pixel-tall display. MyFloatView saves x and y when a drag ends.
        wmParams.y = sp.getInt("y",display.getHeight() / 2);

        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Once the singleton exists, getInstance returns it unchanged, so the view keeps the
        // params and window manager it was first built with.
        mFloatLayout = MyFloatView.getInstance(this, wmParams, mWindowManager);
        // 显示FloatView添加View(移除时removeView(mFloatLayout))
        mWindowManager.addView(mFloatLayout, wmParams);

    }

    private boolean shown = true;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService call; both the open check and an existing view are needed
        // before the badge is shown.
        if (Utils.isOpen(this) && mFloatLayout != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
            SharedPreferences sp = getSharedPreferences("sdk_location", MODE_PRIVATE);
            // A missing "first" counts as true, as in MyFloatView: the badge shows until the first
            // open. Either flag selects the badge image.
            boolean first = sp.getBoolean("first",true);
            boolean message = sp.getBoolean("message", false);
            if (first || message){
                mFloatLayout.setBackgroundResource(ResourceUtil.getDrawableId(this, "ycx_img_firstshow"));
            }else{
                mFloatLayout.setBackgroundResource(ResourceUtil.getDrawableId(this, "ycx_img_unfirstshow"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
