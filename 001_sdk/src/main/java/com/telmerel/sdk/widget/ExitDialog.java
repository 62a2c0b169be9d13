package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmerel.sdk.listener.ExitGame;
import com.telmerel.sdk.utils.ResourceUtil;

/**
 * Asks the player to confirm leaving. The cancel button only closes the dialog. The ok button is
 * handled by ExitConfirmListener, which gets both the Builder, including its ExitGame, and the
 * dialog.
 */
public class ExitDialog extends Dialog {

	public ExitDialog(Context context) {
		super(context, android.R.style.Theme);
		// The cast requires an Activity context.
		setOwnerActivity((Activity)context);
	}

	public ExitDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		Context context;
		/**
		 * This field is not used inside the Builder; it reaches ExitConfirmListener through the
		 * Builder passed to it.
		 */
		ExitGame exitGame;

		public Builder(Context context,ExitGame exitGame) {
			this.context = context;
			this.exitGame = exitGame;
		}

		public ExitDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ExitDialog dialog = new ExitDialog(context, ResourceUtil.getStyleId(context, "ycx_style_Dialog"));
			// Because it is cancelable, the back key closes the dialog the same way the cancel
			// button does.
			dialog.setCancelable(true);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "ycx_dialog_exit"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.findViewById(ResourceUtil.getId(context, "ycx_btn_cancel")).setOnClickListener(
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			layout.findViewById(ResourceUtil.getId(context, "ycx_btn_ok")).setOnClickListener(
					new ExitConfirmListener(this, dialog));
			return dialog;
		}
	}
}
