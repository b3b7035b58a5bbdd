package com.dorvofen.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.exceptions.NoDataException;
import com.dorvofen.core.internal.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <strong>Public</strong> class to be implemented by the client side in order
 * to receive GCM results.
 * <p>
 * First the Application must be signed up for GCM and then registered for
 * Dorvofen Alerts to be able to receive push notifications and then get results
 * to the subclass implemented by the client side SDK.
 * </p>
 * 
 */
public abstract class PwAlertsIntentService extends GCMBaseIntentService {

	/**
	 * Basic constructor for any subclasses that are using the PwAlertsIntentService
	 */
	public PwAlertsIntentService() {
		super();
	}
	
	/**
	 * Method called on device registered. Register application for Dorvofen
	 * Alerts with the new token id.
	 * <p>
	 * This method will be called right after the application register on the
	 * GCM services and Dorvofen Alert will register with it too. So the data is
	 * posted to the server.
	 * </p>
	 */
	@Override
	protected final void onRegistered(Context context, String registrationId) {
		Utils.displayMessage(
				"com.dorvofen.core.BROADCAST_MESSAGE_ACTION",
				"com.dorvofen.core.BROADCAST_MESSAGE_KEY", 
				context, 
				"Register GCM Finished! RegisteredID is " + registrationId);
		
		// The token GCM just issued is passed on, so the registration body carries it instead of
		// reading it back from GCMRegistrar.
		setRegisterAlerts(context, registrationId, true);
	}

	/**
	 * Method called on device un-registered. Un-register application for
	 * Dorvofen Alerts.
	 */
	@Override
	protected final void onUnregistered(Context context, String registrationId) {
		Utils.displayMessage(
				"com.dorvofen.core.BROADCAST_MESSAGE_ACTION",
				"com.dorvofen.core.BROADCAST_MESSAGE_KEY", 
				context, 
				"Unregister Finished! RegisteredID is " + registrationId);
		
		// false selects the unregister path in setRegisterAlerts.
		setRegisterAlerts(context, registrationId, false);
    }
	
    /**
     * Method called when GCM reports an error. The pending register or
     * unregister call is notified of the failure and the reason is logged.
     */
    @Override
    protected void onError(Context context, String errorId) {
    	Utils.displayMessage(
				"com.dorvofen.core.BROADCAST_MESSAGE_ACTION",
				"com.dorvofen.core.BROADCAST_MESSAGE_KEY", 
				context, 
				"Error! ErrorID is " + errorId);
    	
    	// The stored start call tells which request this error answers, and a re-registration
    	// reports through onRegistered like a first registration. With no stored start call, the
    	// subclass is not notified.
    	String startCall = PwAlertsRegister.getStartCalls(context);
    	if (startCall != null && startCall.equals(PwAlertsRegister.STATE_REGISTER_GCM)) {
    		onRegistered(false, errorId);
    	} else if (startCall != null && startCall.equals(PwAlertsRegister.STATE_UNREGISTER_GCM)) {
    		onUnregistered(false, errorId);
    	} else if (startCall != null && startCall.equals(PwAlertsRegister.STATE_REREGISTER_GCM)) {
    		onRegistered(false, errorId);
    	}
    	
    	// These are GCM error codes. Any other code is only broadcast and not logged.
    	if (errorId.equals("SERVICE_NOT_AVAILABLE")) {
    		PwLog.e("DORVOFEN_ALERTS", "Cannot register Alerts, Internal server error. Please retry at another time.");
		} else if (errorId.equals("ACCOUNT_MISSING")) {
			PwLog.e("DORVOFEN_ALERTS", "Cannot register Alerts, Google Account is not setup.");
		} else if (errorId.equals("AUTHENTICATION_FAILED")) {
			PwLog.e("DORVOFEN_ALERTS", "Cannot register Alerts, Google account password is invalid. Retry is correct password.");
		} else if (errorId.equals("INVALID_SENDER")) {
			PwLog.e("DORVOFEN_ALERTS", "Cannot register Alerts, sender account is not recognized. Please validate your senderId.");
		} else if (errorId.equals("PHONE_REGISTRATION_ERROR")) {
			PwLog.e("DORVOFEN_ALERTS", "Cannot register Alerts, this phone doesn't currently support GCM.");
		} else if (errorId.equals("INVALID_PARAMETERS")) {
			PwLog.e("DORVOFEN_ALERTS", "Cannot register Alerts, this phone doesn't currently support GCM.");
		}
    }
	
