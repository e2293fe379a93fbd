/*
 * Handles a button press on a permissions dialog: it closes the dialog, clears the geolocation
 * handler's shown flag, and then sends the user to the app's system settings.
 */
package com.velnedex.pickmeupbingo;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

public class AdjustPermissionsDialogClickListener implements DialogInterface.OnClickListener {

    private final MainActivity mainActivity;

    private final GeolocationHandler geolocationHandler;

    public AdjustPermissionsDialogClickListener(@NonNull MainActivity mainActivity,
                                                @NonNull GeolocationHandler geolocationHandler) {
        this.mainActivity = mainActivity;
        this.geolocationHandler = geolocationHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button press takes this path, because `which` is never checked.
        dialog.dismiss();

        // Records on the handler that the info dialog is no longer showing.
        geolocationHandler.setInfoDialogShown(false);
        // Opens this app's page in the system settings, where location can be allowed.
        mainActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mainActivity.getPackageName(), null)));
    }
}
