package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.dorvofen.core.internal.Utils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of the current session and device that goes with every analytics
 * event.
 */
public class SessionData {

    private static final String TAG = "SessionData";

    private static final String PREFS_SESSION_DATA = "com.dorvofen.core.SessionData";
    private static final String PREFS_DEVICE_ID = "com.dorvofen.core.SessionData.device_id";

    private static final String DEVICE_TYPE = "android";

    private static final String KEY_TYPE = "type";
    private static final String KEY_ACTION = "action";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_APPLICATION_ID = "applicationId";
    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_OS_VERSION = "osVersion";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_SCHEMA_VERSION = "schemaVersion";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_MODULES = "modules";
    private static final String KEY_PID = "pid";

    private Context mContext;
    private PwCoreSession mSession;

    SessionData(Context context, PwCoreSession session) {
        mContext = context;
        mSession = session;
    }

    /**
     * The payload common to every analytics event.
     * @param type String the analytics type
     * @param action String the analytics action
     * @param timestamp String the time of the event
     * @return String the JSON payload, or null if it cannot be built
     */
    public String getAllDataPayload(String type, String action, String timestamp) {
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_TYPE, type);
            json.put(KEY_ACTION, action);
            json.put(KEY_TIMESTAMP, timestamp);
            // A null value removes the key in org.json, so applicationId is left out when start
            // has not run.
            json.put(KEY_APPLICATION_ID, mSession.getApplicationId());
            // Read from preferences on every call, so events after a session renewal carry the new
            // id.
            json.put(KEY_SESSION_ID, mSession.getSessionId(mContext));
            json.put(KEY_DEVICE_ID, getDeviceId());
            json.put(KEY_DEVICE_TYPE, DEVICE_TYPE);
            json.put(KEY_OS_VERSION, Build.VERSION.RELEASE);
            // A null version name leaves appVersion out of the payload.
            json.put(KEY_APP_VERSION, getAppVersion());
            return json.toString();
        } catch (JSONException e) {
            PwLog.e(TAG, "could not build the payload: " + e.getMessage());
            // Callers get null rather than a partial payload.
            return null;
        }
    }

    /**
     * Add the location to the payload; a null location adds nothing.
     * @param version String the schema version
     * @param json JSONObject the payload
     * @param location Location
     * @throws JSONException
     */
    public void addLocationToData(String version, JSONObject json, Location location) throws JSONException {
        // A null location also leaves schemaVersion unset; it is written only together with the
        // location.
        if (location != null) {
            JSONObject loc = new JSONObject();
            // put with a NaN or infinite double throws JSONException, which is passed on to the
            // caller.
            loc.put(KEY_LATITUDE, location.getLatitude());
            loc.put(KEY_LONGITUDE, location.getLongitude());
            // A location without accuracy gives 0.0 here.
            loc.put(KEY_ACCURACY, location.getAccuracy());
            json.put(KEY_SCHEMA_VERSION, version);
            json.put(KEY_LOCATION, loc);
        }
    }

    /**
     * Add the installed modules to the payload.
     * @param version String the schema version
     * @param json JSONObject the payload
     * @param modules String[] the installed modules
     * @throws JSONException
     */
    public void addModulesToData(String version, JSONObject json, String[] modules) throws JSONException {
        JSONArray array = new JSONArray();
        // An empty array still writes an empty modules array.
        for (String module : modules) {
            array.put(module);
        }
        // Every add method sets schemaVersion, so on one payload the last call wins.
        json.put(KEY_SCHEMA_VERSION, version);
        json.put(KEY_MODULES, array);
    }

    /**
     * Add an alert's pid to the payload.
     * @param version String the schema version
     * @param json JSONObject the payload
     * @param pid String the alert's pid
     */
    public void addAlertsPIDData(String version, JSONObject json, String pid) {
        // Unlike the other add methods, errors are logged and not passed on; the payload may keep
        // schemaVersion without pid.
        try {
            json.put(KEY_SCHEMA_VERSION, version);
            json.put(KEY_PID, pid);
        } catch (JSONException e) {
            PwLog.e(TAG, "could not add the pid: " + e.getMessage());
        }
    }

    /**
     * The id of this device: a random id made on first use and kept in preferences.
     * @return String the device id
     */
    public String getDeviceId() {
        // The class lock makes the check and create one step for every SessionData instance, so
        // two threads never store different ids.
        synchronized (SessionData.class) {
            SharedPreferences prefs = Utils.getSharedPreferences(mContext, PREFS_SESSION_DATA);
            String deviceId = prefs.getString(PREFS_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                // commit stores the id before it is returned, so every later call returns the same
                // one.
                prefs.edit().putString(PREFS_DEVICE_ID, deviceId).commit();
            }
            return deviceId;
        }
    }

    private String getAppVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
