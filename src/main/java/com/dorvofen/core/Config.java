/*
 * Reads the SDK environment, version, URLs and debug flag once, when the class loads, from a
 * properties resource on the class path, and keeps the built-in values when that resource cannot
 * be read.
 */
package com.dorvofen.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Config {

	public final static String ENVIRONMENT;
	public final static String SDK_VERSION;
	protected final static String BASE_URL;
	public final static String BASE_ANALYTICS_URL;
	public final static boolean DEBUG;
	
	static {
		Properties prop = new Properties();
		
		String t_env = "prod";
		String t_sdk_v = "1.0.0";
		String t_base_url = "https://core-api.vendor.example/v1.0";
		String t_base_analytics_url = "https://analytics-api.vendor.example/v1.0";
		// DEBUG ends up true only when the resource loads; if it is missing, load throws
		// NullPointerException on the null stream, and the catch keeps all the defaults.
		boolean t_debug = false;

		try (InputStream in = Config.class.getClassLoader().getResourceAsStream("com/dorvofen/core/internal/config.properties")) {
			prop.load(in);
			// A key absent from a file that did load gives null here, not the default.
			t_env = prop.getProperty("environment");
			t_sdk_v = prop.getProperty("sdkVersion");
			t_base_url = prop.getProperty("baseUrl");
			t_base_analytics_url = prop.getProperty("baseAnalyticsUrl");
			t_debug = true;

		} catch (NullPointerException | IOException e) {
		}
			
		ENVIRONMENT = t_env;
		SDK_VERSION = t_sdk_v;
		BASE_URL = t_base_url;
		BASE_ANALYTICS_URL = t_base_analytics_url;
		DEBUG = t_debug;
	}
}
