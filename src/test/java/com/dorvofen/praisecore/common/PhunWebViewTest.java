/*
 * Checks that PhunWebView passes loadUrl to its inner WebView, keeps its progress view visible
 * while loading and hides it at 100, and forwards page-finished and error callbacks to its
 * listener. The chrome and view clients are taken from the Robolectric shadow and called directly,
 * so no page is loaded.
 */
package com.dorvofen.praisecore.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhunWebViewTest {

	@Test
	public void progressAndListener() {
		PhunWebView view = new PhunWebView(RuntimeEnvironment.getApplication());
		// Listener calls are recorded in arrival order, so the assertions check order as well as
		// content.
		final List<String> heard = new ArrayList<String>();
		view.setListener(new PhunWebView.PhunWebViewListener() {
			public void onReceivedError(int errorCode, String description, String failingUrl) {
				heard.add(errorCode + " " + description + " " + failingUrl);
			}
			public void onPageFinished(String url) {
				heard.add("finished " + url);
			}
		});
		String url = "http://127.0.0.1:18080/pages/post-1-1.html";
		view.loadUrl(url);
		assertEquals(url, shadowOf(view.webView).getLastLoadedUrl());

		// Progress 30 keeps the progress view visible; progress 100 sets it to GONE.
		shadowOf(view.webView).getWebChromeClient().onProgressChanged(view.webView, 30);
		assertEquals(View.VISIBLE, view.progressView.getVisibility());
		shadowOf(view.webView).getWebChromeClient().onProgressChanged(view.webView, 100);
		assertEquals(View.GONE, view.progressView.getVisibility());

		WebViewClient client = shadowOf(view.webView).getWebViewClient();
		client.onPageFinished(view.webView, url);
		// An error reaches the listener as code, description and failing URL, in that order.
		client.onReceivedError(view.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
		assertEquals("finished " + url, heard.get(0));
		assertEquals(WebViewClient.ERROR_HOST_LOOKUP + " no host " + url, heard.get(1));
	}
}
