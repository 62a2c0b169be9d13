/*
 * Starts the cloud push service as soon as the application process is created, then registers the
 * device with it and logs whether registration succeeded or failed.
 */
package com.telmerel.sdk;

import android.app.Application;
import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.telmerel.sdk.utils.Log;

public class OnlyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process, before any activity is created.
		initCloudChannel(this);

	}

	private void initCloudChannel(Context applicationContext) {
		// init has to come before getCloudPushService, which hands back the service that init set
		// up.
		PushServiceFactory.init(applicationContext);
		CloudPushService pushService = PushServiceFactory.getCloudPushService();
		// The result of the registration is only logged; neither outcome changes how the app
		// behaves.
		pushService.register(applicationContext, new CommonCallback() {
			@Override
			public void onSuccess(String response) {
				Log.i("push init -> onSuccess");
			}

			@Override
			public void onFailed(String errorCode, String errorMessage) {
				Log.i("push init -> onFailed;errorCode -> " + errorCode + ";errorMessage -> " + errorMessage);
			}
		});
	}
}
