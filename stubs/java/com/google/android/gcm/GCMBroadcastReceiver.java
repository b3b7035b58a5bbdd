/*
 * Stand-in for GCMBroadcastReceiver of the GCM client library (com.google.android.gcm), which
 * is not served. It is not part of the product. It hands the REGISTRATION and RECEIVE broadcasts
 * its manifest entry lets through to the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
		// No wake lock is held, unlike the library.
		context.startService(service);
	}
}
