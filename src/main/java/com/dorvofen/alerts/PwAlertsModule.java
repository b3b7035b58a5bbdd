package com.dorvofen.alerts;

import android.content.Context;

/**
 * The Dorvofen Alerts module. The application hands this module to the core
 * session when it starts it.
 * 
 */
public final class PwAlertsModule extends AlertsModule {

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static PwAlertsModule mInstance;

	/**
	 * Only one instance of each module must be used per application.
	 */
	public static PwAlertsModule getInstance() {
		if (mInstance == null) {
			// Every later call returns this same object, so state set on it is shared by every
			// caller.
			mInstance = new PwAlertsModule();
		}
		return mInstance;
	}

	/** Only default constructor allowed since getInstance should be called to keep only one instance of a module. */
	protected PwAlertsModule() {
		super();
	}

	/**
	 * Test if the permissions and receivers needed to receive GCM messages are registered in the manifest.
	 * 
	 * @param context
	 * @throws IllegalStateException naming what is missing
	 */
	public static void validateManifestAlertsSetup(Context context) {
		// A null or blank message means nothing is missing; only a message with non-whitespace
		// text throws.
		String errorMsg = checkManifest(context);

		// if a message exists, throw an Exception
		if (errorMsg != null && errorMsg.trim().length() != 0)
			throw new IllegalStateException(errorMsg);
	}
}
