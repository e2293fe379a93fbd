/*
 * Retry button on the error screen. A click reads the launch URL from MainActivityUIController and
 * runs a new ManualNetworkChecker on it, which hides the error screen only if the server answers.
 * The button styles itself and anchors below the description view by id, so it needs that view in
 * the same RelativeLayout parent.
 */
package com.velnedex.pickmeupbingo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The button used to manually launch a connection check, if the onus on initiating
 * this kind of connection lies with the player rather than the NetworkStateReceiver
 *
 */
public class NetworkUnavailableRetryButton extends Button implements View.OnClickListener {

    private final MainActivityUIController mainActivityUIController;

    public NetworkUnavailableRetryButton(Context context, MainActivityUIController mainActivityUIController) {
        super(context);
        this.mainActivityUIController = mainActivityUIController;
        init();
    }

    private void init() {

        setText(R.string.retry);
        setTypeface(Typeface.DEFAULT_BOLD);
        // The padding and the margins below are raw pixels, so the button's size varies with
        // screen density.
        setPadding(80, 30, 80, 30);

        setTextSize(14);
        setTextColor(Color.WHITE);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.network_error_retry_button));

        setOnClickListener(this);

        RelativeLayout.LayoutParams retryButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        retryButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        retryButtonLayoutParams.addRule(RelativeLayout.BELOW, NetworkUnavailableParentView.ERROR_DESCRIPTION_ID);
        retryButtonLayoutParams.setMargins(50,20,50,10);
        setLayoutParams(retryButtonLayoutParams);
    }

    @Override
    public void onClick(View v) {
        manualConnectionCheck();
    }

    private void manualConnectionCheck() {

        String launchUrl = mainActivityUIController.getLaunchUrl();

        // A new task is built on each click because an AsyncTask instance can be executed only
        // once, so every click starts its own check.
        ManualNetworkChecker manualNetworkChecker = new ManualNetworkChecker(mainActivityUIController);
        manualNetworkChecker.execute(launchUrl);

    }
}
