/*
 * Receives broadcasts and passes every one, whatever its action or extras, to
 * onGeolocationRequested on the activity given at construction.
 */
package com.velnedex.pickmeupbingo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * A class used to handle intents requesting geolocation data.
 *
 */
public class IGTLocationRequestReceiver extends BroadcastReceiver {

    private final MainActivity mainActivity;

    public IGTLocationRequestReceiver(@NonNull MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mainActivity.onGeolocationRequested();
    }

}
