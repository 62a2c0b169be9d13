/*
 * Base activity storing itself as context and lazily building one LoadingDialog that
 * loaddingDialogCreate reuses and loaddingDialogCancle dismisses.
 */
package com.telmerel.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.telmerel.sdk.utils.LoadingDialog;

public class BaseActivity extends Activity {

	public LoadingDialog progressDialog;
	public Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
	}
	/**
	 * dialog提醒框
	 */
	public void loaddingDialogCreate(String msgs){
		// Created once and reused, so repeated calls only change the text and show it again.
		if (progressDialog==null) {
			progressDialog =new LoadingDialog(context);
		}
		progressDialog.setLoadText(msgs);
		progressDialog.show();
	}
	
	
	public void loaddingDialogCancle(){
		if(progressDialog!=null&& progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}

}
