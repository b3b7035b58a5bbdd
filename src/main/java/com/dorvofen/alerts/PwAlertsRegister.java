package com.dorvofen.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvofen.alerts.internal.AlertsFactory;
import com.dorvofen.alerts.internal.GCMRegister;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.internal.CoreServiceManager;
import com.dorvofen.core.internal.CoreServiceTask;
import com.dorvofen.core.internal.ServerUtilities;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles registering with the Dorvofen Alerts system.
 * 
 */
public final class PwAlertsRegister {
	protected final static String PREFS_ALERTS_REGISTER = "com.dorvofen.alerts.register";
	private final static String PREFS_ALERTS_REGISTER_GCM_TOKEN = "com.dorvofen.alerts.register.gcm_token";
	/** After a POST to Register with App server is a success, we store whether the device is registered. **/
	private final static String PREFS_ALERTS_IS_REGISTERED = "com.dorvofen.alerts.register.is_registered";
	// After a success registering the very first time to Dorvofen Application server, we set preference to true.
	private final static String PREFS_ALERTS_REGISTER_FIRST_INSTALL = "com.dorvofen.alerts.register.registered_first_install";
	private final static String TAG = "PwAlertsRegister";
	
	/** If start call fails for whatever reason, we set a preference to know where to start the process again. **/
	protected final static String PREFS_ALERTS_REGISTER_START_CALL = "com.dorvofen.alerts.register.start_call";
	/**
	 * Each GCM state is the first half of a two-step operation; setRegisterAlerts moves it to the
	 * matching non-GCM state before posting to the Alerts server.
	 */
	protected final static String STATE_REGISTER_GCM = "com.dorvofen.alerts.register.STATE_REGISTER_GCM";
	protected final static String STATE_REGISTER = "com.dorvofen.alerts.register.STATE_REGISTER";
	protected final static String STATE_REREGISTER_GCM = "com.dorvofen.alerts.register.STATE_REREGISTER_GCM";
	protected final static String STATE_REREGISTER = "com.dorvofen.alerts.register.STATE_REREGISTER";
	protected final static String STATE_UNREGISTER_GCM = "com.dorvofen.alerts.register.STATE_UNREGISTER_GCM";
	protected final static String STATE_UNREGISTER = "com.dorvofen.alerts.register.STATE_UNREGISTER";
	
	
	/**
	 * Registers your application for push notifications and with the Alerts product.
	 * 
	 * @param context The context of your application.
	 */
	public static void register(final Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}

		Context ctx = context.getApplicationContext();

