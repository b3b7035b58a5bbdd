package com.zallazo.android.ctrl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallazo.android.ZallazoApplication;
import com.zallazo.android.ctrl.parsers.SectionParser;
import com.zallazo.android.model.AppTheme;
import com.zallazo.android.model.SectionData;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * Fetches the pages of the sections' feeds and holds the app's theme.
 */
public class DataController {

	private static DataController sInstance;
	private static final AppTheme sAppTheme = new AppTheme();

	public static synchronized DataController getInstance() {
		if (sInstance == null) {
			sInstance = new DataController();
		}
		return sInstance;
	}

	public static AppTheme getAppTheme() {
		return sAppTheme;
	}

	private DataController() {
	}

	/**
	 * Fetches the page of the feed at url that starts at index. The listener hears the page on
	 * the main thread, with isPagination true for index > 0 and null data on failure. A first
	 * page is cached.
	 * 
	 * @return false when there is no network, and nothing was requested
	 */
	public boolean fetchSectionData(final String url, final int index,
			final SectionParser.OnSectionParsedListener listener) {
		final Context context = ZallazoApplication.getContext();
		// Offline, no request is made and the listener is never called.
		if (!isNetworkAvailable(context)) {
			return false;
		}
		
		// The index becomes a query parameter, e.g. "…/feed" + "?index=20"; a url that already has
		// a query would end up with two '?'.
		new AQuery(context).ajax(url + "?index=" + index, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String pageUrl, String text, AjaxStatus status) {
				// Timestamped on arrival, before parsing.
				final long fetchedAt = System.currentTimeMillis();
				final SectionData data = (text != null ? SectionParser.parse(text, fetchedAt) : null);
				// Only a first page that parsed is cached, under the bare url. A failed fetch
				// leaves the old cache entry.
				if (data != null && index == 0) {
					Cacher.cacheSection(url, text, fetchedAt);
				}
				// Called on failure too, with null data.
				listener.onSectionParseFinished(data, index > 0);
			}
		});
		return true;
	}

	private static boolean isNetworkAvailable(Context context) {
		final ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
