/*
 * Plain stand-in for the push service: registering and binding an account always succeed and
 * are remembered; messages reach the app as broadcasts (see MessageReceiver).
 */
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {
    private boolean registered;
    private String account;

    /**
     * Always succeeds at once. Alibaba's service registers over the network and can report
     * onFailed.
     */
    public void register(Context context, CommonCallback callback) {
        registered = true;
        callback.onSuccess("registered " + context.getPackageName());
    }

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess("bound " + account);
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getAccount() {
        return account;
    }
}
