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
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private MainActivity activity;

    @Before
    public void start() {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        assertEquals(View.GONE, ((View) errorScreen.getParent()).getVisibility());

        Set<Class<?>> receivers = new HashSet<>();
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receivers.add(receiver.getBroadcastReceiver().getClass());
        }
        assertTrue(receivers.containsAll(Set.of(NetworkStateReceiver.class, IGTLocationRequestReceiver.class,
                SystemUIStateTracker.class)));
    }

    @Test
    public void onlyNativePathsMapToTheAppAssets() {
        CordovaResourceApi resourceApi = activity.getAppView().getResourceApi();
        assertEquals("file:///android_asset/www/img/a.png",
                resourceApi.remapUri(Uri.parse("http://127.0.0.1:8123/native/img/a.png")).toString());
        assertEquals("http://127.0.0.1:8123/img/a.png",
                resourceApi.remapUri(Uri.parse("http://127.0.0.1:8123/img/a.png")).toString());
        assertEquals("http://127.0.0.1:8123/native/",
                resourceApi.remapUri(Uri.parse("http://127.0.0.1:8123/native/")).toString());
    }
}
