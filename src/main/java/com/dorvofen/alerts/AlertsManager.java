package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMRegistrar;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dorvofen Alerts manager. This class handle url builders and extracting
 * custom data out of the incoming push notification message.
 * 
 * 
 */
class AlertsManager {
	
	/**
	 * Every request body built here starts with KEY_SCHEMA set to SCHEMA_VERSION, and Analytics
	 * passes the same version string to the session data helpers.
	 */
	public static final String KEY_SCHEMA = "schemaVersion";
	public static final String SCHEMA_VERSION = "1.0";

	public static final String KEY_SESSION_ID = "sessionId";

	public static final String DEVICE_TYPE = "android";
	public static final String KEY_DEVICE_TOKEN = "deviceToken";
	public static final String KEY_DEVICE_TYPE = "deviceType";
	public static final String KEY_DEVICE_ID = "deviceId";
	public static final String KEY_APPLICATION_ID = "applicationId";

	public static final String KEY_SUBSCRIPTIONS = "subscriptions";
	public static final String KEY_IS_OPT_IN = "isOptIn";
	public static final String KEY_IS_SAND_BOX = "isSandBox";

	/**
	 * One preferences file holds both the stored GCM settings JSON and the pid cache, each under
	 * its own key.
	 */
	private static final String PREFS_ALERTMANAGER = "com.dorvofen.alerts.AlertsManager";
	private static final String PREFS_ALERTMANAGER_PUSH_CONFIG_FILE = "com.dorvofen.alerts.AlertsManager.pushconfigfile";
	private static final String PREFS_PID_CACHE = "com.dorvofen.alerts.pids";
	private static final String JSON_KEY_ALERTS = "alerts";
	private static final String JSON_KEY_SENDERID = "senderId";
	
	private Context mContext;

