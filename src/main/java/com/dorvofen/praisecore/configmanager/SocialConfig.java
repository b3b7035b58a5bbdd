/*
 * Supplies Twitter and Facebook settings from the social section of the server configuration and
 * turns any absent value into a checked MissingConfigException instead of a null. Each getter
 * finds its subsection through findConfigSection, which reads the configuration through a new
 * ServerJsonManager on every call. It then reads one string with JSONHelper, passing null as the
 * default.
 */
package com.dorvofen.praisecore.configmanager;

import com.dorvofen.praisecore.common.utilities.JSONHelper;

import org.json.JSONObject;

public class SocialConfig {
	
	public String getTwitterConsumerKey() throws MissingConfigException {
		JSONObject twitterConfig = findConfigSection("social", "twitter");
		
		String consumerKey = null;
		if (twitterConfig != null) {
			// The null default lets a missing key reach the check below, which turns it into an
			// exception.
			consumerKey = JSONHelper.getString(twitterConfig,
					"consumerKey",
					null);
		}
		
		if (consumerKey == null) {
			throw new MissingConfigException("Twitter consumerKey is missing.");
		}
		return consumerKey;
	}
	
	public String getTwitterConsumerSecret() throws MissingConfigException {
		JSONObject twitterConfig = findConfigSection("social", "twitter");
		
		String consumerSecret = null;
		if (twitterConfig != null) {
			consumerSecret = JSONHelper.getString(twitterConfig,
					"consumerSecret",
					null);
		}
		
		if (consumerSecret == null) {
			throw new MissingConfigException("Twitter consumerSecret is missing.");
		}
		return consumerSecret;
	}
	
	public String getFacebookApiKey() throws MissingConfigException {
		JSONObject facebookConfig = findConfigSection("social", "facebook");
		
		String apiKey = null;
		if (facebookConfig != null) {
			apiKey = JSONHelper.getString(facebookConfig,
					"apiKey",
					null);
		}
		
		if (apiKey == null) {
			throw new MissingConfigException("Facebook apiKey is missing.");
		}
		return apiKey;
	}
	
	public String getFacebookApiSecret() throws MissingConfigException {
		JSONObject facebookConfig = findConfigSection("social", "facebook");
		
		String apiSecret = null;
		if (facebookConfig != null) {
			apiSecret = JSONHelper.getString(facebookConfig,
					"apiSecret",
					null);
		}
		
		if (apiSecret == null) {
			throw new MissingConfigException("Facebook apiSecret is missing.");
		}
		return apiSecret;
	}
	
	public String getFacebookAppId() throws MissingConfigException {
		JSONObject facebookConfig = findConfigSection("social", "facebook");
		
		String appId = null;
		if (facebookConfig != null) {
			appId = JSONHelper.getString(facebookConfig,
					"appId",
					null);
		}
		
		if (appId == null) {
			throw new MissingConfigException("Facebook appId is missing.");
		}
		return appId;
	}
	
	public String[] getFacebookPermissions() throws MissingConfigException {
		JSONObject facebookConfig = findConfigSection("social", "facebook");
		
		String[] permissions = null;
		if (facebookConfig != null) {
			String permissionStr = JSONHelper.getString(facebookConfig,
					"permissions",
					null);
			if (permissionStr != null) {
				// Splits on bare commas, so "read, write" gives "read" and " write" with the space
				// kept; trailing empty pieces are dropped by String.split.
				permissions = permissionStr.split(",");
			}
		}
		
		if (permissions == null) {
			throw new MissingConfigException("Facebook permissions is missing.");
		}
		return permissions;
	}
	
	// Locate a section of the configuration. Will be null if not found.
	private JSONObject findConfigSection(String sectionName, String subsectionName) {
		// Returns null when no configuration is loaded or the named section is missing.
		JSONObject configurations = new ServerJsonManager().getConfigJson();
		
		// No configuration or no such section
		if (configurations == null || !configurations.has(sectionName)) {
			return null;
		}
		
		JSONObject returnObj = JSONHelper.getObject(configurations, sectionName);

		// If the subsection key is absent, the whole section is returned rather than null, so each
		// getter then looks for its key directly in the social object.
		if (subsectionName != null && returnObj != null && returnObj.has(subsectionName)) {
			returnObj = JSONHelper.getObject(returnObj, subsectionName);
		}
		return returnObj;
	}
	
	/**
	 * A checked exception, so every caller of these getters must handle a missing social setting.
	 */
	public static class MissingConfigException extends Exception {
		private static final long serialVersionUID = -1247101857575089203L;

		public MissingConfigException(String message) {
			super(message);
		}
	}
}