		// Registered means both the stored flag and a live GCM registration; either one missing
		// sends the device through the full GCM-first flow again.
		boolean hasRegistered = hasRegistered(ctx);
		if (!hasRegistered) {
			PwLog.d(TAG, "Attempting to register Alerts.");
			// The state is written before the GCM call so that, if the app dies or the request
			// fails, applicationLaunch finds STATE_REGISTER_GCM and calls register again.
			saveToSharedPrefsStartCalls(ctx, STATE_REGISTER_GCM);
			registerGCM(ctx);
		} else {
			PwLog.d(TAG, "Alerts has been registered");
	        Utils.displayMessage("com.dorvofen.core.BROADCAST_MESSAGE_ACTION", "com.dorvofen.core.BROADCAST_MESSAGE_KEY", ctx, "Registered Alert Service already.");
		}
	}
	
	/**
	 * Returns a boolean value indicating whether or not you have registered the application through {@link #register(Context)} using Alerts.
	 * 
	 * @param context The context of your application.
	 * @return boolean value indicating whether or not you have registered the application. 
	 */
	public static boolean hasRegistered(final Context context) {
		boolean hasRegistered = false;

		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}

		Context ctx = context.getApplicationContext();
		SharedPreferences shared = Utils.getSharedPreferences(ctx, PREFS_ALERTS_REGISTER);
		boolean registered = shared.getBoolean(PREFS_ALERTS_IS_REGISTERED, false);

		// Are we registered with GCM? and Dorvofen application server?
		if (registered && hasRegisteredGCM(ctx)) {
			hasRegistered = true;
		}
		return hasRegistered;
	}
	
	/**
	 * The pid is cached before the task is queued, so the analytics task can read it once it runs.
	 */
	public static void sendPositiveClick(final Context context, final String pid) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}
		PwLog.i("DORVOFEN_ALERTS", "PwAlertsRegister: sendPositiveClick");
		AlertsManager.cachePid(context, pid);
		PwLog.i("DORVOFEN_ALERTS", "PwAlertsRegister: sendPositiveClick: cached pid.");
		CoreServiceTask task = new CoreServiceTask("com.dorvofen.core.internal.CoreServiceTask.ACTION_THREAD_LOCATION", "com.dorvofen.alerts.analytics", null);
		CoreServiceManager.createCoreServiceManager(context).addTask(task, false);
	}
	
	/**
	 * Unregisters your application for push notifications and for Alert GCM services.
	 * @param context The context of your application.
	 */
	public static void unregister(final Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be a null");
		}

		Context ctx = context.getApplicationContext();
		// With no GCM registration there is nothing to undo, so no start call is stored and the
		// Alerts server is not contacted.
		boolean hasRegisteredGCM = hasRegisteredGCM(ctx);
		if (hasRegisteredGCM) {
			saveToSharedPrefsStartCalls(ctx, STATE_UNREGISTER_GCM);
			gcmUnregister(ctx);
		}
	}
	
	/**
	 * Performs registration or re-registration on applicationLaunch based on
	 * the preference {@link #PREFS_ALERTS_REGISTER_FIRST_INSTALL}. For first install,
	 * it will register the device, followed by registering with Alerts. Otherwise a
	 * previously failed call stored in {@link #PREFS_ALERTS_REGISTER_START_CALL} is retried.
	 * @param context The context of your application.
	 */
	protected static void applicationLaunch(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		final String failCall = sp.getString(PREFS_ALERTS_REGISTER_START_CALL, null);
		final String token = sp.getString(PREFS_ALERTS_REGISTER_GCM_TOKEN, null);
		boolean hasRegisteredOnFirstLaunch = sp.getBoolean(PREFS_ALERTS_REGISTER_FIRST_INSTALL, false);

		// Read before any branch runs, so the update check uses the state from before this
		// launch's own register or reregister calls.
		boolean hasRegistered = hasRegistered(context);
		
		// Until the first successful post to the Alerts server sets this flag, every launch
		// restarts a full registration and any stored failed call is ignored.
		if (!hasRegisteredOnFirstLaunch) {
			register(context);
		} else if (PwAlertsModule.getInstance().getCoreSession().isAppHasUpdated() &&
				hasRegistered) {
			// Alerts reregister only when the app has been updated
			reRegisterAlerts(context);
		} else if (failCall != null) {
			// GCM steps are retried by calling the public entry point again, while Alerts steps
			// reuse the stored token on a background thread, because setRegisterAlerts performs
			// network I/O.
			if (failCall.equals(STATE_REGISTER_GCM)) {
				register(context);
			} else if (failCall.equals(STATE_REGISTER)) {
				new Thread(){
					public void run() {
						try {
							setRegisterAlerts(context, token, true);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (EncryptionException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
		
			} else if (failCall.equals(STATE_UNREGISTER_GCM)) {
				unregister(context);
			} else if (failCall.equals(STATE_UNREGISTER)) {
				new Thread(){
					public void run() {
						try {
							setRegisterAlerts(context, token, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (EncryptionException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else if (failCall.equals(STATE_REREGISTER_GCM)) {
				reRegisterAlerts(context);
			} else if (failCall.equals(STATE_REREGISTER)) {
				new Thread(){
					public void run() {
						try {
							setRegisterAlerts(context, token, false);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (EncryptionException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
	}
	
	/**
	 * @return A string value of what call was started when reaching any of the methods responsible
	 * with start call calling
	 */
	protected static String getStartCalls(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		return sp.getString(PREFS_ALERTS_REGISTER_START_CALL, null);
	} 

	/**
	 * Checks whether the device is registered with Google Cloud Messaging (GCM).
	 * @param context The context of your application.
	 * @return True if the device is registered with GCM and false if not.
	 */
	protected static boolean hasRegisteredGCM(Context context) {
		return gcmIsRegistered(context.getApplicationContext());
	}
	
	/**
	 * Advances the stored start call from its GCM step to its Alerts step and POSTs the
	 * registration body for Registering/Deregistering Alerts. Nothing is done when no start
	 * call is stored. The stored start call lets this method be retried later if it fails.
	 * 
	 * On success, the first install flag is set and the registered state is stored.
	 * @param context The context of your application.
	 * @param token The GCM token of the device.
	 * @param register if true, registers the device with Alerts; if false, deregisters it.
	 * @throws Exception 
	 * @throws EncryptionException 
	 * @throws IOException 
	 */
	protected static void setRegisterAlerts(Context context, String token, boolean register) throws IOException, EncryptionException, Exception {
		Context ctx = context.getApplicationContext();
		AlertsManager manager = new AlertsManager(context);
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		
		// The stored state picks the next step. With no start call, the method does nothing at
		// all: no token is saved and nothing is posted.
		final String state = sp.getString(PREFS_ALERTS_REGISTER_START_CALL, null);

		String startCall = null;
		if (state != null) {
			if (state.equals(STATE_REGISTER_GCM)) {
				saveToSharedPrefsStartCalls(context, STATE_REGISTER);
				startCall = STATE_REGISTER;
			} else if (state.equals(STATE_UNREGISTER_GCM)) {
				saveToSharedPrefsStartCalls(context, STATE_UNREGISTER);
				startCall = STATE_UNREGISTER;
			} else if (state.equals(STATE_REREGISTER_GCM)) {
				saveToSharedPrefsStartCalls(context, STATE_REREGISTER);
				startCall = STATE_REREGISTER;
			} else if (state.equals(STATE_REREGISTER)) {
				// a failed reregister step being retried
				startCall = STATE_REREGISTER;
			} else {
				new Exception("Registration state cannot be null.");
			}
				
			// The token is saved before the post, so a failed post can be retried at the next
			// launch with the same token.
			saveToSharedPrefsGCMToken(context, token);

			final String registerUrl = manager.getRegistrationUrl();
			final String registerBody = manager.getRegistrationBody(token, register);
			
			try {
				ServerUtilities.post(registerUrl, registerBody, false);
				// A reregister first deregisters and then runs a full register(), which stores
				// STATE_REGISTER_GCM and asks GCM for a fresh token.
				if ((startCall != null) && startCall.equals(STATE_REREGISTER) && !register) {
					register(context);
				}
				// Reached only after the post succeeds. The start call is not cleared here, so a
				// later launch that falls through to the failed-call branch may run this step
				// again.
				saveToSharedPrefsRegisterOnFirstInstall(ctx);
				saveToSharedPrefsIsRegistered(ctx, register);
			} catch (Exception e) {
				PwLog.e(TAG, "Error trying to register");
				// Rethrown after logging so the caller's retry thread sees the failure; the stored
				// start call is left as the Alerts step.
				throw e;
			}
		}

	}
	
	/**
	 * Sets preference - {@link #PREFS_ALERTS_REGISTER_START_CALL} to null.
	 * This method would usually be called after an event of a successful API to clear the value that was called.
	 * @param context The context of your application.
	 */
	protected static void clearSharedPrefsStartCalls(Context context) {
		// Writing null through the editor removes the key, so getStartCalls returns null
		// afterwards.
		SharedPreferences sp = Utils.getSharedPreferences(context.getApplicationContext(), PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREFS_ALERTS_REGISTER_START_CALL, null);
		editor.commit();
	}
	
	/**
	 * Fetches the GCM sender id from the Alerts settings on a background thread
	 * and registers the device with GCM using it.
	 * 
	 * @param context The context of your application.
	 */
	private static void registerGCM(Context context) {
		// Runs off the calling thread because it performs a network GET. A JSON or I/O failure is
		// only printed, which leaves STATE_REGISTER_GCM stored for the next launch.
		new Thread(){
			public void run() {
				AlertsManager manager = new AlertsManager(context);
				final String url = manager.getGCMSettingsUrl();
				try {
					String responseGCMJSON = ServerUtilities.get(url);
					JSONObject gcmObject = new JSONObject(responseGCMJSON);
					// The settings response must hold alerts.senderId; a response without it ends
					// in a JSONException and GCM registration is skipped.
					JSONObject gcmAlerts = gcmObject.getJSONObject("alerts");
					final String senderId = gcmAlerts.getString("senderId");
					gcmRegister(context, senderId);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Reregistration starts by unregistering GCM, and the stored state marks which flow the later
	 * Alerts step belongs to.
	 */
	private static void reRegisterAlerts(Context context) {
		saveToSharedPrefsStartCalls(context, STATE_REREGISTER_GCM);
		gcmUnregister(context);
	}
	
	/**
	 * Sets a boolean value of True to shared prefs - PREFS_ALERTS_REGISTER_FIRST_INSTALL.
	 * 
	 * @param context The context of your application.
	 */
	private static void saveToSharedPrefsRegisterOnFirstInstall(Context context) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREFS_ALERTS_REGISTER_FIRST_INSTALL, true);
		editor.commit();
	}
	
	private static void saveToSharedPrefsIsRegistered(Context context, boolean type) {
		SharedPreferences sp = Utils.getSharedPreferences(context.getApplicationContext(), PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PREFS_ALERTS_IS_REGISTERED, type);
		editor.commit();
	}
	
	private static void saveToSharedPrefsStartCalls(Context context, String type) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREFS_ALERTS_REGISTER_START_CALL, type);
		editor.commit();
	}
	
	private static void saveToSharedPrefsGCMToken(Context context, String token) {
		SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_ALERTS_REGISTER);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PREFS_ALERTS_REGISTER_GCM_TOKEN, token);
		editor.commit();
	}
	
	private static boolean gcmIsRegistered(Context context) {
		// A fresh GCMRegister is made from the factory on every call, and each one receives the
		// application context.
		GCMRegister gcmRegister = AlertsFactory.getInstance().createGCMRegister(context.getApplicationContext());
		return gcmRegister.isRegister(context.getApplicationContext());
	}
	
	private static void gcmRegister(final Context context, final String senderId) {
		GCMRegister gcmRegister = AlertsFactory.getInstance().createGCMRegister(context.getApplicationContext());
		gcmRegister.register(context.getApplicationContext(), senderId);
	}
	
	private static void gcmUnregister(Context context) {
		GCMRegister gcmRegister = AlertsFactory.getInstance().createGCMRegister(context.getApplicationContext());
		gcmRegister.unregister(context.getApplicationContext());
	}
}
