/*
 * Keeps one process-wide manager, created by initialize. register uses it to download the
 * configuration on a new thread, store it in configJSON, and compare the installed versionCode
 * with build numbers read through ServerJsonManager. Below the minimum build, a dialog offers only
 * an upgrade button. Below the newest build, an update dialog also offers Later, which stores the
 * current time and holds the dialog back until getUpgradeDaysToRemind days have passed. Both
 * dialogs open the store URL from ServerJsonManager.
 */
package com.dorvofen.praisecore.configmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;

import com.dorvofen.praisecore.common.PhunLog;
import com.dorvofen.praisecore.common.utilities.JSONHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the PRAISE server configuration and checks the app's build against it: below the
 * minimum build it asks for an upgrade, below the newest build it offers an update.
 */
public class PRAISEConfigManager {

	private static final String preferencesName = "PRAISEConfigManager";
	private static final String laterTimeKey = "updateLaterTime";
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms. It is kept long so that days * dayMillis in
	 * checkVersion is computed in long arithmetic.
	 */
	private static final long dayMillis = 24L * 60 * 60 * 1000;

	private static PRAISEConfigManager configManager;

	private final Context context;
	private final String configUrl;
	/**
	 * volatile because it is written on the main thread inside register's callback and can be read
	 * through the public getters. It is null until the first successful register.
	 */
	private volatile JSONObject configJSON;

	private PRAISEConfigManager(Context context, String configUrl) {
		this.context = context;
		this.configUrl = configUrl;
	}

	// Call once from the Application, before any register.
	public static void initialize(Context context, String configUrl) {
		// A second call replaces the manager and drops its configJSON. Storing the application
		// context keeps the manager from holding an Activity.
		configManager = new PRAISEConfigManager(context.getApplicationContext(), configUrl);
	}

	// Null until initialize has been called.
	public static PRAISEConfigManager getConfigManager() {
		return configManager;
	}

	/**
	 * Fetches the configuration off the main thread; the listener hears of the result on the
	 * main thread, and the update or upgrade dialog shows over the activity when one is due.
	 */
	public static void register(final Activity activity, final PRAISEConfigManagerListener listener) {
		// A null listener is rejected at once because every outcome, including a missing manager,
		// is reported through it.
		if (listener == null) {
			throw new IllegalArgumentException(UpdateDialogStrings.errorListenerNull);
		}
		// The static field is read once, so the thread keeps using the manager that was current at
		// this call even if initialize runs again.
		final PRAISEConfigManager manager = configManager;
		if (manager == null) {
			listener.onRegisterFailure(UpdateDialogStrings.errorNotInitialized);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null when the download or the JSON parse fails. Both failures are only
				// logged here and reach the listener as errorRegisterFailed.
				JSONObject json = null;
				try {
					json = new JSONObject(manager.fetch());
				} catch (IOException e) {
					PhunLog.d("PRAISE_CORE", "PRAISEConfigManager[register] exception:" + e.toString());
				} catch (JSONException e) {
					PhunLog.d("PRAISE_CORE", "PRAISEConfigManager[register] exception:" + e.toString());
				}
				final JSONObject config = json;
				// The dialogs need the main thread, and so does the listener's contract.
				// configJSON is set before onRegisterSuccess so the listener can read it, and
				// checkVersion runs last.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (config == null) {
							listener.onRegisterFailure(UpdateDialogStrings.errorRegisterFailed);
							return;
						}
						manager.configJSON = config;
						listener.onRegisterSuccess();
						manager.checkVersion(activity);
					}
				});
			}
		}).start();
	}

	public JSONObject getConfigJSON() {
		return configJSON;
	}

	// The configuration's encryptionKey, null when absent.
	public String getEncryptionKey() {
		return JSONHelper.getString(configJSON, "encryptionKey", null);
	}

	private String fetch() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
		try {
			// Any status of 400 or more becomes an IOException, which register reports as a
			// failure. The body is read only for lower statuses.
			if (connection.getResponseCode() >= 400) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + configUrl);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			// The bytes are collected first and decoded once, so a UTF-8 character split across
			// two 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	private void checkVersion(Activity activity) {
		int versionCode;
		try {
			// If the package info cannot be found, no dialog is shown.
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			PhunLog.d("PRAISE_CORE", "PRAISEConfigManager[checkVersion] exception:" + e.toString());
			return;
		}
		ServerJsonManager serverJson = new ServerJsonManager();
		Integer minimumBuild = serverJson.getFeedbackMinimumBuildNumber();
		Integer newestBuild = serverJson.getVersionsBuildNumber();
		// The minimum build wins. With minimum 10, newest 12 and versionCode 9, the upgrade dialog
		// shows. With versionCode 11, only the update check runs. A null build number skips its
		// own check.
		if (minimumBuild != null && versionCode < minimumBuild) {
			showUpgradeDialog(activity, serverJson);
		} else if (newestBuild != null && versionCode < newestBuild) {
			SharedPreferences preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
			long later = preferences.getLong(laterTimeKey, 0);
			// Shows when Later was never pressed, or when enough time has passed since. With 3
			// reminder days, a Later pressed 2 days ago gives 172,800,000 ms, which is below
			// 259,200,000, so nothing shows.
			if (!preferences.contains(laterTimeKey)
					|| System.currentTimeMillis() - later >= serverJson.getUpgradeDaysToRemind() * dayMillis) {
				showUpdateDialog(activity, serverJson);
			}
		}
	}

	private void showUpgradeDialog(final Activity activity, final ServerJsonManager serverJson) {
		// Fills UpdateDialogStrings' static texts before the builder reads them.
		UpdateDialogStrings.loadLocalizedStrings();
		// Unlike the update dialog, this one offers no Later button and stores no time.
		new AlertDialog.Builder(activity)
				.setTitle(UpdateDialogStrings.updateTitle)
				.setMessage(withAppName(UpdateDialogStrings.upgradeMessage, serverJson))
				.setPositiveButton(UpdateDialogStrings.upgradeButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStore(activity, serverJson);
					}
				})
				.show();
	}

	private void showUpdateDialog(final Activity activity, final ServerJsonManager serverJson) {
		UpdateDialogStrings.loadLocalizedStrings();
		new AlertDialog.Builder(activity)
				.setTitle(UpdateDialogStrings.updateTitle)
				.setMessage(withAppName(UpdateDialogStrings.updateMessage, serverJson))
				.setPositiveButton(UpdateDialogStrings.updateButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openStore(activity, serverJson);
					}
				})
				.setNegativeButton(UpdateDialogStrings.laterButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// checkVersion measures the reminder interval from this stored time.
						context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit()
								.putLong(laterTimeKey, System.currentTimeMillis()).apply();
					}
				})
				.show();
	}

	/**
	 * Replaces every occurrence of appNamePlaceholder with the server's app name, or with appNoun
	 * when the configuration has none.
	 */
	private String withAppName(String message, ServerJsonManager serverJson) {
		String appName = serverJson.getInformationAppName();
		if (appName == null) {
			appName = UpdateDialogStrings.appNoun;
		}
		return message.replace(UpdateDialogStrings.appNamePlaceholder, appName);
	}

	private void openStore(Activity activity, ServerJsonManager serverJson) {
		// Lets the system choose which app handles the store URL.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serverJson.getInformationStoreUrl())));
	}
}
