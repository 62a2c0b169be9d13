/*
 * Runs a floating view over other apps as a started service. onCreate builds the window
 * parameters, restores the last x/y from the "sdk_location" preferences, and adds the shared
 * MyFloatView to the WindowManager, hiding it when Utils.isOpen is false. Each start command shows
 * it again, resets its image and starts its timer. onDestroy removes the view and recycles its
 * bitmaps. The window manager and view are static, so other code can reach the live float.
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
import android.view.WindowManager.LayoutParams;

import com.telmerel.sdk.utils.MyFloatView;
import com.telmerel.sdk.utils.ResourceUtil;
import com.telmerel.sdk.utils.Utils;

/**
 * 创建浮窗Service
 *
 */
public class FxService extends Service {
    WindowManager.LayoutParams wmParams;
    private static final String TAG = "FxService";
    public static WindowManager mWindowManager;
    public static MyFloatView mFloatLayout;
    private boolean enabled = true;

    @Override
    public void onCreate() {
        super.onCreate();
        createFloatView();
        if (!Utils.isOpen(this)) {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    private void createFloatView() {
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // TYPE_PHONE places the view above other apps. NOT_FOCUSABLE plus NOT_TOUCH_MODAL pass key
        // input and touches outside the view through to the app underneath.
        wmParams.type = LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // LEFT|TOP makes x and y offsets from the top-left corner, which is the frame the saved
        // coordinates use.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        Display display = mWindowManager.getDefaultDisplay();
        SharedPreferences sp = getSharedPreferences("sdk_location",
                MODE_PRIVATE);
        wmParams.x = sp.getInt("x", 0);
        // With no saved position the float starts at the left edge halfway down, for example y =
        // 960 on a display 1920 pixels tall.
        wmParams.y = sp.getInt("y", display.getHeight() / 2);
        wmParams.width = LayoutParams.WRAP_CONTENT;
        wmParams.height = LayoutParams.WRAP_CONTENT;
        mFloatLayout = MyFloatView.getInstance(this, wmParams, mWindowManager);
        mWindowManager.addView(mFloatLayout, wmParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatLayout != null) {
            mWindowManager.removeView(mFloatLayout);
            mFloatLayout.setBitmapRecycle();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The view is shown again only if the feature is on and onCreate has already built the
        // float.
        if (Utils.isOpen(this) && mFloatLayout != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
            mFloatLayout.setImageResource(ResourceUtil.getDrawableId(this,"ycx_img_show"));
            mFloatLayout.startTimer();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
