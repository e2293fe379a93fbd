/*
 * Handles three broadcast actions. Connectivity changes show or hide the error screen through
 * MainActivityUIController, while the two AndroidNetwork actions turn that reaction on or off.
 * reactToNetworkChanges starts true. While it is false, connectivity broadcasts are only logged,
 * and nothing replays them when detection is turned back on, so the screen keeps its current
 * state.
 */
package com.velnedex.pickmeupbingo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velnedex.plugin.AndroidNetwork;

/**
 * If the connection changes to disconnected or reconnected, show the
 * error screen accordingly.
 *
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";
    private final ConnectivityManager connectivityManager;
    private final MainActivityUIController uiController;
    private boolean reactToNetworkChanges;

    public NetworkStateReceiver(ConnectivityManager connectivityManager, MainActivityUIController uiController) {
        this.connectivityManager = connectivityManager;
        this.uiController = uiController;
        reactToNetworkChanges = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            handleConnectivityChange(intent);}
        else if (intent.getAction().equals(AndroidNetwork.ENABLE_NETWORK_DETECTION)) {
            reactToNetworkChanges = true;
            Log.d(TAG, "Network changes will now be detected.");
        }
        else if (intent.getAction().equals(AndroidNetwork.DISABLE_NETWORK_DETECTION)) {
            reactToNetworkChanges = false;
            Log.d(TAG, "Network changes will now be ignored.");
        }
    }

    private void handleConnectivityChange(Intent intent) {
        if (reactToNetworkChanges) {
            Log.d(TAG, "Network connectivity change");
            // The extras are only checked for presence; the connection state itself is read fresh
            // from ConnectivityManager.
            if (intent.getExtras() != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A network that is still connecting counts as available, so hideErrorScreen,
                // which reloads the current URL, can run before the link is fully up.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    Log.i(TAG, "Network " + networkInfo.getTypeName() + " connected");
                    uiController.hideErrorScreen();
                } else {
                    Log.d(TAG, "There's no network connectivity");
                    uiController.showErrorScreen();
                }
            }
        }
        else {
            Log.d(TAG, "Network change ignored as native display switched off.");
        }
    }
}
