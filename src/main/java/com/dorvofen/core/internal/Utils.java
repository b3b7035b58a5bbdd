package com.dorvofen.core.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the Dorvofen SDKs.
 */
public final class Utils {

    /**
     * The 'Z' is a literal, so it is only right while the formatter's zone is UTC, as
     * getCurrentTimeFormatted sets it.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private Utils() {}

    /**
     * The private preferences of that name.
     */
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Whether the package's receivers of the CoreReceiver intents include CoreReceiver.
     */
    public static boolean isCoreRecieverRegisteredInManifest(Context context) {
        for (Intent intent : CoreReceiver.getIntents()) {
            // Limits the query to this app, so receivers in other packages don't count.
            intent.setPackage(context.getPackageName());
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            boolean found = false;
            for (ResolveInfo info : receivers) {
                if (CoreReceiver.FULL_NAME.equals(info.activityInfo.name)) {
                    found = true;
                }
            }
            // Every intent must resolve to CoreReceiver; one miss returns false. An empty intent
            // list gives true.
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a network is connected.
     * @return int 0 when no network is connected, 1 otherwise
     */
    @SuppressWarnings("deprecation")
    public static int isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An int rather than a boolean, either 0 or 1. A network that is still connecting counts
        // as 0.
        return (info != null && info.isConnected()) ? 1 : 0;
    }

    /**
     * The current time in UTC, as yyyy-MM-dd'T'HH:mm:ss'Z'.
     */
    public static String getCurrentTimeFormatted() {
        // A new formatter per call because SimpleDateFormat is not thread-safe; Locale.US keeps
        // the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Broadcast the message under the action, in the extra of that key.
     */
    public static void displayMessage(String action, String key, Context context, String message) {
        Intent intent = new Intent(action);
        intent.putExtra(key, message);
        context.sendBroadcast(intent);
    }

    /**
     * The bundle as one key=value line per key.
     */
    public static String printBundle(Bundle bundle) {
        // A null bundle gives "". Values go through String.valueOf, so a null value prints as
        // "null".
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                sb.append(key).append('=').append(bundle.get(key)).append('\n');
            }
        }
        return sb.toString();
    }
}
