/*
 * A centered, non-cancelable alert dialog with a title, a message, one or two buttons and an
 * optional download progress row. The constructor inflates the layout, looks up every view, makes
 * the left button dismiss by default and applies the window attributes. setOneButton and
 * setTwoButton then configure the buttons, and getAlertDialog chooses between them. showProgress
 * swaps the message for the progress row, whose public bar and text fields callers update
 * directly.
 */
package com.telmerel.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerel.sdk.utils.ResourceUtil;

public class MyAlertDialog extends Dialog {

	private Context mContext;
	private LayoutInflater inflater;
	private TextView dialog_title;
	private TextView dialog_message;
	private Button leftButton;
	private Button rightButton;

	private WindowManager.LayoutParams lp;

	private View layout;

	public MyAlertDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "Dialog"));
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(ResourceUtil.getLayoutId(context, "layout_dialog"), null);
		dialog_title = (TextView) layout.findViewById(ResourceUtil.getId(
				context, "dialog_title"));
		dialog_message = (TextView) layout.findViewById(ResourceUtil.getId(
				context, "dialog_message"));
		leftButton = (Button) layout
				.findViewById(ResourceUtil.getId(context, "leftButton"));
		rightButton = (Button) layout
				.findViewById(ResourceUtil.getId(context, "rightButton"));
		
		//包含ProgressBar的LinearLayout
		lv_update_progress = (LinearLayout) layout.findViewById(ResourceUtil.getId(context, "lv_update_progress"));
		//ProgressBar
		mProgress = (ProgressBar)layout.findViewById(ResourceUtil.getId(context, "update_progress"));
		//下载的百分比
		mProgressText = (TextView)layout.findViewById(ResourceUtil.getId(context, "update_progress_text"));
		
		// This default dismiss stays in place unless setTwoButton is given a non-null left
		// listener.
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(layout);
		// The attributes are read after setContentView and written back, so the window is
		// centered, fully opaque, and dims what lies behind it to half.
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);

		// Back does not close the dialog; only the button handlers dismiss it.
		setCancelable(false);
	}

	public void setDialogTitle(String title) {
		dialog_title.setText(title);
	}
	
	public void setDialogMessage(String message) {
		dialog_message.setText(message);
	}
	
	/**
	 * 用于显示是否是下载进度条
	 */
	public LinearLayout lv_update_progress;
	public ProgressBar mProgress;
	public TextView mProgressText;
	public void showProgress(){
		// INVISIBLE rather than GONE keeps the message's space, so the progress row appears
		// without the dialog changing size.
		dialog_message.setVisibility(View.INVISIBLE);
		lv_update_progress.setVisibility(View.VISIBLE);
	}

	public void setOneButton(String btnTitle,View.OnClickListener onClickListener) {
		leftButton.setVisibility(View.GONE);
		// Without a listener, the single right button simply dismisses the dialog.
		if(onClickListener != null){
			rightButton.setOnClickListener(onClickListener);
		}else{
			rightButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		rightButton.setText(btnTitle);
	}

	public void setTwoButton(String leftTitle,String rightTitle,View.OnClickListener leftOnClickListener,
            View.OnClickListener rightOnClickListener){
		leftButton.setVisibility(View.VISIBLE);
		// A null listener leaves the current handler in place, so the left button keeps the
		// constructor's dismiss.
		if(leftOnClickListener != null){
			leftButton.setOnClickListener(leftOnClickListener);
		}
		if(rightOnClickListener != null){
			rightButton.setOnClickListener(rightOnClickListener);
		}
		leftButton.setText(leftTitle);
		rightButton.setText(rightTitle);
	}
	
	public static final MyAlertDialog getAlertDialog(Context context, String title,String msg,
			String btnTitle1,String btnTitle2,View.OnClickListener onClickListener1,
			View.OnClickListener onClickListener2){
		MyAlertDialog alertDialog = new MyAlertDialog(context);
		alertDialog.setDialogTitle(title);
		alertDialog.setDialogMessage(msg);
		// For example, btnTitle2 "" or a null onClickListener2 gives a single-button dialog:
		// btnTitle1 appears on the right button, which runs onClickListener1 or dismisses if that
		// is null.
		if(TextUtils.isEmpty(btnTitle2) || onClickListener2 == null){
			alertDialog.setOneButton(btnTitle1, onClickListener1);
		}else{
			alertDialog.setTwoButton(btnTitle1, btnTitle2, onClickListener1, onClickListener2);
		}
		return alertDialog;
	}
}