	public AlertsManager(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Fetches the given url from the server and parses the response as JSON.
	 * 
	 * @return parsed server response or null
	 * @throws IOException
	 */
	public JSONObject getAlertsExtras(String url) throws IOException {
		// Returns null both when the server gives no body and when the body is not a JSON object.
		// An IOException from the fetch goes to the caller instead.
		JSONObject jObj = null;
		String response = ServerUtilities.get(url);

		// try parse the string to a JSON object
		try {
			if (response != null)
				jObj = new JSONObject(response);
		} catch (JSONException e) {
			// Error in string. validate json in api server
		}

		return jObj;
	}

	/**
	 * Return the url of the full alerts data for the pid.
	 * 
	 * @param pid
	 *            the pid whose full alerts data is stored on the server.
	 * @return
	 */
	public String getAlertsExtraDataUrl(String pid) {
		String url = getS3Url();

		if (url != null) {
			url += "/" + getApplicationId() + "/events/" + pid + ".json";
		}

		return url;
	}

	/**
	 * Return base app url for the alerts module
	 * 
	 * @return base URL
	 */
	public String getAlertsBaseUrl() {
		return Config.BASE_URL;
	}

	/**
	 * Return base app url for the analytics service
	 * 
	 * @return base URL
	 */
	public String getAnalyticsBaseUrl() {
		return com.dorvofen.core.Config.BASE_ANALYTICS_URL;
	}

	/**
	 * Used to get the base URL for the Amazon S3 servers where configuration
	 * files may be found, such as the Subscription and GCM Settings details
	 * 
	 * @return String URL
	 */
	public String getS3Url() {
		return Config.S3_URL;
	}
	
	/**
	 * Returns the full URL for the Amazon S3 server path for the JSON file containing
	 * GCM setting details
	 * @return String URL
	 */
	public String getGCMSettingsUrl() {
		String url_dev = getS3Url();
		String appId = getApplicationId();
		final String cfgPath = "config/gcmsettings.json";
		
		String url = url_dev + "/" + appId + "/" + cfgPath;
		
		return url;
	}

	/**
	 * Return Dorvofen Alert registration url for this application and device.
	 * 
	 * @return URL path
	 */
	public String getRegistrationUrl() {
		String url = getAlertsBaseUrl();
		if (url != null) {
			url += "/registrations";
		}
		return url;
	}

	/**
	 * Return Dorvofen Alerts registration message body for this application
	 * and device.
	 * 
	 * @param deviceToken
	 *            the token returned from the gcm service.
	 * @param enable
	 *            true/false to send message.
	 * @return JSON string
	 */
	public String getRegistrationBody(String deviceToken, boolean enable) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put(KEY_SCHEMA, SCHEMA_VERSION);
			jsonObj.put(KEY_APPLICATION_ID, getApplicationId());
			jsonObj.put(KEY_SESSION_ID, getSessionId());
			// A null token falls back to the one GCMRegistrar has stored for this app, so the body
			// can also be built outside the GCM registration callback.
			if (deviceToken == null)
				deviceToken = GCMRegistrar.getRegistrationId(mContext);
			jsonObj.put(KEY_DEVICE_TOKEN, deviceToken);
			jsonObj.put(KEY_DEVICE_ID, getDeviceId());
			jsonObj.put(KEY_DEVICE_TYPE, DEVICE_TYPE);
			// The enable flag is sent as isOptIn, so false marks the device as opted out.
			jsonObj.put(KEY_IS_OPT_IN, enable);

		} catch (JSONException e) {
		}
		// jsonObj is created before any put, so a JSONException part way through returns the
		// partly filled object as a string rather than null.
		return jsonObj == null ? null : jsonObj.toString();
	}

	/**
	 * Return Dorvofen Alerts analytics url for this application and device.
	 * 
	 * @return url string
	 */
	public String getAnalyticsUrl() {
		return getAnalyticsBaseUrl() + "/events";
	}

	/**
	 * Return Dorvofen Alerts subscription list url for this application and
	 * device.
	 * 
	 * @return URL path
	 */
	public String getSubscribedListUrl() {
		String url = getAlertsBaseUrl();
		if (url != null) {
			url += "/subscriptions";
		}
		return url;
	}

	/**
	 * Return Dorvofen Alerts subscription list message body for this
	 * application and device.
	 * 
	 * @param list
	 *            to be stored on the server for the user
	 * @return JSON string
	 */
	public String getSubscribedListBody(JSONArray list) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			jsonObj.put(KEY_SCHEMA, SCHEMA_VERSION);
			jsonObj.put(KEY_APPLICATION_ID, getApplicationId());
			jsonObj.put(KEY_SESSION_ID, getSessionId());
			// A null list leaves the subscriptions key out, because JSONObject.put with a null
			// value removes the name.
			jsonObj.put(KEY_SUBSCRIPTIONS, list);
			jsonObj.put(KEY_DEVICE_ID, getDeviceId());
		} catch (JSONException e) {
		}
		return jsonObj == null ? null : jsonObj.toString();
	}

	/**
	 * Used to return the URL path on the Amazon S3 server to access the
	 * subscriptions JSON file
	 * @return
	 */
	public String getSubscriptionsGroupUrl() {
		String url = getS3Url();
		if (url != null) {
			url += "/" + getApplicationId() +"/config/subscriptions.json";
		}
		return url;
	}

	/**
	 * This method is used to return the Sender ID from the GCM settings
	 * stored in SharedPreferences
	 * 
	 * @return the senderId, or null if not stored or invalid
	 */
	public String getSenderId() {
		// Get the stored JSON from SharedPreferences using PREF_KEY
		String gcmSettingStr = Utils.getSharedPreferences(mContext,
				PREFS_ALERTMANAGER).getString(
				PREFS_ALERTMANAGER_PUSH_CONFIG_FILE, null);

		// Stays null when nothing is stored, when the stored text is not JSON, or when "alerts" or
		// "senderId" is missing, since getJSONObject and getString throw on a missing key.
		String senderID = null;

		if (gcmSettingStr != null) {
			try {
				JSONObject gcmSettingJSON = new JSONObject(gcmSettingStr);

				// Parse stored JSON
				JSONObject alertsJSON = gcmSettingJSON
						.getJSONObject(JSON_KEY_ALERTS);
				senderID = alertsJSON.getString(JSON_KEY_SENDERID);

			} catch (JSONException e) {
				// Invalid JSON so return null object
			}

		}

		return senderID;
	}

	/**
	 * Used to save the RAW GCM Settings JSON as a string to the
	 * SharedPreferences file
	 * 
	 * @param gcmSettingJSON
	 *            RAW JSON string of settings for GCM
	 */
	public void savedToSharedPrefsGCMSettingJSON(String gcmSettingJSON) {
		// A null argument or context keeps the previously stored settings rather than clearing
		// them.
		if (gcmSettingJSON != null && mContext != null) {
			SharedPreferences prefs = Utils.getSharedPreferences(mContext,
					PREFS_ALERTMANAGER);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString(PREFS_ALERTMANAGER_PUSH_CONFIG_FILE,
					gcmSettingJSON);
			// commit writes synchronously, so a getSenderId call right after this sees the new
			// settings.
			prefsEditor.commit();
		}
	}

	/**
	 * Used to retrieve the GCM Setting JSON from SharedPreferences if it exists
	 * @return RAW JSON as a String or null if its not found
	 */
	public String retreiveSharedPrefsGCMSettingJSON() {
		SharedPreferences prefs = Utils.getSharedPreferences(mContext,
				PREFS_ALERTMANAGER);
		return prefs.getString(PREFS_ALERTMANAGER_PUSH_CONFIG_FILE, null);
	}

	/**
	 * This method is a getter for the Mobile Core API Unique Device ID
	 * 
	 * @return Device ID as String
	 */
	public String getDeviceId() {
		// These ids are read through PwAlertsModule.getInstance() on every call; nothing is cached
		// in this class.
		return PwAlertsModule.getInstance().getCoreSession().getSessionData()
				.getDeviceId();
	}

	/**
	 * This method is a getter for the Mobile Core API Application Id
	 * 
	 * @return
	 */
	public String getApplicationId() {
		return PwAlertsModule.getInstance().getCoreSession()
				.getApplicationId();
	}

	/**
	 * This method is a getter for the Mobile Core API Session Id
	 * 
	 * @return
	 */
	public String getSessionId() {
		return PwAlertsModule.getInstance().getCoreSession()
				.getSessionId(mContext);
	}

	/**
	 * Used to return the GCM device token that is stored on this device
	 * from the successful register on GCM
	 * 
	 * @return
	 */
	protected String getRegistrationGCMId(Context context) {
		return GCMRegistrar.getRegistrationId(context.getApplicationContext());
	}

	/**
	 * Add a PID to the cached List of pids
	 * 
	 * @param context
	 * @param pid
	 */
	protected static void cachePid(Context context, String pid) {
		SharedPreferences sp = Utils.getSharedPreferences(context,
				PREFS_ALERTMANAGER);
		SharedPreferences.Editor spe = sp.edit();
		// The cache is a JSON array string such as ["p1","p2"]. Duplicates are not filtered, so
		// caching the same pid twice stores it twice.
		String array = sp.getString(PREFS_PID_CACHE, null);

		JSONArray array_json = new JSONArray();
		if (array != null) {
			try {
				// A stored value that is not a JSON array is dropped, and the cache restarts with
				// only the new pid.
				array_json = new JSONArray(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		array_json.put(pid);

		spe.putString(PREFS_PID_CACHE, array_json.toString());
		spe.commit();
	}

	/**
	 * Based on the cached list of PIDs, all the PIDs will be returned in an
	 * Arrya on String objects
	 * 
	 * @param context
	 * @return the cached PIDs, or null if the cache is not valid JSON
	 */
	protected static String[] getPidCache(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context,
				PREFS_ALERTMANAGER);
		String array = sp.getString(PREFS_PID_CACHE, null);

		// With no stored value the result is an empty array, not null.
		JSONArray array_json = new JSONArray();
		if (array != null) {
			try {
				array_json = new JSONArray(array);
			} catch (JSONException e) {
				// Unlike cachePid, a corrupt cache gives null here, so callers get null rather
				// than an empty array.
				return null;
			}
		}

		int size = array_json.length();

		String pid;

		ArrayList<String> aList = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			try {
				pid = array_json.getString(i);

				if (pid != null) {
					aList.add(pid);
				}

			} catch (JSONException e) {
				// Stops at the first element that cannot be read as a string and returns the pids
				// read so far.
				break;
			}
		}

		return aList.toArray(new String[aList.size()]);
	}

	/**
	 * Empty cache to remove PID list stored on the device.
	 * 
	 * @param context
	 */
	protected static void emptyPidCache(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context,
				PREFS_ALERTMANAGER);
		SharedPreferences.Editor spe = sp.edit();

		spe.remove(PREFS_PID_CACHE);
		spe.commit();
	}

}
