/*
 * Reports whether a file download finished or failed, with an exception and a message on failure.
 */
package com.telmerel.sdk.down;

/**
 * 下载结果回调
 */
public interface DownloadFileCallback {
	/**
	 * @param obj 文件大小（Long）
	 */
	void downloadSuccess(Object obj);

	void downloadError(Exception e, String msg);
}
