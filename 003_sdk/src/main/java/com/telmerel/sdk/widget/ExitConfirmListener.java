/*
 * Confirms an ExitDialog exit. It dismisses the dialog and stops FxService, then closes the
 * floating popup and view before calling the builder's exitGame callback.
 */
package com.telmerel.sdk.widget;

import android.content.Intent;
import android.view.View;

import com.telmerel.sdk.service.FxService;
import com.telmerel.sdk.utils.MyFloatView;

class ExitConfirmListener implements View.OnClickListener {
	final ExitDialog.Builder builder;
	private final ExitDialog dialog;

	ExitConfirmListener(ExitDialog.Builder builder, ExitDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	public void onClick(View v) {
		dialog.dismiss();
		
		Intent service = new Intent(builder.context, FxService.class);
		builder.context.stopService(service);		
		if(MyFloatView.popupWindow!=null){
	        MyFloatView.popupWindow.dismiss();
		}
		// Removing the floating view sits in a try so that a failure there still lets exitGame
		// run.
		try {
			FxService.mWindowManager.removeView(FxService.mFloatLayout);
			MyFloatView.builder = null;
			FxService.mFloatLayout = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		builder.exitGame.exitGame();
	}

}
