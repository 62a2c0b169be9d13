/*
 * Downloads one URL to dirPath/fileName over HttpURLConnection, trying up to tryTimes times, and
 * reports through the callback either the byte count or the last error. downloadFile blocks the
 * calling thread. Meanwhile another thread can poll the volatile fileSize and totalReadSize to
 * show progress.
 */
package com.telmerel.sdk.down;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到 dirPath/fileName；downloadFile 阻塞，在子线程调用
 */
public class DownloadFileUtils {
	private String url;
	private String dirPath;
	private String fileName;
	private int tryTimes;
	private DownloadFileCallback callback;
	private volatile long fileSize;
	private volatile long totalReadSize;

	/**
	 * @param tryTimes 失败时最多尝试的次数
	 */
	public DownloadFileUtils(String url, String dirPath, String fileName, int tryTimes,
			DownloadFileCallback callback) {
		this.url = url;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.tryTimes = tryTimes;
		this.callback = callback;
	}

	public void downloadFile() {
		Exception error = null;
		// If tryTimes is zero or less the loop never runs, and downloadError receives a null
		// exception.
		for (int i = 0; i < tryTimes; i++) {
			try {
				download();
				callback.downloadSuccess(Long.valueOf(totalReadSize));
				return;
			} catch (Exception e) {
				error = e;
			}
		}
		callback.downloadError(error, url);
	}

	private void download() throws Exception {
		// Reset on every attempt, so progress starts again from zero after a retry.
		totalReadSize = 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length, so fileSize can be -1
			// during a download.
			fileSize = conn.getContentLength();
			File dir = new File(dirPath);
			dir.mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				totalReadSize += len;
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getTotalReadSize() {
		return totalReadSize;
	}
}
