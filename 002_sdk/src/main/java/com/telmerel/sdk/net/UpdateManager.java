/*
 * Checks for a newer app version and, when one exists, downloads and installs it while showing
 * progress. checkVersion stores the context and runs CheckAsyncTask, which posts protocol 10001
 * with the current version. A reply with result 1 and flag 1 supplies the URL, message and MD5 and
 * opens a notice dialog. Accepting it runs init and then showDownloadDialog, which starts the
 * download thread and a 500 ms timer whose ticks reach the handler. The handler refreshes the
 * progress bar, and on success verifies the MD5, launches the installer and finishes the Activity.
 */
package com.telmerel.sdk.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.down.DownloadFileCallback;
import com.telmerel.sdk.down.DownloadFileUtils;
import com.telmerel.sdk.utils.TelephoneUtils;
import com.telmerel.sdk.utils.Utils;
import com.telmerel.sdk.widget.MyAlertDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	/**
	 * Created lazily by getUpdateManager, so every caller shares the fields below across checks.
	 */
	private static UpdateManager updateManager;

	private ProgressBar mProgress;
	private Context context;
	private Timer timer;
	private TimerTask task;

	/**
	 * Message codes that let the handler tell timer ticks, download success and download failure
	 * apart.
	 */
	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;

	/**
	 * Assigned on the download thread and read by the handler's ticks. volatile makes the new
	 * reference visible there, and it stays null until that thread has run.
	 */
	private volatile DownloadFileUtils downloadFileUtils;
	private String filePath;
	private String fileName;

	private MyAlertDialog downloadDialog;
	private String apkFileSize;
	private String tmpFileSize;
	private TextView mProgressText;
	/**
	 * apkUrl, msg and filemd5 are set from the check reply and later read by init,
	 * showNoticeDialog and installApk.
	 */
	private String apkUrl = "";
	private String msg;
	private String filemd5;

	class CheckAsyncTask extends AsyncTask<Void, Void, String> {
		private Map<String, Object> map = new HashMap<String, Object>();

		public CheckAsyncTask() {
			map.put("protocol", 10001);
			map.put("version", TelephoneUtils.getCurrentVersion(context));
			map.put("gameid", TelephoneUtils.getGameId(context));
			map.put("channelid", TelephoneUtils.getChannelId(context));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String response) {
			response = Utils.decode(context, response);
			if (null != response && !TextUtils.isEmpty(response)) {
				JSONObject obj;
				try {
					obj = new JSONObject(response);
					int result = obj.optInt("result");
					// Nothing is shown unless both result and flag equal 1.
					if (1 == result) {
						int flag = obj.optInt("flag");
						if (1 == flag) {
							apkUrl = obj.optString("filepath");
							msg = obj.optString("msg");
							filemd5 = obj.optString("filemd5");
							// filemd5是更新文件的校验码，下载完成后在installApk里校验
							showNoticeDialog();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "json数据异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return NetManager.HttpPost(map);
		}
	}

	public void checkVersion(Context context) {
		// Must be assigned before CheckAsyncTask is built, because its constructor reads this
		// field.
		this.context = context;
		new CheckAsyncTask().execute();
	}

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/*
	 * 升级提示
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("版本更新");
		// Back cannot dismiss the dialog, so the user has to pick one of the two buttons.
		builder.setCancelable(false);
		builder.setMessage(msg);
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// init must run first, because showDownloadDialog schedules the timer and
						// task that it creates.
						init();
						showDownloadDialog();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	protected void init() {
		// The APK is saved in an Update folder at the root of external storage.
		filePath = Environment.getExternalStorageDirectory()
				+ File.separator
				+ "Update";
		fileName = getFileName(apkUrl);
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(updateProgress);
			}
		};
	}

	/**
	 * Returns the text after the last slash, so "a/b/c.apk" gives "c.apk". With no slash,
	 * lastIndexOf returns -1 and the whole URL is returned.
	 */
	public String getFileName(String url) {
		int index = url.lastIndexOf("/");
		return url.substring(index + 1);
	}

	// 显示版本更新界面
	private void showDownloadDialog() {
		// Any earlier download dialog is closed so that only one is ever visible.
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}
		downloadDialog = new MyAlertDialog(context);
		downloadDialog.setDialogTitle("正在下载新版本");
		downloadDialog.showProgress();
		mProgress = downloadDialog.mProgress;
		mProgressText = downloadDialog.mProgressText;
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOneButton("取消", new View.OnClickListener() {
			public void onClick(View v) {
				downloadDialog.dismiss();
				downloadDialog = null;
				// Cancelling stops the progress ticks. Setting downloadDialog to null makes the
				// handler skip installation if the download still completes.
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				((Activity) context).finish();
			}
		});
		downloadDialog.show();

		new Thread(new Runnable() {
			public void run() {
				// The callback only posts messages to the handler, which does all the UI work.
				downloadFileUtils = new DownloadFileUtils(apkUrl, filePath, fileName, 3, callback);
				downloadFileUtils.downloadFile();
			}
		}).start();
		// The first tick fires after 500 ms and then repeats every 500 ms.
		timer.schedule(task, 500, 500);
	}

	DownloadFileCallback callback = new DownloadFileCallback() {

		@Override
		public void downloadSuccess(Object obj) {
			Message msg = new Message();
			msg.what = downloadSuccess;
			// The handler later casts this object to Long and reads it as the file size in bytes.
			msg.obj = obj;
			handler.sendMessage(msg);
		}

		@Override
		public void downloadError(Exception e, String msg) {
			// The exception and its message are dropped, and the user sees only a generic toast.
			handler.sendEmptyMessage(downloadError);
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == updateProgress) {
				// Early ticks can arrive before the download thread has created downloadFileUtils.
				if (downloadFileUtils == null) {
					return;
				}
				long fileSize = downloadFileUtils.getFileSize();
				long totalReadSize = downloadFileUtils.getTotalReadSize();
				if (totalReadSize > 0) {
					// For example, 5242880 of 10485760 bytes gives 50.0, which sets the bar to 50
					// and the text to "5.00MB/10.00MB".
					float size = totalReadSize * 100.0F / fileSize;
					DecimalFormat df = new DecimalFormat("0.00");
					mProgress.setProgress((int) size);
					apkFileSize = df.format(((float) fileSize / 1024) / 1024)
							+ "MB";
					tmpFileSize = df.format(((float) totalReadSize / 1024)
							/ 1024)
							+ "MB";
					mProgressText.setText(tmpFileSize + "/" + apkFileSize);
				}
			} else if (msg.what == downloadSuccess && downloadDialog != null) { // 取消下载后不再安装
				mProgress.setProgress(100);
				try {
					DecimalFormat df = new DecimalFormat("0.00");
					// If the cast fails, the exception is printed and installation still goes
					// ahead.
					long end = (Long) msg.obj;
					String apkFileSize = df.format(((float) end / 1024) / 1024)
							+ "MB";
					mProgressText.setText(apkFileSize + "/" + apkFileSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Installation starts first; then the timer stops, the dialog closes and the
				// Activity finishes.
				installApk();
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}

				if (downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}

				((Activity) context).finish();
			} else if (msg.what == downloadError) {
				// On failure the timer stops, but the download dialog stays open.
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
					timer = null;
					task = null;
				}
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		};

		// If the file is missing, it returns silently. On an MD5 mismatch it shows a toast and
		// does not install.
		private void installApk() {
			File apkfile = new File(filePath + "/" + fileName);
			if (!apkfile.exists()) {
				return;
			}
			// The comparison is exact string equality, so the server's hash must match the letter
			// case that Utils.getMD5 produces.
			if (!Utils.getMD5(apkfile).equals(filemd5)) {
				Utils.toast(context, "更新文件校验码不对");
				return;
			}

			Intent i = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an
			// Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkfile),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	};
}
