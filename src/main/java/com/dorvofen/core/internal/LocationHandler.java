package com.dorvofen.core.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.dorvofen.core.PwLog;
import com.dorvofen.praisecore.common.utilities.LocationUtils;

/**
 * Listens for location updates on the enabled providers and reports the
 * first usable fix.
 */
class LocationHandler implements LocationListener {

    private static final String TAG = "LocationHandler";

    /**
     * Receives the first usable location fix.
     */
    public interface LocationHandlerListener {
        void onLocationDataProcessed(Location location);
    }

    private Context mContext;
    private LocationManager mLocationManager;
    private LocationHandlerListener mListener;

    public LocationHandler(Context context) {
        mContext = context;
    }

    public void setOnLocationHandler(LocationHandlerListener listener) {
        mListener = listener;
    }

    /**
     * Request location updates from every enabled provider; the updates arrive on the main
     * looper.
     */
    public void registerLocationManager() {
        mLocationManager = CoreFactory.createLocationManager(mContext);
        // Only enabled providers are asked; with none enabled no update ever arrives and the
        // listener is never called.
        for (String provider : mLocationManager.getProviders(true)) {
            PwLog.d(TAG, "requesting updates from " + provider);
            // Zero time and distance ask for every update. The main looper delivers them, so this
            // can be called from a thread without a looper.
            mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
    }

    public void unRegisterLocationManager() {
        if (mLocationManager != null) {
            // Removes this listener from every provider at once.
            mLocationManager.removeUpdates(this);
            // Nulled to mark the handler unregistered, which onLocationChanged checks.
            mLocationManager = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // an update already on its way when the updates were removed is dropped
        if (mLocationManager == null) {
            return;
        }
        // The factory's listener gets every update, fresh or stale, before the freshness check.
        LocationListener listener = CoreFactory.createLocationListener();
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        // Each fresh fix is passed on; stale ones are ignored, and updates keep coming until
        // unRegisterLocationManager.
        if (mListener != null && LocationUtils.isFresh(location)) {
            mListener.onLocationDataProcessed(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
