/*
 * Hosts a payment page in a WebView and reports its outcome to the calling screen as an activity
 * result whose "data" extra is "success" or "fail". The page address, title and a "type" flag
 * arrive as intent extras. A null type addresses the result intent to PayActivity, and any other
 * value addresses it to YBPayActivity. The field path holds the outcome so far: each intercepted
 * URL sets it, and the JavaScript bridge overwrites it after every page load. The title-bar button
 * and the back key both read path to pick the result, while a URL containing "success" or "false"
 * ends the screen at once.
 */
package com.telmerel.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmerel.sdk.listener.PayListener;
import com.telmerel.sdk.utils.ResourceUtil;

public class WebViewActivity extends Activity {
	protected WebView webView;
	private ProgressBar progressBar;
	private String url;
	private String name;
	private String path;
	private String type;
	/**
	 * Static, so the one listener given to setPayLisener is shared by every instance and outlives
	 * any single activity.
	 */
	private static PayListener listener;

	public static void setPayLisener(PayListener payListener) {
		listener = payListener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout and every view id are looked up by name through ResourceUtil, so these names
		// must exist in the packaged resources.
		setContentView(ResourceUtil.getLayoutId(this, "wo_webview"));
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		type = getIntent().getStringExtra("type");
		// A missing or empty "name" extra falls back to a fixed default title.
		if (TextUtils.isEmpty(name)) {
			name = "示例游戏";
		}
		initView();
		// With no url extra nothing loads and path stays null, so leaving the screen reports
		// "fail".
		if (!TextUtils.isEmpty(url)) {
			loadurl(webView, url);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {

		findViewById(ResourceUtil.getId(this, "black")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts as a close button. A path containing "success" reports "success", and
				// anything else, null included, reports "fail" before the screen finishes.
				if (type == null) {
					if (path != null && path.contains("success")) {
						Intent i = new Intent(WebViewActivity.this, PayActivity.class);
						i.putExtra("data", "success");
						WebViewActivity.this.setResult(RESULT_OK, i);
					} else {
						Intent i = new Intent(WebViewActivity.this, PayActivity.class);
						i.putExtra("data", "fail");
						WebViewActivity.this.setResult(RESULT_OK, i);
					}
				} else {
					if (path != null && path.contains("success")) {
						Intent i = new Intent(WebViewActivity.this, YBPayActivity.class);
						i.putExtra("data", "success");
						WebViewActivity.this.setResult(RESULT_OK, i);
					} else {
						Intent i = new Intent(WebViewActivity.this, YBPayActivity.class);
						i.putExtra("data", "fail");
						WebViewActivity.this.setResult(RESULT_OK, i);
					}
				}
				finish();
			}

		});
		((TextView) findViewById(ResourceUtil.getId(this, "title"))).setText(name);
		progressBar = (ProgressBar) findViewById(ResourceUtil.getId(this, "progressBar"));
		webView = (WebView) findViewById(ResourceUtil.getId(this, "webView"));
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes Handler to page scripts as window.handler. onPageFinished calls it, and it only
		// works because JavaScript is enabled on the line above.
		webView.addJavascriptInterface(new Handler(), "handler");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every intercepted navigation overwrites path, so the outcome reflects the latest
				// URL until the bridge replaces it.
				path = url;
				if (!TextUtils.isEmpty(url)) {
					// The match is a plain substring test. For example, a redirect to a URL ending
					// in "pay/success" sets a "success" result and finishes. A URL with
					// "flag=false" anywhere in it would finish with "fail".
					if (url.contains("success")) {
						if (type == null) {
							Intent intent = new Intent(WebViewActivity.this, PayActivity.class);
							intent.putExtra("data", "success");
							WebViewActivity.this.setResult(RESULT_OK, intent);
						} else {
							Intent intent = new Intent(WebViewActivity.this, YBPayActivity.class);
							intent.putExtra("data", "success");
							WebViewActivity.this.setResult(RESULT_OK, intent);
						}
						finish();
						return false;
					} else if (url.contains("false")) {
						if (type == null) {
							Intent intent = new Intent(WebViewActivity.this, PayActivity.class);
							intent.putExtra("data", "fail");
							WebViewActivity.this.setResult(RESULT_OK, intent);
						} else {
							Intent intent = new Intent(WebViewActivity.this, YBPayActivity.class);
							intent.putExtra("data", "fail");
							WebViewActivity.this.setResult(RESULT_OK, intent);
						}
						finish();
						return false;
					}
				}
				// Any other URL is loaded into the same view, and returning true stops the WebView
				// from loading it a second time.
				loadurl(view, url);
				return true;

			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				// Pass the page body to Handler.show so the payment result can be detected
				view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
				super.onPageFinished(view, url);

				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}

			// The progress bar is also hidden as soon as a title arrives, which can happen before
			// the page finishes.
			public void onReceivedTitle(WebView view, String title) {
				progressBar.setVisibility(View.GONE);
				super.onReceivedTitle(view, title);
				
			}
		});
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	/**
	 * Its methods are invoked from page JavaScript on a WebView-owned thread rather than the UI
	 * thread.
	 */
	class Handler {
		@JavascriptInterface
		public void show(String html) {
			// Success is marked when the body contains the Chinese success phrase, equals exactly
			// "1", or mentions success.html. Any other body, including null, sets "false", so each
			// page load replaces the earlier verdict.
			if (html != null && (html.contains("支付成功") || html.equals("1") || html.contains("success.html"))) {
				path = "success";
			} else {
				path = "false";
			}
		}
	}

	/**
	 * Back only sets the result here. The super call leaves closing the screen to the default back
	 * handling, and any exception in building the result is swallowed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		try {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (type == null) {
					if (path != null && path.contains("success")) {
						Intent intent = new Intent(WebViewActivity.this, PayActivity.class);
						intent.putExtra("data", "success");
						WebViewActivity.this.setResult(RESULT_OK, intent);
					} else {
						Intent intent = new Intent(WebViewActivity.this, PayActivity.class);
						intent.putExtra("data", "fail");
						WebViewActivity.this.setResult(RESULT_OK, intent);
					}
				} else {
					if (path != null && path.contains("success")) {
						Intent intent = new Intent(WebViewActivity.this, YBPayActivity.class);
						intent.putExtra("data", "success");
						WebViewActivity.this.setResult(RESULT_OK, intent);
					} else {
						Intent intent = new Intent(WebViewActivity.this, YBPayActivity.class);
						intent.putExtra("data", "fail");
						WebViewActivity.this.setResult(RESULT_OK, intent);
					}
				}

				break;
			}
		} catch (Exception e) {
		}

		return super.onKeyDown(keyCode, event);
	}
}
