package com.dorvofen.praisecore.common.utilities;

import android.location.Location;

import java.util.Locale;

public class LocationUtils
{
	private final static double maxAccuracyMeters = 1000.0;
	/**
	 * 1000 * 60 * 2 = 120000 ms, two minutes. isBetterLocation also uses it as its "significant"
	 * time gap.
	 */
	private final static int maxAgeMillis = 1000 * 60 * 2;

	/**
	 * Check if location is recent enough
	 *
	 * @param location
	 * @return true if location is recent enough, false otherwise
	 */
	public static boolean isFresh(Location location)
	{
		// A fix 119 s old with 50 m accuracy passes. One 121 s old, or one without accuracy,
		// fails.
		return location != null
				&& location.hasAccuracy()
				&& location.getAccuracy() < maxAccuracyMeters
				&& System.currentTimeMillis() - location.getTime() < maxAgeMillis;
	}

	/**
	 * Determine if the new location is a better measurement than a previous
	 * measurement
	 *
	 * @param location
	 *            The new location that you want to evaluate
	 * @param currentBestLocation
	 *            The current location fix, to which you want to compare the new
	 *            one
	 * @return true if location is better than currentBestLocation
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation)
	{
		// Past this point, location must be non-null.
		if (currentBestLocation == null)
		{
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentBestLocation.getTime();
		// Positive timeDelta means the new fix is more recent. A gap beyond 120000 ms either way
		// decides the result by time alone.
		boolean isSignificantlyNewer = timeDelta > maxAgeMillis;
		boolean isSignificantlyOlder = timeDelta < -maxAgeMillis;
		boolean isNewer = timeDelta > 0;

		// If it's been more than maxAgeMillis since the current location,
		// use the new location
		if (isSignificantlyNewer)
		{
			return true;
			// If the new location is more than maxAgeMillis older, it must be
			// worse
		} else if (isSignificantlyOlder)
		{
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
				.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// Significantly less accurate means worse by more than 200 m.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = equalStrings(location.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination
		// of timeliness and accuracy
		return (isMoreAccurate)
				|| (isNewer && !isLessAccurate)
				|| (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
	}

	/**
	 * Checks equivalence of two strings, treating two nulls as equal.
	 *
	 * @param a
	 * @param b
	 * @return true if a and b are equivalent strings according to String.equals
	 */
	private static boolean equalStrings(String a, String b)
	{
		return (a == null) ? (b == null) : a.equals(b);
	}

	public static String toLatLngString(Location location)
	{
		// Locale.US keeps "." as the decimal separator. %f gives six decimals, e.g.
		// "1.500000,-2.250000".
		return (location == null) ? "" : String.format(Locale.US, "%f,%f",
				location.getLatitude(), location.getLongitude());
	}
}
