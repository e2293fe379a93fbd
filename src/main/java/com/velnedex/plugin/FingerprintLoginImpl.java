package com.velnedex.plugin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import com.velnedex.pickmeupbingo.MainActivity;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Does the actual interaction with the operating system's fingerprint capability on behalf of the
 * FingerprintLogin Cordova plugin. On Marshmallow and above the USE_FINGERPRINT permission is
 * requested when missing, blocking until the permission request has been answered. Below
 * Marshmallow the fingerprint calls report RESULT_DEVICE_BELOW_OS_REQUIREMENT.
 */
public class FingerprintLoginImpl {
    /**
     * Passed as the request code to requestPermissions. init and verifyFingerprint reuse
     * IS_ENABLED_PERMISSION_TRIGGER.
     */
    public static final int IS_ENABLED_PERMISSION_TRIGGER = 1001;
    public static final int IS_AVAILABLE_PERMISSION_TRIGGER = 1002;
    /**
     * Alias of the AndroidKeyStore entry. generateKey writes it and cipherInit reads it back, so
     * both must use this same name.
     */
    private static final String KEY_NAME = "velnedex_android_hybrid_key";
    private static final String TAG = "FLI";

    private final MainActivity activity;
    private final FingerprintLoginStore fingerprintLoginStore;
    private final FingerprintManager fingerprintManager;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private Cipher cipher;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Cleared only through setWaitingForPermission, on the UI thread. Every permission loop in
     * this class spins until then; volatile, so the polling thread sees the change.
     */
    private volatile boolean waitingForPermission;

    /**
     * On Marshmallow and above, the checks, storeToken and invalidateToken dereference the null
     * activity and throw NullPointerException. fetchToken returns an empty string.
     */
    public FingerprintLoginImpl() {
        super();

        activity = null;
        fingerprintLoginStore = null;
        fingerprintManager = null;
    }

    public FingerprintLoginImpl(MainActivity activity, FingerprintLoginStore fingerprintLoginStore,
                                FingerprintManager fingerprintManager) {
        super();

        this.activity = activity;
        this.fingerprintLoginStore = fingerprintLoginStore;
        this.fingerprintManager = fingerprintManager;
    }

