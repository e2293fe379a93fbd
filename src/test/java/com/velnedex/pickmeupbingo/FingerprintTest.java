/*
 * Drives the FingerprintLogin Cordova plugin end to end against Robolectric's fingerprint shadow.
 * execute runs each action on a pool thread, and the action blocks while MainActivity posts the
 * dialog to the main looper. awaitDialog runs the looper until the dialog shows and a new
 * authentication callback appears, and the test then plays the sensor's part through the shadow or
 * the captured callback. The start setup grants USE_FINGERPRINT, reports hardware and one enrolled
 * finger, so isAvailable and isEnabled succeed by default. The reading field carries the last
 * callback between awaitDialog calls.
 */
package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.velnedex.plugin.FingerprintLoginImpl;

import devicekeystore.AndroidKeyStoreProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private static final String USE_FINGERPRINT = "android.permission.USE_FINGERPRINT";

    private MainActivity activity;
    private ShadowFingerprintManager reader;
    private CordovaPlugin plugin;
    /**
     * Compared by identity in awaitDialog, so each wait requires a callback that differs from the
     * previous reading.
     */
    private FingerprintManager.AuthenticationCallback reading;

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        // Granted before the activity is built, because fingerprint init runs during start-up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(USE_FINGERPRINT);
        reader = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = activity.getAppView().getPluginManager().getPlugin("FingerprintLogin");
    }

    /** Runs the action off the UI thread, as Cordova does; the answer is "OK {json}" or "ERROR {json}". */
    private CompletableFuture<String> execute(String action, Object... args) {
        // Runs off the test thread, which drives the main looper; running the blocking action on
        // that thread would stall the dialog it waits for.
        return CompletableFuture.supplyAsync(() -> {
            // A one-element array lets the anonymous callback hand its answer out.
            final String[] answer = new String[1];
            CallbackContext callback = new CallbackContext("1", activity.getAppView()) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    // getStatus returns an int, so the OK enum is compared by its ordinal.
                    answer[0] = (result.getStatus() == PluginResult.Status.OK.ordinal() ? "OK " : "ERROR ")
                            + result.getMessage();
                }
            };
            try {
                plugin.execute(action, new JSONArray(args), callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // Stays null when the plugin sends no result before execute returns, as for the
            // unknown action in the last test.
            return answer[0];
        });
    }

    private String answer(CompletableFuture<String> future) throws Exception {
        // The 10-second cap makes a hung action fail the test instead of blocking it forever.
        return future.get(10, TimeUnit.SECONDS);
    }

    /** Waits for the dialog and for the new reading that the app hands to the reader. */
    private Dialog awaitDialog() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 seconds.
        for (int i = 0; i < 200; i++) {
            // Runs posted UI work, such as the dialog.show that MainActivity posts with
            // runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            FingerprintManager.AuthenticationCallback callback =
                    ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
            if (dialog != null && dialog.isShowing() && callback != null && callback != reading) {
                reading = callback;
                return dialog;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no fingerprint dialog");
    }

    private void storeToken() throws Exception {
        CompletableFuture<String> store = execute("storeAuthToken", "tok-1");
        awaitDialog();
        reader.authenticationSucceeds();
        assertEquals("OK {\"error\":\"\",\"result\":true}", answer(store));
    }

    /** The error a device sends once the reading is cancelled; the shadow drops it on cancel. */
    private void cancelWith(int buttonId) throws Exception {
        awaitDialog().findViewById(buttonId).performClick();
        reading.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Cancelled");
    }

    @Test
    public void availabilityFollowsHardwareEnrolmentAndPermission() throws Exception {
        assertEquals("OK {\"error\":\"\",\"result\":true}", answer(execute("isAvailable")));
        assertEquals("OK {\"error\":\"\",\"result\":true}", answer(execute("isEnabled")));

        // With no enrolled finger isEnabled fails, and with no hardware isAvailable fails; both
        // report ERROR with an empty error string.
        reader.setDefaultFingerprints(0);
        assertEquals("ERROR {\"error\":\"\",\"result\":false}", answer(execute("isEnabled")));
        reader.setIsHardwareDetected(false);
        assertEquals("ERROR {\"error\":\"\",\"result\":false}", answer(execute("isAvailable")));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(USE_FINGERPRINT);
        CompletableFuture<String> available = execute("isAvailable");
        // Keeps answering until the future is done, so it does not matter when the plugin starts
        // waiting for the permission answer.
        while (!available.isDone()) {
            Thread.sleep(100);
            activity.onRequestPermissionsResult(FingerprintLoginImpl.IS_AVAILABLE_PERMISSION_TRIGGER,
                    new String[] {USE_FINGERPRINT}, new int[] {PackageManager.PERMISSION_DENIED});
        }
        assertEquals("ERROR {\"error\":\"error.permission.denied\",\"result\":false}", answer(available));
    }

    @Test
    public void storedTokenIsFetchedAfterAMatchingFinger() throws Exception {
        CompletableFuture<String> store = execute("storeAuthToken", "tok-1");
        // Storing shows no second button, while fetching at 507 shows it, so the password option
        // appears only on fetch.
        assertEquals(View.GONE, awaitDialog().findViewById(R.id.second_dialog_button).getVisibility());
        reader.authenticationSucceeds();
        assertEquals("OK {\"error\":\"\",\"result\":true}", answer(store));

        CompletableFuture<String> fetch = execute("fetchAuthToken");
        assertEquals(View.VISIBLE, awaitDialog().findViewById(R.id.second_dialog_button).getVisibility());
        reader.authenticationSucceeds();
        assertEquals("OK {\"error\":\"\",\"token\":\"tok-1\"}", answer(fetch));
        shadowOf(Looper.getMainLooper()).idle();
        // The success callback has closed the dialog once the posted dismiss runs.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storingFailsWithoutAMatchingFinger() throws Exception {
        CompletableFuture<String> store = execute("storeAuthToken", "tok-1");
        awaitDialog();
        reader.authenticationFails();
        reader.authenticationFails();
        // After three failed readings the store ends with error.auth.failed, and nothing is
        // stored, as the fetch below shows.
        reader.authenticationFails();
        assertEquals("ERROR {\"error\":\"error.auth.failed\",\"token\":\"\"}", answer(store));
        assertEquals("ERROR {\"error\":\"error.no.token.stored\",\"token\":\"\"}", answer(execute("fetchAuthToken")));
    }

    @Test
    public void fetchReportsFailureCancelAndPasswordFallback() throws Exception {
        storeToken();

        CompletableFuture<String> fetch = execute("fetchAuthToken");
        awaitDialog();
        reader.authenticationFails();
        reader.authenticationFails();
        reader.authenticationFails();
        assertEquals("ERROR {\"error\":\"error.auth.failed\",\"token\":\"\"}", answer(fetch));

        fetch = execute("fetchAuthToken");
        // The cancel button reports error.user.cancelled, and the second button below reports the
        // password fallback, even though the device sends the same canceled error in both cases.
        cancelWith(R.id.cancel_button);
        assertEquals("ERROR {\"error\":\"error.user.cancelled\",\"token\":\"\"}", answer(fetch));

        fetch = execute("fetchAuthToken");
        cancelWith(R.id.second_dialog_button);
        assertEquals("ERROR {\"error\":\"error.user.password.fallback.or.not.now\",\"token\":\"\"}", answer(fetch));

        fetch = execute("fetchAuthToken");
        awaitDialog();
        // Help only shows a toast; the later hardware error both toasts its text and ends the
        // fetch with error.system.error.
        reading.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "Press harder");
        assertEquals("Press harder", ShadowToast.getTextOfLatestToast());
        reading.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "Sensor busy");
        assertEquals("ERROR {\"error\":\"error.system.error\",\"token\":\"\"}", answer(fetch));
        assertEquals("Sensor busy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidatedTokenIsGone() throws Exception {
        storeToken();
        assertEquals("OK {\"error\":\"\",\"result\":true}", answer(execute("invalidateAuthToken")));
        assertEquals("ERROR {\"error\":\"error.no.token.stored\",\"token\":\"\"}", answer(execute("fetchAuthToken")));
    }

    @Test
    public void openOSSettingsStartsTheSecuritySettings() throws Exception {
        answer(execute("openOSSettings"));
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // An unknown action sends no result at all.
        assertNull(answer(execute("unknownAction")));
    }
}
