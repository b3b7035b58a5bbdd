/*
 * Reads the string values of a push message's extras under five fixed keys and keeps a copy of the
 * whole bundle. Only that bundle copy goes into a Parcel; CREATOR reads it back and parses it
 * again through the bundle constructor, so the five fields are rebuilt from it.
 */
package com.dorvofen.alerts.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parses and store remote notification bundle
 * 
 */
public class PwAlertExtras implements Parcelable{

	public static final String DATA_ALERT = "data.alert";
	public static final String DATA_COLLAPSEKEY = "data.collapseKey";
	public static final String COLLAPSEKEY = "collapse_key";
	public static final String FROM = "from";
	public static final String DATA_PID = "data.pid";
	
	private Bundle mRawBundle;
	private String mDataAlert, mDataCollapseKey, mCollapseKey, mFrom ,mDataPID;
	
	public PwAlertExtras(){
		
	}
	public PwAlertExtras(Bundle extras){
		parseExtra(extras);
	}
	
	/**
	 * A null bundle leaves every field as it was; otherwise all five fields are overwritten, so a
	 * key absent from the new bundle, or holding a non-string value, sets its field to null.
	 */
	public void parseExtra(Bundle extras){
		if(extras != null){
			mDataAlert = extras.getString(DATA_ALERT);
			mDataCollapseKey = extras.getString(DATA_COLLAPSEKEY);
			mCollapseKey = extras.getString(COLLAPSEKEY );
			mFrom = extras.getString(FROM);
			mDataPID = extras.getString(DATA_PID);
			// A new Bundle with the same mappings, so keys later added to or removed from the
			// caller's bundle do not show up here.
			mRawBundle = new Bundle(extras);
		}
	}

	public String getAlertMessage(){
		return mDataAlert;
	}
	
	public String getDataCollapseKey(){
		return mDataCollapseKey;
	}
	
	public String getCollapseKey(){
		return mCollapseKey;
	}
	
	public String getFrom(){
		return mFrom ;
	}
	
	public String getDataPID(){
		return mDataPID;
	}
	
	public Bundle getRawBundle(){
		return mRawBundle;
	}

	//Parcelable Implementation
	public static Parcelable.Creator<PwAlertExtras> CREATOR = new Parcelable.Creator<PwAlertExtras>() {
		
		@Override
		public PwAlertExtras createFromParcel(Parcel source) {
			return new PwAlertExtras(source.readBundle());
		}

		@Override
		public PwAlertExtras[] newArray(int size) {
			return new PwAlertExtras[size];
		}
	};
	 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// When nothing was parsed, mRawBundle is null, the parcel carries a null bundle, and the
		// rebuilt object has every field null.
		dest.writeBundle(mRawBundle);
	}

	@Override
	public String toString() {
		return "PwAlertExtras [mDataAlert=" + mDataAlert
				+ ", mDataCollapseKey=" + mDataCollapseKey + ", mCollapseKey="
				+ mCollapseKey + ", mFrom=" + mFrom + ", mDataPID=" + mDataPID
				+ ", mRawBundle=" + mRawBundle + "]";
	}
}
