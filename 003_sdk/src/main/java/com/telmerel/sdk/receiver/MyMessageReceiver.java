package com.telmerel.sdk.receiver;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.ResourceUtil;

import java.util.Map;

/**
 * 推送回调类，默认继承自 {@link MessageReceiver}，均需要在 `AndroidManifest.xml` 中注册才可正常使用。<br>
 * 可继承上述类重写方法自定义实现推送回调。<br>
 */
public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "sdkpush";

    /**
     * @param context
     * @param content 消息体混杂标题和内容
     * @param title
     * @param extraMap
     */
    @Override
    public void onNotification(Context context, String title, String content, Map<String, String> extraMap) {

    }

    /**
     * 推送通知被点击回调
     *
     * @param context
     * @param title
     * @param content
     */
    @Override
    public void onNotificationOpened(Context context, String title, String content, String extraMap) {
    }

    /**
     * 推送通知被清除回调
     *
     * @param context
     * @param messageId
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * 应用内收到推送通知回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {

    }

    /**
     * 应用处于非开启状态下，接收到推送通知被点击回调
     *
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {

    }

    /**
     * 收到推送消息时，浮窗显示新消息图标并记录消息标记
     *
     * @param context
     * @param cPushMessage
     */
    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // The view is static on FxService and stays null until that service creates it, so the
        // badge image is only set when the overlay exists.
        if (FxService.mFloatLayout != null){
            FxService.mFloatLayout.setBackgroundResource(ResourceUtil.getDrawableId(context, "ycx_img_firstshow"));
        }
        // The flag is saved either way, so FxService.onStartCommand and MyFloatView.land still
        // show the badge after the overlay is recreated. land() clears it.
        SharedPreferences sp = context.getSharedPreferences("sdk_location", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("message", true);
        // commit() writes synchronously, so the flag is stored before the callback returns.
        edit.commit();
    }

}
