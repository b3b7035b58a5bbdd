/*
 * Stand-in for GCMBaseIntentService of the GCM client library (com.google.android.gcm), which
 * is not served. It is not part of the product. The intents GCMBroadcastReceiver starts it with
 * are dispatched to onRegistered, onUnregistered, onError ("error" extra) and onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			// Every error reaches onError here; the library first retries SERVICE_NOT_AVAILABLE
			// with backoff.
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else {
				onRegistered(context, intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	/** Called when the push service has registered the app. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** Called when the push service has unregistered the app. */
	protected abstract void onUnregistered(Context context, String registrationId);

	/** Called when a register or unregister call failed. */
	protected abstract void onError(Context context, String errorId);

	/** Called when a push message arrives. */
	protected abstract void onMessage(Context context, Intent intent);
}
