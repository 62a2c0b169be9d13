/*
 * Single-method callback that is handed the server's reply text.
 */
package com.telmerel.sdk.listener;

/**
 * 网络请求回调，得到解密后的数据
 */
public interface NetResultListener {
	void getResult(String result);
}
