/*
 * Robolectric start-up checks. setup runs MainActivity through create, start and resume, and the
 * test then checks several things: the launch URL reaches the web view, the four Cordova plugins
 * are present, the network overlay starts hidden, and the three receivers are registered and then
 * gone after destroy. A second test checks that the resource API remaps only URLs with a path
 * under /native/ to the app's bundled assets.
 */
package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import devicekeystore.AndroidKeyStoreProvider;

import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.PluginManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Each test class installs this provider before building the activity.
        AndroidKeyStoreProvider.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Set<Class<?>> registeredReceivers() {
        Set<Class<?>> receivers = new HashSet<>();
        // Collects receiver classes rather than instances, so the checks are by type. Plugins may
        // add receivers of their own, which is why containsAll is used rather than equality.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers.add(receiver.getBroadcastReceiver().getClass());
        }
        return receivers;
    }

    @Test
    public void startLoadsTheLaunchUrlWithThePluginsReceiversAndAHiddenErrorScreen() {
        assertEquals("http://127.0.0.1:8123", activity.getLaunchUrl());
        WebView webView = (WebView) activity.getAppView().getView();
        assertEquals("http://127.0.0.1:8123", shadowOf(webView).getLastLoadedUrl());
        PluginManager pluginManager = activity.getAppView().getPluginManager();
        for (String plugin : new String[] {"AndroidNetwork", "FingerprintLogin", "Info", "LocalLoad"}) {
            assertNotNull(plugin, pluginManager.getPlugin(plugin));
        }
        View errorScreen = activity.findViewById(NetworkUnavailableParentView.ERROR_TITLE_ID);
        // ERROR_TITLE_ID finds a child of the overlay; its parent is the view whose visibility
        // MainActivity sets to GONE.
        assertEquals(View.GONE, ((View) errorScreen.getParent()).getVisibility());

        Set<Class<?>> ours = Set.of(NetworkStateReceiver.class, IGTLocationRequestReceiver.class, SystemUIStateTracker.class);
        assertTrue(registeredReceivers().containsAll(ours));

        // Walks the full teardown so onDestroy runs and unregisters the receivers.
        controller.pause().stop().destroy();
        assertTrue(Collections.disjoint(registeredReceivers(), ours));
    }

    @Test
    public void onlyNativePathsMapToTheAppAssets() {
        CordovaResourceApi resourceApi = activity.getAppView().getResourceApi();
        assertEquals("file:///android_asset/www/img/a.png",
                resourceApi.remapUri(Uri.parse("http://127.0.0.1:8123/native/img/a.png")).toString());
        assertEquals("http://127.0.0.1:8123/img/a.png",
                resourceApi.remapUri(Uri.parse("http://127.0.0.1:8123/img/a.png")).toString());
        // A bare /native/ with nothing after it is left unchanged, as is the non-native path
        // above.
        assertEquals("http://127.0.0.1:8123/native/",
                resourceApi.remapUri(Uri.parse("http://127.0.0.1:8123/native/")).toString());
    }
}
