package com.dorvofen.praisecore.configmanager;

/**
 * Told on the main thread how PRAISEConfigManager.register ended.
 */
public interface PRAISEConfigManagerListener {

	// The server configuration has arrived.
	public void onRegisterSuccess();

	// The configuration could not be loaded; the message says why.
	public void onRegisterFailure(String errorMessage);
}
