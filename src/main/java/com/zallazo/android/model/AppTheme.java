package com.zallazo.android.model;

import android.graphics.Typeface;

/**
 * The typefaces of the section lists: system typefaces, no font files.
 */
public class AppTheme {
	/**
	 * Public and shared through DataController.getAppTheme, so assigning a field changes it for
	 * every caller.
	 */
	public Typeface font = Typeface.DEFAULT;
	public Typeface databaseTitleFont = Typeface.DEFAULT_BOLD;
}