	/**
	 * Called when a push message arrives. The Bundle must match the expected
	 * Dorvofen SDK provided PwAlertExtra structure
	 * 
	 * The Data passed via the SDK's PwAlertExtra structure will contain pid key
	 * inside the bundle. After api calls has been made to dorvofen server to
	 * retrieve pid data, then data will be sent to client via
	 * onMessageAlerts().
	 * 
	 * onMessageAlertsError() will be called when an exception has occurred. 
	 * 
	 * @param context Android context object
	 * @param intent Android intent that contains payload for this intent
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// getAlertsExtras returns null only when the intent carries no extras bundle.
		PwAlertExtras alertsExtras = getAlertsExtras(extras);

		if (alertsExtras == null) {
			PwLog.d("DORVOFEN_ALERTS", "Incoming alert's data is not recognized.");
		} else {
			String pid = alertsExtras.getDataPID();
			// Fetch failures and any exception thrown by onMessageAlerts itself both go to
			// onMessageAlertsError.
			try {
				JSONObject data = getAlertsData(context, pid);
				onMessageAlerts(context, alertsExtras, data);
			} catch (IOException e) {
				e.printStackTrace();
				onMessageAlertsError(context, alertsExtras, e);
			} catch (Exception e) {
				e.printStackTrace();
				onMessageAlertsError(context, alertsExtras, e);
			}
		}
	}
	
	/**
	 * Method that returns the data extras received in each push notification.
	 * 
	 * @param context android context
	 * @param pid The push identifier used to contact the server to get the
	 *            extras payload.
	 * @return
	 * 
	 * @throws IOException if there is an issue communicating with the network.
	 * @throws NoDataException if there is no data from the server after the process
	 */
	public JSONObject getAlertsData(Context context, String pid) throws IOException, NoDataException {
		// read JSON data from server
		JSONObject jdata = null;
		// A null pid becomes empty so the url still builds, ending in "/events/.json".
		pid = (pid == null) ? "" : pid;
		AlertsManager manager = new AlertsManager(context);
		String url = manager.getAlertsExtraDataUrl(pid);
		if (url != null) {
			jdata = manager.getAlertsExtras(url);
		}
		// A missing S3 url, an empty response and a body that is not JSON all surface as
		// NoDataException.
		if (jdata == null) {
			throw new NoDataException("Either extra's pid is not found or url is wrong");
		}

		return jdata;
	}
	
	/**
	 * Method called with bundle data received in the GCM message.
	 * <p>
	 * Bundle must match the expected data structure defined by Dorvofen Alerts.
	 * In case of success a {@link PwAlertExtras} object is returned.
	 * 
	 * @return {@link PwAlertExtras} instance
	 */
	private PwAlertExtras getAlertsExtras(Bundle bundle) {
		PwAlertExtras alertExtras = null;
		
		if (bundle != null) {
			PwLog.d("DORVOFEN_ALERTS", "Alerts header info:\n" + Utils.printBundle(bundle));
			
			alertExtras = new PwAlertExtras();
			alertExtras.parseExtra(bundle);
		} else {
			PwLog.d("DORVOFEN_ALERTS", "Alerts header info:\n bundle is null");
		}
		
		return alertExtras;
	}
	
