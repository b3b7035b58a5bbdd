package com.dorvofen.core.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dorvofen.core.CoreModuleManager;
import com.dorvofen.core.PwLog;
import com.dorvofen.praisecore.common.utilities.Cryptor;

/**
 * Factory class to handle the creation of key objects used at runtime. The
 * factory uses the singleton pattern in order to keep in memory the instance of
 * the object during runtime.
 */
public final class CoreFactory {

    /**
     * Lazily created and never synchronized, so two threads calling getInstance at once may each
     * create an instance.
     */
    private static CoreFactory mInstance;
    
    // The instantiated objects owned by the factory
    private Cryptor mCryptor;
    private CoreServiceManager mCoreServiceManager;
    /**
     * Only stored and reported here; this class does not read it to change any behaviour.
     */
    private boolean mEnableTest = false;
    
    // Instantiated objects owned by the developer
    private LocationListener mLocationListener;
    /**
     * The listener and manager are set by the developer and kept until killInstance drops the
     * whole factory.
     */
    private LocationManager mLocationManager;
    
    /**
     * Default constructor cannot be public since this class is a factory and
     * shouldn't be instantiated by other classes
     */
    CoreFactory() {}
        
    /**
     * Static method to initialize or retrieve current instance of CoreFactory
     * @return CoreFactory instance
     */
    public static CoreFactory getInstance() {
        // Not thread-safe: the null check and assignment are not atomic.
        if(mInstance == null) {
            mInstance = new CoreFactory();
        }
        return mInstance;
    }
    
    /**
     * Creates a CoreServiceManager.
     * @param context Context
     * @return The set CoreServiceManager, or a new instance
     */
    public static CoreServiceManager createCoreServiceManager(Context context) {
        // Goes through getInstance, so it creates the singleton if none exists yet.
        return getInstance().getCoreServiceManager(context);
    }

    /**
     * Returns the set Cryptor, or a new instance of the Cryptor class.
     * @return the Cryptor object.
     */
    public static Cryptor createCryptor() {
        return getInstance().getCryptor();
    }
    
    /**
     * Create a new instance of LocationManager. It can pull from
     * the factory if not null (Developer set their own to be used), or create
     * a new one from the context.
     *
     * @param context Android Application or Activity Context.
     * @return the LocationManager object.
     */
    public static LocationManager createLocationManager(Context context) {
        // Does not create the singleton; with no instance or no custom manager it falls back to
        // the system service of the application context.
        if (mInstance == null || mInstance.getLocationManager() == null) {
            return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        } else {
            return mInstance.getLocationManager();
        }
    }

    /**
     * Returns the LocationListener object set in the factory, if any.
     *
     * @return The LocationListener object, or null.
     */
    public static LocationListener createLocationListener() {
        PwLog.d("Dorvofen-Core", "AlertsFactory: createLocationListener");
        // Unlike createLocationManager there is no fallback, so callers must handle a null
        // listener.
        if (mInstance == null || mInstance.getLocationListener() == null) {
            return null;
        } else {
            return mInstance.getLocationListener();
        }
    }
    
    /**
     * Reset the instance to null. The current instance is stored statically
     * therefore it stays alive unless explicitly killed
     */
    public static void killInstance() {
        // Also discards any injected cryptor, service manager, listener and manager, since they
        // live on the instance.
        mInstance = null;
    }

    /**
     * Returns the set CoreServiceManager, or creates a new one.
     * @param context Application context
     * @return The CoreServiceManager object
     */
    public CoreServiceManager getCoreServiceManager(Context context) {
        // Without an injected manager a new one is built on every call, and it is not cached.
        return mCoreServiceManager == null ? new CoreServiceManager(context) : mCoreServiceManager;
    }
    
    /**
     * Returns the set Cryptor, or creates a new instance of the Cryptor class.
     * @return The Cryptor object.
     */
    public Cryptor getCryptor() {
        // Without an injected cryptor every call returns a fresh Cryptor, and it is not cached.
        return mCryptor == null ? new Cryptor() : mCryptor;
    }
    
    /**
     * Returns the LocationListener object.
     * @return Returns an object implementing Android's LocationListener.
     */
    public LocationListener getLocationListener() {
        PwLog.d("Dorvofen-Core", "AlertsFactory: getLocationListener");
        return mLocationListener;
    }
    
    /**
     * Returns the LocationManager object.
     * @return Returns Android's LocationManager.
     */
    public LocationManager getLocationManager() {
        return mLocationManager;
    }
    
    /**
     * Sets the CoreServiceManager to be returned by the factory.
     *
     * @param coreServiceManager  CoreServiceManager instance
     */
    public void setCoreServiceManager(CoreServiceManager coreServiceManager) {
        mCoreServiceManager = coreServiceManager;
    }
    
    /**
     * Allows testing code to set a Mock Cryptor
     * @param cryptor The Cryptor object to set
     */
    public void setCryptor(Cryptor cryptor) {
        mCryptor = cryptor;
    }

    /**
     * Allows developers to set an instance of LocationListeners, objects which
     * receive local GPS location updates for use by the Dorvofen platform.
     *
     * @param locationListener  LocationListener instance
     */
    public void setLocationListener(LocationListener locationListener) {
        PwLog.d("Dorvofen-Core", "AlertsFactory: setLocationListener");
        mLocationListener = locationListener;
    }

    /**
     * Allows developers to set an instance of LocationManager to be used
     * by the Dorvofen platform.
     *
     * @param locationManager LocationManager instance
     */
    public void setLocationManager(LocationManager locationManager) {
        mLocationManager = locationManager;
    }
    
    /**
     * Enable testing.
     * @param enableTest
     */
    public void setEnableTest(boolean enableTest) {
        mEnableTest = enableTest;
    }
    
    /**
     * See if testing is enabled. 
     * @return true if enabled, false otherwise.
     */
    public boolean isTestEnabled() {
        return mEnableTest;
    }
    
    /**
     * Creates a new CoreModuleManager
     * @return A new CoreModuleManager object
     */
    public static CoreModuleManager createCoreModuleManager() {
        return new CoreModuleManager();
    }
}
