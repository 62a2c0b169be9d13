/*
 * A spinner ProgressDialog with a default loading message. setVisibility hides or shows the decor
 * view without dismissing the dialog.
 */
package com.telmerel.sdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {
	public LoadingDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage("数据载入中，请稍候！");
	}
	public void setLoadText(String text) {
		setMessage(text);
	}

	public void setVisibility(int i) {
		getWindow().getDecorView().setVisibility(i);
	}
}