	/**
	 * Registers or unregisters the device with Dorvofen Alerts, broadcasts the
	 * result message and notifies the subclass unless a re-registration is in
	 * progress.
	 * 
	 * callingReq is the flag that tells Registration and Unregistration
	 * apart, if true then it is Register, otherwise it is Unregister.
	 */
	private void setRegisterAlerts(Context context, String registrationId, boolean callingReq) {
		String finalErrMsg = null;
		String call = callingReq ? "register" : "unregister";
		boolean success = true;
		// Read before the request is sent, so the callback decision below uses the start call that
		// was stored when this event arrived.
		String startCall = PwAlertsRegister.getStartCalls(context);

		try {
			PwAlertsRegister.setRegisterAlerts(context, registrationId, callingReq);

			finalErrMsg = "Successfully " + call + "ed Dorvofen Alerts.";
			
			try {
				// After a successful request on a fresh install, the stored subscription list is
				// reset to empty. If that fails it is only logged, and the request still counts as
				// a success.
				if (PwAlertsModule.getInstance().getCoreSession().isFreshInstall()) {
					ArrayList<PwSubscription> list = new ArrayList<PwSubscription>();
					PwAlertsSubscriptions.saveSubscriptions(context, list);
				}
			} catch (IOException e) {
				PwLog.e("GCMBaseIntentService", "Failed to reset subscription list! ");
			}
		} catch (IOException e) {
			finalErrMsg = "Failed to " + call + " Dorvofen Alerts.";
			e.printStackTrace();
			success = false;
		} catch (EncryptionException e) {
			finalErrMsg = "Failed to " + call + " Dorvofen Alerts.";
			e.printStackTrace();
			success = false;
		} catch (Exception e) {
			finalErrMsg = "Failed to " + call + " Dorvofen Alerts.";
			e.printStackTrace();
			success = false;
		}
		
        Utils.displayMessage(
        		"com.dorvofen.core.BROADCAST_MESSAGE_ACTION",
        		"com.dorvofen.core.BROADCAST_MESSAGE_KEY", 
        		context, finalErrMsg);
		// During a re-registration, or with no stored start call, the subclass is not notified and
		// the stored start call is kept.
		if (startCall != null && !startCall.equals(PwAlertsRegister.STATE_REREGISTER_GCM)) {
			if (callingReq) {
				onRegistered(success, success ? null : finalErrMsg);
			} else {
				onUnregistered(success, success ? null : finalErrMsg);
			}
			
			// The start call is cleared only on success, so after a failure it stays stored.
			if(success)
				PwAlertsRegister.clearSharedPrefsStartCalls(context);
		}
	}
	
	/**
	 * This abstract method needs to be implemented. This method will be called
	 * back upon GCM registration message being receives from the GCM server.
	 * This will allow the developer to add a method that will be called and a
	 * failed call from either issue with ether GCM or Dorvofen push service.
	 * This subclass is located under the client side SDK. 
	 * 
	 * @param isSuccess true if the registration succeeded.
	 * @param message error message is null if succeeded otherwise contains the error string/message
	 */
	public abstract void onRegistered(boolean isSuccess, String message);

	/**
	 * This abstract method needs to be implemented. This method will be called
	 * back upon GCM unregistration message being receives from the GCM server.
	 * This will allow the developer to add a method that will be called and a
	 * failed call from either issue with ether GCM or Dorvofen push service.
	 * This subclass is located under the client side SDK. 
	 * 
	 * @param isSuccess true if the unregistration succeeded.
	 * @param message error message is null if succeeded otherwise contains an error string/message
	 */
	public abstract void onUnregistered(boolean isSuccess, String message);

	/**
	 * This abstract method will be called when an incoming alert and its data
	 * have been received. This method must be handled by the client application
	 * developer
	 * 
	 * @param context
	 *            context of NotificationService
	 * @param extra
	 *            message from server that includes headers and pid. Use this
	 *            data to call for data via REST API.
	 * @param serverData
	 *            json object fetched from the server for the alert's pid
	 */
	public abstract void onMessageAlerts(Context context, PwAlertExtras extra, JSONObject serverData);

	/**
	 * This method will be called when fetching the data of an incoming alert
	 * fails
	 * 
	 * @param context
	 *            context of NotificationService
	 * @param extra
	 *            message from server that includes headers and pid. Use this
	 *            data to call for data via REST API.
	 * @param e
	 *            exception that leads to this error
	 */
	public abstract void onMessageAlertsError(Context context, PwAlertExtras extra,
			Exception e);

}
