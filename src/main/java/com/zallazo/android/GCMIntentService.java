package com.zallazo.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.dorvofen.alerts.PwAlertsIntentService;
import com.dorvofen.alerts.models.PwAlertExtras;
import com.zallazo.android.view.activity.BaseSectionActivity;

import org.json.JSONObject;

/**
 * Receives the app's push alerts. Registration results and failed alerts are logged; an alert
 * posts a notification with its text, and tapping it opens the launcher with the alert's pid.
 */
public class GCMIntentService extends PwAlertsIntentService {

	/** Extra of the launcher's intent holding the pid of the alert that opened it. */
	public static final String EXTRA_PID = "com.zallazo.android.extra.PID";

	private static final String TAG = "GCMIntentService";
	private static final String CHANNEL_ID = "com.zallazo.android.alerts";
	private static final String CHANNEL_NAME = "Alerts";
	// One id for every alert, so a new alert replaces the one before it.
	private static final int NOTIFICATION_ID = 1;

	@Override
	public void onRegistered(boolean isSuccess, String message) {
		// Only logged; nothing is retried.
		Log.i(TAG, "Alerts registration: success = " + isSuccess + ", message = " + message);
	}

	@Override
	public void onUnregistered(boolean isSuccess, String message) {
		Log.i(TAG, "Alerts unregistration: success = " + isSuccess + ", message = " + message);
	}

	@Override
	public void onMessageAlerts(Context context, PwAlertExtras extra, JSONObject serverData) {
		Intent open = new Intent(context, BaseSectionActivity.class);
		open.putExtra(EXTRA_PID, extra.getDataPID());
		// Request code 0 and FLAG_UPDATE_CURRENT keep one PendingIntent whose extras take the
		// newest pid. FLAG_IMMUTABLE is required when targeting Android 12 and later.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist from Android 8 (API 26). Creating an existing channel again keeps the
			// user's settings for it and only updates its name.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		// The title is the app's own label, and the text is the alert message. setAutoCancel
		// removes the notification once it is tapped.
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(extra.getAlertMessage())
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	@Override
	public void onMessageAlertsError(Context context, PwAlertExtras extra, Exception e) {
		Log.e(TAG, "Alert " + extra.getDataPID() + " could not be read", e);
	}
}
