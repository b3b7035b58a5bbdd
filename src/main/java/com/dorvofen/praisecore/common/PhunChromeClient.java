/*
 * Shows the owning web view's progress view while a page loads and hides it once the reported
 * progress reaches 100.
 */
package com.dorvofen.praisecore.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PhunChromeClient extends WebChromeClient {
	final PhunWebView webView;
	PhunChromeClient(PhunWebView webView) {
		super();
		this.webView = webView;
	}
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			webView.progressView.setVisibility(View.GONE);
		} else {
			webView.progressView.setVisibility(View.VISIBLE);
		}
	}
}
