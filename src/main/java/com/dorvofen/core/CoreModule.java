package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.core.exceptions.DependencyCheckException;
import com.dorvofen.core.internal.CoreServiceTask;
import com.dorvofen.core.internal.Utils;

/**
 * A module that relies on MaaS core for certain system functions. Modules track the status of their installation
 * and can handle core service tasks.
 */
public class CoreModule {
    /**
     * Set only through setInstalled by the module itself; nothing in this class sets it to true.
     */
    private boolean mIsInstalled;
    private String mPackageName;
    private PwCoreSession mCoreSession;
    private CoreModuleManager mCoreModuleManager;
    private boolean mModuleUpdated;
    private boolean mIsFreshModuleInstall;
    private String mCoreRequiredVersion;
    private String mModuleVersionCode;
    /**
     * Both names are the decimal hashCode of a fixed string, so the preferences file and key are
     * stored under numeric names. Changing either source string orphans every value saved before.
     */
    private static final String PREFS_MODULE_DATA = String.valueOf("com.dorvofen.core.CoreModule!".hashCode());
    private static final String SP_MODULE_VERSION = String.valueOf("com.dorvofen.core.CoreModule!_moduleVersion".hashCode());
	private String mBuiltFor;

	/**
	 * Throws DependencyCheckException when the required core version compares higher than
	 * Config.SDK_VERSION. A blank required version compares lower than any set version and so
	 * never throws.
	 */
	public CoreModule (String packageName, String moduleVersionCode, String coreRequiredVersion, String builtFor) {
        mPackageName = packageName;
        mModuleVersionCode = moduleVersionCode;
        mCoreRequiredVersion = coreRequiredVersion;
		mBuiltFor = builtFor;

        // check that the current version of core is safe for the module
        if (compareVersions(mCoreRequiredVersion, Config.SDK_VERSION) == 1) {
            throw new DependencyCheckException("The MaaS module " + packageName + " requires MaaS Core version " + mCoreRequiredVersion +
                    " but found version " + Config.SDK_VERSION);
        }
    }

    /**
     * Compare the version strings.
     */
    private int compareVersions (String versionOne, String versionTwo) {
        // Returns 1 when versionOne is higher, -1 when lower, 0 when equal. A null or blank
        // version sorts below any non-blank one, and two blank versions are equal.
        if ((versionOne == null || versionOne.trim().length() == 0) && (versionTwo == null || versionTwo.trim().length() == 0)) {
            return 0;
        } else if (versionOne == null || versionOne.trim().length() == 0) {
            return -1;
        } else if (versionTwo == null || versionTwo.trim().length() == 0) {
            return 1;
        } else {
            String[] verArrayOne = versionOne.split("\\.");
            String[] verArrayTwo = versionTwo.split("\\.");

            // Only as many parts as versionOne has are compared, so "2.1" and "2.1.9" give 0. For
            // example, "2.1" against "2.0.5" compares 2 with 2, then 1 with 0, and returns 1. A part
            // that versionTwo lacks counts as 0, so "2.1.1" against "2.1" returns 1.
            int versionTypes = verArrayOne.length;
            for (int i = 0; i < versionTypes; i++) {
                // A part that is not a whole number counts as -1, so it sorts below any numeric
                // part.
                int partOne = -1;
                try {
                    partOne = Integer.parseInt(verArrayOne[i]);
                } catch (NumberFormatException e) {
                }
                int partTwo = -1;
                try {
                    partTwo = i < verArrayTwo.length ? Integer.parseInt(verArrayTwo[i]) : 0;
                } catch (NumberFormatException e) {
                }
                if (partOne > partTwo) {
                    return 1;
                } else if (partOne < partTwo) {
                    return -1;
                }
            }
            // got this far so the values must be the same
            return 0;
        }
    }

    /** The package name of this module. */
    public String getPackageName () { return mPackageName; }

    /**
     * Called when the core session is ready for this module.
     */
    protected void onSessionReady() { }

    /**
     * Handle the initialization of the Core Module.
     *
     * @param appWasUpdated
     *          Whether the app was updated
     */
    protected void onCoreInitialized (Context context, boolean isFreshAppInstall, boolean appWasUpdated) {
        // check if the app has had an update
        checkForAppUpdate(context);
    }

