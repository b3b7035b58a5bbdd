package com.dorvofen.core;

/**
 * Builds the urls of the core servers.
 */
final class ServerManager {

    private ServerManager() {}

    /**
     * The url that analytics events are posted to.
     * @return String the analytics events url
     */
    public static String getAnalyticsUrl() {
        // The path is appended as is, so a base url ending in a slash would give a double slash.
        return Config.BASE_ANALYTICS_URL + "/events";
    }
}
