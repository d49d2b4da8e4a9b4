/*
 * Turns each connectivity broadcast into a connected flag and passes it on, if a listener is set.
 */
package com.sydarex.magic.card.battle.game.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Declared in the manifest for connectivity changes; each change goes to the one listener that
 * GameApplication.setConnectionListener set.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    /**
     * A single static slot: setting a new listener replaces the old one, and while it is null,
     * broadcasts are dropped.
     */
    public static ConnectionReceiverListener connectionReceiverListener;

    public interface ConnectionReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected; a network that is still connecting counts as
        // connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (connectionReceiverListener != null) {
            connectionReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }
}
