/*
 * Shows a cancelable text dialog with a close button, which AutoLoginDialog uses to display
 * advert_data info. Builder.create splits the content on CRLF pairs and puts the pieces back
 * together with plain newlines before setting the text.
 */
package com.telmerel.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmerel.sdk.utils.Log;
import com.telmerel.sdk.utils.ResourceUtil;

public class BannerDialog extends Dialog {

	public BannerDialog(Context context) {
		super(context, android.R.style.Theme);
		// The cast requires an Activity context.
		setOwnerActivity((Activity)context);
	}

	public BannerDialog(Context context, int theme) {
		super(context, theme);
	}


	public static class Builder {
		private Context context;
		private String content;

		public Builder(Context context,String content) {
			this.context = context;
			this.content = content;
		}

		public BannerDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final BannerDialog dialog = new BannerDialog(context, ResourceUtil.getStyleId(context, "ycx_style_Dialog"));
			// Because it is cancelable, the back key also closes the banner.
			dialog.setCancelable(true);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "ycx_dialog_banner"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView tv_content = (TextView) layout.findViewById(ResourceUtil.getId(context, "ycx_tv_content"));
			// The literal forms a regex that matches CR followed by LF. "a\r\nb" becomes "a\nb\n",
			// and a trailing newline is always added.
			String[] split = content.split("\\\r\\\n");
			StringBuffer buffer = new StringBuffer();
			for(String str : split){
				buffer.append(str);
				buffer.append("\n");
			}
			Log.i(buffer.toString());
			tv_content.setText(buffer.toString());
			layout.findViewById(ResourceUtil.getId(context,"ycx_btn_close")).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
			return dialog;
		}
	}
}
