package com.dorvofen.alerts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This is the configuration holder class for the Dorvofen Alerts SDK
 * 
 * This class is used to pull configuration parameters deployed in the SDK JARfile.
 *
 */
public final class Config {
	/** the environment this SDK was built for **/
	public final static String ENVIRONMENT;
	
	/** the version of the SDK **/
	public final static String SDK_VERSION;

	/** the supported version range of the core component **/
	protected final static String CORE_REQUIRED_VERSION;

	/** the full path to the Alerts Rest API URL **/
	protected final static String BASE_URL;
	
	/** the full path to the s3 file server **/
	protected final static String S3_URL;
	
	// Config will pull from the config.properties to load URL path and other
	// info
	static {
		// The defaults below apply only when the properties resource is absent or unreadable. An
		// absent resource gives a null stream, and load then throws the NullPointerException
		// caught below.
		Properties prop = new Properties();
		String t_env = "prod";
		String t_sdk_v = "1.0.0";
		String t_core_req = "1.0.0";
		String t_base_url = "http://alerts-api.example/v1.0";
		String t_s3_url = "http://push-prod.example";
		try (InputStream in = Config.class.getClassLoader().getResourceAsStream("com/dorvofen/alerts/internal/config.properties")) {
			// load a properties file
			prop.load(in);

			// Once the file loads, each field takes the file's value. A key absent from the file
			// yields null, not the default.
			t_env = prop.getProperty("environment");
			t_sdk_v = prop.getProperty("sdkVersion");
			t_core_req = prop.getProperty("coreReq");
			t_base_url = prop.getProperty("baseUrl");
			t_s3_url = prop.getProperty("s3Url");
		} catch(NullPointerException e) {
			// ignore and continue with the default values
		} catch (IOException e) {
			// ignore and continue with the default values
		}

		// Static finals, so they are assigned exactly once, after the try finishes either way.
		ENVIRONMENT = t_env;
		SDK_VERSION = t_sdk_v;
		CORE_REQUIRED_VERSION = t_core_req;
		BASE_URL = t_base_url;
		S3_URL = t_s3_url;

		System.out.println("env: " + ENVIRONMENT);
	}
}
