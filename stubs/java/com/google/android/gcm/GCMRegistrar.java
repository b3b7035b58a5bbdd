/*
 * Stand-in for GCMRegistrar of the GCM client library (com.google.android.gcm), which is not
 * served. It is not part of the product. It keeps one registration id per app in preferences and
 * answers register and unregister the way the push service does: by broadcasting
 * com.google.android.c2dm.intent.REGISTRATION to the app, with "registration_id" or
 * "unregistered". No push service is contacted.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REGISTRATION_ID = "registrationId";

	private GCMRegistrar() {
	}

	/**
	 * Registers the app for the sender: the kept registration id, or a new one when there is
	 * none, is broadcast to the app.
	 */
	public static void register(Context context, String senderId) {
		String registrationId = getRegistrationId(context);
		if (registrationId.length() == 0) {
			registrationId = "stub-" + senderId + "-" + UUID.randomUUID();
			prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
		}
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
		context.sendBroadcast(intent);
	}

	/**
	 * Drops the kept registration id and broadcasts it to the app as "unregistered".
	 */
	public static void unregister(Context context) {
		String registrationId = getRegistrationId(context);
		prefs(context).edit().remove(KEY_REGISTRATION_ID).commit();
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_UNREGISTERED, registrationId);
		context.sendBroadcast(intent);
	}

	/** Whether the app holds a registration id. */
	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() != 0;
	}

	/** The kept registration id, empty when the app is not registered. */
	public static String getRegistrationId(Context context) {
		// Unlike the library, this id is not cleared when the app version changes.
		return prefs(context).getString(KEY_REGISTRATION_ID, "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
