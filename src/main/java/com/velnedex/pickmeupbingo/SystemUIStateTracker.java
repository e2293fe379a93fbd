package com.velnedex.pickmeupbingo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A receiver used to track whether the system UI, such as the navigation bar, is shown
 * or hidden by the full screen mode.
 *
 */
public class SystemUIStateTracker extends BroadcastReceiver {

    private static final String TAG = "SystemUIStateTracker";
    private boolean systemUIShown;

    /**
     * Assumes the system UI is visible until a "trackImmersiveMode" broadcast arrives.
     */
    public SystemUIStateTracker() {
        systemUIShown = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. These strings must match the broadcast actions exactly, or
        // the tracked state never changes.
        if (intent.getAction().equals("trackShowSystemUI")) {
            trackSystemUIShown();
        }
        else if (intent.getAction().equals("trackImmersiveMode")) {
            trackSystemUIHidden();
        }
    }

    public boolean isSystemUIShown() {
        return systemUIShown;
    }

    private void trackSystemUIShown() {
        systemUIShown = true;
        Log.e(TAG, "System UI set to show");
    }

    private void trackSystemUIHidden() {
        systemUIShown = false;
        Log.e(TAG, "System UI set to hide");

    }
}
