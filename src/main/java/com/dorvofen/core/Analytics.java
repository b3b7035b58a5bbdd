/*
 * Sends session and installed-module events to the analytics endpoint. The start methods only put
 * a CoreServiceTask on the CoreServiceManager queue, and sendAnalyticsSession picks its event from
 * the task id those methods set. The send methods build a JSON payload from the current
 * SessionData, add location or module data to it, and post it with ServerUtilities. A
 * shared-preferences flag records that the module list was posted: postInstalledModules sets it,
 * failures in sendAnalyticsInstalledModules remove it, and startAnalyticsInstalledModules reads it
 * to decide whether to queue a post.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.internal.CoreServiceManager;
import com.dorvofen.core.internal.CoreServiceTask;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends core SDK-related notifications to Analytics
 * 
 */

class Analytics {

    private static final String TAG = "Analytics";
    
    /**
     * Preference file and key for the sent-modules flag; the key holds true after a post and is
     * removed, not set to false, on failure.
     */
    private static final String PREFS_CORE_ANALYTICS = "com.dorvofen.core.analytics";
    private static final String PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE = "com.dorvofen.core.analytics.sent";
    
    private static final String ACTION_INSTALLED_MODULE_REGISTRATION = "INSTALLED_MODULE_REGISTRATION";
    private static final String ACTION_SESSION_START = "SESSION_START";
    private static final String ACTION_SESSION_PAUSE = "SESSION_PAUSE";
    private static final String ACTION_SESSION_STOP = "SESSION_STOP";

    private static final String CORE_ANALYTICS_TYPE = "MAAS_CORE";
    
    /**
     * The three session ids are the only ones sendAnalyticsSession accepts, and it maps each one
     * to the matching SESSION_ action.
     */
    public static final String SERVICE_TASK_ID_INSTALLED_MODULE = "com.dorvofen.core.SERVICE_TASK_ID_INSTALLED_MODULE";
    public static final String SERVICE_TASK_ID_SESSION_START = "com.dorvofen.core.SERVICE_TASK_ID_SESSION_START";
    public static final String SERVICE_TASK_ID_SESSION_PAUSE = "com.dorvofen.core.SERVICE_TASK_ID_SESSION_PAUSE";
    public static final String SERVICE_TASK_ID_SESSION_STOP = "com.dorvofen.core.SERVICE_TASK_ID_SESSION_STOP";

    /**
     * Bundle keys shared by startAnalayticsSession, which writes them, and sendAnalyticsSession,
     * which reads the timestamp back.
     */
    private static final String KEY_SESSION_ID = "CoreAnalyticsSessionId";
    private static final String KEY_TIMESTAMPS = "CoreAnalyticsTimeStamps";
    
    public static final int CORE_ANALYTICS_PAUSE_EXPIRATION = 60;

    
    /**
     * Submit CORE_ANALYTICS analytics for every installed modules
     * @param context Context
     * @param isAppUpdate boolean if the app has been updated
     */
    public static void startAnalyticsInstalledModules(final Context context, boolean isAppUpdate) {
        
        // Posting is queued only after an app update and only while the sent flag is unset; with
        // no update and the flag unset, the stored key is removed instead, and with the flag set
        // nothing happens.
        if (isAppUpdate && !Analytics.isAnalyticsSentInstalledModules(context)) {
            // Submit analytics
            CoreServiceTask task = new CoreServiceTask(
                    "com.dorvofen.core.internal.CoreServiceTask.ACTION_THREAD",
                    SERVICE_TASK_ID_INSTALLED_MODULE,
                    null);
            CoreServiceManager.createCoreServiceManager(context).addTask(task, true);
        } else if (!Analytics.isAnalyticsSentInstalledModules(context)) {
            Analytics.clearStoredSentInstalledModulesAnalyics(context);
        }
        
    }
    
    /**
     * Start session analytics
     * @param context Context
     * @param sessionId String
     * @param timestamp String
     */
    public static void startAnalyticsSessionStart(final Context context, final String sessionId, final String timestamp) {
        startAnalayticsSession(context, SERVICE_TASK_ID_SESSION_START, sessionId, timestamp);
    }

    /**
     * Start session stop analytics
     * @param context Context
     * @param sessionId String
     * @param timestamp String
     */
    public static void startAnalyticsSessionStop(final Context context, final String sessionId, final String timestamp) {
        startAnalayticsSession(context, SERVICE_TASK_ID_SESSION_STOP, sessionId, timestamp);
    }
    
    /**
     * Start session pause analytics
     * @param context Context
     * @param sessionId String
     * @param timestamp String
     */
    public static void startAnalyticsSessionPause(final Context context, final String sessionId, final String timestamp) {
        startAnalayticsSession(context, SERVICE_TASK_ID_SESSION_PAUSE, sessionId, timestamp);
    }
    
    /**
     * Send List of Installed Modules to Analytics
     * @param context Context
     * @return boolean if the modules are sent or not
     */
    public static boolean sendAnalyticsInstalledModules(final Context context) {
        // Becomes true as soon as postInstalledModules returns without throwing, including when
        // the payload was null and nothing was posted.
        boolean isSuccess = false;
        // Create analytics json
        try {
            // post module metrics
            String[] modules = PwCoreModule.getInstance().getCoreModuleManager().getInstallModules();
            postInstalledModules(context, modules);
            isSuccess = true;
            
            PwLog.d(TAG, "posted modules...");

        } catch (IOException e) {
            // Removing the flag on any failure leaves isAnalyticsSentInstalledModules false, so
            // the next update with the flag unset queues the post again.
            clearStoredSentInstalledModulesAnalyics(context);
            e.printStackTrace();
        } catch (JSONException e) {
            clearStoredSentInstalledModulesAnalyics(context);
            e.printStackTrace();
        } catch (EncryptionException e1) {
            clearStoredSentInstalledModulesAnalyics(context);
            e1.printStackTrace();
        }
        return isSuccess;
    }
    
