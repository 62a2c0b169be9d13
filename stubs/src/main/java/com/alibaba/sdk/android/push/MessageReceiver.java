/*
 * Stand-in for the push service's receiver: a broadcast with ACTION_MESSAGE (what the push
 * service sends the app) becomes onMessage; the notification callbacks are for subclasses.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/**
 * Only ACTION_MESSAGE broadcasts are handled; the notification callbacks have empty bodies and
 * onReceive never calls them, unlike the push SDK, which reports notifications through them.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, new CPushMessage(intent.getStringExtra("messageId"),
                    intent.getStringExtra("title"), intent.getStringExtra("content")));
        }
    }

    public abstract void onMessage(Context context, CPushMessage message);

    public void onNotification(Context context, String title, String summary,
            Map<String, String> extraMap) {
    }

    public void onNotificationOpened(Context context, String title, String summary,
            String extraMap) {
    }

    public void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title,
            String summary, String extraMap) {
    }
}
