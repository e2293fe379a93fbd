package com.velnedex.pickmeupbingo;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import devicekeystore.AndroidKeyStoreProvider;

import org.apache.cordova.Config;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app as Android does, on Robolectric, with the device's
 * key store from stubs/, and prints what it shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AndroidKeyStoreProvider.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("URL loaded: " + shadowOf((WebView) activity.getAppView().getView()).getLastLoadedUrl());
        PluginManager pluginManager = activity.getAppView().getPluginManager();
        for (PluginEntry entry : Config.getPluginEntries()) {
            System.out.println("plugin " + entry.service + ": " + pluginManager.getPlugin(entry.service).getClass().getName());
        }
        View errorScreen = (View) activity.findViewById(NetworkUnavailableParentView.ERROR_TITLE_ID).getParent();
        System.out.println("network-unavailable screen shown: " + (errorScreen.getVisibility() == View.VISIBLE));
    }
}
