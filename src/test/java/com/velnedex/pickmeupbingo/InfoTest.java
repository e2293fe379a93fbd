package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Test
    public void getInfoAnswersTheAppAndDeviceAndOnlyThatAction() throws Exception {
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaPlugin plugin = activity.getAppView().getPluginManager().getPlugin("Info");
        final PluginResult[] result = new PluginResult[1];
        CallbackContext callback = new CallbackContext("1", activity.getAppView()) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result[0] = pluginResult;
            }
        };
        // Off the UI thread, as Cordova calls it: the ad-ID client refuses the main thread
        assertTrue(CompletableFuture.supplyAsync(() -> {
            try {
                return plugin.execute("getInfo", new JSONArray(), callback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).get(10, TimeUnit.SECONDS));

        JSONObject info = new JSONObject(result[0].getMessage());
        assertEquals(PluginResult.Status.OK.ordinal(), result[0].getStatus());
        assertEquals("1.0", info.getString("version"));
        assertEquals("1", info.getString("buildVersion"));
        assertEquals(java.util.Locale.getDefault().toString(), info.getString("language"));
        assertTrue(info.isNull("countryCode"));
        assertEquals("com.velnedex.pickmeupbingo", info.getString("bundleID"));
        JSONObject device = info.getJSONObject("device");
        assertEquals("Android", device.getString("platform"));
        assertEquals(android.os.Build.MODEL, device.getString("model"));
        assertEquals(android.os.Build.VERSION.RELEASE, device.getString("version"));
        JSONObject android = info.getJSONObject("android");
        assertTrue(android.isNull("googleAID"));
        assertFalse(android.getBoolean("trackingEnabled"));
        assertFalse(android.getBoolean("debugMode"));

        assertFalse(plugin.execute("getSomethingElse", new JSONArray(), callback));
    }
}
