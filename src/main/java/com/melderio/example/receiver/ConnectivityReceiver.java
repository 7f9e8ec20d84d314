/*
 * Turns connectivity broadcasts into a single connected-or-not flag and pushes it to one listener
 * held in a static field, which outside code sets and clears. onReceive looks up the active
 * network through ConnectivityManager on every broadcast. isConnected does the same lookup on
 * demand through the application context, so a caller can poll without waiting for a broadcast.
 */
package com.melderio.example.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.melderio.example.application.YourApplication;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance reports to the same listener; while it is null,
     * broadcasts are read but no one is told.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        @SuppressLint("MissingPermission") NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as connected, and no active network at
        // all counts as disconnected.
        if (activeNetwork != null && (activeNetwork.isConnectedOrConnecting())) {
            isConnected = true;
        }
        if (null != connectivityReceiverListener)
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);

        // On Android N and later, a broadcast whose action is the connectivity-change string
        // notifies the listener a second time with the same value, so a listener can get two calls
        // per broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction()) && null != connectivityReceiverListener) {
                connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
            }
        }

    }

    public boolean isConnected() {
        ConnectivityManager
                cm = (ConnectivityManager) YourApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        @SuppressLint("MissingPermission") NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
