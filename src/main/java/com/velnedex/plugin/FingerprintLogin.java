package com.velnedex.plugin;

import android.util.Log;

import com.velnedex.pickmeupbingo.MainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin for fingerprint login support. Requests are passed to the MainActivity, which
 * does the actual work. Verification is tracked by the waitingForVerification, fingerprintVerified
 * and resultCode variables: the plugin blocks while waitingForVerification is true and, once the
 * block is released, uses fingerprintVerified and resultCode to determine how to respond to the
 * callback.
 */
public class FingerprintLogin extends CordovaPlugin {
    private static final String LOG_TAG = "FL";
    // Whether the user may fall back to password entry when fetching the auth token
    private static final boolean ALLOW_PASSWORD_ENTRY = true;

    private FingerprintJSONResponseFactory fingerprintJSONResponseFactory;
    /**
     * This field is written both by execute and by setFingerprintVerified from the authentication
     * callback. The last write is what the response uses. These fields are volatile: the UI
     * thread writes them while the plugin's thread polls them.
     */
    private volatile FingerprintLoginImpl.FingerprintResultCode resultCode;
    private volatile boolean waitingForVerification; // True while a verification is awaiting its result
    private volatile boolean fingerprintVerified;
    private volatile boolean usePasswordEntry; // Set when the user elects to fall back to password entry

    public FingerprintLogin() {
        super();
        waitingForVerification = false;
        fingerprintVerified = false;
        usePasswordEntry = false;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        fingerprintJSONResponseFactory = new FingerprintJSONResponseFactory();
    }

