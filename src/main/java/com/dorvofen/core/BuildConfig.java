package com.dorvofen.core;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
