/*
 * Carries a section between screens as a Parcelable. The Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, so the two methods must change together.
 */
package com.zallazo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section to show: its title, its feed and where it stands in the navigation. The stage counts
 * down as deeper sections open; rows of a stage 0 section open posts.
 */
public class ConfigItem implements Parcelable {

	public static enum SectionType {
		MULTI_NAV_4
	}

	public static final Parcelable.Creator<ConfigItem> CREATOR = new Parcelable.Creator<ConfigItem>() {
		@Override
		public ConfigItem createFromParcel(Parcel in) {
			return new ConfigItem(in);
		}

		@Override
		public ConfigItem[] newArray(int size) {
			return new ConfigItem[size];
		}
	};

	public String section;
	public String title;
	public String configURL;
	private boolean mIsSearch;
	private SectionType mSectionType;
	private int mCurrentNavStage;

	public ConfigItem() {
	}

	private ConfigItem(Parcel in) {
		section = in.readString();
		title = in.readString();
		configURL = in.readString();
		// The boolean travels as an int: 1 for true, 0 for false.
		mIsSearch = in.readInt() != 0;
		// The section type travels as its name, or null when unset, and is rebuilt with valueOf.
		final String type = in.readString();
		mSectionType = (type != null ? SectionType.valueOf(type) : null);
		mCurrentNavStage = in.readInt();
	}

	public boolean getIsSearch() {
		return mIsSearch;
	}

	public SectionType getSectionType() {
		return mSectionType;
	}

	public void setSectionType(SectionType type) {
		mSectionType = type;
	}

	public int getCurrentNavStage() {
		return mCurrentNavStage;
	}

	public void setCurrentNavStage(int stage) {
		mCurrentNavStage = stage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(section);
		out.writeString(title);
		out.writeString(configURL);
		out.writeInt(mIsSearch ? 1 : 0);
		out.writeString(mSectionType != null ? mSectionType.name() : null);
		out.writeInt(mCurrentNavStage);
	}
}
