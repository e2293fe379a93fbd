/*
 * Turns the fingerprint service's authentication callbacks into a final result for
 * FingerprintLogin and into user-facing notices on MainActivity. Terminal outcomes call
 * setFingerprintVerified, which releases the plugin's wait loop, while a single mismatched read
 * only counts toward a limit of three.
 */
package com.velnedex.plugin;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import com.velnedex.pickmeupbingo.MainActivity;

/**
 * Handles the results of a fingerprint authentication request and passes them to the main activity
 * and the FingerprintLogin instance.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHandler extends FingerprintManager.AuthenticationCallback {
    private final FingerprintLogin fingerprintLogin;
    private final MainActivity mainActivity;
    /**
     * Counts mismatched reads since the last reported outcome. It is reset to zero whenever a
     * result is passed on, so each new attempt starts a fresh count.
     */
    private int failureCount;

    public FingerprintAuthHandler(FingerprintLogin fingerprintLogin, MainActivity mainActivity) {
        this.fingerprintLogin = fingerprintLogin;
        this.mainActivity = mainActivity;
        failureCount = 0;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancellation is not shown to the activity as an error; FingerprintLogin turns it into
        // RESULT_CANCELLED_USE_PASSWORD if the user chose password entry.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            fingerprintLogin.setFingerprintVerified(false,
                    FingerprintLoginImpl.FingerprintResultCode.RESULT_CANCELLED);
            failureCount = 0;
        } else {
            mainActivity.onAuthError(errString.toString());
            fingerprintLogin.setFingerprintVerified(false,
                    FingerprintLoginImpl.FingerprintResultCode.RESULT_SYSTEM_ERROR);
            failureCount = 0;
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        mainActivity.onAuthHelp(helpString.toString());
    }

    @Override
    public void onAuthenticationFailed() {
        // A single mismatch does not end the attempt. Only the third one, with counts going 1, 2,
        // 3, reports RESULT_FAILURE, and then the count restarts at zero.
        failureCount ++;
        if (failureCount == 3) {
            fingerprintLogin.setFingerprintVerified(false,
                    FingerprintLoginImpl.FingerprintResultCode.RESULT_FAILURE);
            mainActivity.onAuthFailure();
            failureCount = 0;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        fingerprintLogin.setFingerprintVerified(true,
                FingerprintLoginImpl.FingerprintResultCode.RESULT_SUCCESS);
        mainActivity.onAuthSuccess();
        failureCount = 0;
    }
}
