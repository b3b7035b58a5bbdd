/*
 * Keeps one lazily built factory that caches a GCMRegister and a test flag; setGCMRegister
 * replaces the cached register, and killInstance drops the factory so the next getInstance returns
 * a new one with the flag false and no register.
 */
package com.dorvofen.alerts.internal;

import android.content.Context;

/**
 * Factory to get required object and enable testing 
 * 
 */
public final class AlertsFactory {

	private static AlertsFactory mInstance;
	private boolean mEnableTest = false;
	private GCMRegister mGCMRegister;
	
	AlertsFactory(){
		
	}
	
	/**
	 * create singleton instance of AlertsFactory
	 * @return
	 */
	public static AlertsFactory getInstance(){
		if(mInstance == null){
			mInstance = new AlertsFactory();
		}
		return mInstance;
	}
	
	public GCMRegister createGCMRegister(Context ctx){
		// Built on the first call and returned unchanged after that, until setGCMRegister replaces
		// it.
		if(mGCMRegister == null){
			mGCMRegister = new GCMRegister();
		}
		return mGCMRegister;
	}
	
	public boolean isTestEnabled(){
		return mEnableTest;
	}
	
	public void setEnableTest(boolean isTest){
		mEnableTest = isTest;
	}
	
	public void setGCMRegister(GCMRegister register){		
		mGCMRegister = register;
	}
	
	public static void killInstance(){
		mInstance = null;
	}
}
