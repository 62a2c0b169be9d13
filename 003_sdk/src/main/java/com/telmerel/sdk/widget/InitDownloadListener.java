/*
 * Runs when the download button of InitDialog is clicked. It replaces that dialog with a
 * DownDialog and copies the DownDialog's progress views into the InitDialog.Builder. It then
 * downloads the file on a new thread while the builder's timer task runs every 500 ms.
 */
package com.telmerel.sdk.widget;

import android.view.View;

import com.telmerel.sdk.down.DownloadFileUtils;
import com.telmerel.sdk.utils.Log;

class InitDownloadListener implements View.OnClickListener {
	final InitDialog.Builder initBuilder;
	private final InitDialog dialog;
	private DownDialog.Builder builder;
	
	InitDownloadListener(InitDialog.Builder initBuilder, InitDialog dialog) {
		this.initBuilder = initBuilder;
		this.dialog = dialog;
	}

	public void onClick(View v) {
	
		dialog.dismiss();
		builder = new DownDialog.Builder(initBuilder.context);
		initBuilder.downloadDialog = builder.create();
		initBuilder.mProgress = builder.mProgress;
		initBuilder.mProgressText = builder.mProgressText;
		initBuilder.downloadDialog.show();
		// init runs after the progress bar and text are copied, so it sees the new download
		// dialog's views.
		initBuilder.init();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i("221:"+initBuilder.fileName);
				// The DownloadFileUtils instance is kept on initBuilder so that code outside this
				// thread can reach it; the download uses the builder's apkUrl, filePath, fileName
				// and callback.
				initBuilder.downloadFileUtils = new DownloadFileUtils(initBuilder.apkUrl,initBuilder.filePath, initBuilder.fileName,3,initBuilder.callback);
				initBuilder. downloadFileUtils.downloadFile();
			}
		}).start();
		// The task first runs 500 ms after the click and then every 500 ms, alongside the download
		// thread. Timer.schedule throws IllegalStateException if that task was already scheduled
		// or the timer was cancelled.
		initBuilder. timer.schedule(initBuilder.task, 500,500);
	}
}
