/*
 * Callback that tells the game whether a payment finished or was abandoned.
 */
package com.telmerel.sdk.listener;

/**
 * 支付接口
 */
public interface PayListener {
	public void onPaySuccess();
	public void onPayCancel();
}