    /**
     * Performs key generation and store, requests permission if necessary.
     */
    public void init() {
        // Below Marshmallow nothing happens, so no key and no cryptoObject are created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We need to check if we have permission to fingerprint and if so we can proceed
            if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                // requestPermissions returns at once and the answer arrives later, hence the
                // polling. Never call this on the thread that delivers the permission result, or
                // the loop never ends.
                activity.requestPermissions(new String[] {Manifest.permission.USE_FINGERPRINT}, IS_ENABLED_PERMISSION_TRIGGER);
                waitingForPermission = true;
                while (waitingForPermission) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop keeps waiting.
                        e.printStackTrace();
                    }
                }

                // Permission is re-read after the wait. A key is made only when permission,
                // hardware and an enrolled fingerprint are all present.
                if ((activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) &&
                        (fingerprintManager.isHardwareDetected()) &&
                        (fingerprintManager.hasEnrolledFingerprints())) {
                    generateKey();
                    // When cipherInit fails, cryptoObject stays null and authenticate later
                    // receives null.
                    if (cipherInit()) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    }
                }
            } else {
                if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                    generateKey();
                    if (cipherInit()) {
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                    }
                }
            }
        }
    }

    /**
     * Answers RESULT_SUCCESS if and only if fingerprints are enrolled on the device
     */
    public FingerprintResultCode isEnabled() {
        FingerprintResultCode result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We need to check if we have permission to fingerprint and if so we can proceed
            if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] {Manifest.permission.USE_FINGERPRINT}, IS_ENABLED_PERMISSION_TRIGGER);
                waitingForPermission = true;
                while (waitingForPermission) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    result = (fingerprintManager.hasEnrolledFingerprints()) ? FingerprintResultCode.RESULT_SUCCESS : FingerprintResultCode.RESULT_FAILURE;
                } else {
                    result = FingerprintResultCode.RESULT_PERMISSION_DENIED;
                }
            } else {
                result = (fingerprintManager.hasEnrolledFingerprints()) ? FingerprintResultCode.RESULT_SUCCESS : FingerprintResultCode.RESULT_FAILURE;
            }
        } else {
            result = FingerprintResultCode.RESULT_DEVICE_BELOW_OS_REQUIREMENT;
        }

        return result;
    }

    /**
     * Answers a result based on whether the device has fingerprint hardware or not.
     * On devices below Marshmallow returns RESULT_DEVICE_BELOW_OS_REQUIREMENT
     */
    public FingerprintResultCode isAvailable() {
        // RESULT_FAILURE here means no fingerprint hardware. Enrollment is not checked.
        FingerprintResultCode result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We need to check if we have permission to fingerprint and if so we can proceed
            if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[] {Manifest.permission.USE_FINGERPRINT}, IS_AVAILABLE_PERMISSION_TRIGGER);
                waitingForPermission = true;
                while (waitingForPermission) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    result = (fingerprintManager.isHardwareDetected()) ? FingerprintResultCode.RESULT_SUCCESS : FingerprintResultCode.RESULT_FAILURE;
                } else {
                    result = FingerprintResultCode.RESULT_PERMISSION_DENIED;
                }
            } else {
                result = (fingerprintManager.isHardwareDetected()) ? FingerprintResultCode.RESULT_SUCCESS : FingerprintResultCode.RESULT_FAILURE;
            }
        } else {
            result = FingerprintResultCode.RESULT_DEVICE_BELOW_OS_REQUIREMENT;
        }

        return result;
    }

    /**
     * Launch a verification with a callback to the FingerprintAuthHandler
     * @param fingerprintLogin The main reference to the Cordova plugin
     * @param cancellationSignal The object enabling cancellation calls to the android API
     * @return Returns RESULT_PENDING when the verification is in progress,
     * RESULT_PERMISSION_DENIED without permission and RESULT_DEVICE_BELOW_OS_REQUIREMENT
     * pre-Marshmallow. Results from this point are called back to the FingerprintAuthHandler.
     */
    public FingerprintResultCode verifyFingerprint(FingerprintLogin fingerprintLogin, CancellationSignal cancellationSignal) {
        // The caller keeps cancellationSignal. Cancelling it ends authentication with a cancel
        // error, which FingerprintAuthHandler maps to RESULT_CANCELLED.
        FingerprintResultCode result;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // We need to check if we have permission to fingerprint and if so we can proceed
            if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, IS_ENABLED_PERMISSION_TRIGGER);
                waitingForPermission = true;
                while (waitingForPermission) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Interrupted while waiting for permissions, treating as failure");
                        fingerprintLogin.setFingerprintVerified(false, FingerprintResultCode.RESULT_SUCCESS);
                        return FingerprintResultCode.RESULT_PERMISSION_DENIED;
                    }
                }

                if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                    // The last argument is a null Handler, so the callbacks are delivered on the
                    // main looper.
                    fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintAuthHandler(fingerprintLogin, activity), null);
                    // Pending means the final outcome reaches fingerprintLogin through
                    // FingerprintAuthHandler, not through this return value.
                    result = FingerprintResultCode.RESULT_PENDING;
                } else {
                    Log.e(TAG, "Permission actively refused upon request");
                    fingerprintLogin.setFingerprintVerified(false, FingerprintResultCode.RESULT_SUCCESS);
                    result = FingerprintResultCode.RESULT_PERMISSION_DENIED;
                }
            } else {
                fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintAuthHandler(fingerprintLogin, activity), null);
                result = FingerprintResultCode.RESULT_PENDING;
            }
        } else {
            // No setFingerprintVerified call here. The plugin releases its own wait on any
            // non-pending code.
            result = FingerprintResultCode.RESULT_DEVICE_BELOW_OS_REQUIREMENT;
        }

        return result;
    }

    /**
     * Stores an auth token to the LoginStore. Combines a number of pre-flight checks i.e. if
     * avaialble and enabled.
     */
    public FingerprintResultCode storeToken(String authToken) {
        FingerprintResultCode result;
        // Each check may itself request permission and block. A denied permission makes
        // isAvailable return RESULT_PERMISSION_DENIED, which this reports as RESULT_NOT_AVAILABLE.
        if (isAvailable() == FingerprintResultCode.RESULT_SUCCESS) {
            if (isEnabled() == FingerprintResultCode.RESULT_SUCCESS) {
                boolean success = fingerprintLoginStore.storeAuthToken(authToken);
                result = (success) ? FingerprintResultCode.RESULT_SUCCESS : FingerprintResultCode.RESULT_FAILURE;
            } else {
                result = FingerprintResultCode.RESULT_NOT_ENABLED;
            }
        } else {
            result = FingerprintResultCode.RESULT_NOT_AVAILABLE;
        }

        return result;
    }

    /**
     * Fetches the auth token from the LoginStore, or an empty string if there is no store
     */
    public String fetchToken() {
        // The store is null only on the no-argument constructor.
        if(fingerprintLoginStore != null)
        {
            return fingerprintLoginStore.fetchAuthToken();
        }

        return "";
    }

    /**
     * Passes an invalidation request to the LoginStore
     * @return return RESULT_FAILURE if the Login store could not invalidate the token or
     * RESULT_NOT_AVAILABLE/RESULT_NOT_ENABLED if appropriate.
     */
    public FingerprintResultCode invalidateToken() {
        FingerprintResultCode result;

        // Same check order and code mapping as storeToken.
        if (isAvailable() == FingerprintResultCode.RESULT_SUCCESS) {
            if (isEnabled() == FingerprintResultCode.RESULT_SUCCESS) {
                boolean success = fingerprintLoginStore.invalidateAuthToken();
                result = (success) ? FingerprintResultCode.RESULT_SUCCESS : FingerprintResultCode.RESULT_FAILURE;
            } else {
                result = FingerprintResultCode.RESULT_NOT_ENABLED;
            }
        } else {
            result = FingerprintResultCode.RESULT_NOT_AVAILABLE;
        }

        return result;
    }

    /**
     * Sets the flag indicating that the main activity is awaiting permission for the fingerprint service
     * @param waitingForPermission
     */
    public void setWaitingForPermission(boolean waitingForPermission) {
        this.waitingForPermission = waitingForPermission;
    }

    protected void generateKey()
    {
        try
        {
            // A failure is only printed. keyStore then stays null, and load below fails as a
            // RuntimeException.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }

        try
        {
            // An AndroidKeyStore instance must be loaded before use. The null argument means no
            // stream or password is involved.
            keyStore.load(null);

            // KeyGenParameterSpec exists only from Marshmallow on.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Each call generates a new key under KEY_NAME. The key cannot be used until the
                // user authenticates, and its block mode and padding must match the transformation
                // in cipherInit.
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
            }
            keyGenerator.generateKey();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public boolean cipherInit()
    {
        boolean success = true;
        try
        {
            // Builds "AES/CBC/PKCS7Padding", matching the key spec in generateKey.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }
        catch (Exception e)
        {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try
        {
            keyStore.load(null);
            // AndroidKeyStore keys have no password, hence null. If no key exists under KEY_NAME,
            // init fails and false is returned.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
            // Any failure here returns false rather than throwing, including a key invalidated by
            // a change in enrolled fingerprints.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to initialise cipher");
            success = false;
        }

        return success;
    }

    /**
     * A new code needs a case in both FingerprintJSONResponseFactory methods, otherwise it is
     * reported as error.system.error.
     */
    public enum FingerprintResultCode {
        // Result codes of the fingerprint calls
        RESULT_SUCCESS,
        RESULT_FAILURE,
        RESULT_PENDING,
        RESULT_PERMISSION_DENIED,
        RESULT_SYSTEM_ERROR,
        RESULT_CANCELLED,
        RESULT_DEVICE_BELOW_OS_REQUIREMENT,
        RESULT_NOT_ENABLED,
        RESULT_NOT_AVAILABLE,
        RESULT_CANCELLED_USE_PASSWORD,
        RESULT_NO_TOKEN_STORED;
    }
}
