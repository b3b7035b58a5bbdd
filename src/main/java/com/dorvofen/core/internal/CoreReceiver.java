/*
 * Starts CoreService when a connectivity broadcast reports the network connected, and asks it to
 * stop when disconnected. onReceive reads the broadcast's NetworkInfo state and passes it to
 * onReceiveState, which checks CoreService.isRunning() so it sends a start only when stopped and a
 * stop only when running. getIntentFilter and getIntents build on the same connectivity-change
 * action.
 */
package com.dorvofen.core.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvofen.core.PwLog;

/**
 * This class listens for connectivity change, and starts or stops the
 * CoreService accordingly.
 * 
 */
public class CoreReceiver extends BroadcastReceiver {
    private final static String TAG = "CoreReceiver";
    /**
     * The fully qualified class name, for example "com.dorvofen.core.internal.CoreReceiver".
     */
    public static final String FULL_NAME = CoreReceiver.class.getPackage()
            .getName() + "." + CoreReceiver.class.getSimpleName();

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra("networkInfo");
        NetworkInfo.State state = info.getState();
        onReceiveState(context, state);
    }
    
    public void onReceiveState(Context context, NetworkInfo.State state) {
        // States other than CONNECTED and DISCONNECTED, such as CONNECTING, are ignored and leave
        // the service as it is.
        if (state.equals(NetworkInfo.State.CONNECTED)) {
            PwLog.d(TAG, "Received Network state connected");
            // startup core service
            if (!CoreService.isRunning()) {
                Intent start = new Intent(context, CoreService.class);
                // With this flag, CoreService requeries its stored tasks on a background thread
                // and then restarts itself instead of adding a task.
                start.putExtra(CoreService.ARG_ON_CONNECT, true);
                context.startService(start);
            }
        } else if (state.equals(NetworkInfo.State.DISCONNECTED)) {
            PwLog.d(TAG, "Received Network state disconnected");
            // shutdown core service
            if (CoreService.isRunning()) {
                // The stop arrives as an intent carrying ARG_STOP_SERVICE, which onStartCommand
                // handles by calling stopSelf.
                CoreService.stopService(context);
            }
        }
    }
    
    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return filter;
    }
    
    public static Intent[] getIntents() {
        return new Intent[] {new Intent(ConnectivityManager.CONNECTIVITY_ACTION)};
    }
    
}
