package com.velnedex.pickmeupbingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import devicekeystore.AndroidKeyStoreProvider;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsTheLaunchUrlWithThePluginsAndAHiddenErrorScreen() {
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("http://127.0.0.1:8123", activity.getLaunchUrl());
        WebView webView = (WebView) activity.getAppView().getView();
        assertEquals("http://127.0.0.1:8123", shadowOf(webView).getLastLoadedUrl());
        PluginManager pluginManager = activity.getAppView().getPluginManager();
        for (String plugin : new String[] {"AndroidNetwork", "FingerprintLogin", "Info", "LocalLoad"}) {
            assertNotNull(plugin, pluginManager.getPlugin(plugin));
        }
        View errorScreen = activity.findViewById(NetworkUnavailableParentView.ERROR_TITLE_ID);
        assertEquals(View.GONE, ((View) errorScreen.getParent()).getVisibility());
    }
}