    /**
     * Handle a core service task. Returns whether the task was handled successfully.
     */
    protected boolean onServiceAction(Context context, CoreServiceTask task) {
        // The base module handles no tasks; subclasses override this and return true only for
        // tasks they completed.
        return false;
    }

    /**
     * The version code of the module as known on install or update.
     */
    public String getInstalledVersionCode() {
        return mModuleVersionCode;
    }

    /**
     * This is the required core version that the module needs. The actual core version must be greater than or equal
     * to this version.
     */
    public String getCoreVersionRequirement() {
        return mCoreRequiredVersion;
    }


    /**
     * Whether the module was installed or updated. This value is only known after the core was initialized.
     */
    public boolean isModuleUpdated() {
        return mModuleUpdated;
    }

    /**
     * Whether this is the first time that the module was installed. This value is only known after the core was
     * initialized.
     */
    public boolean isFreshModuleInstall () {
        return mIsFreshModuleInstall;
    }

    /**
     * Check if the app has been updated from what is stored in preferences.
     */
    private void checkForAppUpdate(Context context) {
        // The stored value is read before it is overwritten on the next line. This order is what
        // lets a first run see null and count as a fresh install.
        String appStoredVersionCode = getStoredApplicationVersionCode(context);
        storeApplicationVersionCode(context); // save it now

        // the application has been updated if theres no stored version code or if the one thats stored is less than the current version code
        if (appStoredVersionCode == null) {
            // A first run counts as both a fresh install and an update.
            mIsFreshModuleInstall = true;
            mModuleUpdated = true;
        } else {
            mModuleUpdated = false;
            if (mModuleVersionCode != null) {
                // compare the current to what is in our prefs
                String[] verArrayStored = appStoredVersionCode.split("\\.");
                String[] verArrayModule = mModuleVersionCode.split("\\.");

                // Parts are compared position by position for the length of the shorter version.
                // The first part that differs decides: a greater module part marks the module
                // updated, a smaller one does not. Equal versions leave mModuleUpdated false.
                int versionTypes = Math.min(verArrayStored.length, verArrayModule.length);
                for (int i = 0; i < versionTypes; i++) {
                    // Parts compare as in compareVersions, where a non-numeric part counts as -1.
                    int order = compareVersions(verArrayModule[i], verArrayStored[i]);
                    if (order > 0) {
                        storeApplicationVersionCode(context);
                        mModuleUpdated = true;
                        return;
                    } else if (order < 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Get a stored value from preferences for the version code that the Application was installed with.
     */
    private String getStoredApplicationVersionCode(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_MODULE_DATA);
        return sp.getString(SP_MODULE_VERSION, null);
    }

    /**
     * Store the current application version code in preferences.
     */
    private void storeApplicationVersionCode(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_MODULE_DATA);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_MODULE_VERSION, this.mModuleVersionCode);
        // commit writes synchronously, so the new value is on disk before this returns.
        editor.commit();
    }

    /** The manager is the object that controlls scheduling of core actions */
    public CoreModuleManager getCoreModuleManager() {
        return mCoreModuleManager;
    }

    /** The manager is the object that controlls scheduling of core actions */
    protected void setCoreModuleManager(CoreModuleManager mgr) {
        mCoreModuleManager = mgr;
    }

    /**
     * Get the active session.
     */
    public PwCoreSession getCoreSession() {
        return mCoreSession;
    }

    /**
     * Set the active session.
     */
    protected void setCoreSession(PwCoreSession session) {
        this.mCoreSession = session;
    }

	/**
	 * It is the module's responsibility to set this flag when initialization accomplishes a successful module install.
	 */
    protected void setInstalled(boolean isInstalled) {
        this.mIsInstalled = isInstalled;
    }

	/**
	 * Whether the module has been installed.
	 */
    public boolean isInstalled() {
        return mIsInstalled;
    }

	/**
	 * The build environment that the source was built for.
	 */
	public String getBuildEnvironment() {
		return this.mBuiltFor;
	}

    @Override
    public String toString() {
        // Formats as "package: versionCode - environment". A null part prints as "null".
        return getPackageName() + ": " + getInstalledVersionCode() + " - " + getBuildEnvironment();
    }
}
