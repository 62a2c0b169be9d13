/*
 * Callback that hands a single string result back to the caller.
 */
package com.telmerel.sdk.listener;

/**
 * 回调接口
 */
public interface ResultListener {
	void getResult(String str);
}
