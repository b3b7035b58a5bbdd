package com.dorvofen.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.dorvofen.core.internal.CoreFactory;
import com.dorvofen.core.internal.Utils;

import java.util.UUID;

/**
 * The core session: starts the modules and follows the app's activities to
 * send the session analytics.
 */
public final class PwCoreSession {
    private static final String TAG = "PwCoreSession";

    private static final String PREFS_CORE_SESSION = "com.dorvofen.core.PwCoreSession";
    private static final String PREFS_SESSION_ID = "com.dorvofen.core.PwCoreSession.session_id";
    private static final String PREFS_APP_VERSION = "com.dorvofen.core.PwCoreSession.app_version";

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PwCoreSession mInstance;

    private Context mContext;
    private String mApplicationId;
    private SessionData mSessionData;
    private boolean mIsFreshInstall;
    private boolean mIsAppHasUpdated;

    /**
     * The application whose activities are followed; the callbacks move to the application of
     * the latest start.
     */
    private Application mApplication;
    private boolean mIsSessionStarted;
    /**
     * Elapsed realtime of the last pause, 0 when the app has resumed since.
     */
    private long mLastPauseTime;

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            onSessionResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            onSessionPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    };

    private PwCoreSession() {}

    /**
     * Only one session is used per application.
     */
    public static PwCoreSession getInstance() {
        if (mInstance == null) {
            mInstance = new PwCoreSession();
        }
        return mInstance;
    }

    /**
     * Start the core: register PwCoreModule and the given modules, find a fresh install or an
     * app update, initialize the modules, queue the installed modules analytics and follow the
     * app's activities for the session analytics.
     *
     * @param context Context
     * @param applicationId String the application id
     * @param modules CoreModule the modules of the app
     */
    public void start(Context context, String applicationId, CoreModule... modules) {
        // The application context keeps the singleton from holding an Activity and lets the
        // instanceof Application check below succeed.
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
        mSessionData = new SessionData(mContext, this);
        // A restart resets the session state and always makes a new session id, so the first
        // resume after start sends a session start.
        mIsSessionStarted = false;
        mLastPauseTime = 0;
        newSessionId(mContext);

        CoreModuleManager manager = CoreFactory.createCoreModuleManager();
        // PwCoreModule always comes first, ahead of the given modules; with no modules the array
        // holds only it.
        CoreModule[] all = new CoreModule[modules.length + 1];
        all[0] = PwCoreModule.getInstance();
        System.arraycopy(modules, 0, all, 1, modules.length);
        for (CoreModule module : all) {
            manager.registerModule(module);
            // Every module gets the manager and session before any onCoreInitialized, so modules
            // can reach each other while initializing.
            module.setCoreModuleManager(manager);
            module.setCoreSession(this);
        }

        // Must run before onCoreInitialized, which receives the flags it sets.
        checkAppVersion(mContext);
        PwLog.d(TAG, "fresh install = " + mIsFreshInstall + ", updated = " + mIsAppHasUpdated);

        for (CoreModule module : all) {
            module.onCoreInitialized(mContext, mIsFreshInstall, mIsAppHasUpdated);
        }

        Analytics.startAnalyticsInstalledModules(mContext, mIsAppHasUpdated);

        // The previous start's callbacks are removed so they are never registered twice and each
        // resume is counted once.
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            mApplication = null;
        }
        // Only an Application can follow activities; otherwise no session analytics are sent.
        if (mContext instanceof Application) {
            mApplication = (Application) mContext;
            mApplication.registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
    }

    /**
     * The data sent with analytics events.
     */
    public SessionData getSessionData() {
        return mSessionData;
    }

    /**
     * The id of the current session.
     */
    public String getSessionId(Context context) {
        return Utils.getSharedPreferences(context, PREFS_CORE_SESSION).getString(PREFS_SESSION_ID, null);
    }

    /**
     * The application id given to start.
     */
    public String getApplicationId() {
        return mApplicationId;
    }

    /**
     * Whether the app version differs from the stored one; a first run counts as an update too.
     */
    public boolean isAppHasUpdated() {
        return mIsAppHasUpdated;
    }

    /**
     * Whether no app version was stored yet.
     */
    public boolean isFreshInstall() {
        return mIsFreshInstall;
    }

    private void onSessionResume() {
        String timestamp = Utils.getCurrentTimeFormatted();
        // The first resume after start sends the session start; later resumes only check whether
        // the pause expired. mLastPauseTime 0 means no pause since the last resume.
        if (!mIsSessionStarted) {
            mIsSessionStarted = true;
            Analytics.startAnalyticsSessionStart(mContext, getSessionId(mContext), timestamp);
        } else if (mLastPauseTime != 0
                && SystemClock.elapsedRealtime() - mLastPauseTime > Analytics.CORE_ANALYTICS_PAUSE_EXPIRATION * 1000L) {
            // the session expired during the pause: stop it and start a new one
            Analytics.startAnalyticsSessionStop(mContext, getSessionId(mContext), timestamp);
            // The expiration is in seconds: with a value of 30, a pause longer than 30000 ms of
            // elapsed realtime ends the session. The stop carries the old id, the start the new
            // one, both with the same timestamp.
            newSessionId(mContext);
            Analytics.startAnalyticsSessionStart(mContext, getSessionId(mContext), timestamp);
        }
        // Cleared so a later resume without a pause in between never measures from an old pause.
        mLastPauseTime = 0;
    }

    private void onSessionPause() {
        // Elapsed realtime does not follow wall clock changes, and it keeps counting while the
        // device sleeps.
        mLastPauseTime = SystemClock.elapsedRealtime();
        Analytics.startAnalyticsSessionPause(mContext, getSessionId(mContext), Utils.getCurrentTimeFormatted());
    }

    private void newSessionId(Context context) {
        SharedPreferences.Editor editor = Utils.getSharedPreferences(context, PREFS_CORE_SESSION).edit();
        editor.putString(PREFS_SESSION_ID, UUID.randomUUID().toString());
        // commit stores the id before returning, so the getSessionId call that follows reads the
        // new id.
        editor.commit();
    }

    /**
     * Compare the stored app version with the installed one, then store the installed one.
     */
    private void checkAppVersion(Context context) {
        String installed = null;
        try {
            // The version code is compared as a string.
            installed = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // installed stays null here; storing null removes the key, so the next start counts as
            // a fresh install.
            PwLog.e(TAG, "package not found: " + e.getMessage());
        }
        SharedPreferences prefs = Utils.getSharedPreferences(context, PREFS_CORE_SESSION);
        String stored = prefs.getString(PREFS_APP_VERSION, null);
        mIsFreshInstall = (stored == null);
        // A fresh install also counts as an update. With 41 stored and 42 installed, fresh is
        // false and updated is true.
        mIsAppHasUpdated = (stored == null || !stored.equals(installed));
        SharedPreferences.Editor editor = prefs.edit();
        // Once the installed version is stored, a later start on the same install reports neither
        // fresh nor updated.
        editor.putString(PREFS_APP_VERSION, installed);
        editor.commit();
    }
}
