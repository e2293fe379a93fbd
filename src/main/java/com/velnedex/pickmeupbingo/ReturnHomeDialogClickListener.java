/*
 * Handles the location dialog's home button: it dismisses the dialog, clears the handler's shown
 * flag so a later denial can show the dialog again, and loads the launch URL.
 */
package com.velnedex.pickmeupbingo;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

public class ReturnHomeDialogClickListener implements DialogInterface.OnClickListener {

    private final MainActivity mainActivity;

    private final GeolocationHandler geolocationHandler;

    public ReturnHomeDialogClickListener(@NonNull MainActivity mainActivity,
                                         @NonNull GeolocationHandler geolocationHandler) {
        this.mainActivity = mainActivity;
        this.geolocationHandler = geolocationHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        geolocationHandler.setInfoDialogShown(false);
        mainActivity.loadUrl(mainActivity.getLaunchUrl());
    }
}
