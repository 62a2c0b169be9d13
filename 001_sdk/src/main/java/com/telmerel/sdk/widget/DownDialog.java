package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

/**
 * Builds a dialog that cannot be cancelled and holds download progress views. Its progress bar,
 * progress text and container are exposed as public Builder fields, so the caller can update them
 * while the dialog is showing. Its only button closes the dialog and then ends the whole process.
 */
public class DownDialog extends Dialog {

	public DownDialog(Context context) {
		super(context, android.R.style.Theme);
		// The cast requires an Activity context.
		setOwnerActivity((Activity)context);
	}

	public DownDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		public ProgressBar mProgress;
		public TextView mProgressText;
		public LinearLayout lv_update_progress;

		public Builder(Context context) {
			this.context = context;
		}

		public DownDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final DownDialog dialog = new DownDialog(context, ResourceUtil.getStyleId(context,
					"fuse19_style_Dialog"));
			// Neither the back key nor a tap outside closes the dialog, so the button is the only
			// way out.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "fuse19_down_dialog"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.findViewById(ResourceUtil.getId(context, "fuse19_btn_oneok")).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
									// This exits the entire application process, not just the
									// dialog.
									System.exit(0);
								}
							});
			// These fields are assigned only in create, so they stay null until create has run.
			lv_update_progress = (LinearLayout) layout.findViewById(ResourceUtil.getId(context, "lv_update_progress"));
			mProgress = (ProgressBar) layout.findViewById(ResourceUtil.getId(context, "update_progress"));
			mProgressText = (TextView) layout.findViewById(ResourceUtil.getId(context, "update_progress_text"));
			return dialog;
		}
	}
}
