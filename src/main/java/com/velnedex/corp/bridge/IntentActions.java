package com.velnedex.corp.bridge;

/**
 * A location to store values needed to access functions residing outside of the core module.
 */
public abstract class IntentActions {

    /** The intent action passed when the app requests appropriate messaging when handling location permissions. */
    public static final String ACTION_TRIGGER_LOCATION_PERMISSION_REQUEST = "com.velnedex.corp.bridge.IntentActions.ACTION_TRIGGER_LOCATION_PERMISSION_REQUEST";

}
