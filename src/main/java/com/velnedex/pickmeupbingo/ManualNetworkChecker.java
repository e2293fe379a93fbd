/*
 * Checks in the background whether the server is reachable. It requests the launch URL with
 * /member appended and treats HTTP 200 or 401 as connected. onPostExecute then runs on the UI
 * thread and hides the error screen only when the check succeeded; a failed check leaves the
 * screen unchanged.
 */
package com.velnedex.pickmeupbingo;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A class to manually check that the player has network connection, most likely after
 * being notified that they do not have network connection via the NetworkStateReceiver.
 *
 */
public class ManualNetworkChecker extends AsyncTask<String, Void, Boolean> {

    private static final String MEMBER_ENDPOINT = "/member";
    private final MainActivityUIController mainActivityUIController;

    ManualNetworkChecker(MainActivityUIController mainActivityUIController) {
        this.mainActivityUIController = mainActivityUIController;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String launchUrl = params[0];

        // This stays false for a malformed URL, a thrown exception or any other status, such as
        // 404 or 500.
        Boolean connected = false;
        try {
            URL url = new URL(launchUrl + MEMBER_ENDPOINT);
            HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
            // A 401 still shows that the server answered, so it counts as connected.
            connected = urlConnect.getResponseCode() == HttpURLConnection.HTTP_OK ||
                    urlConnect.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
            urlConnect.disconnect();
        } catch (Exception e) {
            Log.e("MNC", "Unable to manually check connection status: " + e);
        }

        return connected;
    }

    @Override
    protected void onPostExecute(Boolean isConnected) {
        if (isConnected) {
            mainActivityUIController.hideErrorScreen();
        }
    }
}
