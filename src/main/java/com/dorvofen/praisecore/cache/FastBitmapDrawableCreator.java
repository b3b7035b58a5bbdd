package com.dorvofen.praisecore.cache;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Implement the Android Parcel creator interface to enable dynamic creation of
 * {@link FastBitmapDrawable}s, as well as arrays of them.
 */
final class FastBitmapDrawableCreator
	implements Parcelable.Creator<FastBitmapDrawable>
{

	/**
	 * Override the base-class method to enable creation of a single
	 * {@link FastBitmapDrawable} from the supplied {@link Parcel}
	 *
	 * @param parcel
	 * @return {@link FastBitmapDrawable}
	 */
	@Override
	public FastBitmapDrawable createFromParcel(Parcel parcel)
	{
		return createDrawable(parcel);
	}

	/**
	 * Override the base-class method to enable creation of an array of
	 * {@link FastBitmapDrawable}s of length numDrawables
	 *
	 * @param numDrawables
	 * @return Array of {@link FastBitmapDrawable}
	 */
	@Override
	public FastBitmapDrawable[] newArray(int numDrawables)
	{
		return createDrawableArray(numDrawables);
	}

	public FastBitmapDrawable createDrawable(Parcel parcel)
	{
		// Reading the fields from the parcel is left to the FastBitmapDrawable(Parcel)
		// constructor.
		return new FastBitmapDrawable(parcel);
	}

	public FastBitmapDrawable[] createDrawableArray(int numDrawables)
	{
		// The elements start as null, and the Parcel machinery fills them in.
		return new FastBitmapDrawable[numDrawables];
	}
}
