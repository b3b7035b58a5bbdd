/*
 * Forwards page-load errors and page-finished events from the platform WebView to the owning web
 * view's listener, after the default handling runs.
 */
package com.dorvofen.praisecore.common;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PhunWebViewClient extends WebViewClient {
	final PhunWebView webView;
	PhunWebViewClient(PhunWebView webView) {
		super();
		this.webView = webView;
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// The listener is read from the owning view on each event, so it must be non-null whenever
		// events arrive.
		webView.listener.onReceivedError(errorCode, description, failingUrl);
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webView.listener.onPageFinished(url);
	}
}
