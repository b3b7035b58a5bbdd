package com.dorvofen.praisecore.common.utilities;

public class TimeFormatter
{
	/**
	 * Convert a time in milliseconds to the form: HHH:mmM:ssS
	 *
	 * @param milliseconds
	 *            time in milliseconds to convert
	 * @return result of conversion
	 */
	public static String formatDuration(long milliseconds)
	{
		// Hours are not wrapped. For example, 90061000 ms gives "25H:01M:01S".
		long hours = milliseconds / 3600000;
		long minutes = milliseconds / 60000 % 60;
		long seconds = milliseconds / 1000 % 60;
		return String.format("%02dH:%02dM:%02dS", hours, minutes, seconds);
	}
}