    /**
     * Send session analytics
     * @param context Context
     * @param sessionId String
     * @param task CoreServiceTask
     * @return boolean if session data sent successfully or not
     */
    public static boolean sendAnalyticsSession(final Context context, String sessionId, CoreServiceTask task) {

        boolean isSuccess = false;
        
        // A null task or sessionId is rejected with IllegalArgumentException before anything is
        // read.
        if (task == null || sessionId == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }
        
        String action;
        // The task id chooses the action; for example SERVICE_TASK_ID_SESSION_PAUSE gives
        // SESSION_PAUSE, and any unknown id throws.
        if (task.getId().equals(SERVICE_TASK_ID_SESSION_START)) {
            action = ACTION_SESSION_START;
        } else if (task.getId().equals(SERVICE_TASK_ID_SESSION_STOP)) {
            action = ACTION_SESSION_STOP;
        } else if (task.getId().equals(SERVICE_TASK_ID_SESSION_PAUSE)){
            action = ACTION_SESSION_PAUSE;
        } else {
            throw new IllegalArgumentException("Id must be set correctly");
        }
        
        // With no extras the timestamp stays empty; with extras but no timestamp entry the method
        // returns true without posting, so the event counts as handled.
        String timestamp = "";
        Bundle extras = task.getExtras();
        PwLog.d(TAG, "action: " + action);
        if (extras != null) {
            timestamp = extras.getString(KEY_TIMESTAMPS);
            if (timestamp == null) {
                PwLog.i(TAG, "timestamp is null, not sending analytics");
                return true;
            }
        }
        
        // The location comes from the task and is handed to addLocationToData as it is.
        Location location = task.getLocation();

        // Get session data
        SessionData data = PwCoreModule.getInstance().getCoreSession().getSessionData();
        // Setup json object
        String payloadString = data.getAllDataPayload(CORE_ANALYTICS_TYPE, action, timestamp);
        // A null payload skips the post and returns false; each caught exception also ends with
        // false after printing its stack trace.
        if (payloadString != null) {
            try {
                JSONObject json = new JSONObject(payloadString);
                
                data.addLocationToData("1.0", json, location);
                
                // Submit analytics
                ServerUtilities.post(ServerManager.getAnalyticsUrl(), json.toString(), false);
                PwLog.d(TAG, "posted session event...");
                // Set only after ServerUtilities.post returns without throwing.
                isSuccess = true;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (EncryptionException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    
    /**
     * Check if installed modules analytics already sent 
     * @param context Context
     * @return boolean if the analytics already sent or not, false if the flag does not exists
     */
    public static boolean isAnalyticsSentInstalledModules(final Context context) {
        // Reads false when the key was never stored or has been removed.
        return Utils.getSharedPreferences(context, PREFS_CORE_ANALYTICS).getBoolean(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE, false);
    }
    
    /**
     * Builds the task that sendAnalyticsSession decodes: the session id and timestamp go into
     * extras, and serviceTaskId selects start, stop or pause. Its action name differs from the
     * installed-modules task by the LASTKNOWNLOCATION suffix.
     */
    private static void startAnalayticsSession(final Context context, final String serviceTaskId, String sessionId, String timestamp) {
        // extras
        Bundle extras = new Bundle();
        extras.putString(KEY_SESSION_ID, sessionId);
        extras.putString(KEY_TIMESTAMPS, timestamp);

        CoreServiceTask task = new CoreServiceTask("com.dorvofen.core.internal.CoreServiceTask.ACTION_THREAD_LASTKNOWNLOCATION", serviceTaskId, extras);
        CoreServiceManager.createCoreServiceManager(context).addTask(task, true);
    }
    
    private static void storeAnalyticsSentInstalledModules(final Context context) {
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_CORE_ANALYTICS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE, true);
        // commit writes synchronously and blocks until the preference is saved.
        editor.commit();
    }
    
    private static void clearStoredSentInstalledModulesAnalyics(final Context context) {
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_CORE_ANALYTICS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE);
        editor.commit();
    }
    

    /**
     * The flag is stored only after the post returns and only when a payload was built; a null
     * payload posts nothing and leaves the flag unchanged, while any exception propagates before
     * the flag is written.
     */
    protected static void postInstalledModules(final Context context, String[] installedModules) throws IOException, JSONException, EncryptionException {
        
        // Get session data
        SessionData data = PwCoreModule.getInstance().getCoreSession().getSessionData();
        // Setup json object
        String payloadString = data.getAllDataPayload(CORE_ANALYTICS_TYPE, ACTION_INSTALLED_MODULE_REGISTRATION, Utils.getCurrentTimeFormatted());
        if (payloadString != null) {
            JSONObject json = new JSONObject(payloadString);
            
            data.addModulesToData("1.0", json, installedModules);
    
            // Submit analytics
            ServerUtilities.post(ServerManager.getAnalyticsUrl(), json.toString(), false);
            

        // Store that you sent modules analytics
        storeAnalyticsSentInstalledModules(context);
        }   
    }
}
