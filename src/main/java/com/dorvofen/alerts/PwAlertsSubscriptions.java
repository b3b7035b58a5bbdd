package com.dorvofen.alerts;

import android.content.Context;

import com.dorvofen.alerts.models.PwSubscription;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.exceptions.EncryptionException;
import com.dorvofen.core.internal.ServerUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles all Alert Subscription related actions.
 * 
 */
public final class PwAlertsSubscriptions {
	protected static final String PREFS_ALERTS_SUBSCRIPTION = "com.dorvofen.alerts.subscription";
	protected static final String PREFS_ALERTS_SUBSCRIPTION_KEY = "com.dorvofen.alerts.subscription.key";
	protected static final String PREFS_ALERTS_SUBSCRIPTION_DELIMITER = ",";
	
	private static final String TAG = "PwAlertsSubscriptions";
	
	private static final String KEY_SUBSCRIPTION_GROUPS = "subscriptionGroups";
	private static final String KEY_SUBSCRIPTION_NAME = "name";
	private static final String KEY_SUBSCRIPTION_ID = "id";
	
	/**
	 * Retrieves the subscription groups from the Alerts server.
	 * 
	 * @param context The context of your application.
	 * @return The list of subscription groups, or null if the response could not be read.
	 * @throws IOException 
	 */
	public static ArrayList<PwSubscription> getSubscriptionGroups(final Context context) throws IOException {
		ArrayList<PwSubscription> subs = new ArrayList<PwSubscription>();
		AlertsManager manager = new AlertsManager(context);
		// Setup request. 
		final String subscriptionUrl = manager.getSubscriptionsGroupUrl();
		String responseJSONSubscriptions = ServerUtilities.get(subscriptionUrl);
		JSONObject subscriptionGroupObject = null;
		if (responseJSONSubscriptions != null) {
			try {
				subscriptionGroupObject = new JSONObject(responseJSONSubscriptions);
			} catch (JSONException jex) {
				// Intentionally left empty
			}
		}
		if ((subscriptionGroupObject != null) && subscriptionGroupObject.has(KEY_SUBSCRIPTION_GROUPS)){
			try {
				JSONArray subscriptionGroupListArray = subscriptionGroupObject.getJSONArray(KEY_SUBSCRIPTION_GROUPS);
				for (int i=0; i<subscriptionGroupListArray.length(); i++) {
					PwSubscription sub = new PwSubscription();
					JSONObject subItem = subscriptionGroupListArray.getJSONObject(i);
					// Fields absent from an item are left unset rather than failing, so an item
					// may have a null id or name.
					if (subItem.has(KEY_SUBSCRIPTION_ID)) {
						sub.setId(subItem.getString(KEY_SUBSCRIPTION_ID));
					}
					if (subItem.has(KEY_SUBSCRIPTION_NAME)) {
						sub.setName(subItem.getString(KEY_SUBSCRIPTION_NAME));
					}
					PwLog.d(TAG, "Debug item name="+sub.getName()+" id="+sub.getId());
					subs.add(sub);
				}
				// Returned only when every item parses; one bad item drops the whole list and null
				// is returned.
				return subs;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Saves a list of subscriptions to Alert's backend Server. The ids of all subscribed
	 * items in the list are sent; items that are not subscribed are left out.
	 * 
	 * @param context The context of your application.
	 * @param subscriptions The list of subscriptions to save.
	 * @throws IOException 
	 */
	public static void saveSubscriptions(final Context context, List<PwSubscription> subscriptions) throws IOException {
		if (subscriptions != null) {		
			JSONArray subscribedArray = convertSubscriptionListToJSONArray(subscriptions);
			// This guard never fires, because the converter always returns an array. An empty list
			// sends an empty array, which unsubscribes from everything.
			if (subscribedArray == null) {
				subscribedArray = new JSONArray();
			}
			
			AlertsManager manager = new AlertsManager(context);
			final String url = manager.getSubscribedListUrl();
			final String body = manager.getSubscribedListBody(subscribedArray); 
	
			try {
				ServerUtilities.post(url, body, false);
			} catch (EncryptionException e) {
				PwLog.e(TAG, "Error ecrypting subscriptions");
			}
		} else {
			PwLog.d(TAG, "Cannot save. Subscription list is null");
		}
	}
	
	private static JSONArray convertSubscriptionListToJSONArray(List<PwSubscription> subscriptions) {
		JSONArray subscribedArray = new JSONArray();
		if (subscriptions != null) {
			
			for (PwSubscription subscription : subscriptions) {
				// Only the ids of subscribed items are sent. Unsubscribed items are omitted rather
				// than sent as false, so the server receives the full chosen set.
				if (subscription.isSubscribed()) {
					subscribedArray.put(subscription.getId());
				}
			}
			
			PwLog.d(TAG, "Debug convert: "+subscribedArray.toString());
		}
		return subscribedArray;
	}
}
