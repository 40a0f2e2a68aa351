package com.torvotro.dc.broardcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torvotro.dc.app.ApplicationClass;

/**
 * Answers which kind of network is active right now; the web service layer asks it before every
 * call.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = ConnectivityReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs the state; each check queries the system when it is called, so nothing is kept
        // between broadcasts.
        Log.d(TAG, "onReceive wifi " + isWifiConnected() + " mobile " + isMobileDataConnected());
    }

    public static boolean isWifiConnected() {
        return isConnected(ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileDataConnected() {
        return isConnected(ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * True when the active network is of the given type and connected.
     */
    private static boolean isConnected(int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationClass.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not connected for every type; a connected network of the
        // other type also gives false, e.g. wifi when asking for mobile.
        return activeNetwork != null && activeNetwork.getType() == type && activeNetwork.isConnected();
    }
}
