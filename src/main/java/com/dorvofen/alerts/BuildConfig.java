package com.dorvofen.alerts;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
