package com.dorvofen.praisecore.cache;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A {@link BitmapDrawable} that can be passed in a {@link Parcel}, e.g. in the
 * bundle of a message to a {@link DrawableHandler}. The bitmap travels with it.
 */
public class FastBitmapDrawable extends BitmapDrawable implements Parcelable
{

	/**
	 * Creates {@link FastBitmapDrawable}s from parcels
	 */
	public static final FastBitmapDrawableCreator CREATOR = new FastBitmapDrawableCreator();

	/**
	 * Create a drawable of the given bitmap
	 *
	 * @param bitmap
	 */
	public FastBitmapDrawable(Bitmap bitmap)
	{
		super(null, bitmap);
	}

	/**
	 * Create a drawable of the bitmap written in the parcel
	 *
	 * @param parcel
	 */
	public FastBitmapDrawable(Parcel parcel)
	{
		// Reads what writeToParcel writes: one Parcelable bitmap, with Bitmap's class loader so
		// the parcel can instantiate it.
		this((Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader()));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Write the bitmap to the parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Only the bitmap is written; bounds, alpha and other drawable state don't survive the
		// parcel.
		dest.writeParcelable(getBitmap(), flags);
	}
}
