/*
 * Dialog that shows a JavaScript-enabled WebView loading one URL, pinned to the top left of the
 * screen at horizontal offset x with a given width and full height. The Builder keeps url, x and
 * width. create builds the dialog, copies x and width into it and starts the page loading.
 * setDialogSize must run after create so that the window takes those copied values.
 */
package com.telmerel.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmerel.sdk.utils.ResourceUtil;

/**
 * 浮窗菜单打开的网页，位于屏幕横向 x 处、宽 width
 */
public class WebViewDialog extends Dialog {
	/**
	 * x and width are copied from the Builder in create and are read only by setDialogSize.
	 */
	private int x;
	private int width;
	private WebView webView;

	public WebViewDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 按 Builder 给的位置和宽度放置对话框
	 */
	public static void setDialogSize(WebViewDialog dialog) {
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// With LEFT gravity, lp.x is measured from the left edge rather than from the centre.
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		lp.x = dialog.x;
		lp.width = dialog.width;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
	}

	public static class Builder {
		private Context context;
		private String url;
		private int x;
		private int width;

		public Builder(Context context, String url, int x, int width) {
			this.context = context;
			setUrl(url, x, width);
		}

		public void setUrl(String url, int x, int width) {
			this.url = url;
			this.x = x;
			this.width = width;
		}

		@SuppressLint("SetJavaScriptEnabled")
		public WebViewDialog create() {
			WebViewDialog dialog = new WebViewDialog(context, ResourceUtil.getStyleId(context, "ycx_style_Dialog"));
			dialog.setCanceledOnTouchOutside(true);
			dialog.x = x;
			dialog.width = width;
			dialog.webView = new WebView(context);
			dialog.webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps link navigation inside this WebView instead of handing
			// it to another app.
			dialog.webView.setWebViewClient(new WebViewClient());
			dialog.webView.loadUrl(url);
			dialog.setContentView(dialog.webView);
			return dialog;
		}
	}
}
