/*
 * Verifies the network-unavailable overlay. connectivityChange sets the shadow's active network
 * and sends CONNECTIVITY_ACTION, then runs the main looper so NetworkStateReceiver reacts. Losing
 * the network swaps the overlay for the web view; getting it back hides the overlay and reloads
 * the launch URL. The AndroidNetwork plugin can switch detection off. The retry button probes a
 * local HTTP server on the launch URL's port: a 200 answer hides the overlay, and a 500 leaves it
 * up.
 */
package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import devicekeystore.AndroidKeyStoreProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private MainActivity activity;
    private ViewGroup errorScreen;
    private View webView;

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        errorScreen = (ViewGroup) activity.findViewById(NetworkUnavailableParentView.ERROR_TITLE_ID).getParent();
        webView = activity.getAppView().getView();
    }

    private void connectivityChange(boolean connected) {
        // Connected means a Wi-Fi NetworkInfo in CONNECTED state; disconnected means no active
        // network at all.
        NetworkInfo info = connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        // EXTRA_NO_CONNECTIVITY is set to agree with the active network set just above.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostNetworkShowsTheErrorScreenAndItsReturnReloads() {
        connectivityChange(false);
        assertEquals(View.VISIBLE, errorScreen.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // The overlay has four children; retryAgainst takes the one at index 2 as the retry
        // control.
        assertEquals(4, errorScreen.getChildCount());
        // Clearing the last URL lets the assertion below prove that regaining the network reloads
        // the page.
        ReflectionHelpers.setField(shadowOf((WebView) webView), "lastUrl", null);

        connectivityChange(true);
        assertEquals(View.GONE, errorScreen.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://127.0.0.1:8123", shadowOf((WebView) webView).getLastLoadedUrl());
    }

    @Test
    public void disabledDetectionIgnoresConnectivityUntilEnabled() throws Exception {
        CordovaPlugin plugin = activity.getAppView().getPluginManager().getPlugin("AndroidNetwork");
        CallbackContext callback = new CallbackContext("1", activity.getAppView());
        // The result sent to this callback is ignored; only the overlay's visibility is checked.
        plugin.execute("disable", new JSONArray(), callback);
        connectivityChange(false);
        assertEquals(View.GONE, errorScreen.getVisibility());

        plugin.execute("enable", new JSONArray(), callback);
        connectivityChange(false);
        assertEquals(View.VISIBLE, errorScreen.getVisibility());
    }

    private void retryAgainst(int status) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8123), 0);
        server.createContext("/member", exchange -> {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        try {
            connectivityChange(false);
            errorScreen.getChildAt(2).performClick();
            // Polls up to 100 times at 20 ms, about 2 seconds, and stops early once the overlay is
            // hidden.
            for (int i = 0; i < 100 && errorScreen.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // stop(0) frees the port at once for the next test.
            server.stop(0);
        }
    }

    @Test
    public void retryHidesTheScreenWhenTheSiteAnswers() throws Exception {
        retryAgainst(200);
        assertEquals(View.GONE, errorScreen.getVisibility());
    }

    @Test
    public void retryLeavesTheScreenUpOnAnyOtherAnswer() throws Exception {
        retryAgainst(500);
        assertEquals(View.VISIBLE, errorScreen.getVisibility());
    }
}
