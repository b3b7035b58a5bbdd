package com.zallazo.android.utility;

import android.content.Context;

import com.zallazo.android.R;

/**
 * Small helpers shared by the screens.
 */
public class Utility {

	/**
	 * @return the message shown when there is no network connection
	 */
	public static String getNoNetconnMessage(Context context) {
		// Resolved from resources on every call, so it follows the current locale.
		return context.getString(R.string.no_network_connection);
	}
}