    /**
     * The fetchAuthToken and storeAuthToken actions block the calling thread inside
     * verifyFingerprint until a result arrives.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = true;

        if ("isEnabled".equals(action)) {
            // This local shadows the resultCode field, so the isEnabled, isAvailable and
            // invalidate branches leave the field untouched.
            FingerprintLoginImpl.FingerprintResultCode resultCode =
                    ((MainActivity)cordova.getActivity()).isFingerprintEnabled();

            JSONObject jsonResponse = fingerprintJSONResponseFactory.generateBasicResponse(resultCode);
            if (resultCode == FingerprintLoginImpl.FingerprintResultCode.RESULT_SUCCESS) {
                callbackContext.success(jsonResponse);
            } else {
                callbackContext.error(jsonResponse);
            }
        } else if ("isAvailable".equals(action)) {
            FingerprintLoginImpl.FingerprintResultCode resultCode =
                    ((MainActivity)cordova.getActivity()).isFingerprintAvailable();

            JSONObject jsonResponse = fingerprintJSONResponseFactory.generateBasicResponse(resultCode);
            if (resultCode == FingerprintLoginImpl.FingerprintResultCode.RESULT_SUCCESS) {
                callbackContext.success(jsonResponse);
            } else {
                callbackContext.error(jsonResponse);
            }
        } else if ("fetchAuthToken".equals(action)) {
            boolean tokenPresent = ((MainActivity)cordova.getActivity()).hasAuthTokenStored();
            if (!tokenPresent) {
                resultCode = FingerprintLoginImpl.FingerprintResultCode.RESULT_NO_TOKEN_STORED;
            } else {
                verifyFingerprint(ALLOW_PASSWORD_ENTRY);
            }

            // An empty token is the failure sentinel. Success below is decided only by whether a
            // non-empty token came back, not by resultCode.
            String authToken = "";
            if (!fingerprintVerified) {
                Log.d(LOG_TAG, "Verification failed, no need to continue retrieval process");
            } else {
                authToken = ((MainActivity)cordova.getActivity()).fetchAuthToken();
            }

            JSONObject jsonResponse = fingerprintJSONResponseFactory.generateTokenRetrievalResponse(authToken, resultCode);
            if (!authToken.isEmpty()) {
                callbackContext.success(jsonResponse);
            } else {
                callbackContext.error(jsonResponse);
                ((MainActivity)cordova.getActivity()).stopListeningForFingerprints();
            }

        } else if ("storeAuthToken".equals(action)) {
            // Passes false, so no password fallback is offered while storing.
            verifyFingerprint(false);
            ((MainActivity)cordova.getActivity()).stopListeningForFingerprints();
            if (!fingerprintVerified) {
                Log.d(LOG_TAG, "Verification failed, aborting auth token storage and reporting");
                // Any failed verification is reported as RESULT_FAILURE whatever code was
                // recorded, which yields error.auth.failed.
                JSONObject jsonResponse = fingerprintJSONResponseFactory.generateTokenRetrievalResponse("",
                        FingerprintLoginImpl.FingerprintResultCode.RESULT_FAILURE);
                callbackContext.error(jsonResponse);
            } else {
                // Throws JSONException when args is empty, and ClassCastException when the first
                // argument is not a String.
                String key = (String)args.get(0);
                FingerprintLoginImpl.FingerprintResultCode resultCode =
                        ((MainActivity) cordova.getActivity()).storeAuthToken(key);

                JSONObject jsonResponse = fingerprintJSONResponseFactory.generateBasicResponse(resultCode);
                if (resultCode == FingerprintLoginImpl.FingerprintResultCode.RESULT_SUCCESS) {
                    callbackContext.success(jsonResponse);
                } else {
                    callbackContext.error(jsonResponse);
                }
            }
        } else if ("invalidateAuthToken".equals(action)) {
            FingerprintLoginImpl.FingerprintResultCode resultCode =
                    ((MainActivity)cordova.getActivity()).invalidateAuthToken();

            JSONObject jsonResponse = fingerprintJSONResponseFactory.generateBasicResponse(resultCode);
            if (resultCode == FingerprintLoginImpl.FingerprintResultCode.RESULT_SUCCESS) {
                callbackContext.success(jsonResponse);
            } else {
                callbackContext.error(jsonResponse);
            }
        } else if ("openOSSettings".equals(action)) {
            ((MainActivity)cordova.getActivity()).openOSSettings();
        } else {
            // Returning false makes Cordova report an invalid action to JavaScript.
            result = false;
        }

        return result;
    }

    /**
     * Creates a new verification and block while the user completes it
     * @param allowPasswordEntry Okay for a fallback to password entry if the user wants it
     */
    private void verifyFingerprint(boolean allowPasswordEntry) {
        // Reset before each attempt, so a password request from an earlier attempt cannot relabel
        // this attempt's cancel.
        usePasswordEntry = false;
        // Set before starting authentication, so a callback that fires at once can clear it and
        // the loop below exits.
        waitingForVerification = true;
        resultCode = ((MainActivity)cordova.getActivity()).verifyFingerprint(this, allowPasswordEntry);
        // Any code other than pending means no authentication started. The wait is released
        // immediately with that code.
        if (resultCode != FingerprintLoginImpl.FingerprintResultCode.RESULT_PENDING) {
            setFingerprintVerified(false, resultCode);
        }

        // Polls every 500 ms. The loop ends only when setFingerprintVerified runs, either from the
        // auth callback or from an interrupt.
        while (waitingForVerification) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                Log.d(LOG_TAG, "Interrupted while awaiting verification, treating as failure");
                resultCode = FingerprintLoginImpl.FingerprintResultCode.RESULT_FAILURE;
                setFingerprintVerified(false, FingerprintLoginImpl.FingerprintResultCode.RESULT_FAILURE);
            }
        }
    }

    /**
     * Sets the fingerprintVerified and resultCode variables and releases the block in verifyFingerprint().
     * If the user has elected password entry (usePasswordEntry == true) this method updates the
     * result code to RESULT_CANCELLED_USE_PASSWORD if it was RESULT_CANCELLED, so the response
     * makes clear that the user intends to use the password fallback.
     * @param fingerprintVerified whether the fingerprint was verified
     * @param result the result code of the verification
     */
    public void setFingerprintVerified(boolean fingerprintVerified, FingerprintLoginImpl.FingerprintResultCode result) {
        this.fingerprintVerified = fingerprintVerified;
        this.resultCode = result;

        // Only a plain cancel is relabelled. Errors, failures and successes keep their code.
        if ((usePasswordEntry) && (result == FingerprintLoginImpl.FingerprintResultCode.RESULT_CANCELLED)) {
            this.resultCode = FingerprintLoginImpl.FingerprintResultCode.RESULT_CANCELLED_USE_PASSWORD;
        }
        // Clearing this releases the poll loop in verifyFingerprint, once the code is final.
        waitingForVerification = false;
    }

    /**
     * Called when the user elects to fall back to password entry. This sets usePasswordEntry to
     * true so the RESULT_CANCELLED_USE_PASSWORD condition can be generated if the auth attempt is
     * cancelled
     */
    public void onRequestPasswordEntry() {
        // Stays set until the next verifyFingerprint call resets it.
        usePasswordEntry = true;
    }
}
