/*
 * Hosts the Cordova web view and connects native services to it. onCreate loads the start page,
 * lays the network-unavailable overlay over it, registers three broadcast receivers and starts
 * fingerprint init on a background thread; onDestroy unregisters the same three receivers. System
 * permission answers arrive in onRequestPermissionsResult, which hands fingerprint request codes
 * to FingerprintLoginImpl and the location request code to GeolocationHandler. One verification at
 * a time shares cancellationSignal and authenticationDialog between verifyFingerprint,
 * stopListeningForFingerprints and the onAuth callbacks. The success, failure, error and stop
 * paths all close the dialog through dismissAuthenticationDialog, which posts the dismiss to the
 * UI thread.
 */
package com.velnedex.pickmeupbingo;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velnedex.corp.bridge.IntentActions;
import com.velnedex.plugin.AndroidNetwork;
import com.velnedex.plugin.FingerprintLogin;
import com.velnedex.plugin.FingerprintLoginImpl;
import com.velnedex.plugin.FingerprintLoginStore;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;

/**
 * The app's start: a Cordova activity showing the game site, with the network-unavailable screen
 * over it, and the native side of the fingerprint login and location permission handling.
 */
public class MainActivity extends CordovaActivity {

    /**
     * Owns the overlay view; the same instance is handed to NetworkStateReceiver so the receiver
     * can show or hide it.
     */
    private MainActivityUIController uiController;
    private NetworkStateReceiver networkStateReceiver;
    private IGTLocationRequestReceiver locationRequestReceiver;
    private SystemUIStateTracker systemUIStateTracker;
    private GeolocationHandler geolocationHandler;
    private FingerprintLoginImpl fingerprintLoginImpl;

