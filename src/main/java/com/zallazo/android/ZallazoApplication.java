package com.zallazo.android;

import android.app.Application;
import android.content.Context;

import com.dorvofen.alerts.PwAlertsModule;
import com.dorvofen.comments.ctrl.PhunCommentDataController;
import com.dorvofen.core.PwCoreSession;
import com.dorvofen.praisecore.configmanager.PRAISEConfigManager;

/**
 * Starts the SDKs the app bundles: the PRAISE server config, the comment login and the core
 * session with the Alerts module.
 */
public class ZallazoApplication extends Application {

	private static Context sContext;

	/**
	 * @return the application's context, for the parts of the app that are not handed one
	 */
	public static Context getContext() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so the SDKs started below can use getContext. It stays null until onCreate
		// runs.
		sContext = this;
		// Must come before any PRAISEConfigManager.register; otherwise register reports not
		// initialized.
		PRAISEConfigManager.initialize(this, getString(R.string.praise_config_url));
		PhunCommentDataController.initialize(this);
		PwCoreSession.getInstance().start(this, getString(R.string.application_id), PwAlertsModule.getInstance());
	}
}
