/*
 * Stacks a WebView and a centered ProgressBar in a FrameLayout and hands this instance to both web
 * clients, which can reach webView, progressView and listener through their package-private
 * fields.
 */
package com.dorvofen.praisecore.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a progress view that is shown while a page loads; errors and finished pages go
 * to its listener.
 */
public class PhunWebView extends FrameLayout {
	final WebView webView;
	final View progressView;
	/**
	 * Not final: it is null until setListener is called, and a later call replaces it.
	 */
	PhunWebViewListener listener;

	public PhunWebView(Context context) {
		this(context, null);
	}
	public PhunWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		webView.setWebViewClient(new PhunWebViewClient(this));
		webView.setWebChromeClient(new PhunChromeClient(this));
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressView = new ProgressBar(context);
		// Hidden at first. It is added after the WebView, so it draws on top when shown.
		progressView.setVisibility(View.GONE);
		addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}
	public void setListener(PhunWebViewListener listener) {
		this.listener = listener;
	}
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public interface PhunWebViewListener {
		public void onReceivedError(int errorCode, String description, String failingUrl);
		public void onPageFinished(String url);
	}
}
