/*
 * Each call reads PraiseCoreConfig.debugEnabled again, so changing the flag at runtime affects the
 * next message; d and i differ only in log priority.
 */
package com.dorvofen.praisecore.common;

import android.util.Log;

import com.dorvofen.praisecore.PraiseCoreConfig;

/**
 * PraiseCore's log: writes to android.util.Log only while PraiseCoreConfig.debugEnabled.
 */
public class PhunLog {
	public static void d(String tag, String message) {
		if (PraiseCoreConfig.debugEnabled) {
			Log.d(tag, message);
		}
	}
	public static void i(String tag, String message) {
		if (PraiseCoreConfig.debugEnabled) {
			Log.i(tag, message);
		}
	}
}
