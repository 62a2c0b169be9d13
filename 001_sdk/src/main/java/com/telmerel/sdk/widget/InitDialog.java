/*
 * Builds a non-cancelable update dialog whose title and message come from setConfig, showing
 * either a two-button or a one-button row depending on isdown. Both exit buttons dismiss the
 * dialog and end the process with System.exit(0), while the OK button hands this builder and the
 * dialog to InitDownloadListener. The builder also holds the download state. init() derives the
 * target folder and file name from apkUrl and prepares a TimerTask that posts progress messages.
 * The callback forwards success or error to the Handler, which updates the bar and text, installs
 * the file on success, stops the timer and finishes the hosting Activity.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerel.sdk.down.DownloadFileCallback;
import com.telmerel.sdk.down.DownloadFileUtils;
import com.telmerel.sdk.utils.ResourceUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 强制更新Dialog
 */
public class InitDialog extends Dialog {

	/**
	 * The context is cast to Activity to set the owner, so a non-Activity context throws
	 * ClassCastException here.
	 */
	public InitDialog(Context context) {
		super(context, android.R.style.Theme);
		setOwnerActivity((Activity) context);
	}

	public InitDialog(Context context, int theme) {
		super(context, theme);
	}

	// 界面、相关属性控制类:
	public static class Builder {
		private String title;
		private String msg;
		private boolean isdown;
		Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Call this before create() and init(): create() reads title, msg and isdown, and init()
		 * derives fileName from apkUrl.
		 */
		public Builder setConfig(boolean isdown,String title, String msg,String url) {
			this.isdown = isdown;
			this.title = title;
			this.msg = msg;
			this.apkUrl = url; 
			return this;
		}

		String apkUrl = "";
		ProgressBar mProgress;
		TextView mProgressText;
		String apkFileSize;
		String tmpFileSize;
		/**
		 * Message codes shared by the TimerTask, the download callback and the handler to pick a
		 * branch.
		 */
		private final int updateProgress = 1;
		private final int downloadSuccess = 2;
		private final int downloadError = 3;
		/**
		 * Volatile because the handler reads it on its own thread while it is assigned elsewhere;
		 * until then progress ticks are ignored.
		 */
		volatile DownloadFileUtils downloadFileUtils;

		String filePath;
		String fileName;

		Timer timer;
		TimerTask task;

		/**
		 * For example, an apkUrl ending in "/files/game.apk" gives fileName "game.apk" under the
		 * external storage "/Update" folder; installApk later looks for exactly this path.
		 */
		protected void init() {
			filePath = Environment.getExternalStorageDirectory() + "/Update";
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
		 * 根据下载地址获取文件名
		 */
	    public String getFileName(String url) {
	        // With no slash the index is -1 and the whole url is returned; a trailing slash yields
	        // an empty name.
	        int index = url.lastIndexOf("/");
	        return url.substring(index + 1);
	    }

		/**
		 * Both callbacks only post messages, so all view changes happen on the handler's thread
		 * rather than the download thread.
		 */
		DownloadFileCallback callback = new DownloadFileCallback() {
			public void downloadSuccess(Object obj) {
				Message msg = new Message();
				msg.what = downloadSuccess;
				msg.obj = obj;
				handler.sendMessage(msg);
			}

			public void downloadError(Exception error, String url) {
				handler.sendEmptyMessage(downloadError);
			}

		};

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == updateProgress) {
					if (downloadFileUtils == null) {
						return;
					}
					long fileSize = downloadFileUtils.getFileSize();
					long totalReadSize = downloadFileUtils.getTotalReadSize();

					// Nothing is drawn until bytes arrive; e.g. 5242880 of 10485760 bytes gives
					// value 50.0, bar 50 and text "5.00MB/10.00MB".
					if (totalReadSize > 0) {
						float value = totalReadSize * 100f / fileSize;
						DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
						mProgress.setProgress((int) value); // 设置进度条
						apkFileSize = df.format(fileSize / 1024f / 1024f) + "MB";
						tmpFileSize = df.format(totalReadSize / 1024f / 1024f)
								+ "MB";
						mProgressText.setText(tmpFileSize + "/" + apkFileSize);
					}

				} else if (msg.what == downloadSuccess) {
					mProgress.setProgress(100); // 设置进度条
					try {
						DecimalFormat df = new DecimalFormat("0.00");
						// msg.obj is expected to be the total size as a Long; any other type is
						// only logged and the install still goes ahead.
						long end = (Long) msg.obj;
						String apkFileSize = df.format(end / 1024f / 1024f)
								+ "MB";
						mProgressText.setText(apkFileSize + "/" + apkFileSize);

					} catch (Exception e) {
						e.printStackTrace();
					}
					installApk();
					// The timer is stopped after installing so no further progress messages reach
					// views of a dismissed dialog.
					if (timer != null && task != null) {
						timer.cancel();
						task.cancel();
						timer = null;
						task = null;
					}
					if (downloadDialog != null) {
						// 取消对话框
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					((Activity)context).finish(); //关闭当前Activity
				} else if (msg.what == downloadError) {
					// On failure only the timer stops; the dialog stays open and a toast reports
					// the error.
					if (timer != null && task != null) {
						timer.cancel();
						task.cancel();
						timer = null;
						task = null;
					}
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				}
			}

			private void installApk() {
				File apkfile = new File(filePath + "/" + fileName);
				// If the downloader did not write to filePath/fileName, nothing is launched and no
				// message is shown.
				if (!apkfile.exists()) {
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed because the installer may be started from a context that is
				// not an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.fromFile(apkfile),
						"application/vnd.android.package-archive");
				context.startActivity(i);

			};
		};
		DownDialog downloadDialog;
		public InitDialog create() {
			// 下面开始得到对话框主要主体：
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 得到加载view
			final InitDialog dialog = new InitDialog(context,
					ResourceUtil.getStyleId(context, "fuse19_style_Dialog"));
			// Together with the next line this leaves the buttons as the only way to close the
			// dialog.
			dialog.setCancelable(false);//不可取消
			dialog.setCanceledOnTouchOutside(false);//点击外部不能取消对话框
			
			// 得到自定义对话框
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "ycx_dialog_init"), null);
			// 添加内容视图
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_cancel"))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							System.exit(0);
						}
					});
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_ok"))
					.setOnClickListener(new InitDownloadListener(this, dialog));
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_oneok")).
					setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							System.exit(0); //强制退出应用程序
						}
					});

			// 设置标题
			TextView fuse19title = (TextView) layout
					.findViewById(ResourceUtil.getId(context,"fuse19_title"));
			fuse19title.setText(title);
			
			// 设置显示内容
			TextView fuse19_msg = (TextView) layout
					.findViewById(ResourceUtil.getId(context, "fuse19_msg"));
			fuse19_msg.setText(msg);
			//根据isdown切换双按钮/单按钮
			if (isdown) {
				// isdown true shows the double-button container and hides the single one; false
				// does the reverse, so exactly one row is visible.
				layout.findViewById(ResourceUtil.getId(context, "fuse19_double_btn")).setVisibility(View.VISIBLE);
				layout.findViewById(ResourceUtil.getId(context, "fuse19_single_btn")).setVisibility(View.GONE);
			} else {
				layout.findViewById(ResourceUtil.getId(context, "fuse19_single_btn")).setVisibility(View.VISIBLE);
				layout.findViewById(ResourceUtil.getId(context, "fuse19_double_btn")).setVisibility(View.GONE);
			}

			return dialog;
		}

	}
}
