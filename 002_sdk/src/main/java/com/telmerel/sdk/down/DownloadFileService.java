/*
 * Started service that downloads the Gamebean passed as the bean extra into the Download folder of
 * external storage. The download runs on a background thread; when it ends, the service toasts the
 * result and stops itself.
 */
package com.telmerel.sdk.down;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telmerel.sdk.bean.Gamebean;
import com.telmerel.sdk.utils.Utils;

import java.io.File;

/**
 * 下载精品游戏，一次一个，完成后停止
 */
public class DownloadFileService extends Service {
	/**
	 * Tied to the main looper so that finish can post the toast and the stop from the download
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final Gamebean bean = (Gamebean) intent.getSerializableExtra("bean");
		final String url = bean.getGame_soft_url();
		final String dirPath = Environment.getExternalStorageDirectory() + File.separator + "Download";
		// Takes the text after the last slash, so a url ending in /files/a.apk is saved as a.apk.
		final String fileName = url.substring(url.lastIndexOf("/") + 1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				new DownloadFileUtils(url, dirPath, fileName, 3, new DownloadFileCallback() {
					@Override
					public void downloadSuccess(Object obj) {
						finish(bean.getGame_name() + "下载完成");
					}

					@Override
					public void downloadError(Exception e, String msg) {
						finish(bean.getGame_name() + "下载失败");
					}
				}).downloadFile();
			}
		}).start();
		// If the process is killed, the service is not restarted.
		return START_NOT_STICKY;
	}

	private void finish(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Utils.toast(DownloadFileService.this, msg);
				stopSelf();
			}
		});
	}
}
