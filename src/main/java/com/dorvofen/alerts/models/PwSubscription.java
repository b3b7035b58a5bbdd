/*
 * Carries a subscription's id, name and subscribed flag, with a setter for each and a Parcel form
 * that writes and reads the three values in one fixed order.
 */
package com.dorvofen.alerts.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stores subscription information
 * 
 */

public class PwSubscription implements Parcelable {
	
	private String mId, mName;
	/**
	 * Starts false, so a subscription counts as not subscribed until setSubscribed(true) or a
	 * parcel says otherwise.
	 */
	private boolean mSubscribed = false;
	
	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public boolean isSubscribed() {
		return mSubscribed;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setSubscribed(boolean subscribed) {
		this.mSubscribed = subscribed;
	}

	//Parcelable Implementation
	public static Parcelable.Creator<PwSubscription> CREATOR = new Parcelable.Creator<PwSubscription>() {
		
		@Override
		public PwSubscription createFromParcel(Parcel source) {
			PwSubscription obj = new PwSubscription();
			// Reads must follow the order writeToParcel uses: id, name, then the flag byte.
			obj.mId = source.readString();
			obj.mName = source.readString();
			obj.mSubscribed = source.readByte() == 1;
			return obj;
		}

		@Override
		public PwSubscription[] newArray(int size) {
			return new PwSubscription[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		// The flag travels as one byte, 1 for true and 0 for false; on reading, only 1 gives true.
		dest.writeByte((byte) (mSubscribed ? 1 : 0));
	}

	@Override
	public String toString() {
		return "PwSubscription [mId=" + mId + ", mName=" + mName
				+ ", mSubscribed=" + mSubscribed + "]";
	}
}