    // The verification under way, if any: its cancellation signal and its dialog
    private CancellationSignal cancellationSignal;
    /**
     * Set by verifyFingerprint and cleared by dismissAuthenticationDialog; null means there is no
     * dialog left to close.
     */
    private LoginAuthenticationDialogFragment authenticationDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);

        // The network-unavailable screen lies over the web view, hidden until the network is gone
        uiController = new MainActivityUIController(this);
        // Hidden before it is added, so the overlay never covers the page until
        // NetworkStateReceiver decides the network is gone.
        uiController.getNetworkUnavailableDisplay().setVisibility(View.GONE);
        // addContentView stacks the overlay above the web view, and MATCH_PARENT in both
        // directions lets it cover the whole screen.
        addContentView(uiController.getNetworkUnavailableDisplay(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        networkStateReceiver = new NetworkStateReceiver(
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE), uiController);
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The AndroidNetwork plugin's enable and disable actions reach the same receiver, which
        // lets the page switch loss detection off and on.
        networkFilter.addAction(AndroidNetwork.ENABLE_NETWORK_DETECTION);
        networkFilter.addAction(AndroidNetwork.DISABLE_NETWORK_DETECTION);
        registerReceiver(networkStateReceiver, networkFilter);

        geolocationHandler = new GeolocationHandler(this);
        // geolocationHandler is created first, because a location request broadcast can arrive as
        // soon as this receiver is registered, and onGeolocationRequested uses the handler.
        locationRequestReceiver = new IGTLocationRequestReceiver(this);
        registerReceiver(locationRequestReceiver,
                new IntentFilter(IntentActions.ACTION_TRIGGER_LOCATION_PERMISSION_REQUEST));

        systemUIStateTracker = new SystemUIStateTracker();
        // Plain string actions, so senders must broadcast exactly "trackShowSystemUI" or
        // "trackImmersiveMode" to reach the tracker.
        IntentFilter systemUIFilter = new IntentFilter("trackShowSystemUI");
        systemUIFilter.addAction("trackImmersiveMode");
        registerReceiver(systemUIStateTracker, systemUIFilter);

        fingerprintLoginImpl = new FingerprintLoginImpl(this, new FingerprintLoginStore(this),
                (FingerprintManager) getSystemService(FINGERPRINT_SERVICE));
        // init may wait for a permission answer, which arrives on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Nothing joins this thread, so the activity finishes onCreate and can be used
                // while init is still running.
                fingerprintLoginImpl.init();
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Unregisters each receiver registered in onCreate; AppStartTest checks that none of the
        // three remain after destroy.
        unregisterReceiver(networkStateReceiver);
        unregisterReceiver(locationRequestReceiver);
        unregisterReceiver(systemUIStateTracker);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Called first so Cordova still passes the answer on to its plugins before the codes below
        // are handled.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == FingerprintLoginImpl.IS_ENABLED_PERMISSION_TRIGGER
                || requestCode == FingerprintLoginImpl.IS_AVAILABLE_PERMISSION_TRIGGER) {
            // Only clears the wait flag so the thread blocked on this permission can go on;
            // grantResults are not read for these codes.
            fingerprintLoginImpl.setWaitingForPermission(false);
        } else if (requestCode == GeolocationHandler.LOCATION_PERMISSION_REQUEST) {
            // Only fine location decides. If the request was cancelled and permissions is empty,
            // this stays false and the denial path runs.
            boolean fineLocationGranted = false;
            for (int i = 0; i < permissions.length; i++) {
                if ("android.permission.ACCESS_FINE_LOCATION".equals(permissions[i])) {
                    // If the permission appeared twice, the last entry would win.
                    fineLocationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            if (fineLocationGranted) {
                geolocationHandler.onGeolocationPermitted();
            } else {
                geolocationHandler.onGeolocationDenied();
            }
        }
    }

    public CordovaWebView getAppView() {
        return appView;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    /**
     * Entry point for a location request, passed straight on to the handler.
     */
    public void onGeolocationRequested() {
        geolocationHandler.handleGeolocation();
    }

    public FingerprintLoginImpl.FingerprintResultCode isFingerprintEnabled() {
        return fingerprintLoginImpl.isEnabled();
    }

    public FingerprintLoginImpl.FingerprintResultCode isFingerprintAvailable() {
        return fingerprintLoginImpl.isAvailable();
    }

    public boolean hasAuthTokenStored() {
        // An empty string counts as no stored token.
        return !fetchAuthToken().isEmpty();
    }

    public String fetchAuthToken() {
        return fingerprintLoginImpl.fetchToken();
    }

    public FingerprintLoginImpl.FingerprintResultCode storeAuthToken(String authToken) {
        return fingerprintLoginImpl.storeToken(authToken);
    }

    public FingerprintLoginImpl.FingerprintResultCode invalidateAuthToken() {
        return fingerprintLoginImpl.invalidateToken();
    }

    public void openOSSettings() {
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    /**
     * Shows the fingerprint dialog and starts listening for a finger. Results come back through
     * the FingerprintAuthHandler unless the answer is other than RESULT_PENDING.
     */
    public FingerprintLoginImpl.FingerprintResultCode verifyFingerprint(FingerprintLogin fingerprintLogin,
                                                                        boolean allowPasswordEntry) {
        // A new signal for each call replaces the previous one, so stopListeningForFingerprints
        // cancels only the latest verification.
        cancellationSignal = new CancellationSignal();
        final LoginAuthenticationDialogFragment dialog = new LoginAuthenticationDialogFragment();
        dialog.init(cancellationSignal, fingerprintLogin, allowPasswordEntry);
        // Stored before the show is posted. Show and dismiss are both posted to the UI thread in
        // call order, so a dismiss coming from a background thread cannot overtake the show.
        authenticationDialog = dialog;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show(getFragmentManager(), "fingerprint");
            }
        });

        // Runs on the caller's thread; the plugin calls this off the UI thread, as FingerprintTest
        // does.
        FingerprintLoginImpl.FingerprintResultCode result =
                fingerprintLoginImpl.verifyFingerprint(fingerprintLogin, cancellationSignal);
        // Any answer other than RESULT_PENDING means no reading is left running, so the dialog
        // that was just posted is closed again at once.
        if (result != FingerprintLoginImpl.FingerprintResultCode.RESULT_PENDING) {
            dismissAuthenticationDialog();
        }
        return result;
    }

    public void stopListeningForFingerprints() {
        if (cancellationSignal != null) {
            // Cancelling stops the system reading; the device then reports a canceled error
            // through the auth callbacks.
            cancellationSignal.cancel();
        }
        dismissAuthenticationDialog();
    }

    public void onAuthSuccess() {
        dismissAuthenticationDialog();
    }

    public void onAuthFailure() {
        dismissAuthenticationDialog();
    }

    public void onAuthError(String message) {
        dismissAuthenticationDialog();
        // An error closes the dialog and also shows its text as a toast.
        showMessage(message);
    }

    public void onAuthHelp(String message) {
        // Help text keeps the dialog open and the reading going; it only shows a toast.
        showMessage(message);
    }

    private void dismissAuthenticationDialog() {
        // The field is read and cleared before anything else, so a second dismiss call finds null
        // and does nothing.
        final LoginAuthenticationDialogFragment dialog = authenticationDialog;
        authenticationDialog = null;
        if (dialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // dismissAllowingStateLoss lets the dismiss run even after the activity has
                    // saved its state.
                    dialog.dismissAllowingStateLoss();
                }
            });
        }
    }

    private void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toasts must be made on the UI thread, so callbacks from other threads post here.
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
