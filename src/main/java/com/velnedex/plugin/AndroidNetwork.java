package com.velnedex.plugin;

import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *  Plugin that lets the Javascript context enable or disable network detection in the native
 *  context.
 */

public class AndroidNetwork extends CordovaPlugin {
    private static final String LOG_TAG = "AndroidNetwork";


    /**
     * Broadcast action used to enable network detection
     */
    public static final String ENABLE_NETWORK_DETECTION = AndroidNetwork.class.toString() + ".ENABLE_NETWORK_DETECTION";

    /**
     * Broadcast action used to disable network detection
     */
    public static final String DISABLE_NETWORK_DETECTION = AndroidNetwork.class.toString() + ".DISABLE_NETWORK_DETECTION";

    /**
     * Executes the request.
     *
     * @param action   	    The action to execute.
     * @param args         	JSONArry of arguments for the plugin.
     * @param callbackContext	The callback context used when calling back into JavaScript.
     * @return     			Always true.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Unknown actions send no broadcast and still return true, so JavaScript never gets an
        // invalid-action error. The callback context is never completed here.
        if ("enable".equals(action)) {
        	Log.d(LOG_TAG,"Enabling network detection");
        	Intent enableNetworkDetectionIntent = new Intent(ENABLE_NETWORK_DETECTION);
        	cordova.getActivity().sendBroadcast(enableNetworkDetectionIntent);
        }
        else if ("disable".equals(action)) {
        	Log.d(LOG_TAG,"Disabling network detection");
        	Intent disableNetworkDetectionIntent = new Intent(DISABLE_NETWORK_DETECTION);
        	cordova.getActivity().sendBroadcast(disableNetworkDetectionIntent);
        }

        return true;
    }
}
