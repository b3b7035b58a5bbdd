package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.CoreServiceTask;
import com.dorvofen.core.internal.Utils;

import java.util.List;

import org.OpenUDID.OpenUDID_service;

public final class PwCoreModule extends CoreModule {
	private static final String TAG = "PwCoreModule";

	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static PwCoreModule mInstance;

	private static String mPackageName = "MaaSCore";

	/**
	 * Only one instance of each module must be used per application.
	 */
	public static PwCoreModule getInstance () {
		// The check and the assignment are not synchronized.
		if (mInstance == null) {
            mInstance = new PwCoreModule();
        }
		return mInstance;
	}

	/** Only default constructor allowed since getInstance should be called to keep only one instance of a module. */
	protected PwCoreModule () {
		// The module version and the required core version are both Config.SDK_VERSION. Comparing
		// a version with itself gives 0, so the dependency check in CoreModule never throws for
		// this module.
		super(mPackageName, Config.SDK_VERSION, Config.SDK_VERSION, Config.ENVIRONMENT);
	}

	@Override
	protected boolean onServiceAction(Context context, CoreServiceTask task) {
        boolean isSuccess = false;
		// Starts as an empty string rather than null, so a null task falls through every branch
		// below without a NullPointerException and returns false.
		String id = "";
		if (task != null) {
            id = task.getId();
        }

		// Task ids are matched as exact strings. Any unlisted id is reported as not handled.
		if (id.equals(Analytics.SERVICE_TASK_ID_INSTALLED_MODULE)) {
            isSuccess = Analytics.sendAnalyticsInstalledModules(context);
        } else if (id.equals(Analytics.SERVICE_TASK_ID_SESSION_START)) {
            // A non-null id here implies a non-null task, so the task passed on is never null.
            isSuccess = Analytics.sendAnalyticsSession(context, Analytics.SERVICE_TASK_ID_SESSION_START, task);
        } else if (id.equals(Analytics.SERVICE_TASK_ID_SESSION_PAUSE)) {
			isSuccess = Analytics.sendAnalyticsSession(context, Analytics.SERVICE_TASK_ID_SESSION_PAUSE, task);
        } else if (id.equals(Analytics.SERVICE_TASK_ID_SESSION_STOP)) {
			isSuccess = Analytics.sendAnalyticsSession(context, Analytics.SERVICE_TASK_ID_SESSION_STOP, task);
        }

		return isSuccess;
	}

	/**
	 * Test if MaaS Module service, receivers, and permissions are registered in the manifest for CoreModule.
	 */
	public static void validateManifestCoreSetup (Context context) {
		// Only the internet permission and the service checks feed the error message. A missing
		// CoreReceiver or ACCESS_NETWORK_STATE permission only logs a warning.
		String errorMsg = testInternetConnection(context);
		// The joining space makes errorMsg non-empty even when both checks pass. That is why the
		// final test trims it before deciding whether to throw.
		errorMsg += " " + testCoreService(context);

		if (!Utils.isCoreRecieverRegisteredInManifest(context)) {
			Log.w(TAG,	"CoreReceiver is not registered in the manifest. Register so that MaaS SDKs can run more efficiently.");
		} else {
			Log.i(TAG, "CoreReceiver is registered in manifest.");
		}

		testAccessNetworkState(context);

		// if a message exists, throw an Exception
		if (errorMsg != null && errorMsg.trim().length() != 0)
			throw new IllegalStateException(errorMsg);
	}

	/** Test for the use of INTERNET permission in the manifest for CoreModule and other Modules. */
	private static String testInternetConnection (Context context) {
		String errorMsg = "";

		// Test for android.permission.INTERNET in manifest.
		String permission = android.Manifest.permission.INTERNET;
		// checkCallingOrSelfPermission also passes when the caller holds the permission, not only
		// this app.
		int res = context.checkCallingOrSelfPermission(permission);
		if (res != PackageManager.PERMISSION_GRANTED) {
			errorMsg += "#Missing internet permission.";
		}

		return errorMsg;
	}

	/** Test for the use of ACCESS_NETWORK_STATE permission in the manifest for CoreModule and other Modules. */
	private static void testAccessNetworkState (Context context) {
		// Test for android.permission.ACCESS_NETWORK_STATE in manifest.
		String permission = android.Manifest.permission.ACCESS_NETWORK_STATE;

		int res = context.checkCallingOrSelfPermission(permission);
		if (res == PackageManager.PERMISSION_GRANTED) {
			Log.i(TAG, "Permission ACCESS_NETWORK_STATE is registered in manifest.");
		} else {
			Log.w(TAG, "Permission ACCESS_NETWORK_STATE is not registered in the manifest. Register so that MaaS API calls can run more efficiently.");
		}
	}

	/** Test the CoreService in the context. */
	private static String testCoreService (Context context) {
		final PackageManager packageManager = context.getPackageManager();

		String errorMsg = "";

		// Test for CoreService in manifest.
		Intent intent = new Intent(context, CoreService.class);
		// MATCH_DEFAULT_ONLY limits the result to services declared in the manifest that resolve
		// for this explicit intent. An empty list means no service tag.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() < 1) {
			errorMsg += "#Missing service tag for CoreService.";
		} else {
			// Test for OpenUDID_service in manifest.
			Intent OpenUDID_intent = new Intent(context, OpenUDID_service.class);
			List<ResolveInfo> OpenUDID_resolveInfo = packageManager.queryIntentServices(OpenUDID_intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			if (OpenUDID_resolveInfo.size() < 1) {
				errorMsg += "#Missing service tag for OpenUDID_service.";
			}
		}

		return errorMsg;
	}
}
