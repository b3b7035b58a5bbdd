package com.dorvofen.alerts;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.SessionData;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for sending Dorvofen Alerts analytics.
 * 
 * 
 */
class Analytics {
	
	/**
	 * Type and action labels given to the session payload builder for every acknowledgement event.
	 */
	private static final String ALERTS_ANALYTICS_TYPE = "MAAS_ALERTS";
	private static final String ALERTS_ANALYTICS_ACTION = "ALERT_ACKNOWLEDGED_BY_USER";
	
	/**
	 * Static method for sending analytics data to the server. The method will post to
	 * the analytics servers one request per cached pid
	 * 
	 * @param context Android context needed to send analytics data
	 * @param location a Android location object
	 * @return true for a successful request, otherwise false
	 */
	public static boolean sendAnalyics(Context context, Location location) {
		boolean isSuccess = false;

		AlertsManager manager = new AlertsManager(context);
		String url = manager.getAnalyticsUrl();
		SessionData sessionData = PwAlertsModule.getInstance().getCoreSession()
				.getSessionData();
		String[] pidList = AlertsManager.getPidCache(context);
		// Without a location nothing is posted and false is returned, because getAnalyticsBody
		// rejects a null location.
		if (location != null) {
			JSONObject data = getAnalyticsBody(context, location);
			if (data == null) {
				return isSuccess;
			}
			List<String> failedPids = new ArrayList<String>();
			
			for (String pid : pidList) {
				// The same data object is reused for every pid, with each pid's data added just
				// before its own post.
				sessionData.addAlertsPIDData(AlertsManager.SCHEMA_VERSION, data, pid);
				try {
					ServerUtilities.post(url, data.toString(), false);
					// A single successful post is enough to report success for the whole batch.
					isSuccess = true;
				} catch (EncryptionException e) {
					e.printStackTrace();
					failedPids.add(pid);
				} catch (IOException e) {
					e.printStackTrace();
					failedPids.add(pid);
				}
			}
			
			// When every post fails, the cache is left as it was so all pids stay stored.
			// Otherwise it is emptied and only the failed pids are added back.
			if (isSuccess) {
				AlertsManager.emptyPidCache(context);
				// the pids whose post failed stay cached for the next send
				for (String pid : failedPids) {
					AlertsManager.cachePid(context, pid);
				}
			}
		}

		return isSuccess;
	}

	/**
	 * This method is used the return the base Dorvofen Alerts analytics message
	 * body for this application and device, used used to construct an analytics request
	 * to the servers.
	 * 
	 * @return JSON message {@link JSONObject}
	 */
	public static JSONObject getAnalyticsBody(Context context, Location currentLocation) {
		// Callers must pass a location. Null is rejected with IllegalArgumentException rather than
		// returning null.
		if (currentLocation == null) {
			// Throw exception because of no location data to add to analytics
			throw new IllegalArgumentException();
		}
		try {
			SessionData sessionData = PwAlertsModule.getInstance()
					.getCoreSession().getSessionData();

			String jsonString = sessionData.getAllDataPayload(
					ALERTS_ANALYTICS_TYPE, ALERTS_ANALYTICS_ACTION, 
						Utils.getCurrentTimeFormatted());

			if (jsonString != null) {
				JSONObject jsonObj = new JSONObject(jsonString);
				sessionData.addLocationToData(AlertsManager.SCHEMA_VERSION, jsonObj, currentLocation);

				return jsonObj;
			}

		} catch (JSONException e) {
		}

		// Null when the session gives no payload or the payload is not valid JSON.
		return null;
	}

}
