/*
 * Runs the location permission flow for MainActivity. handleGeolocation checks the fine-location
 * grant and either requests three location permissions under one request code or shows an
 * explanatory dialog. The dialog's two buttons hand control to ReturnHomeDialogClickListener and
 * AdjustPermissionsDialogClickListener, and each receives this handler. The infoDialogShown flag
 * stops a second dialog from being built: it is set when the dialog shows, and it must be cleared
 * through its setter before another can appear.
 */
package com.velnedex.pickmeupbingo;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * A class used to handle geolocation permissions.
 *
 */
public class GeolocationHandler {

    /**
     * Android returns this request code in the activity's permission result callback, so that
     * result can be matched to this request.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 9801;

    @NonNull
    private final MainActivity mainActivity;

    private boolean infoDialogShown;

    public GeolocationHandler(@NonNull MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void handleGeolocation() {
        /*
         * The request may be made a number of times, but that doesn't
         * necessarily mean that the user wishes to give this permission
         * to us. If using the fine location, we use coarse also, just
         * to be safe
         */

        int accessFineLocation = ContextCompat.checkSelfPermission(mainActivity, "android.permission.ACCESS_FINE_LOCATION");
        // Only the fine-location grant is checked; when it is already granted, the method does
        // nothing.
        if (accessFineLocation != PackageManager.PERMISSION_GRANTED) {
            // This Activity call needs API 23, hence the TargetApi annotation. It returns true
            // after the user has declined without choosing not to be asked again.
            boolean showRationale = mainActivity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION");
            if (showRationale) {
                showLocationRequiredDialog();
            } else { // Immediately request the location permissions
                String[] permissionsToRequest = {
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"
                };

                ActivityCompat.requestPermissions(mainActivity, permissionsToRequest, LOCATION_PERMISSION_REQUEST);
            }
        }
    }

    public void onGeolocationDenied() {
        showLocationRequiredDialog();
    }

    public void onGeolocationPermitted() {}

    private void showLocationRequiredDialog() {
        if (!infoDialogShown) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mainActivity, R.style.permissionRequiredDialog);
            alertBuilder.setTitle(R.string.location_required_title);
            alertBuilder.setMessage(R.string.location_required_message);

            alertBuilder.setPositiveButton(R.string.home, new ReturnHomeDialogClickListener(mainActivity, this));
            alertBuilder.setNegativeButton(R.string.enable_location, new AdjustPermissionsDialogClickListener(mainActivity, this));

            alertBuilder.show();

            // This is set after show, so a denial while the dialog is open reuses it instead of
            // stacking another. ReturnHomeDialogClickListener resets it.
            infoDialogShown = true;
        }
    }

    public boolean isInfoDialogShown() {
        return infoDialogShown;
    }

    public void setInfoDialogShown(boolean infoDialogShown) {
        this.infoDialogShown = infoDialogShown;
    }

}
