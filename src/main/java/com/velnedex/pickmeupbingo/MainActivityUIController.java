package com.velnedex.pickmeupbingo;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.cordova.CordovaWebView;

/**
 * A coordinator for the various graphical elements displayed by the application.
 *
 */
public class MainActivityUIController {

    // Hold a reference to the main activity for specific tasks
    private MainActivity mainActivity;

    // The default network unavailable display, can be set to visible by the NetworkStateReceiver
    // when required
    private RelativeLayout networkUnavailableDisplay;

    public MainActivityUIController(MainActivity mainActivity) {

        this.mainActivity = mainActivity;
        this.networkUnavailableDisplay = new NetworkUnavailableParentView(mainActivity);

        TextView errorTitle = new NetworkUnavailableTitleView(mainActivity);
        TextView errorDescription = new NetworkUnavailableDescriptionView(mainActivity);
        ImageView errorImageView = new NetworkUnavailableImageView(mainActivity);
        Button errorRetryButton = new NetworkUnavailableRetryButton(mainActivity, this);

        networkUnavailableDisplay.addView(errorTitle);
        networkUnavailableDisplay.addView(errorDescription);
        networkUnavailableDisplay.addView(errorRetryButton);
        networkUnavailableDisplay.addView(errorImageView);

        networkUnavailableDisplay.bringToFront();
    }

    /**
     * Show the error screen, and do not allow the main activity to be visible while it is running.
     */
    public void showErrorScreen() {
        networkUnavailableDisplay.setVisibility(View.VISIBLE);
        // The web view is hidden as well as the overlay shown, so the page cannot be seen or used
        // beneath it.
        mainActivity.getAppView().getView().setVisibility(View.GONE);
        // Tells the Cordova splash screen to hide, so that it does not sit over the error screen.
        mainActivity.getAppView().postMessage("splashscreen", "hide");
    }

    /**
     * Hide the error screen once network connectivity has been reestablished.
     */
    public void hideErrorScreen() {
        CordovaWebView appView = mainActivity.getAppView();
        // With no web view or no loaded URL there is nothing to reload, so the error screen stays
        // up. It hides only once the reload has started.
        if (appView != null && appView.getUrl() != null) {
            appView.loadUrl(appView.getUrl());
            networkUnavailableDisplay.setVisibility(View.GONE);
            mainActivity.getAppView().getView().setVisibility(View.VISIBLE);
        }
    }

    protected View getNetworkUnavailableDisplay() {
        return networkUnavailableDisplay;
    }

    protected String getLaunchUrl() {
        return mainActivity.getLaunchUrl();
    }

    protected boolean isNetworkErrorShowing() {
        // Visibility is the only record of whether the error screen is up.
        return networkUnavailableDisplay.getVisibility() == View.VISIBLE;
    }

}
