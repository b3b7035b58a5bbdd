/*
 * Wraps GCMRegistrar behind a mode switch: by default each call goes to GCMRegistrar, while after
 * enableTest register and unregister do nothing and isRegister returns the value given to
 * enableTest.
 */
package com.dorvofen.alerts.internal;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

public class GCMRegister {
	
	private boolean mDisableTest = true;
	private boolean mIsRegisteredMock = false;
	
	public void register(Context ctx, String senderId){
		if(mDisableTest){
			GCMRegistrar.register(ctx, senderId);
		}
	}
	
	public void unregister(Context ctx){
		if(mDisableTest){
			GCMRegistrar.unregister(ctx);
		}
	}
	
	public boolean isRegister(Context ctx){
		return mDisableTest ? GCMRegistrar.isRegistered(ctx) : mIsRegisteredMock;
	}
	
	/**
	 * Method to enable testing for unit test case 
	 */
	public void enableTest(boolean mockRegister){
		// No method of this class turns the switch back.
		mDisableTest = false;
		mIsRegisteredMock = mockRegister;
	}

}
