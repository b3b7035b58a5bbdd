package com.dorvofen.alerts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;

import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.internal.CoreServiceTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base class for Dorvofen Alerts module. This class is the base of Alerts and
 * will provide variables with necessary information for more specify use.  
 * 
 * 
 */
class AlertsModule extends CoreModule {
	/**
	 * Tag for log message.
	 */
	private static final String TAG = "AlertsModule";

	/**
	 * This name is passed to CoreModule and is also the only input to hashCode.
	 */
	protected static final String mPackageName = "MaaSAlerts";

	/**
	 * For constructor for an AlertsModule, the preset SDK's required version,
	 * name and configuration are called here. Config.SDK_VERSION - the version of the SDK 
	 * Config.CORE_REQUIRED_VERSION - the required version of the CORE SDK
	 * Config.ENVIRONMENT - the environment this SDK has been built 
	 * mPackageName - the name of the module	 
	 */
	protected AlertsModule() {
		super(mPackageName, Config.SDK_VERSION, Config.CORE_REQUIRED_VERSION, Config.ENVIRONMENT);
	}
	
	
	/**
	 * The superclass runs its own initialization before applicationLaunch starts the alerts
	 * registration work.
	 */
	@Override
	protected final void onCoreInitialized(Context context, boolean freshInstall, boolean appIsUpdated) {
		PwLog.v(TAG, "core initialzied");
		super.onCoreInitialized(context, freshInstall, appIsUpdated);
		PwLog.d(TAG, TAG + ": " + getInstalledVersionCode() + ": fresh = " + isFreshModuleInstall() + ", updated = " + isModuleUpdated());
		PwAlertsRegister.applicationLaunch(context);
	}

	/**
	 * Only the "com.dorvofen.alerts.analytics" task is handled. Any other id, or a null request,
	 * returns false.
	 */
	@Override
	protected final boolean onServiceAction(Context context, CoreServiceTask serviceRequest) {
		boolean isSuccess = false;
		if (serviceRequest == null) {
			isSuccess = false;
		} else if (serviceRequest.getId().equals("com.dorvofen.alerts.analytics")) {
			Location location = serviceRequest.getLocation();
			isSuccess = Analytics.sendAnalyics(context, location);
		}

		return isSuccess;
	}
	
	/**
	 * static method to perform a check upon the manifest and confirm with the requirements
	 * for the Android Manifest file for receiving C2DM/GCM messages
	 * @param context
	 * @return the collected error messages, empty if none
	 */
	static String checkManifest(Context context) {
		// Each failed check appends one "#..." line framed by blank lines. An empty result means
		// every check passed.
		String errorMsg = "";
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		// The app must both declare and hold its own "<package>.permission.C2D_MESSAGE", for
		// example "com.example.app.permission.C2D_MESSAGE".
		String permissionName = packageName + ".permission.C2D_MESSAGE";
		// check that permission is defined
		try {
			pm.getPermissionInfo(permissionName, PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			// does not exist the permission required for receiving messages the
			// actual device
			errorMsg += "\n#Application does not define permission " + permissionName + "\n\n";
		}
		// check that application use permission
		int res = context.checkCallingOrSelfPermission(permissionName);
		if (res != PackageManager.PERMISSION_GRANTED) {
			errorMsg += "\n#Application does not use permission " + permissionName + "\n\n";
		}
		// now passed permission to register on actual GoogleServers that use
		// the application
		if (context.checkCallingOrSelfPermission("com.google.android.c2dm.permission.RECEIVE") != PackageManager.PERMISSION_GRANTED) {
			// does not exist the permission required for receiving messages the
			// actual device
			errorMsg += "\n#Application does not use permission com.google.android.c2dm.permission.RECEIVE\n\n";
		}
		PackageInfo receiversInfo = null;
		try {
			receiversInfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			// does not exist the package of the application
			errorMsg += "\n#Could not get receivers for package " + packageName + "\n\n";
		}
		ActivityInfo[] receivers = receiversInfo.receivers;
		if (receivers == null || receivers.length == 0) {
			errorMsg += "\n#No receiver for package " + packageName + "\n\n";
		} else {
			Set<String> allowedReceivers = new HashSet<String>();
			for (ActivityInfo receiver : receivers) {
				// Only receivers guarded by the c2dm SEND permission count as allowed, so only GCM
				// can deliver to them.
				if ("com.google.android.c2dm.permission.SEND".equals(receiver.permission)) {
					allowedReceivers.add(receiver.name);
				}
			}
			if (allowedReceivers.isEmpty()) {
				errorMsg += "\n#No receiver allowed to receive com.google.android.c2dm.permission.SEND\n\n";
			}
			
			// Both the registration and the message actions must resolve only to allowed
			// receivers.
			errorMsg += checkReceiver(context, allowedReceivers, "com.google.android.c2dm.intent.REGISTRATION");
			errorMsg += checkReceiver(context, allowedReceivers, "com.google.android.c2dm.intent.RECEIVE");
		}
		return errorMsg;
	}

	/**
	 * Returns at most one message. A later message replaces an earlier one, and the loop stops at
	 * the first receiver missing the SEND permission.
	 */
	private static String checkReceiver(Context context, Set<String> allowedReceivers, String action) {
		String errorMsg = "";
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		Intent intent = new Intent(action);
		intent.setPackage(packageName);
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_INTENT_FILTERS);
		if (receivers.isEmpty()) {
			errorMsg = "\n#No receivers for action " + action + "\n\n";
		}
		// make sure all receivers have the permission com.google.android.c2dm.permission.SEND
		for (ResolveInfo receiver : receivers) {
			String name = receiver.activityInfo.name;
			if (!allowedReceivers.contains(name)) {
				errorMsg = "\n#Receiver " + name
						+ " is not set with permission com.google.android.c2dm.permission.SEND\n\n";
				break;
			}
		}
		return errorMsg;
	}
	
	/**
	 * This logic is to protect against other modules accidently implementing the same code
	 * as other modules. AlertsModule is a singleton within the context of this module.
	 * 
	 * Equals will check for the class only.
	 * 
	 * @param other
	 *            an object to be compared with this object
	 * @return true if the object is of the same class as this object; false
	 *         otherwise.
	 */
	@Override
	public boolean equals(Object other) {

		if (this == other)
			return true;
		if (other == null)
			return false;
		// Equality is by class only, so any two instances of the same class are equal. hashCode
		// uses only the constant name, which keeps the two methods consistent.
		if (getClass() != other.getClass())
			return false;

		return true;
	}

	/**
	 * This logic is to protect against other modules accidently implementing the same code
	 * as other modules. AlertsModule is a singleton within the context of this module.
	 * 
	 * Here the returned integer is derived from the hashcode of the module name.
	 * 
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is always 31 + mPackageName.hashCode(), the same for every instance.
		result = prime * result + ((mPackageName == null) ? 0 : mPackageName.hashCode());

		return result;
	}
	
	
}
