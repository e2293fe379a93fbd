/*
 * Checks the JSON that the Info plugin's getInfo answers: app version and build, locale, bundle
 * ID, device fields and the Android ad-ID fields. The getInfo helper builds a fresh activity,
 * captures the plugin result in a one-element array and calls the plugin from another thread. The
 * second test runs the same call with a shadowed AdvertisingIdClient that reports limited ad
 * tracking.
 */
package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import devicekeystore.AndroidKeyStoreProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    /**
     * A one-element array so the anonymous CallbackContext can store the result it receives.
     */
    private final PluginResult[] result = new PluginResult[1];
    private CordovaPlugin plugin;
    private CallbackContext callback;

    /** Starts the app and runs getInfo off the UI thread, as Cordova calls it: the ad-ID client refuses the main thread. */
    private JSONObject getInfo() throws Exception {
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin = activity.getAppView().getPluginManager().getPlugin("Info");
        callback = new CallbackContext("1", activity.getAppView()) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        };
        // execute must return true for getInfo, showing the action was handled, before the result
        // is read.
        assertTrue(CompletableFuture.supplyAsync(() -> {
            try {
                return plugin.execute("getInfo", new JSONArray(), callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).get(10, TimeUnit.SECONDS));
        // Fails here if getInfo answered an error status rather than OK.
        assertEquals(PluginResult.Status.OK.ordinal(), result[0].getStatus());
        return new JSONObject(result[0].getMessage());
    }

    @Test
    public void getInfoAnswersTheAppAndDeviceAndOnlyThatAction() throws Exception {
        JSONObject info = getInfo();
        assertEquals("1.0", info.getString("version"));
        assertEquals("1", info.getString("buildVersion"));
        assertEquals(java.util.Locale.getDefault().toString(), info.getString("language"));
        // No country code is available in this test environment, so the field is JSON null.
        assertTrue(info.isNull("countryCode"));
        assertEquals("com.velnedex.pickmeupbingo", info.getString("bundleID"));
        JSONObject device = info.getJSONObject("device");
        assertEquals("Android", device.getString("platform"));
        assertEquals(android.os.Build.MODEL, device.getString("model"));
        assertEquals(android.os.Build.VERSION.RELEASE, device.getString("version"));
        JSONObject android = info.getJSONObject("android");
        // Without a real ad-ID answer, googleAID is null and trackingEnabled is false.
        assertTrue(android.isNull("googleAID"));
        assertFalse(android.getBoolean("trackingEnabled"));
        assertFalse(android.getBoolean("debugMode"));

        // Called on the test thread; an unknown action is refused with false.
        assertFalse(plugin.execute("getSomethingElse", new JSONArray(), callback));
    }

    /** Test-only stand-in for Play services' ad-ID answer (no Play services here): a user who limited ad tracking. */
    @Implements(AdvertisingIdClient.class)
    public static class LimitedAdTracking {
        @Implementation
        public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
            // The second argument is the limit-ad-tracking flag, set to true here.
            return new AdvertisingIdClient.Info("ad-id-1", true);
        }
    }

    @Test
    @Config(shadows = LimitedAdTracking.class, instrumentedPackages = "com.google.android.gms.ads.identifier")
    public void limitedAdTrackingIsReportedAsTrackingDisabled() throws Exception {
        JSONObject android = getInfo().getJSONObject("android");
        assertEquals("ad-id-1", android.getString("googleAID"));
        // Limited ad tracking appears as trackingEnabled false, while the ID itself is still
        // reported.
        assertFalse(android.getBoolean("trackingEnabled"));
    }
}
