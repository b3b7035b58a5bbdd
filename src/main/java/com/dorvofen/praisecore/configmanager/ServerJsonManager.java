/*
 * Reads single settings out of the configuration JSON held by the PRAISEConfigManager singleton,
 * fetching that JSON again through getConfigJson on every call instead of caching it. Each getter
 * checks that the JSON is not null, then calls getConfigJson again and walks a fixed chain of keys
 * to one value. A JSONException from a missing key is logged through PhunLog and swallowed, so the
 * caller gets the getter's starting value instead: null for most getters, an empty string for the
 * store URL and 0 for the reminder days.
 */
package com.dorvofen.praisecore.configmanager;

import com.dorvofen.praisecore.common.PhunLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains the named server api's response configuration key that manage
 * configuration json.
 */
public class ServerJsonManager {

	// Versions
	public static final String versionKey = "version";
	public static final String buildKey = "build";

	// Get the configuration Json
	public JSONObject getConfigJson() {
		// Stays null when PRAISEConfigManager has no instance, and every getter below treats that
		// null as no configuration.
		JSONObject configJson = null;
		if (PRAISEConfigManager.getConfigManager() != null) {
			configJson = PRAISEConfigManager.getConfigManager().getConfigJSON();
		}
		return configJson;
	}

	// Ad Networks getter
	public JSONArray getAdNetworkRations() {
		JSONArray ration = null;
		try {
			if (getConfigJson() != null) {
				// Walks adNetworks, versions, advanced and rations to the array under default; a
				// missing object at any level throws, and the result stays null.
				ration = getConfigJson().getJSONObject("adNetworks")
						.getJSONObject("versions").getJSONObject("advanced")
						.getJSONObject("rations").getJSONArray("default");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getAdNetworksRations] exception:"
					+ e.toString());
		}
		return ration;
	}

	// Feedback getters
	public String getFeedbackRequireUpgrades() {
		String requireUpgrade = null;
		try {
			if (getConfigJson() != null) {
				// Returns null when there is no configuration, and also when the feedback object
				// or the key is absent.
				requireUpgrade = getConfigJson().getJSONObject("feedback")
						.getString("requireUpgrades");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", 
					"ServerJsonManager[getFeedbackAlertRequireUpgrades] exception:"
							+ e.toString());
		}
		return requireUpgrade;
	}

	public String getFeedbackForceUpgrade() {
		String forceUpgrade = null;
		try {
			if (getConfigJson() != null) {
				forceUpgrade = getConfigJson().getJSONObject("feedback")
						.getString("forceUpgrade");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", 
					"ServerJsonManager[getFeedbackAlertForceUpgrades] exception:"
							+ e.toString());
		}
		return forceUpgrade;

	}

	public int getUpgradeDaysToRemind() {

		// 0 is returned both with no configuration and when the key cannot be read, so callers
		// cannot tell either case from a configured value of 0.
		int daystoRemind = 0;

		try {
			if (getConfigJson() != null) {
				daystoRemind = getConfigJson().getJSONObject("feedback").getInt(
						"upgradeDaysToRemindUser");

			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[upgradeDaysToRemindUser] exception:"
					+ e.toString());
		}
		return daystoRemind;

	}

	public Integer getFeedbackMinimumBuildNumber() {
		Integer feedbackMinBuild = null;
		try {
			if (getConfigJson() != null) {
				// getInt gives a primitive that is boxed here, so null means no configuration or
				// an unreadable key, never a build number.
				feedbackMinBuild = getConfigJson().getJSONObject("feedback")
						.getInt("minimumVersionBuildNumber");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getFeedbackVersionsMinimumNumber] exception:"
					+ e.toString());
		}
		return feedbackMinBuild;

	}

	// Information Getter
	public String getInformationAppName() {
		String informationAppName = null;

		try {
			if (getConfigJson() != null) {
				informationAppName = getConfigJson()
						.getJSONObject("information").getString("name");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getInformationAppName] exception:"
					+ e.toString());
		}
		return informationAppName;
	}

	public String getInformationStoreUrl() {
		// Starts as an empty string rather than null, so a failed lookup returns "" and callers of
		// this getter get no null.
		String informationStoreUrl = "";
		try {
			if (getConfigJson() != null) {
				informationStoreUrl = getConfigJson()
						.getJSONObject("information").getString("storeUrl");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getInformationStoreUrl] exception:"
					+ e.toString());
		}
		return informationStoreUrl;
	}

	// Server Getter
	public String getServicesConfigurationServerUrl() {
		String serverConfigurationUrl = null;
		try {
			if (getConfigJson() != null) {
				serverConfigurationUrl = getConfigJson()
						.getJSONObject("services")
						.getString("configurationServer");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE",  "ServerJsonManager[getServicesConfigurationServerUrl] exception:"
							+ e.toString());
		}
		return serverConfigurationUrl;
	}

	public String getServicesConfigurationCacheUrl() {
		String serverConfigurationCacheUrl = null;
		try {
			if (getConfigJson() != null) {
				// The key is matched case-sensitively as configurationCacheURL, with URL in
				// capitals.
				serverConfigurationCacheUrl = getConfigJson()
						.getJSONObject("services").getString(
								"configurationCacheURL");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getServicesConfigurationCacheUrl] exception:"
					+ e.toString());
		}
		return serverConfigurationCacheUrl;
	}

	// ShareKit Getter
	public String getShareKitEmailSubject() {
		String shareKitEmailSubject = null;

		try {
			if (getConfigJson() != null) {
				// The section key is the lowercase sharekit; both share getters return null if it
				// or its field is missing.
				shareKitEmailSubject = getConfigJson()
						.getJSONObject("sharekit").getString("emailSubject");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getShareKitEmailSubject] exception:"
					+ e.toString());
		}

		return shareKitEmailSubject;
	}

	public String getShareKitEmailBody() {
		String shareKitEmailBody = null;

		try {
			if (getConfigJson() != null) {
				shareKitEmailBody = getConfigJson().getJSONObject("sharekit")
						.getString("emailBody");
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getShareKitEmailBody] exception:"
					+ e.toString());
		}

		return shareKitEmailBody;
	}

	// Versions Getter
	public Integer getVersionsBuildNumber() {
		// Starts at 0 so the loop keeps the largest buildNumber seen; an empty versions array, or
		// entries whose buildNumber is not above 0, leave the result at 0.
		Integer largestBuild = 0;
		try {
			if (getConfigJson() != null) {
				JSONArray versionArray = getConfigJson().getJSONArray(
						"versions");

				// For entries with buildNumber 12, 40 and 7, largestBuild goes from 0 to 12 to 40
				// and stays 40.
				for (int i = 0; i < versionArray.length(); i++) {
					int build = versionArray.getJSONObject(i).getInt("buildNumber");
					if (build > largestBuild)
						largestBuild = build;
						
				}
			}

		} catch (JSONException e) {
			PhunLog.d("PRAISE_CORE", "ServerJsonManager[getVersionsBuildNumber] exception:"
					+ e.toString());
			// A missing versions array, or an entry without buildNumber, discards any partial
			// maximum and returns null, unlike the 0 returned when no configuration is loaded.
			largestBuild = null;
		}

		return largestBuild;
	}
	
}
