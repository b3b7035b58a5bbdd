package com.zallazo.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A section's items as fetched so far, whether more can be fetched, and when the first page was
 * fetched, which tells when the data is due for a refresh.
 */
public class SectionData implements Parcelable {

	/** Data older than this is refreshed; it is shorter than the cache's lifetime. */
	private static final long FRESHNESS_MILLIS = 30 * 1000;

	/**
	 * Parcel rebuilds a SectionData through this creator, so it must stay public, static and named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<SectionData> CREATOR = new Parcelable.Creator<SectionData>() {
		@Override
		public SectionData createFromParcel(Parcel in) {
			return new SectionData(in);
		}

		@Override
		public SectionData[] newArray(int size) {
			return new SectionData[size];
		}
	};

	public boolean hasMoreResults;
	private final ArrayList<ListData> mItems = new ArrayList<ListData>();
	private final long mFetchedAt;

	public SectionData(long fetchedAt) {
		mFetchedAt = fetchedAt;
	}

	/**
	 * Reads in the order writeToParcel writes: flag, items, then fetch time. Changing one side
	 * alone corrupts the data.
	 */
	private SectionData(Parcel in) {
		hasMoreResults = in.readInt() != 0;
		in.readTypedList(mItems, ListData.CREATOR);
		mFetchedAt = in.readLong();
	}

	/**
	 * The live list, not a copy: whatever the caller does to it changes this section.
	 */
	public List<ListData> getItems() {
		return mItems;
	}

	public int getListCount() {
		return mItems.size();
	}

	public ListData getListItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Appends later pages. The fetch time stays that of the first page, so loading more never
	 * makes the data look fresh again.
	 */
	public void addListItems(List<ListData> items) {
		mItems.addAll(items);
	}

	public boolean shouldUpdate() {
		// Fetched at 1 000 ms: at 31 000 ms the gap is 30 000, which is not yet stale; at 31 001
		// ms it is.
		return System.currentTimeMillis() - mFetchedAt > FRESHNESS_MILLIS;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(hasMoreResults ? 1 : 0);
		out.writeTypedList(mItems);
		out.writeLong(mFetchedAt);
	}
}
