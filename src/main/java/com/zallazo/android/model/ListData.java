package com.zallazo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a section: a post or a deeper section. configURL is the post's page or the deeper
 * section's feed.
 */
public class ListData implements Parcelable {

	public static final Parcelable.Creator<ListData> CREATOR = new Parcelable.Creator<ListData>() {
		@Override
		public ListData createFromParcel(Parcel in) {
			return new ListData(in);
		}

		@Override
		public ListData[] newArray(int size) {
			return new ListData[size];
		}
	};

	public String title;
	public String description;
	public String thumbnailURL;
	public String configURL;

	public ListData() {
	}

	/**
	 * Same order as writeToParcel: title, description, thumbnailURL, configURL. Null strings
	 * survive the round trip.
	 */
	private ListData(Parcel in) {
		title = in.readString();
		description = in.readString();
		thumbnailURL = in.readString();
		configURL = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(description);
		out.writeString(thumbnailURL);
		out.writeString(configURL);
	}
}
