/*
 * Callback that receives the pay type bean chosen in the pay type dialog.
 */
package com.telmerel.sdk.listener;

import com.telmerel.sdk.bean.PayTypeBean;

/**
 * 选择支付方式的回调
 */
public interface PayTypeListener {
	void onType(PayTypeBean bean);
}
