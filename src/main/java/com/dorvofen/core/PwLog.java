/*
 * Thin static wrappers that pass each tag and message unchanged to the android.util.Log method of
 * the same level, adding no filtering, formatting or level checks.
 */
package com.dorvofen.core;

import android.util.Log;

/**
 * Logging for the Dorvofen SDKs, over android.util.Log.
 */
public final class PwLog {

    private PwLog() {}

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
