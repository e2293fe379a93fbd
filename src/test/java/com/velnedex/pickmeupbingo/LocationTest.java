/*
 * Exercises the location permission flow through MainActivity. Broadcasting the bridge action
 * makes it request three location permissions; the test denies them all and checks the dialog that
 * follows. The positive "Home" button reloads the launch URL, and the negative "Enable location"
 * button opens this app's settings page. When a rationale is due, the dialog shows once and no
 * request is made, and a last test checks that SystemUIStateTracker follows its two broadcasts.
 */
package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

import com.velnedex.corp.bridge.IntentActions;

import devicekeystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * The order matters, because refuseLocation compares the requested array element by element.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS"};

    private MainActivity activity;

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void broadcast(String action) {
        activity.sendBroadcast(new Intent(action));
        // Running the main looper lets the receiver and any UI work it posts finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog refuseLocation() {
        broadcast(IntentActions.ACTION_TRIGGER_LOCATION_PERMISSION_REQUEST);
        assertEquals(GeolocationHandler.LOCATION_PERMISSION_REQUEST, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(LOCATION_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        // All three are denied; fine location, at index 1, is the one MainActivity reads.
        activity.onRequestPermissionsResult(GeolocationHandler.LOCATION_PERMISSION_REQUEST, LOCATION_PERMISSIONS,
                new int[] {denied, denied, denied});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either button must close the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedLocationShowsTheDialogWhoseButtonsGoHomeOrToSettings() {
        AlertDialog dialog = refuseLocation();
        assertEquals("Home", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        WebView webView = (WebView) activity.getAppView().getView();
        // Clearing the last URL makes the next assertion prove a fresh load rather than the one
        // from start-up.
        ReflectionHelpers.setField(shadowOf(webView), "lastUrl", null);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://127.0.0.1:8123", shadowOf(webView).getLastLoadedUrl());

        dialog = refuseLocation();
        assertEquals("Enable location", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries this app's package as a package: URI.
        assertEquals("package:com.velnedex.pickmeupbingo", settings.getDataString());
    }

    @Test
    public void dueRationaleShowsTheDialogOnceWithoutARequest() {
        // Marks a rationale as due for fine location only.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION_PERMISSIONS[1], true);
        broadcast(IntentActions.ACTION_TRIGGER_LOCATION_PERMISSION_REQUEST);
        // A second request must not add another dialog, as the count of 1 below shows.
        broadcast(IntentActions.ACTION_TRIGGER_LOCATION_PERMISSION_REQUEST);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Passes either when no permission was requested at all or when the last request used some
        // other code.
        assertTrue(request == null || request.requestCode != GeolocationHandler.LOCATION_PERMISSION_REQUEST);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void systemUIBroadcastsAreTracked() {
        Application application = RuntimeEnvironment.getApplication();
        SystemUIStateTracker tracker = null;
        // The tracker is found by type among the application's registered receivers.
        for (ShadowApplication.Wrapper receiver : shadowOf(application).getRegisteredReceivers()) {
            if (receiver.getBroadcastReceiver() instanceof SystemUIStateTracker) {
                tracker = (SystemUIStateTracker) receiver.getBroadcastReceiver();
            }
        }
        // Immersive mode clears the shown state, and the show broadcast sets it again.
        broadcast("trackImmersiveMode");
        assertFalse(tracker.isSystemUIShown());
        broadcast("trackShowSystemUI");
        assertTrue(tracker.isSystemUIShown());
    }
}
